/*
 * Turns each battery-change broadcast into an ongoing status-bar notification. onReceive re-reads
 * the chosen icon index from preferences, pulls the status, plug, level, scale, health,
 * temperature and voltage extras, builds a title and a body string, and resolves a drawable named
 * after the percentage. The notification is always posted under one fixed id, so each broadcast
 * replaces the previous one. The owning service calls stopNotification, which cancels it through
 * the manager kept from the last post.
 */
package com.quavazo.batterystatusnotificationpro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

public class BatteryStatusChanged extends BroadcastReceiver
{
	/**
	 * Any constant works here. It only has to stay the same so that notify replaces the previous
	 * notification and cancel removes it.
	 */
	private static int BATTERY_NOTIFICATIONS_ID =
			R.layout.battery_status_notification;
	
	private SharedPreferences settings;
	private NotificationManager mNM;
	int textColour = 0;
	
	public void onReceive(Context context, Intent intent) 
	{
		// Preferences are read on every broadcast, so a new icon choice shows up at the next
		// battery update without extra signalling.
		settings = context.getSharedPreferences(BatteryNotificationBar.PREFS_NAME, Context.MODE_PRIVATE);
		textColour = settings.getInt(BatteryNotificationBar.TEXT_COLOUR, 0);
		
		int statusInt = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		
		// FULL also counts as charging, so a full battery on the charger shows the charging title
		// without a percentage.
		boolean isCharging = statusInt == BatteryManager.BATTERY_STATUS_CHARGING || 
				statusInt == BatteryManager.BATTERY_STATUS_FULL;
		
		//How are we charging?
		int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		// Any other plug value, or -1 when the extra is missing, sets neither flag, so no suffix
		// is added to the title.
		boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
		boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
		
		int batteryInt = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scaleInt = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Converts the level to a percentage of scale and rounds it. For example, level 57 with
		// scale 100 gives 57; level 150 with scale 255 gives 58.8, which rounds to 59.
		int batteryPcnt = Math.round((float)batteryInt / (float)scaleInt * 100f);
		String percentText = Integer.valueOf(batteryPcnt).toString() + "%";
		int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH,
				-1);
		
		int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
		int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
		String statusTitle = statusTitleBuilder(context, isCharging, percentText,
				usbCharge, acCharge);
		String status = statusBuilder(context, batteryPcnt, health, temp, voltage);
		
		int icon = getIconId(context, batteryPcnt);
		
