/*
 * Links ScanFragment's status LED and status text fields to their views in an inflated layout, and
 * clears them again on unbind.
 */
package com.evvirio.barcode.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvirio.barcode.R;

public class ScanFragment_ViewBinding implements Unbinder {
	private ScanFragment target;

	public ScanFragment_ViewBinding(ScanFragment target, View source) {
		this.target = target;

		// Either lookup throws if its view id is absent from the source layout.
		target.statusLed = Utils.findRequiredView(source, R.id.scan_status_led, "field 'statusLed'");
		target.statusText = Utils.findRequiredViewAsType(source, R.id.scan_status_text, "field 'statusText'", TextView.class);
	}

	@Override
	public void unbind() {
		ScanFragment target = this.target;
		// A second unbind throws, because the target reference is cleared on the first.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.statusLed = null;
		target.statusText = null;
	}
}
