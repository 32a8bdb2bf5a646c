package com.evvirio.barcode.view;

import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

/** A screen of MainActivity: it is told of connection changes and sees key events first. */
public abstract class AbstractFragment extends Fragment {

	public void setConnectionStatus(boolean connected) {
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
}
