/*
 * Adds app-specific preferences on top of AbstractSettings, reading the default SharedPreferences
 * fresh on each call, including a per-day scan counter.
 */
package com.evvirio.barcode.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evvirio.xconnectlib.model.AbstractSettings;

import java.util.Date;

public class Settings extends AbstractSettings {

	public Settings(Context context) {
		super(context);
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean pushToScan() {
		return prefs().getBoolean("push_to_scan", false);
	}

	private static String today() {
		// %tF formats the date as year-month-day, so the day key changes at local midnight.
		return String.format("%tF", new Date());
	}

	/** The scans sent today; a new day starts from 0. */
	public int scansToday() {
		// A stored day other than today, or no stored day, counts as 0 scans; countScan then
		// overwrites the day and writes 1.
		return today().equals(prefs().getString("scan_day", null)) ? prefs().getInt("scans_today", 0) : 0;
	}

	public void countScan() {
		prefs().edit().putString("scan_day", today()).putInt("scans_today", scansToday() + 1).apply();
	}

	public boolean neverRemindUpgrade() {
		return prefs().getBoolean("upgrade_never_remind", false);
	}

	public void setNeverRemindUpgrade() {
		prefs().edit().putBoolean("upgrade_never_remind", true).apply();
	}
}
