/*
 * Launches the main screen as a launcher intent would, and selects the icon set given by the icons
 * property when one is set. It then presses Start if that is enabled, sends the battery broadcast
 * and carries out every service start that was requested. The broadcast is sticky and goes out
 * before any service is created, so each service gets that battery state as soon as it registers.
 * Finally it prints the state of the screen's controls and every posted notification.
 */
package com.quavazo.batterystatusnotificationpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app as Android would, with Robolectric as the host and a sticky
 * ACTION_BATTERY_CHANGED broadcast, built from -Dbattery.* properties, as the phone's battery.
 * It prints what the app shows; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, BatteryNotificationBar.class);
		BatteryNotificationBar screen = Robolectric.buildActivity(BatteryNotificationBar.class, launch).setup().get();

		Spinner icons = (Spinner) screen.findViewById(R.id.spSelectIcon);
		String chosen = System.getProperty("icons");
		// An unset or empty icons property keeps the screen's own selection, and a non-numeric
		// value makes parseInt throw, which fails the run.
		if (chosen != null && !chosen.isEmpty()) {
			icons.setSelection(Integer.parseInt(chosen));
			// Idling delivers the selection callback, which may itself save the set and ask for
			// the service to start.
			shadowOf(Looper.getMainLooper()).idle();
		}
		Button start = (Button) screen.findViewById(R.id.notifyStart);
		// Start is disabled when the screen already counts the service as running, and clicking it
		// is skipped in that case.
		if (start.isEnabled()) {
			start.performClick();
		}

		// The defaults give level 80 of 100, so 80%, and a discharging, unplugged, good battery at
		// 250 tenths (25°C) and 4000 mV.
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, Integer.getInteger("battery.level", 80))
				.putExtra(BatteryManager.EXTRA_SCALE, Integer.getInteger("battery.scale", 100))
				.putExtra(BatteryManager.EXTRA_STATUS, Integer.getInteger("battery.status", BatteryManager.BATTERY_STATUS_DISCHARGING))
				.putExtra(BatteryManager.EXTRA_PLUGGED, Integer.getInteger("battery.plugged", 0))
				.putExtra(BatteryManager.EXTRA_HEALTH, Integer.getInteger("battery.health", BatteryManager.BATTERY_HEALTH_GOOD))
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.getInteger("battery.temperature", 250))
				.putExtra(BatteryManager.EXTRA_VOLTAGE, Integer.getInteger("battery.voltage", 4000));
		app.sendStickyBroadcast(battery);

		// Robolectric records startService and creates no service: here RunApp does Android's part.
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			// Each recorded start gets its own service instance, created and then given one start
			// command with flags 0 and start id 1.
			Robolectric.buildService(BatteryNotificationService.class, started).create().startCommand(0, 1);
		}
		// Delivers any queued work so the notification is posted before anything is printed.
		shadowOf(Looper.getMainLooper()).idle();

		CheckBox boot = (CheckBox) screen.findViewById(R.id.chkStartOnBoot);
		Button stop = (Button) screen.findViewById(R.id.notifyStop);
		System.out.println("Start on boot: " + (boot.isChecked() ? "checked" : "unchecked") + (boot.isEnabled() ? "" : " (disabled)"));
		System.out.println("Icon set: " + icons.getSelectedItem());
		System.out.println("Start: " + (start.isEnabled() ? "enabled" : "disabled") + ", Stop: " + (stop.isEnabled() ? "enabled" : "disabled"));

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			System.out.println("Notification title: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE));
			System.out.println("Notification text: " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
			System.out.println("Notification icon: " + app.getResources().getResourceEntryName(notification.icon));
		}
	}
}
