/*
 * Sends named events to Firebase Analytics for the app. init must run first, because every other
 * method uses the FirebaseAnalytics instance it creates, and setCurrentScreen also uses the
 * activity it stores. Apart from app_open, which carries the app version, each event is logged
 * with an empty bundle.
 */
package com.evvirio.xconnectlib.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public abstract class Analytics {

	private Activity activity;
	protected FirebaseAnalytics firebaseAnalytics;

	public void init(Activity activity) {
		this.activity = activity;
		firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
	}


	public void setCurrentScreen(String screenName) {
		// Passing null as the screen class override leaves Firebase to use the activity's own
		// class name.
		firebaseAnalytics.setCurrentScreen(activity, screenName, null);
	}

	public void appOpen(String version) {
		Bundle bundle = new Bundle();
		bundle.putString("version", version);
		firebaseAnalytics.logEvent("app_open", bundle);
	}

	public void serverConnect() {
		Bundle bundle = new Bundle();
		firebaseAnalytics.logEvent("serverConnect", bundle);
	}

	public void startPurchase() {
		Bundle bundle = new Bundle();
		firebaseAnalytics.logEvent("begin_checkout", bundle);
	}

	public void finishPurchase() {
		Bundle bundle = new Bundle();

		firebaseAnalytics.logEvent("purchase", bundle);
	}

	public void remoteServerAdded() {
		Bundle bundle = new Bundle();
		firebaseAnalytics.logEvent("serverAdded", bundle);
	}
}
