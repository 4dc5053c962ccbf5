/*
 * Creates the notification service under Robolectric, feeds it sticky battery broadcasts and reads
 * back the single notification it posts. Each test builds the service with create() only, which is
 * enough for it to listen for battery changes. The helpers send a broadcast, idle the main looper
 * to deliver it, and return the notification. The checks cover the title and text, the icon for
 * each saved set, the tap target, and that destroying the service removes the notification and
 * stops updates.
 */
package com.quavazo.batterystatusnotificationpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BatteryNotificationServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * Level 45 on a scale of 50 gives 45 * 100 / 50 = 90%. A temperature of 287 tenths of a degree
	 * shows as 28°C, so the fraction is dropped.
	 */
	private Notification receive(int status, int plugged, int health) {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50)
				.putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
				.putExtra(BatteryManager.EXTRA_HEALTH, health).putExtra(BatteryManager.EXTRA_TEMPERATURE, 287)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, 4012));
		shadowOf(Looper.getMainLooper()).idle();
		// There is exactly one notification after every broadcast, even on repeated calls, so each
		// update replaces the same notification rather than adding one.
		assertEquals(1, shadowOf(manager).size());
		return shadowOf(manager).getAllNotifications().get(0);
	}

	private Notification receive(int status, int plugged) {
		return receive(status, plugged, BatteryManager.BATTERY_HEALTH_GOOD);
	}

	private static String title(Notification notification) {
		return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	/**
	 * Turns the small icon's id back into its drawable name, so tests compare names rather than
	 * ids.
	 */
	private String icon(Notification notification) {
		return app.getResources().getResourceEntryName(notification.icon);
	}

	@Test
	public void aBatteryBroadcastPostsTheOngoingNotification() {
		Robolectric.buildService(BatteryNotificationService.class).create();
		Notification shown = receive(BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		assertEquals("Battery is discharging 90%", title(shown));
		assertEquals("Health: Good, 28°C/4012mV", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("c0_90", icon(shown));
		// The notification is ongoing, so the user cannot swipe it away.
		assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// Tapping the notification opens the main screen as an activity.
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(BatteryNotificationBar.class.getName(), tap.getComponent().getClassName());
		assertTrue(shadowOf(shown.contentIntent).isActivity());
	}

	@Test
	public void chargingTitlesNameThePlugAndUpdateTheSameNotification() {
		Robolectric.buildService(BatteryNotificationService.class).create();
		// While charging, the title names the plug, and FULL on the AC plug still shows the
		// charging title.
		assertEquals("Battery is charging (USB)", title(receive(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB)));
		assertEquals("Battery is charging (交流电)", title(receive(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC)));
		assertEquals("Battery is charging (交流电)", title(receive(BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC)));
	}

	@Test
	public void eachHealthValueHasItsOwnWord() {
		Robolectric.buildService(BatteryNotificationService.class).create();
		int[] health = {BatteryManager.BATTERY_HEALTH_DEAD, BatteryManager.BATTERY_HEALTH_OVERHEAT,
				BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE, BatteryManager.BATTERY_HEALTH_UNKNOWN,
				BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE};
		int[] words = {R.string.dead, R.string.over_heating, R.string.over_voltage, R.string.unknown, R.string.unknown_failure};
		for (int i = 0; i < health.length; i++) {
			Notification shown = receive(BatteryManager.BATTERY_STATUS_DISCHARGING, 0, health[i]);
			// The test joins the pieces with no separator, so any separators in the shown text
			// come from the string resources themselves.
			assertEquals(app.getString(R.string.health) + app.getString(words[i]) + "28°C/4012mV",
					shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		}
	}

	@Test
	public void eachIconSetGivesItsOwnDrawables() {
		Robolectric.buildService(BatteryNotificationService.class).create();
		// These are the icon names for sets 0 to 7 at 90%. Sets 1 and 2 give c2 and c1, so the
		// digit in a name does not follow the index.
		String[] icons = {"c0_90", "c2_90", "c1_90", "c3_90", "c4_90", "c5_90", "c6_90", "col90"};
		for (int set = 0; set < icons.length; set++) {
			// The index is saved before each broadcast and the next update already uses it, so the
			// service reads the set on every update.
			app.getSharedPreferences(BatteryNotificationBar.PREFS_NAME, Context.MODE_PRIVATE).edit()
					.putInt(BatteryNotificationBar.TEXT_COLOUR, set).commit();
			assertEquals(icons[set], icon(receive(BatteryManager.BATTERY_STATUS_DISCHARGING, 0)));
		}
	}

	@Test
	public void destroyingTheServiceCancelsTheNotificationAndStopsListening() {
		ServiceController<BatteryNotificationService> service = Robolectric.buildService(BatteryNotificationService.class).create();
		receive(BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		// Destroying the service cancels its notification.
		service.destroy();
		assertEquals(0, shadowOf(manager).size());
		// A later broadcast posts nothing, so the service no longer receives battery changes after
		// destroy.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 10));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(manager).size());
	}
}
