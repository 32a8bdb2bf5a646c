/*
 * Creates one Settings, BarcodeModel, BarcodeAnalytics and RateUsService per process in onCreate
 * and hands them out through static getters, so activities and the model share the same objects.
 * Every getter reads the static instance set in onCreate, so none may be called before the
 * Application has been created.
 */
package com.evvirio.barcode;

import android.app.Application;
import android.content.pm.PackageManager;

import com.evvirio.barcode.model.BarcodeAnalytics;
import com.evvirio.barcode.model.BarcodeModel;
import com.evvirio.barcode.model.RateUsService;
import com.evvirio.barcode.model.Settings;

public class BarcodeApplication extends Application {

	private static BarcodeApplication instance;

	private Settings settings;
	private BarcodeModel barcodeModel;
	private BarcodeAnalytics analytics;
	private RateUsService rateUsService;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		settings = new Settings(this);
		barcodeModel = new BarcodeModel(settings);
		analytics = new BarcodeAnalytics();
		rateUsService = new RateUsService(this);
	}

	public static String getVersion() {
		try {
			// Asks the package manager for this app's own versionName; the name-not-found branch
			// returns an empty string instead of throwing.
			return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static Settings getSettings() {
		return instance.settings;
	}

	public static BarcodeModel getBarcodeModel() {
		return instance.barcodeModel;
	}

	public static BarcodeAnalytics getAnalytics() {
		return instance.analytics;
	}

	public static RateUsService getRateUsService() {
		return instance.rateUsService;
	}
}