		showNotification(context, icon, statusTitle, status);
	}
	
	/**
	 * When charging, the title is the charging text followed directly by "(USB)" or the AC suffix,
	 * with no space. When discharging it is the discharging text, a space, and the percentage, for
	 * example "... 57%".
	 */
	private String statusTitleBuilder(Context context, boolean isCharging, 
			String percentText, boolean usbCharge, boolean acCharge)
	{
		StringBuilder status = new StringBuilder();
		
		if (isCharging){
			status.append(context.getResources().getString(R.string.battery_is_charging));
		} else{
			status.append(context.getResources().getString(R.string.battery_is_discharging) + 
				" " +
				percentText);
		}
		
		if (isCharging && usbCharge)
			status.append("(USB)");
		else if (isCharging && acCharge)
			status.append("(交流电)");
		
		return status.toString();
	}
	
	private String statusBuilder(Context context, int batteryPercentage,
			int health, int temp, int voltage)
	{
		StringBuilder status = new StringBuilder();
		
		status.append(context.getResources().getString(R.string.health));
		
		// Any other health value, including -1 for a missing extra, appends nothing after the
		// health label.
		switch (health)
		{
			case BatteryManager.BATTERY_HEALTH_DEAD:
				status.append(context.getResources().getString(R.string.dead));
				break;
			case BatteryManager.BATTERY_HEALTH_GOOD:
				status.append(context.getResources().getString(R.string.good));
				break;
			case BatteryManager.BATTERY_HEALTH_OVERHEAT:
				status.append(context.getResources().getString(R.string.over_heating));
				break;
			case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
				status.append(context.getResources().getString(R.string.over_voltage));
				break;
			case BatteryManager.BATTERY_HEALTH_UNKNOWN:
				status.append(context.getResources().getString(R.string.unknown));
				break;
			case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
				status.append(context.getResources().getString(R.string.unknown_failure));
				break;
		}
		
		// The temperature extra is in tenths of a degree, and integer division drops the fraction,
		// so 287 becomes "28°C/". Voltage is printed as is, for example "4123mV".
		status.append(String.valueOf(temp / 10) + "°C/");
		status.append(String.valueOf(voltage) + "mV");
		
		return status.toString();
	}

	
	/**
	 * Saves the manager in mNM for stopNotification. Tapping the notification opens the settings
	 * activity. Assigning FLAG_ONGOING_EVENT replaces all other flags and marks the notification
	 * as ongoing.
	 */
	private void showNotification(Context context, int icon, 
			String statusTitle, String status)
	{
		mNM = (NotificationManager)context.
				getSystemService(Context.NOTIFICATION_SERVICE);
				
		CharSequence contentText = "";
		Notification notification =
				new Notification(icon, contentText, System.currentTimeMillis());

		PendingIntent contentIntent = PendingIntent.getActivity(
				context, 0, new Intent(context, BatteryNotificationBar.class), 0);

		notification.contentIntent = contentIntent;

		notification.setLatestEventInfo(context, statusTitle,
				status, contentIntent);
		notification.flags = Notification.FLAG_ONGOING_EVENT;

		mNM.notify(BATTERY_NOTIFICATIONS_ID, notification);

	}
	
	/**
	 * Builds a drawable name from a style prefix plus the percentage and looks it up by name. For
	 * example, BLUE at 57% gives "c2_57". Unknown style indices fall back to the "c0_" prefix.
	 * getIdentifier returns 0 when no drawable has that name.
	 */
	private int getIconId(Context context, int percentage)
	{
		int resID;
		String percentText = Integer.valueOf(percentage).toString();
		
		switch (textColour)
		{
			case BatteryNotificationBar.WHITE:
				resID = context.getResources().getIdentifier("c0_"+ percentText, "drawable", context.getPackageName());
				break;
			case BatteryNotificationBar.BLUE:
				resID = context.getResources().getIdentifier("c2_"+ percentText, "drawable", context.getPackageName());
				break;
			case BatteryNotificationBar.GREY:
				resID = context.getResources().getIdentifier("c1_"+ percentText, "drawable", context.getPackageName());
				break;
			case BatteryNotificationBar.COLOUR:
				resID = context.getResources().getIdentifier("c3_"+ percentText, "drawable", context.getPackageName());
				break;
			case BatteryNotificationBar.LARGE_LIGHT_BLUE:
				resID = context.getResources().getIdentifier("c4_"+ percentText, "drawable", context.getPackageName());
				break;
			case BatteryNotificationBar.LARGE_WHITE:
				resID = context.getResources().getIdentifier("c5_"+ percentText, "drawable", context.getPackageName());
				break;
			case BatteryNotificationBar.LARGE_COLOUR:
				resID = context.getResources().getIdentifier("c6_"+ percentText, "drawable", context.getPackageName());
				break;
			case BatteryNotificationBar.COLOUR_SMALL:
				resID = context.getResources().getIdentifier("col"+ percentText, "drawable", context.getPackageName());
				break;	
			default: 
				resID = context.getResources().getIdentifier("c0_"+ percentText, "drawable", context.getPackageName());
				break;
		}
		
		return resID;
	}
	
	/**
	 * mNM stays null until the first notification has been posted, so cancelling is skipped if the
	 * service stops before any broadcast arrived.
	 */
	public void stopNotification()
	{
		if(mNM != null)
		{
			mNM.cancel(BATTERY_NOTIFICATIONS_ID);
		}
	}
}
