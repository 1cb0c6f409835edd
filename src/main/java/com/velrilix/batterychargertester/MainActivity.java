/*
 * Main screen of a battery and charger tester. BatteryReceiver feeds each broadcast into
 * updateLevel, which compares the new percentage with the last logged one and derives a rate in
 * percent per minute. It then logs rows into the general, charging and discharging tables, redraws
 * the level-versus-time graph, and updates the remaining-time texts and a notification. Charge and
 * discharge rates are kept in shared preferences and read back whenever a zero rate is passed.
 * Interstitial requests wait while the activity is paused (adPending) and are sent on resume, and
 * a Timer with RefreshTask and RefreshCallback repeats a request every refreshIntervalMs on the
 * main thread.
 */
package com.velrilix.batterychargertester;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.d_2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

public class MainActivity extends Activity {

	/**
	 * Delay before the first RefreshTask, and between the ones RefreshCallback schedules.
	 */
	final int refreshIntervalMs = 150000;// 2.5 min
	/**
	 * Built in onCreate around handlerCallback; RefreshTask posts to it from the Timer thread, so
	 * RefreshCallback runs on the main thread.
	 */
	Handler handler;

	private Handler.Callback handlerCallback = new RefreshCallback(this);

	private final Context context = this;
	
	TextView batteryInfoView;
	private TextView generalTimeView;
	private TextView batteryTimeView;
	private TextView chargeTimeView;
	/**
	 * Tables chosen by the numbers 1, 2 and 3 in addLogRow; ClearLogClickListener empties them
	 * directly.
	 */
	TableLayout generalTable, chargingTable, dischargingTable;
	/**
	 * Holds at most one GraphView; drawGraph replaces it and sets a height of 300, and clearing
	 * shrinks it to 0 by 0.
	 */
	LinearLayout graphLayout;

	/**
	 * Percentage of the last logged change; 0 means none yet, which blocks rate computation in
	 * updateLevel.
	 */
	int lastLevel = 0;
	/**
	 * Time of the last logged change; updateLevel subtracts it from the current time to get the
	 * interval.
	 */
	Date lastTime;

	/**
	 * Raw lists of Float that move together: levels[i] is the level reached at elapsedMinutes[i],
	 * the running sum of intervals.
	 */
	List levels = new ArrayList<>();
	List elapsedMinutes = new ArrayList<>();

	Timer timer = new Timer();
	private BroadcastReceiver batteryReceiver = new BatteryReceiver(this);

	private com.google.android.gms.ads.f interstitialAd;// interstitial
	AdView adView;
	/**
	 * Static, so all instances share it; set in onResume and cleared in onPause, and
	 * loadInterstitial requests an ad only while it is true.
	 */
	private static boolean resumed;
	/**
	 * Marks a request made while paused, so that onResume sends it.
	 */
	private static boolean adPending;
	/**
	 * Last positive rate, reused while discharging to estimate the time to full charge.
	 */
	private static float lastChargeRate;

	/**
	 * Unboxes a list of Float into a new array; an empty list yields an empty array.
	 */
	private float[] toFloatArray(List list) {

		float[] ret = new float[0];
		if (!list.isEmpty()) {
			ret = new float[list.size()];
			for (int i = 0; i < list.size(); i++) {
				ret[i] = ((Float) list.get(i)).floatValue();
			}
		}
		return ret;
	}

	/**
	 * Returns the last element, or 0 for an empty list, so the first elapsed time equals the first
	 * interval.
	 */
	private float lastValue(List list) {
		float val = 0;// default to 0
		if (list.size() > 0) {
			val = ((Float) list.get(list.size() - 1)).floatValue();
		}
		return val;
	}

	/**
	 * Works as both setter and getter: a nonzero value is saved under key and returned, while 0
	 * returns the stored value, or 0 if none was saved. E.g. prefFloat("chargerate", 0.5f) returns
	 * 0.5, and a later call with 0 also returns 0.5.
	 */
	private float prefFloat(String key, float value) {
		SharedPreferences pref = getSharedPreferences("MyAPP", MODE_PRIVATE);
		if (value != 0)
			pref.edit().putFloat(key, value).apply();
		else
			value = pref.getFloat(key, 0);
		return value;

	}

