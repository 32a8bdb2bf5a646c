package com.google.zxing.client.android;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.android.callback.ScanCallback;
import com.google.zxing.common.HybridBinarizer;

/**
 * Stand-in for the camera scanner (a device, not served by any registry). It takes the preview,
 * viewfinder and scan button views by the ids it is given; there is no camera here, so preview
 * frames (luminance bytes, as a camera hands them over) come in through onPreviewFrame, go to the
 * resumed scanner and are decoded with zxing core. In push-to-scan mode only frames that arrive
 * while the scan button is pressed or a volume key is held are decoded, otherwise every frame.
 */
public class CaptureActivity {
	/** The scanner that holds the camera: the one resumed last. */
	private static CaptureActivity open;

	private final ScanCallback callback;
	private final View root;
	private final int previewId, finderId, scanButtonId;
	private final MultiFormatReader reader = new MultiFormatReader();
	private View preview, finder, scanButton;
	private boolean pushToScan, buttonHeld, keyHeld;

	public CaptureActivity(Activity activity, ScanCallback callback, View root, int previewId, int finderId, int scanButtonId) {
		this.callback = callback;
		this.root = root;
		this.previewId = previewId;
		this.finderId = finderId;
		this.scanButtonId = scanButtonId;
	}

	public void setPushToScan(boolean pushToScan) {
		this.pushToScan = pushToScan;
	}

	public void onCreate() {
		preview = root.findViewById(previewId);
		finder = root.findViewById(finderId);
		scanButton = root.findViewById(scanButtonId);
		scanButton.setVisibility(pushToScan ? View.VISIBLE : View.GONE);
		scanButton.setOnTouchListener((v, event) -> {
			int action = event.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) buttonHeld = true;
			else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) buttonHeld = false;
			v.setPressed(buttonHeld);
			return true;
		});
	}

	public void onResume() {
		open = this;
	}

	public void onPause() {
		if (open == this) open = null;
		buttonHeld = keyHeld = false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return volumeKey(keyCode, true);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return volumeKey(keyCode, false);
	}

	private boolean volumeKey(int keyCode, boolean down) {
		if (!pushToScan || (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN)) return false;
		keyHeld = down;
		return true;
	}

	/** A preview frame from the camera: Y (luminance) plane first, as in NV21. */
	public static void onPreviewFrame(byte[] data, int width, int height) {
		if (open != null) open.decode(data, width, height);
	}

	private void decode(byte[] data, int width, int height) {
		if (pushToScan && !buttonHeld && !keyHeld) return;
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		Result result;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (NotFoundException e) {
			return;
		} finally {
			reader.reset();
		}
		callback.onScanResult(result);
	}
}
