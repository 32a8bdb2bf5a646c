package com.evvirio.barcode.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Decides when to ask for a rating: after RATE_AFTER_SCANS scans sent, again that many scans after
 * "later", never after the user rated or declined.
 */
public class RateUsService {
	public static final int RATE_AFTER_SCANS = 5;

	private final SharedPreferences prefs;

	public RateUsService(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** Counts a sent scan; true when the rate dialog is due. */
	public boolean scanSent() {
		int scans = prefs.getInt("rate_scans", 0) + 1;
		prefs.edit().putInt("rate_scans", scans).apply();
		return !prefs.getBoolean("rate_done", false) && scans >= prefs.getInt("rate_at", RATE_AFTER_SCANS);
	}

	public void rateDone() {
		prefs.edit().putBoolean("rate_done", true).apply();
	}

	public void later() {
		prefs.edit().putInt("rate_at", prefs.getInt("rate_scans", 0) + RATE_AFTER_SCANS).apply();
	}
}
