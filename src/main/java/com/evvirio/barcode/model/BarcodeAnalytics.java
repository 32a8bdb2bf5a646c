/*
 * Logs the three outcomes of the rate dialog as Firebase Analytics events through the base class's
 * firebaseAnalytics field, each with an empty parameter Bundle.
 */
package com.evvirio.barcode.model;

import android.os.Bundle;

import com.evvirio.xconnectlib.analytics.Analytics;

public class BarcodeAnalytics extends Analytics {

	public void rateDialogRate() {
		firebaseAnalytics.logEvent("rate_dialog_rate", new Bundle());
	}

	public void rateDialogLater() {
		firebaseAnalytics.logEvent("rate_dialog_later", new Bundle());
	}

	public void rateDialogCancel() {
		firebaseAnalytics.logEvent("rate_dialog_cancel", new Bundle());
	}
}
