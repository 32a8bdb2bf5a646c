/*
 * Specializes the base socket client for barcodes: sendBarcode wraps the text in a SocketMessage
 * with the command "barcode", and the two overrides supply the base class with the app version and
 * the settings from BarcodeApplication.
 */
package com.evvirio.barcode.model;

import com.evvirio.barcode.BarcodeApplication;
import com.evvirio.xconnectlib.model.AbstractSettings;
import com.evvirio.xconnectlib.model.EvviRioClient;
import com.evvirio.xconnectlib.model.SocketMessage;

import java.io.IOException;

public class BarcodeClient extends EvviRioClient {

	public BarcodeClient(String host, int port) {
		super(host, port);
	}

	/** Sends a scanned barcode; the server types it on the PC. */
	public void sendBarcode(String text) {
		SocketMessage message = new SocketMessage();
		message.command = "barcode";
		message.payload = text;
		try {
			sendMessage(message);
		} catch (IOException e) {
			// A failed send is only printed, and the caller gets no signal.
			e.printStackTrace();
		}
	}

	@Override
	protected String getVersion() {
		return BarcodeApplication.getVersion();
	}

	@Override
	protected AbstractSettings getSettings() {
		return BarcodeApplication.getSettings();
	}
}