	/**
	 * Maps EXTRA_PLUGGED to text; -1 (a missing extra) and any code other than AC or USB read Not
	 * Plugged.
	 */
	String pluggedName(int plugged) {

		String name = "Not Plugged";

		switch (plugged) {
		case BatteryManager.BATTERY_PLUGGED_AC:
			name = "AC";
			break;
		case BatteryManager.BATTERY_PLUGGED_USB:
			name = "USB";
			break;
		}

		return name;
	}

	/**
	 * Codes not listed, including the default 0 used for a missing extra, read Unknown.
	 */
	String healthName(int health) {

		String name = "Unknown";

		switch (health) {
		case BatteryManager.BATTERY_HEALTH_GOOD:
			name = "Good";
			break;
		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
			name = "Over Heat";
			break;
		case BatteryManager.BATTERY_HEALTH_DEAD:
			name = "Dead";
			break;
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
			name = "Over Voltage";
			break;
		case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
			name = "Failure";
			break;
		}
		return name;

	}

	/**
	 * BatteryReceiver compares the returned text with Charging, so renaming that label changes
	 * which status updateLevel receives.
	 */
	final String statusName(int status) {

		String name = "Unknown";

		switch (status) {
		case BatteryManager.BATTERY_STATUS_CHARGING:
			name = "Charging";
			break;
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
			name = "Discharging";
			break;
		case BatteryManager.BATTERY_STATUS_FULL:
			name = "Full";
			break;
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			name = "Not Charging";
			break;

		}

		return name;
	}

	/**
	 * Minutes = |(100 - level) / rate| + 10, truncated. For example, level 60 at 0.5 %/min gives
	 * 80 + 10 = 90mins. At level 100 it returns Battery Full instead, and with no rate measured
	 * or stored it returns Unknown.
	 */
	private String chargingTimeText(int level,float rate) {
		float chrate = prefFloat("chargerate", rate);// stores the rate, or reads the stored one when 0
		int minleft = (int) Math.abs((100 - level) / chrate);
		String time = "";// default
		if (level < 100) {
			minleft += 10;
			minleft = minleft < 0 ? 0 : minleft;// minimum value is 0
			time = chrate == 0 ? "Unknown" : String.valueOf(minleft) + "mins";// no rate known yet
		} else
			time = "Battery Full";

		return time;
	}

	/**
	 * Minutes = |level / rate|, truncated, using the stored discharge rate when 0 is passed; e.g.
	 * level 40 at -0.25 %/min gives 160mins.
	 */
	private String dischargingTimeText(int level,float rate) {
		float drate = prefFloat("dischargerate", rate);// stores the rate, or reads the stored one when 0
		int minleft = (int) Math.abs(level / drate);
		minleft = minleft < 0 ? 0 : minleft;// minimum value is 0
		return String.valueOf(minleft) + "mins";
	}

