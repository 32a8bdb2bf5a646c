/*
 * Shows the preferences XML screen through the platform PreferenceActivity, whose values go to the
 * default SharedPreferences that Settings reads.
 */
package com.evvirio.barcode.view;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.evvirio.barcode.R;

public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
