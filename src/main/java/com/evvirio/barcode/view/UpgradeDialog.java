/*
 * Shows a "Daily limit reached" dialog offering an upgrade, with a checkbox whose state is passed
 * back through OnDialogClosed together with which button was pressed.
 */
package com.evvirio.barcode.view;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.evvirio.barcode.R;

public class UpgradeDialog {

	private Activity activity;

	public UpgradeDialog(Activity activity) {
		this.activity = activity;
	}

	public void show(OnDialogClosed onClosed) {
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_upgrade, null);
		CheckBox checkbox = view.findViewById(R.id.checkbox);

		try {
			new AlertDialog.Builder(activity).setPositiveButton("UPGRADE", (dialog, which) -> {
				// The checkbox is read at click time, so the callback gets its final state.
				onClosed.onDialogClosed(true, checkbox.isChecked());
			}).setNegativeButton("Cancel", (dialog, which) -> {
				onClosed.onDialogClosed(false, checkbox.isChecked());
			}).setView(view).setTitle("Daily limit reached").show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * upgrade is true only for the UPGRADE button; neverRemind mirrors the checkbox.
	 */
	public interface OnDialogClosed {
		void onDialogClosed(boolean upgrade, boolean neverRemind);
	}

}
