/*
 * Shows a three-choice prompt asking the user to rate the app, and reports the choice to both the
 * rate-us service and analytics. RATE and NO both call rateDone, so the service treats them alike
 * while analytics tells them apart. LATER and dismissing the dialog both go through later().
 */
package com.evvirio.barcode.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.evvirio.barcode.BarcodeApplication;

public class RateDialog {

	private Activity activity;

	public RateDialog(Activity activity) {
		this.activity = activity;
	}

	public void show() {
		// Any exception while building or showing the dialog is printed, and the prompt is
		// skipped.
		try {
			new AlertDialog.Builder(activity).setTitle("Is PC Barcode Reader Useful?")
					.setMessage("Please take a minute to rate us on Google Play!")
					.setPositiveButton("RATE", (dialogInterface, i) -> rate())
					.setNeutralButton("LATER", (dialogInterface, i) -> later())
					.setNegativeButton("NO", (dialogInterface, i) -> no())
					.setOnCancelListener(dialogInterface -> later()).show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	private void rate() {
		BarcodeApplication.getRateUsService().rateDone();
		BarcodeApplication.getAnalytics().rateDialogRate();

		// The service and analytics are updated before the store page opens, so they still record
		// the choice if starting the view intent throws.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.evvirio.barcode"));
			activity.startActivity(intent);
		} catch (Exception e) {
		}
	}

	private void later() {
		BarcodeApplication.getRateUsService().later();
		BarcodeApplication.getAnalytics().rateDialogLater();

	}

	private void no() {
		BarcodeApplication.getRateUsService().rateDone();
		BarcodeApplication.getAnalytics().rateDialogCancel();
	}
}
