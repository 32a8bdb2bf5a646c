/*
 * Hosts the scan screen and runs the connection, purchase and rating flows around the shared
 * BarcodeModel. onCreate wires the model's listeners to the current fragment, adds ScanFragment on
 * a first start, and may search the local network at once. A found server, one picked from the
 * list and one added by hand all go through connect. Each decoded barcode arrives in onScanResult,
 * which either sends it or, past the free limit, offers an upgrade.
 */
package com.evvirio.barcode.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.evvirio.barcode.BarcodeApplication;
import com.evvirio.barcode.R;
import com.evvirio.barcode.model.BarcodeAnalytics;
import com.evvirio.barcode.model.BarcodeModel;
import com.evvirio.barcode.model.Settings;
import com.evvirio.xconnectlib.inapp.InappManager;
import com.evvirio.xconnectlib.model.NetworkScanner;
import com.evvirio.xconnectlib.model.PossibleServer;
import com.evvirio.xconnectlib.model.RemoteServer;
import com.evvirio.xconnectlib.view.AddServerDialog;
import com.evvirio.xconnectlib.view.PasswordAskDialog;
import com.evvirio.xconnectlib.view.TrustCheckDialog;
import com.evvirio.xconnectlib.view.VersionMismatchDialog;
import com.evvirio.xconnectlib.view.ViewUtils;
import com.google.zxing.Result;
import com.google.zxing.client.android.callback.ScanCallback;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements ScanCallback {
	/** The oldest desktop server version this app works with. */
	public static final int MIN_SERVER_VERSION = 3;
	private static final int MENU_SERVERS = 1, MENU_ADD_SERVER = 2, MENU_SETTINGS = 3;

	private BarcodeModel model;
	private Settings settings;
	private BarcodeAnalytics analytics;
	/**
	 * The server of the latest connect call, reused when a refused login asks for the password
	 * again.
	 */
	private PossibleServer server;
	private List<PossibleServer> found = new ArrayList<>();
	/**
	 * Unlocking the "full_version" product calls into the model, which lifts the daily limit.
	 */
	InappManager inappManager = new InappManager("full_version") {
		@Override
		public void onFullVersionUnlocked() {
			model.unlockFullVersion();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		model = BarcodeApplication.getBarcodeModel();
		settings = BarcodeApplication.getSettings();
		analytics = BarcodeApplication.getAnalytics();
		analytics.init(this);
		analytics.appOpen(BarcodeApplication.getVersion());
		inappManager.initialize(this);
		// The connection-lost listener looks up the fragment on each call, so it reaches whichever
		// fragment is on screen at that moment.
		model.setListeners(this::onLogin, () -> fragment().setConnectionStatus(false));

		// On recreation the fragment manager has already restored the fragment, so it is only
		// added on a first start; commitNow makes it available to fragment() right away.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new ScanFragment()).commitNow();
		}
		if (settings.scanAutomatically()) scan(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		analytics.setCurrentScreen("scan");
	}

	private AbstractFragment fragment() {
		return (AbstractFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	private void scan(boolean showList) {
		// The callback receives the list of found servers. With showList false, the first one is
		// connected only when auto-connect is on and the list is not empty.
		new NetworkScanner(result -> {
			found = result;
			if (showList) showServers();
			else if (settings.connectAutomatically() && !found.isEmpty()) connect(found.get(0));
		}).startScan();
	}

	private void connect(PossibleServer server) {
		this.server = server;
		// A version of 0 counts as unknown and passes. A known version below MIN_SERVER_VERSION
		// only shows a warning, and the connect still goes ahead.
		if (server.version > 0 && server.version < MIN_SERVER_VERSION) {
			new VersionMismatchDialog(this).show(getString(R.string.app_name));
		}
		// A password-protected server with no stored password asks for it first and connects from
		// the dialog's callback.
		if (server.requiresPassword && server.password == null) {
			new PasswordAskDialog(this).show(server, () -> model.connect(server));
		} else {
			model.connect(server);
		}
	}

	private void onLogin(String answer) {
		if ("ok".equals(answer)) {
			analytics.serverConnect();
			fragment().setConnectionStatus(true);
		} else if ("trustcheck".equals(answer)) {
			new TrustCheckDialog(this).show(model::disconnect);
		} else {
			new PasswordAskDialog(this).show(server, () -> model.connect(server));
		}
	}

	/** The found and the saved servers: a tap connects, a long press removes a saved one. */
	private void showServers() {
		List<PossibleServer> servers = new ArrayList<>(found);
		// Found servers come first and saved ones after them, so positions below found.size() are
		// found servers.
		servers.addAll(settings.getRemoteServerList());
		CharSequence[] names = new CharSequence[servers.size()];
		for (int i = 0; i < names.length; i++) names[i] = ViewUtils.getServerName(this, servers.get(i));

		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Servers")
				.setItems(names, (d, which) -> connect(servers.get(which))).show();
		dialog.getListView().setOnItemLongClickListener((parent, view, position, id) -> {
			// Only saved RemoteServer entries can be removed; returning false for a found server
			// leaves the long press unhandled.
			if (!(servers.get(position) instanceof RemoteServer)) return false;
			settings.removeRemoteServer((RemoteServer) servers.get(position));
			dialog.dismiss();
			return true;
		});
	}

	@Override
	public void onScanResult(Result result) {
		if (model.sendBarcode(result.getText())) {
			if (BarcodeApplication.getRateUsService().scanSent()) new RateDialog(this).show();
		} else if (model.limitReached() && !settings.neverRemindUpgrade()) {
			new UpgradeDialog(this).show(this::onUpgradeDialogClosed);
		}
	}

	private void onUpgradeDialogClosed(boolean upgrade, boolean neverRemind) {
		if (neverRemind) settings.setNeverRemindUpgrade();
		if (!upgrade) return;
		analytics.startPurchase();
		// The purchase result is moved to the UI thread before the event is logged and the toast
		// is shown.
		inappManager.startPurchase(response -> runOnUiThread(() -> {
			if (response == InappManager.PurchaseResponse.SUCCESS) analytics.finishPurchase();
			Toast.makeText(this, "Purchase: " + response, Toast.LENGTH_LONG).show();
		}));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_SERVERS, 0, "Servers");
		menu.add(0, MENU_ADD_SERVER, 0, "Add server");
		menu.add(0, MENU_SETTINGS, 0, "Settings");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_SERVERS:
				scan(true);
				return true;
			case MENU_ADD_SERVER:
				new AddServerDialog(this).show(R.layout.dialog_network, R.id.dialog_name, R.id.dialog_ip, R.id.dialog_port,
						R.id.dialog_password, added -> {
							settings.addRemoteServer(added);
							analytics.remoteServerAdded();
							connect(added);
						});
				return true;
			case MENU_SETTINGS:
				analytics.setCurrentScreen("settings");
				startActivity(new Intent(this, SettingsActivity.class));
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The fragment gets the key first, and the activity's default handling runs only when the
		// fragment returns false.
		return fragment().onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return fragment().onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
	}
}
