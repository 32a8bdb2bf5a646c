/*
 * Hosts the camera barcode scanner inside a fragment and shows whether a server is connected. The
 * scanner is a plain CaptureActivity object, not an Android activity. This fragment builds it in
 * onCreateView and forwards resume, pause and key events to it. The connection indicator starts
 * from the shared model and is then updated through setConnectionStatus.
 */
package com.evvirio.barcode.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.callback.ScanCallback;
import com.evvirio.barcode.BarcodeApplication;
import com.evvirio.barcode.R;
import com.evvirio.barcode.model.BarcodeModel;

public class ScanFragment extends AbstractFragment {

	@BindView(R.id.scan_status_led)
	protected View statusLed;
	@BindView(R.id.scan_status_text)
	protected TextView statusText;

	private BarcodeModel model;
	private CaptureActivity captureActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		model = BarcodeApplication.getBarcodeModel();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_scan, container, false);
		ButterKnife.bind(this, root);

		// The host activity is cast to ScanCallback, so any activity showing this fragment must
		// implement it, or view creation fails with a ClassCastException.
		captureActivity = new CaptureActivity(getActivity(), (ScanCallback) getActivity(),
				root, R.id.preview, R.id.finder, R.id.scanButton);

		boolean pushToScan = BarcodeApplication.getSettings().pushToScan();
		captureActivity.setPushToScan(pushToScan);
		captureActivity.onCreate();

		// A non-null connected server in the model counts as connected; otherwise the LED and text
		// show Offline.
		boolean connected = model.getConnectedServer() != null;
		setStatus(connected);

		return root;
	}

	private void setStatus(boolean connected) {
		statusLed.setBackgroundResource(connected ? R.drawable.status_ok : R.drawable.status_nok);
		statusText.setText(connected ? "Connected" : "Offline");
	}

	@Override
	public void setConnectionStatus(boolean connected) {
		super.setConnectionStatus(connected);

		setStatus(connected);
	}

	@Override
	public void onResume() {
		super.onResume();

		captureActivity.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

		captureActivity.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return captureActivity.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return captureActivity.onKeyUp(keyCode, event);
	}
}
