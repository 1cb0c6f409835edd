/*
 * Reads the extras of each battery broadcast and converts the raw level to a percentage. When a
 * battery is present, it passes that percentage to MainActivity.updateLevel with a charging or
 * discharging status and writes a multi-line summary into batteryInfoView; otherwise it shows only
 * an absence message.
 */
package com.velrilix.batterychargertester;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

class BatteryReceiver extends BroadcastReceiver {

	final MainActivity activity;

	BatteryReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT,
				false);
		String technology = intent
				.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
		int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
		int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		// Divided by 1000 as a float, so an extra of 4150 shows as 4.15 v.
		float voltage = (float) intent.getIntExtra(
				BatteryManager.EXTRA_VOLTAGE, 0) / 1000;
		// Divided by 10, so an extra of 315 shows as 31.5.
		float temperature = (float) intent.getIntExtra(
				BatteryManager.EXTRA_TEMPERATURE, 0) / 10;

		int level = 0;
		// Level stays 0 when either extra is missing (-1) or scale is 0; e.g. rawlevel 45 with
		// scale 50 gives 4500 / 50 = 90.
		if (rawlevel >= 0 && scale > 0) {
			level = (rawlevel * 100) / scale;
		}

		if (present) {
			// Full, Not Charging and Unknown all go to updateLevel as discharging, since only the
			// exact Charging label from statusName matches.
			if (activity.statusName(status).equals("Charging"))// Charging

				activity.updateLevel(level, BatteryManager.BATTERY_STATUS_CHARGING);
			else
				activity.updateLevel(level, BatteryManager.BATTERY_STATUS_DISCHARGING);

			String infoText = "Battery Level: " + level;
			infoText += "% | Technology: " + technology + "\n";
			infoText += "Plugged: " + activity.pluggedName(plugged);
			infoText += " | Health: " + activity.healthName(health) + "\n";
			infoText += "Status: " + activity.statusName(status);
			infoText += " | Voltage: " + voltage + " v\n";
			infoText += "Temperature: " + temperature + " \u00B0c";
			activity.batteryInfoView.setText(infoText);
		} else
			activity.batteryInfoView.setText("Battery not present!!!");

	}

}
