package com.evvirio.barcode;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.evvirio.barcode.view.MainActivity;

import desktop.DesktopServer;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric, its host here, beside the stand-in desktop server, and prints
 * what the scan screen shows: mvn -q test -Dtest=Start (surefire's default run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Runs the main looper until the condition holds, for at most 15 s. */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return condition.getAsBoolean();
	}

	@Test
	public void start() throws Exception {
		DesktopServer server = new DesktopServer(34520, "Desktop", null, MainActivity.MIN_SERVER_VERSION, false, System.out).start();
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		TextView status = app.get().findViewById(R.id.scan_status_text);
		System.out.println("Scan screen: " + status.getText());
		await(() -> BarcodeApplication.getBarcodeModel().getConnectedServer() != null);
		System.out.println("Scan screen: " + status.getText());
		app.pause().stop().destroy();
		server.stop();
	}
}
