/*
 * Drives the real MainActivity under Robolectric with native drawing on a 400 by 720 dp screen.
 * Each "level status" pair from the readings property becomes one battery intent, delivered in
 * order. The window is rendered to a PNG only after the last reading has been handled.
 */
package com.velrilix.batterychargertester;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here, where Robolectric is the host: it starts MainActivity as Android does,
 * sends one ACTION_BATTERY_CHANGED a few seconds apart for each reading given in -Dreadings
 * ("level status", status charging or discharging, e.g. "50 charging 52 charging") as the
 * phone's battery service does, and saves the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class BatteryHost {

	@Test
	public void run() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no property, the split leaves one token, so the loop is skipped and only the start
		// screen is saved. An odd trailing token is ignored because each pass needs i + 1.
		String[] readings = System.getProperty("readings", "").trim().split("\\s+");
		for (int i = 0; i + 1 < readings.length; i += 2) {
			// There is no pause before the first reading; later readings are three seconds apart
			// so each logged change gets a later clock time.
			if (i > 0)
				Thread.sleep(3000);
			boolean charging = readings[i + 1].equals("charging");
			if (!charging && !readings[i + 1].equals("discharging"))
				throw new IllegalArgumentException("status must be charging or discharging: " + readings[i + 1]);
			// With scale 100 the level extra is already a percent; Integer.parseInt throws on a
			// non-numeric level. Voltage is in millivolts and temperature in tenths of a degree,
			// as BatteryManager defines them, so these read as 4.1 v and 30.5 degrees.
			Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
					.putExtra(BatteryManager.EXTRA_PRESENT, true)
					.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
					.putExtra(BatteryManager.EXTRA_PLUGGED, charging ? BatteryManager.BATTERY_PLUGGED_AC : 0)
					.putExtra(BatteryManager.EXTRA_SCALE, 100)
					.putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(readings[i]))
					.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
					.putExtra(BatteryManager.EXTRA_STATUS, charging ? BatteryManager.BATTERY_STATUS_CHARGING
							: BatteryManager.BATTERY_STATUS_DISCHARGING)
					.putExtra(BatteryManager.EXTRA_VOLTAGE, 4100)
					.putExtra(BatteryManager.EXTRA_TEMPERATURE, 305);
			activity.sendBroadcast(battery);
			// Runs the queued delivery now, so the receiver has updated the views before the next
			// reading or the screenshot.
			shadowOf(Looper.getMainLooper()).idle();
		}
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + png.getAbsolutePath());
	}
}
