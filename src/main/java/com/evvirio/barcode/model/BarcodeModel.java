/*
 * Keeps at most one live BarcodeClient and the server it logged into, and gates sending scans on
 * the daily free limit. connect replaces any current client. Login answers and connection losses
 * arrive on the client's threads and are posted to the main thread, where callbacks from a
 * replaced client are dropped by comparing it with the current one. setListeners must be called
 * before connect or disconnect, because both invoke the listeners. Sends run one at a time on a
 * single background thread.
 */
package com.evvirio.barcode.model;

import android.os.Handler;
import android.os.Looper;

import com.evvirio.xconnectlib.model.EvviRioClient;
import com.evvirio.xconnectlib.model.PossibleServer;
import com.evvirio.xconnectlib.model.RemoteServer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the connection to the desktop server. Login answers and lost connections reach the
 * listeners on the main thread.
 */
public class BarcodeModel {
	public static final int FREE_SCANS_A_DAY = 10;

	private final Settings settings;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService sender = Executors.newSingleThreadExecutor();
	private BarcodeClient client;
	private PossibleServer connectedServer;
	private boolean fullVersion;
	private EvviRioClient.Callback<String> loginListener;
	private EvviRioClient.OnConnectionLostCallback connectionLostListener;

	public BarcodeModel(Settings settings) {
		this.settings = settings;
	}

	public void setListeners(EvviRioClient.Callback<String> loginListener, EvviRioClient.OnConnectionLostCallback connectionLostListener) {
		this.loginListener = loginListener;
		this.connectionLostListener = connectionLostListener;
	}

	/** Connects and logs in with the server's password; the login answer goes to the login listener. */
	public void connect(PossibleServer server) {
		disconnect();
		// A typed-in server with a positive port uses that port; any other server, or a port of 0,
		// uses the port from settings.
		int port = server instanceof RemoteServer && ((RemoteServer) server).port > 0 ? ((RemoteServer) server).port : settings.getPort();
		BarcodeClient c = client = new BarcodeClient(server.ip, port);
		c.setPassword(server.password);
		c.setConnectionLostCallback(() -> lost(c));
		c.connect(() -> c.login(answer -> uiHandler.post(() -> {
			if (c != client) return;
			// Only an "ok" answer marks the server connected; every answer still reaches the
			// listener, which decides what a refusal means.
			if ("ok".equals(answer)) connectedServer = server;
			loginListener.callback(answer);
		})), () -> lost(c));
	}

	private void lost(BarcodeClient c) {
		uiHandler.post(() -> {
			if (c != client) return;
			client = null;
			connectedServer = null;
			connectionLostListener.onConnectionLost();
		});
	}

	public void disconnect() {
		if (client == null) return;
		client.closeConnection();
		client = null;
		connectedServer = null;
		connectionLostListener.onConnectionLost();
	}

	public PossibleServer getConnectedServer() {
		return connectedServer;
	}

	public void unlockFullVersion() {
		fullVersion = true;
	}

	public boolean limitReached() {
		// Example: with 10 scans counted today and no unlock, 10 >= 10, so the limit is reached.
		// The unlock lives only in the fullVersion field of this object.
		return !fullVersion && settings.scansToday() >= FREE_SCANS_A_DAY;
	}

	/** @return whether the barcode is sent: not while offline or past the free version's daily limit */
	public boolean sendBarcode(String text) {
		BarcodeClient c = client;
		if (connectedServer == null || limitReached()) return false;
		// The scan is counted before the send is queued, so a send that later fails still counts
		// toward the day's limit.
		settings.countScan();
		sender.execute(() -> c.sendBarcode(text));
		return true;
	}
}
