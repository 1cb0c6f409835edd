/*
 * Checks MainActivity end to end under Robolectric, each test on a freshly set-up activity.
 * battery() backdates activity.lastTime so the app sees a chosen number of minutes pass, then
 * sends the broadcast. Tests then read back table rows, text views, dialogs, the notification and
 * started intents. The main looper is idled after every broadcast and dialog click, so posted work
 * has run before any assertion. Interstitials from the ad classes are counted as plain, non-alert
 * dialogs.
 */
package com.velrilix.batterychargertester;

import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_FULL;
import static android.os.BatteryManager.BATTERY_STATUS_NOT_CHARGING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.Date;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void stop() {
		// The lifecycle test destroys the activity itself, so teardown only drives an activity
		// that is still alive.
		if (!activity.isDestroyed())
			controller.pause().stop().destroy();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The battery service's broadcast, the given minutes after the last logged change. */
	private void battery(int level, int status, int minutesLater) {
		// Backdating comes before sending because the app measures the interval from lastTime. For
		// example, minutesLater 4 gives an interval of 4.000, and a two-point rise over it gives a
		// rate of 0.500.
		activity.lastTime = new Date(System.currentTimeMillis() - minutesLater * 60000L);
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_PRESENT, true)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, status));
		idle();
	}

	/** 50% then 52% four minutes later: 0.5 %/min. */
	private void charge() {
		// The first reading is logged with rate and interval 0.000; the second logs (52 - 50) / 4
		// = 0.5 over 4 minutes.
		battery(50, BATTERY_STATUS_CHARGING, 1);
		battery(52, BATTERY_STATUS_CHARGING, 4);
	}

	private String row(int table, int index) {
		// Row 0 is the header; every cell must be a TextView or the cast fails.
		TableRow row = (TableRow) ((TableLayout) activity.findViewById(table)).getChildAt(index);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++)
			text.append(i > 0 ? " | " : "").append(((TextView) row.getChildAt(i)).getText());
		return text.toString();
	}

	private int rows(int table) {
		return ((TableLayout) activity.findViewById(table)).getChildCount();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Interstitials shown by the ad stand-in: its plain dialogs, not the app's AlertDialogs. */
	private static int interstitials() {
		int count = 0;
		// The about and rate dialogs are AlertDialogs and are skipped. Callers compare against a
		// count taken first, since the list keeps every dialog shown in the test.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (!(dialog instanceof AlertDialog))
				count++;
		return count;
	}

	private AlertDialog menuDialog(int item) {
		// If the item opens no alert, this returns whichever AlertDialog was shown last.
		shadowOf(activity).clickMenuItem(item);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void startShowsTabsHeaderRowsAndBanner() {
		TabHost tabs = activity.findViewById(R.id.tabHost);
		String[] names = { "General", "Charging", "Discharging" };
		int[] contents = { R.id.tab1, R.id.tab2, R.id.tab3 };
		assertEquals(3, tabs.getTabWidget().getTabCount());
		for (int i = 0; i < 3; i++) {
			tabs.setCurrentTab(i);
			assertEquals(names[i], tabs.getCurrentTabTag());
			assertEquals(contents[i], tabs.getCurrentView().getId());
		}
		for (int table : new int[] { R.id.tableLayout1, R.id.tableLayout2, R.id.tableLayout3 }) {
			assertEquals(1, rows(table));
			assertEquals("Time | Level (%) | Rate (%/m) | Interval (m)", row(table, 0));
		}
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		String titles = "";
		for (int i = 0; i < menu.size(); i++)
			titles += menu.getItem(i).getTitle() + ";";
		assertEquals("Share;Rate;Clear Log;About;", titles);
	}

	@Test
	public void aboutOpensOnFirstRunAndNewerVersionAndFromMenu() {
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		assertEquals("Battery Charger Tester", shadowOf(about).getTitle());
		assertEquals(activity.getString(R.string.about_text), ((TextView) shadowOf(about).getView()).getText());

		// A second start, with the preferences the first one left, opens no dialog, so the latest
		// is still the first.
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();// normal run
		assertSame(about, ShadowAlertDialog.getLatestAlertDialog());

		// Overwriting is_first_time with 8 makes the next start open a new dialog.
		activity.getSharedPreferences("MyAPP", Context.MODE_PRIVATE).edit().putInt("is_first_time", 8).commit();
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();// newer version
		AlertDialog newer = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(about, newer);

		assertNotSame(newer, menuDialog(R.id.action_about));
	}

	@Test
	public void batteryDetailsAreShown() {
		// Level 45 of scale 50 shows as 90%, and 4200 and 301 show as 4.2 v and 30.1 degrees, so
		// voltage is divided by 1000 and temperature by 10.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_PRESENT, true)
				.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
				.putExtra(BatteryManager.EXTRA_LEVEL, 45)
				.putExtra(BatteryManager.EXTRA_SCALE, 50)
				.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT)
				.putExtra(BatteryManager.EXTRA_STATUS, BATTERY_STATUS_FULL)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, 4200)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 301));
		idle();
		assertEquals("Battery Level: 90% | Technology: Li-ion\nPlugged: USB | Health: Over Heat\n"
				+ "Status: Full | Voltage: 4.2 v\nTemperature: 30.1 \u00B0c", text(R.id.batteryinfo));

		// A broadcast without extras carries no EXTRA_PRESENT, which the app treats as no battery.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
		idle();
		assertEquals("Battery not present!!!", text(R.id.batteryinfo));
	}

	@Test
	public void levelChangesAreLoggedToGeneralAndTheStatusTable() {
		charge();
		// Only the newest row's first word, its time cell, is compared. It matches lastTime read
		// after the broadcast, so the app moves lastTime to each logged change.
		assertEquals(activity.formatTime(activity.lastTime), row(R.id.tableLayout1, 2).split(" ")[0]);
		battery(52, BATTERY_STATUS_CHARGING, 2);// same level: no row
		// General and Charging hold the header plus the 50 and 52 rows; Discharging has only its
		// header.
		assertEquals(3, rows(R.id.tableLayout1));
		assertEquals(3, rows(R.id.tableLayout2));
		assertEquals(1, rows(R.id.tableLayout3));
		assertTrue(row(R.id.tableLayout1, 1).endsWith(" | 50 | 0.000 | 0.000"));// no baseline yet
		assertTrue(row(R.id.tableLayout2, 2).endsWith(" | 52 | 0.500 | 4.000"));
	}

	@Test
	public void fullAndNotChargingAreLoggedAsDischarging() {
		// Full and not-charging both land in the Discharging table, giving header plus two rows,
		// while Charging keeps only its header.
		battery(90, BATTERY_STATUS_FULL, 1);
		battery(89, BATTERY_STATUS_NOT_CHARGING, 1);
		assertEquals(1, rows(R.id.tableLayout2));
		assertEquals(3, rows(R.id.tableLayout3));
	}

	@Test
	public void noRateWithinTheSameSecondButTheFirstLevelOneGetsOne() {
		// Level 1, two minutes on, is logged with 1 / 2 = 0.500, unlike level 50 in charge().
		// Level 2, with no backdating, arrives in the same second and gets 0.000 for both rate and
		// interval.
		battery(1, BATTERY_STATUS_DISCHARGING, 2);
		battery(2, BATTERY_STATUS_CHARGING, 0);
		assertTrue(row(R.id.tableLayout1, 1).endsWith(" | 1 | 0.500 | 2.000"));
		assertTrue(row(R.id.tableLayout1, 2).endsWith(" | 2 | 0.000 | 0.000"));
	}

	@Test
	public void remainingTimesFollowTheMeasuredRates() {
		charge();// (100 - 52) / 0.5 + 10
		assertEquals("Remaining Charging Time: 106mins", text(R.id.chargetime));
		assertEquals("Remaining Charging Time: 106mins", text(R.id.gtime));

		battery(50, BATTERY_STATUS_DISCHARGING, 4);// 50 / 0.5; the charge rate is the last one
		assertEquals("Remaining Battery Time: 100mins", text(R.id.batterytime));
		// Time to Charge uses the 0.5 from charge(): (100 - 50) / 0.5 + 10 = 110.
		assertEquals("Time to Charge: 110mins", text(R.id.chargetime));
		assertEquals("Remaining Battery Time: 100mins\nTime to Charge: 110mins", text(R.id.gtime));
		// The discharge rate is stored signed, negative while discharging, under dischargerate in
		// MyAPP.
		assertEquals(-0.5f, activity.getSharedPreferences("MyAPP", Context.MODE_PRIVATE).getFloat("dischargerate", 0), 0);
	}

	@Test
	public void chargeTimeIsUnknownOrStoredAfterARestartAndFullShowsBatteryFull() throws Exception {
		// lastChargeRate is static, so it outlives the activity; zeroing it leaves the app no
		// charge rate in memory.
		java.lang.reflect.Field lastChargeRate = MainActivity.class.getDeclaredField("lastChargeRate");
		lastChargeRate.setAccessible(true);
		lastChargeRate.setFloat(null, 0);// as in a new process
		// Falling from 52 to 50 measures only a discharge rate, so no charge rate is known yet.
		battery(52, BATTERY_STATUS_DISCHARGING, 1);
		battery(50, BATTERY_STATUS_DISCHARGING, 4);
		assertEquals("Time to Charge: Unknown", text(R.id.chargetime));// no rate measured or stored

		// With a stored 0.25, 48% needs (100 - 48) / 0.25 + 10 = 218 minutes.
		activity.getSharedPreferences("MyAPP", Context.MODE_PRIVATE).edit().putFloat("chargerate", 0.25f).commit();
		battery(48, BATTERY_STATUS_DISCHARGING, 4);
		assertEquals("Time to Charge: 218mins", text(R.id.chargetime));

		// At 100% while charging, the remaining time is replaced by Battery Full.
		battery(100, BATTERY_STATUS_CHARGING, 4);
		assertEquals("Remaining Charging Time: Battery Full", text(R.id.chargetime));
	}

	@Test
	public void measuredRatePostsTheNotification() {
		charge();
		NotificationManager manager = (NotificationManager) activity.getSystemService(MainActivity.NOTIFICATION_SERVICE);
		// The notification is found by tag bct and id 701. Its title carries the level and a
		// three-decimal rate, and its text repeats the charge time line.
		android.os.Bundle extras = shadowOf(manager).getNotification("bct", 701).extras;
		assertEquals("Battery Level:52% | Rate:0.500%/min", extras.getCharSequence("android.title").toString());
		assertEquals("Remaining Charging Time: 106mins", extras.getCharSequence("android.text").toString());
	}

	@Test
	public void graphIsDrawnFromTheSecondMeasuredPoint() {
		LinearLayout graph = activity.findViewById(R.id.graph1);
		charge();
		// The 50 row has no rate and 52 is the first measured point, so there is no graph yet. The
		// 55 reading adds the second point, and a GraphView appears in a 300-high container.
		assertEquals(0, graph.getChildCount());
		battery(55, BATTERY_STATUS_CHARGING, 2);
		assertTrue(graph.getChildAt(0) instanceof GraphView);
		assertEquals(300, graph.getLayoutParams().height);
	}

	@Test
	public void shareOpensAChooserWithTheShareText() {
		shadowOf(activity).clickMenuItem(R.id.action_share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the share intent in EXTRA_INTENT; only the store link inside its text
		// is checked.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.velrilix.batterychargertester"));
	}

	@Test
	public void rateOpensTheStoreOrTheWebPageAndCancelCloses() {
		// Robolectric starts any intent by default, so the market URI opens directly.
		click(menuDialog(R.id.action_rate), DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.velrilix.batterychargertester",
				shadowOf(activity).getNextStartedActivity().getDataString());

		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.velrilix.batterychargertester"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// Only the web URL resolves now. With checkActivities on, the market intent fails to start
		// and the app falls back to the web page.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
		shadowOf(activity.getApplication()).checkActivities(true);// no store app
		click(menuDialog(R.id.action_rate), DialogInterface.BUTTON_POSITIVE);
		assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());

		AlertDialog rate = menuDialog(R.id.action_rate);
		click(rate, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(rate.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void clearLogRestoresTheStartStateAndRequestsInterstitials() {
		charge();
		battery(55, BATTERY_STATUS_CHARGING, 2);
		int shown = interstitials();
		AlertDialog cancel = menuDialog(R.id.action_reset);
		// Cancelling keeps all four General rows (header, 50, 52, 55) yet still shows an
		// interstitial.
		click(cancel, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(cancel.isShowing());
		assertEquals(4, rows(R.id.tableLayout1));
		assertEquals(shown + 1, interstitials());

		click(menuDialog(R.id.action_reset), DialogInterface.BUTTON_POSITIVE);
		assertEquals(shown + 2, interstitials());
		assertEquals(0, ((LinearLayout) activity.findViewById(R.id.graph1)).getChildCount());
		for (int table : new int[] { R.id.tableLayout1, R.id.tableLayout2, R.id.tableLayout3 }) {
			assertEquals(1, rows(table));
			assertEquals("Time | Level (%) | Rate (%/m) | Interval (m)", row(table, 0));
		}
		battery(57, BATTERY_STATUS_CHARGING, 2);// no baseline again
		assertTrue(row(R.id.tableLayout1, 1).endsWith(" | 57 | 0.000 | 0.000"));
	}

	@Test
	public void refreshShowsAnInterstitialThatWaitsWhilePaused() {
		int shown = interstitials();
		// The task runs on the test thread rather than from the timer; idling runs what it posts
		// to the main looper.
		new RefreshTask(activity).run();
		idle();
		assertEquals(shown + 1, interstitials());

		controller.pause();
		// While the activity is paused the interstitial is held back, and onResume shows it with
		// no idle needed.
		new RefreshTask(activity).run();
		idle();
		assertEquals(shown + 1, interstitials());
		controller.resume();
		assertEquals(shown + 2, interstitials());
	}

	@Test
	public void lifecycleMovesToBackAndPausesResumesAndDestroysTheBanner() {
		StringBuilder calls = new StringBuilder();
		// Replaces the banner after setup with a subclass recording a, b and c, which AdView's
		// comments name destroy, pause and resume.
		activity.adView = new AdView(activity, null) {
			@Override
			public void a() {
				calls.append("destroy ");
			}

			@Override
			public void b() {
				calls.append("pause ");
			}

			@Override
			public void c() {
				calls.append("resume ");
			}
		};
		// Back moves the task to the background instead of finishing.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		// Stop does not touch the banner: two pauses and one resume, then destroy.
		controller.pause().resume().pause().stop().destroy();
		assertEquals("pause resume pause destroy ", calls.toString());
		// Destroy unregisters the battery receiver and cancels the timer; java.util.Timer.schedule
		// throws IllegalStateException once the timer is cancelled.
		assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
		assertThrows(IllegalStateException.class, () -> activity.timer.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 1));
	}
}