	// Share App
	private void shareApp() {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, "Download " + getString(R.string.app_name));
		share.putExtra(Intent.EXTRA_TEXT, "Now you can know how strong your charger or battery is. Visit https://play.google.com/store/apps/details?id=" + getPackageName()
				+ " to Download " + getString(R.string.app_name));
		startActivity(Intent.createChooser(share, "Share via"));

	}

	// Rate App
	final void rateApp() {
		// Tries the store app's market: link first; if no activity can handle it, it opens the web
		// page instead.
		try {
			Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
			startActivity(rateIntent);
		} catch (ActivityNotFoundException e) {
			Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
			startActivity(rateIntent);
		}
	}

	// load Interstitial
	final void loadInterstitial() {
		// While paused, it only sets adPending so onResume makes the request; otherwise it
		// requests now and clears the flag.
		if (resumed) {
			b_2 interstitialRequest = new d_2().a();
			interstitialAd.a(interstitialRequest);
			adPending = false;
		} else {
			adPending = true;
		}
	}

	// show Interstitial
	final void showInterstitial() {
		if (interstitialAd.a()) {// check if ad is ready
			interstitialAd.b();
		}
	}

	private void registerBatteryReceiver() {
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering also delivers the current
		// battery state straight away.
		IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryReceiver, batteryFilter);
	}

	// check if app is first time to run
	private int firstRunState() {
		// Returns 1 when the stored marker equals newwer, 2 when an older nonzero marker is found,
		// and 0 when none is stored; in the last two cases it stores newwer. Changing newwer makes
		// each existing install show the about dialog once.
		int state = 0;
		SharedPreferences pref = getSharedPreferences("MyAPP", MODE_PRIVATE);
		final int old = pref.getInt("is_first_time", 0);
		final int newwer = 9;
		if (old == newwer)
			state = 1;// Normal Run
		else {
			pref.edit().putInt("is_first_time", newwer).apply();
			if (old != 0)
				state = 2;// First Run of Newwer Version
		}

		return state;
	}

	public String formatTime(Date time) {
		// A new formatter on each call gives the 24-hour time of day only, e.g. 14:05:09.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		return formatter.format(time);
	}

	protected void showAboutDialog() {

		// inflate about.xml view
		View messageView = getLayoutInflater().inflate(R.layout.about, null, false);

		// Builder
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.app_name);
		builder.setView(messageView);
		builder.create();
		builder.show();
	}

	// calculate battery level rate & adding row to table
	public void updateLevel(int level, int status) {
		// Acts only on a change, so repeated broadcasts at the same percentage log nothing and
		// leave lastTime alone, which lengthens the next interval.
		if (level != lastLevel) {
			float interval = 0;
			float rate = 0;

			Date currentTime = currentTime();
			long lastLoggedInterval = currentTime.getTime() - lastTime.getTime();
			long lastIntervalSeconds = TimeUnit.MILLISECONDS.toSeconds(lastLoggedInterval);
			/* no rate until a previous level is known */
			if ((lastIntervalSeconds != 0) && ((lastLevel>0)||(level==1))) {
				// E.g. 45 to 46 after 120 s gives interval 2 and rate 0.5 %/min, and 46 to 45
				// after 240 s gives -0.25.
				interval = (float) lastIntervalSeconds / 60;
				rate = (level - lastLevel) / interval;

				// add elapsed time to elapsedMinutes list
				levels.add(Float.valueOf(level));
				elapsedMinutes.add(lastValue(elapsedMinutes) + interval);

				// Arrays are rebuilt from the full lists each time, so the graph shows the whole
				// history since the last clear.
				drawGraph(toFloatArray(elapsedMinutes), toFloatArray(levels), graphLayout);

			}

			// update battery/charger remaining time if rate >0 or <0
			if (rate > 0) {// >0 charging
				lastChargeRate=rate;
				chargeTimeView.setText("Remaining Charging Time: " + chargingTimeText(level,rate));
				generalTimeView.setText("Remaining Charging Time: " + chargingTimeText(level,rate));

				showNotification("Battery Level:" + String.valueOf(level) + "% | Rate:" + String.format("%.03f", rate) + "%/min",
						"Remaining Charging Time: " + chargingTimeText(level,rate));
			} else if (rate < 0) {// <0 discharging
				batteryTimeView.setText("Remaining Battery Time: " + dischargingTimeText(level,rate));
				// lastChargeRate is 0 before any charging is seen; chargingTimeText then falls
				// back to the stored rate, or shows Unknown if none is stored.
				generalTimeView.setText("Remaining Battery Time: " + dischargingTimeText(level,rate)+"\nTime to Charge: " + chargingTimeText(level,lastChargeRate));
				chargeTimeView.setText("Time to Charge: " + chargingTimeText(level,lastChargeRate));

				showNotification("Battery Level:" + String.valueOf(level) + "% | Rate:" + String.format("%.03f", rate) + "%/min",
						"Remaining Battery Time: " + dischargingTimeText(level,rate));
			}

			// Every change goes to the general table; the charging and discharging tables get it
			// only for those exact statuses, which are the only two BatteryReceiver passes.
			addLogRow(formatTime(currentTime), String.valueOf(level), String.format("%.03f", rate), String.format("%.03f", interval), 1);// General
			if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
				addLogRow(formatTime(currentTime), String.valueOf(level), String.format("%.03f", rate), String.format("%.03f", interval), 2);// Charging
			} else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
				addLogRow(formatTime(currentTime), String.valueOf(level), String.format("%.03f", rate), String.format("%.03f", interval), 3);// Discarging
			}
			// Updated on every change, even without a computed rate, so the next interval is
			// measured from this reading.
			lastTime = currentTime;
			lastLevel = level;
		}
	}

	/**
	 * Builds a row of four bordered orange cells; it also serves for the column titles. A
	 * tablename other than 1, 2 or 3 builds the row but adds it nowhere.
	 */
	final void addLogRow(String timestamp, String levelStr, String rateStr, String intervalStr, int tablename) {
		// adds a row to table 1 (general), 2 (charging) or 3 (discharging)

		TableRow tableRow = new TableRow(this);
		tableRow.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		TextView col1 = new TextView(this);
		col1.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		col1.setBackgroundResource(R.drawable.cell_shape);
		col1.setPadding(5, 5, 5, 5);
		col1.setText(timestamp);
		col1.setTextColor(Color.parseColor("#ff8000"));
		tableRow.addView(col1);

		TextView col2 = new TextView(this);
		col2.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		col2.setBackgroundResource(R.drawable.cell_shape);
		col2.setPadding(5, 5, 5, 5);
		col2.setText(levelStr);
		col2.setTextColor(Color.parseColor("#ff8000"));
		tableRow.addView(col2);

		TextView col3 = new TextView(this);
		col3.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		col3.setBackgroundResource(R.drawable.cell_shape);
		col3.setPadding(5, 5, 5, 5);
		col3.setText(rateStr);
		col3.setTextColor(Color.parseColor("#ff8000"));
		tableRow.addView(col3);

		TextView col4 = new TextView(this);
		col4.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		col4.setBackgroundResource(R.drawable.cell_shape);
		col4.setPadding(5, 5, 5, 5);
		col4.setText(intervalStr);
		col4.setTextColor(Color.parseColor("#ff8000"));
		tableRow.addView(col4);

		if (tablename == 1) {
			generalTable.addView(tableRow);
		} else if (tablename == 2) {
			chargingTable.addView(tableRow);
		} else if (tablename == 3) {
			dischargingTable.addView(tableRow);
		}
	}

	
	/**
	 * Fixed tag and id, so each call replaces the previous notification rather than adding one;
	 * tapping it opens MainActivity.
	 */
	private void showNotification(String title, String body) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		String tag = "bct";
		int id = 701;

		Notification notification = new Notification(R.drawable.icon, "New Battery Alert", System.currentTimeMillis());
		notification.setLatestEventInfo(MainActivity.this, title, body, PendingIntent.getActivity(MainActivity.this, 0, new Intent(MainActivity.this, MainActivity.class), 0));
		mNotificationManager.notify(tag, id, notification);
	}
	
	public Date currentTime() {
		Calendar calendar = Calendar.getInstance();
		return calendar.getTime();
	}

	/**
	 * Fewer than two points leave the layout's previous content and size as they were; otherwise
	 * the old view is replaced by a new GraphView and the height is set to 300 pixels.
	 */
	public void drawGraph(float[] xData, float[] yData, LinearLayout layout) {

		if (xData.length > 1) {// at least two points
			layout.removeAllViews();
			layout.addView(new GraphView(this, xData, yData, 1));
			layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 300));
		}

	}

	protected void showRateDialog() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		// set title
		alertDialogBuilder.setTitle("Rate Us Now");

		// set dialog message
		alertDialogBuilder.setMessage("You are about going to appstore to rate this app.\nPlease Give us a 5star to encourage us.\nClick yes to Rate Now!").setCancelable(true)
				.setPositiveButton("Continue", new RateClickListener(this)).setNegativeButton("Cancel", new CancelClickListener(this));
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show alert
		alertDialog.show();
	}

	
	/**
	 * Not cancelable by back or an outside touch, so the user must choose Yes or Cancel, and both
	 * choices end with an interstitial request.
	 */
	protected void showClearDialog() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		// set title
		alertDialogBuilder.setTitle("Clear Log Table");

		// set dialog message
		alertDialogBuilder
				.setMessage("Do you want to clear all log Table\nPress Yes to continue")
				.setCancelable(false).setPositiveButton("Yes", new ClearLogClickListener(this)).setNegativeButton("Cancel", new ClearCancelClickListener(this));
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show alert
		alertDialog.show();
	}

	@Override
	public void onBackPressed() {
		// Back sends the task to the background instead of finishing, so the receiver, timer and
		// logs stay alive.
		moveTaskToBack(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Created before the timer is scheduled, because RefreshTask posts to this handler.
		handler = new Handler(handlerCallback);

		registerBatteryReceiver();

		// gui mapping
		batteryInfoView = findViewById(R.id.batteryinfo);
		generalTimeView = findViewById(R.id.gtime);
		batteryTimeView = findViewById(R.id.batterytime);
		chargeTimeView = findViewById(R.id.chargetime);

		 generalTable=findViewById(R.id.tableLayout1);
		 chargingTable=findViewById(R.id.tableLayout2);
		 dischargingTable=findViewById(R.id.tableLayout3);

		 graphLayout = findViewById(R.id.graph1);

		TabHost tabHost = findViewById(R.id.tabHost);
		tabHost.setup();

		TabSpec tab = tabHost.newTabSpec("General");
		tab.setContent(R.id.tab1);
		tab.setIndicator("General");
		tabHost.addTab(tab);

		tab = tabHost.newTabSpec("Charging");
		tab.setContent(R.id.tab2);
		tab.setIndicator("Charging");
		tabHost.addTab(tab);

		tab = tabHost.newTabSpec("Discharging");
		tab.setContent(R.id.tab3);
		tab.setIndicator("Discharging");
		tabHost.addTab(tab);

		// Baseline for the first interval; the first change usually still logs rate 0, because
		// lastLevel is 0.
		lastTime = currentTime();// for tracking interval

		// adding First Row of Tables
		addLogRow("Time", "Level (%)", "Rate (%/m)", "Interval (m)", 1);// General
		addLogRow("Time", "Level (%)", "Rate (%/m)", "Interval (m)", 2);// Charging
		addLogRow("Time", "Level (%)", "Rate (%/m)", "Interval (m)", 3);// Dischrging

		// ads code
		adView = findViewById(R.id.adView);
		b_2 adRequest = new d_2().a();
		adView.setAdListener(new AdLoadListener(this));
		adView.a(adRequest);
		interstitialAd = new com.google.android.gms.ads.f(this);
		interstitialAd.a("ca-app-pub-0000000000000000/0000000000");// ad unit id
		// First refresh after refreshIntervalMs; RefreshCallback schedules each later one.
		timer.schedule(new RefreshTask(this), refreshIntervalMs);
		interstitialAd.a(new InterstitialListener(this));// show interstitial once loaded

		// show About Dialog unless this is a normal run
		if (firstRunState() != 1)
			showAboutDialog();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration, and cancelling the timer drops any pending RefreshTask.
		unregisterReceiver(batteryReceiver);
		timer.cancel();
		// ads
		if (adView != null)
			adView.a();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		// Unmatched items fall through to the superclass result.
		if (id == R.id.action_share)
			shareApp();
		else if (id == R.id.action_rate)
			showRateDialog();
		else if (id == R.id.action_reset)
			showClearDialog();
		else if (id == R.id.action_about)
			showAboutDialog();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		// Cleared first, so that any loadInterstitial call made while paused only sets adPending.
		resumed = false;
		if (adView != null)
			adView.b();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		// A request deferred while paused is sent now.
		if (adPending) {
			loadInterstitial();
		}
		if (adView != null)
			adView.c();
	}
}
