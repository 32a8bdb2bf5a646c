/*
 * Drives MainActivity under Robolectric against a DesktopServer on a local port, feeding the
 * camera synthetic frames and reading back what the server printed. Helpers start the server and
 * activity, preset preferences, run the main looper, and look up dialogs by title. Tests wait with
 * Start.await because socket work runs on other threads. Each test checks one user flow:
 * connecting, push-to-scan, adding and listing servers, the trust check, old servers, the daily
 * limit, rating and settings.
 */
package com.evvirio.barcode.view;

import static com.evvirio.barcode.Start.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.evvirio.barcode.BarcodeApplication;
import com.evvirio.barcode.R;
import com.evvirio.barcode.model.BarcodeModel;
import com.evvirio.barcode.model.Settings;
import com.evvirio.xconnectlib.model.RemoteServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;

import desktop.DesktopServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Collects everything the server prints; received() and the trust-check test parse it.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private DesktopServer server;
	private MainActivity activity;

	@After
	public void stopServer() throws Exception {
		// Stops the server after each test so the next test can bind the same port.
		if (server != null) server.stop();
	}

	private void serve(int port, String password, int version, boolean trustCheck) throws Exception {
		// The server writes through an autoflushing PrintStream into out, so its text is readable
		// as soon as it is printed.
		server = new DesktopServer(port, "PC", password, version, trustCheck, new PrintStream(out, true)).start();
	}

	private MainActivity start() {
		// setup() takes the activity through create, start, resume and visible, so onCreate's
		// automatic network search may begin here.
		return activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private void startConnected() throws Exception {
		serve(34520, null, MainActivity.MIN_SERVER_VERSION, false);
		start();
		// The connection completes on other threads; await runs the main looper so the posted
		// login answer is delivered.
		assertTrue(await(() -> model().getConnectedServer() != null));
	}

	private static BarcodeModel model() {
		return BarcodeApplication.getBarcodeModel();
	}

	private static void pref(String key, boolean value) {
		// commit writes synchronously, so the value is in place before the activity reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, value).commit();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the camera a 200x200 frame holding the text as a QR code, or nothing when it is null. */
	private static void frame(String text) throws Exception {
		// One byte per pixel, starting all white at 255; QR modules are then set to 0.
		byte[] frame = new byte[200 * 200];
		Arrays.fill(frame, (byte) 255);
		if (text != null) {
			BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
			// Index i maps to column i % 200 and row i / 200; for example, i = 401 is column 1 of
			// row 2.
			for (int i = 0; i < frame.length; i++) if (matrix.get(i % 200, i / 200)) frame[i] = 0;
		}
		CaptureActivity.onPreviewFrame(frame, 200, 200);
	}

	/** What the server printed after the login: the barcodes it received. */
	private String received() {
		// Drops everything up to and including the last "Connected:" line: (?s) lets . match
		// newlines and the greedy .* reaches the last match, leaving one line per received
		// barcode.
		return out.toString().replaceAll("(?s).*Connected: [^\n]*\n", "");
	}

	private String status() {
		return ((TextView) activity.findViewById(R.id.scan_status_text)).getText().toString();
	}

	private int led() {
		// The LED is identified by the drawable resource its background was created from.
		return shadowOf(activity.findViewById(R.id.scan_status_led).getBackground()).getCreatedFromResId();
	}

	private static AlertDialog dialog(String title) {
		// Only the most recent dialog is checked, and it must be showing with the expected title.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(title, ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
		return dialog;
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs whatever the click posted to the main looper before the test continues.
		idle();
	}

	private static boolean logged(String text) {
		// Analytics events are checked through the messages logged under the FirebaseAnalytics
		// tag.
		return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(item -> item.msg.contains(text));
	}

	@Test
	public void startsOfflineOnTheScanScreen() {
		start();
		ScanFragment fragment = (ScanFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		assertSame(activity.findViewById(R.id.scan_status_led), fragment.statusLed);
		assertSame(activity.findViewById(R.id.scan_status_text), fragment.statusText);
		assertEquals("Offline", status());
		assertEquals(R.drawable.status_nok, led());
		assertEquals(View.GONE, activity.findViewById(R.id.scanButton).getVisibility());
	}

	// Connection: found by the scan, scans sent, a stopped server goes offline

	@Test
	public void findsTheServerAndSendsWhatTheCameraDecodes() throws Exception {
		startConnected();
		assertEquals("Connected", status());
		assertEquals(R.drawable.status_ok, led());
		// Startup logs the app-open event, the scan screen and, once login succeeds, the connect
		// event.
		assertTrue(logged("app_open") && logged("screen: scan") && logged("serverConnect"));

		// An empty frame comes first to show that a frame without a code sends nothing.
		frame(null);
		frame("4006381333931");
		assertTrue(await(() -> received().contains("4006381333931")));
		assertEquals("4006381333931\n", received());

		// Stopping the server must drop the connection and return the status to Offline.
		server.stop();
		assertTrue(await(() -> status().equals("Offline")));
		assertEquals(R.drawable.status_nok, led());
	}

	@Test
	public void pushToScanSendsOnlyHeldFrames() throws Exception {
		// Set before start so the scan screen is built with push-to-scan on.
		pref("push_to_scan", true);
		startConnected();
		View button = activity.findViewById(R.id.scanButton);
		assertEquals(View.VISIBLE, button.getVisibility());

		// Frames decode only while the button or volume key is held: of the six frames, only
		// "button" and "key" arrive during a press, and the rest are dropped.
		frame("free");
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		frame("button");
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		frame("released");
		// dispatchKeyEvent reaches MainActivity.onKeyDown, which hands the volume key to the
		// fragment first; true means the key was consumed.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		frame("key");
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
		frame("free again");
		frame(null);
		assertTrue(await(() -> received().contains("key")));
		assertEquals("button\nkey\n", received());
	}

	@Test
	public void aServerAddedByHandIsSavedAndConnected() throws Exception {
		pref("auto_scan", false);
		serve(34600, null, MainActivity.MIN_SERVER_VERSION, false);
		start();
		for (String ip : new String[] {"", "127.0.0.1"}) {
			// Menu item 2 is MENU_ADD_SERVER. The first pass, with an empty IP, must save nothing;
			// the second saves one server.
			shadowOf(activity).clickMenuItem(2);
			AlertDialog dialog = dialog("Add Server");
			((EditText) dialog.findViewById(R.id.dialog_ip)).setText(ip);
			((EditText) dialog.findViewById(R.id.dialog_port)).setText("34600");
			click(dialog, DialogInterface.BUTTON_POSITIVE);
			// an empty IP adds nothing
			assertEquals(ip.isEmpty() ? 0 : 1, new Settings(activity).getRemoteServerList().size());
		}
		RemoteServer saved = new Settings(activity).getRemoteServerList().get(0);
		// No name was typed, so the saved server takes its IP as its name.
		assertEquals("127.0.0.1", saved.name);
		assertEquals(34600, saved.port);
		// Adding connects right away, to the typed port 34600, because the saved port is positive.
		assertTrue(await(() -> "Connected".equals(status())));
		assertTrue(logged("serverAdded"));
	}

	@Test
	public void theServerListConnectsAsksForThePasswordAndRemovesSavedServers() throws Exception {
		pref("auto_connect", false);
		RemoteServer saved = new RemoteServer();
		saved.setIp("127.0.0.1");
		saved.setName("saved");
		BarcodeApplication.getSettings().addRemoteServer(saved);
		// The server requires the password "secret", so picking it must go through the password
		// dialog.
		serve(34520, "secret", MainActivity.MIN_SERVER_VERSION, false);
		PrintStream systemOut = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// System.out is captured so the end of the test can check that the password was never
		// printed.
		System.setOut(new PrintStream(log, true));
		start();
		shadowOf(activity).clickMenuItem(1);
		assertTrue(await(() -> ShadowDialog.getLatestDialog() != null));
		AlertDialog servers = dialog("Servers");
		ListView list = servers.getListView();
		// Position 0 is the found server, shown with one image span before its name; position 1 is
		// the saved one.
		Spanned found = (Spanned) list.getAdapter().getItem(0);
		assertEquals(1, found.getSpans(0, found.length(), ImageSpan.class).length);
		assertTrue(found.toString().endsWith("PC"));
		assertEquals("saved", list.getAdapter().getItem(1).toString());

		// A long press on position 1 removes the saved server.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		assertTrue(BarcodeApplication.getSettings().getRemoteServerList().isEmpty());

		shadowOf(activity).clickMenuItem(1);
		assertTrue(await(() -> ShadowDialog.getLatestDialog() != servers));
		dialog("Servers").getListView().performItemClick(null, 0, 0);
		// A wrong password brings up a new password dialog and the right one then connects; the
		// await accepts either a new dialog or a connection.
		for (String password : new String[] {"wrong", "secret"}) {
			AlertDialog dialog = dialog("PC");
			((EditText) dialog.findViewById(R.id.dialog_password)).setText(password);
			click(dialog, DialogInterface.BUTTON_POSITIVE);
			assertTrue(await(() -> ShadowDialog.getLatestDialog() != dialog || model().getConnectedServer() != null));
		}
		assertTrue(await(() -> "Connected".equals(status())));
		System.setOut(systemOut);
		assertFalse(log.toString().contains("secret"));
	}

	@Test
	public void aTrustCheckAsksAndDisconnects() throws Exception {
		// With the trust check on, the server prints "Trust check" and the app shows the Security
		// Check dialog.
		serve(34520, null, MainActivity.MIN_SERVER_VERSION, true);
		start();
		assertTrue(await(() -> out.toString().contains("Trust check") && ShadowDialog.getLatestDialog() != null));
		// Choosing the negative button must end with the server printing "Connection closed" last
		// and the status reading Offline.
		click(dialog("Security Check"), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(await(() -> out.toString().matches("(?s).*Trust check.*Connection closed\n")));
		assertEquals("Offline", status());
	}

	@Test
	public void anOldServerIsReportedAndStillConnected() throws Exception {
		// One below MIN_SERVER_VERSION: the version dialog appears, but the connection still
		// completes.
		serve(34520, null, MainActivity.MIN_SERVER_VERSION - 1, false);
		start();
		assertTrue(await(() -> "Connected".equals(status())));
		dialog("PC Barcode Reader needs to be updated!");
	}

	// The free version: daily limit, upgrade, rating

	@Test
	public void pastTheDailyLimitScansStopUntilAPurchaseUnlocks() throws Exception {
		startConnected();
		// Counting ten scans directly fills today's quota, so the next decoded frame is refused.
		for (int i = 0; i < BarcodeModel.FREE_SCANS_A_DAY; i++) BarcodeApplication.getSettings().countScan();
		frame("over");
		// The positive button chooses the upgrade and starts the purchase.
		click(dialog("Daily limit reached"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(logged("begin_checkout"));
		// The first purchase attempt reports ERROR and leaves the limit in place.
		assertTrue(await(() -> "Purchase: ERROR".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(model().limitReached());

		Purchase purchase = new Purchase("{\"productId\":\"full_version\",\"purchaseState\":0,\"purchaseToken\":\"t\",\"acknowledged\":true}", "");
		// Passing an acknowledged full_version purchase to the billing listener unlocks the model,
		// after which a frame is sent again despite the full quota.
		activity.inappManager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), List.of(purchase));
		idle();
		assertTrue(logged("event: purchase"));
		frame("unlocked");
		assertTrue(await(() -> received().contains("unlocked")));
		assertEquals("unlocked\n", received());
	}

	@Test
	public void neverRemindKeepsTheUpgradeDialogAway() throws Exception {
		startConnected();
		for (int i = 0; i < BarcodeModel.FREE_SCANS_A_DAY; i++) BarcodeApplication.getSettings().countScan();
		frame("over");
		AlertDialog dialog = dialog("Daily limit reached");
		((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
		// With never-remind checked, closing with the negative button stores that choice, so the
		// next refused frame must open no new dialog.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		frame("over again");
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void theRateDialogShowsAfterItsScansAndLaterAsksAgain() throws Exception {
		startConnected();
		// Unlocked, so the daily limit cannot interfere with the scan counts.
		model().unlockFullVersion();
		// Three rounds of five scans each: after LATER the dialog returns five scans later, after
		// RATE it never returns, and the last round checks that.
		for (String button : new String[] {"LATER", "RATE", null}) {
			AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
			// Scans 1 to 4 leave the latest dialog unchanged, and scan 5 reaches RATE_AFTER_SCANS.
			for (int i = 1; i < 5; i++) frame("scan " + i);
			assertSame(shown, ShadowDialog.getLatestDialog());
			frame("scan 5");
			if (button == null) break;
			AlertDialog dialog = dialog("Is PC Barcode Reader Useful?");
			click(dialog, button.equals("LATER") ? DialogInterface.BUTTON_NEUTRAL : DialogInterface.BUTTON_POSITIVE);
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(logged("rate_dialog_later") && logged("rate_dialog_rate"));
		// Rating starts an activity for the app's store listing.
		assertEquals("https://play.google.com/store/apps/details?id=com.evvirio.barcode", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void theSettingsScreenChangesWhatTheAppDoes() {
		start();
		// Menu item 3 opens SettingsActivity and logs the settings screen.
		shadowOf(activity).clickMenuItem(3);
		assertTrue(logged("screen: settings"));
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		idle();
		// Item 3 of the preference list turns push-to-scan on.
		settings.getListView().performItemClick(null, 3, 3);
		assertTrue(BarcodeApplication.getSettings().pushToScan());
		// A fresh activity reads the new setting and shows the scan button.
		start();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.scanButton).getVisibility());
	}
}
