package com.google.zxing.client.android.callback;

import com.google.zxing.Result;

/**
 * Stand-in for the camera scanner's callback (see CaptureActivity): receives each decoded barcode.
 */
public interface ScanCallback {
	void onScanResult(Result result);
}
