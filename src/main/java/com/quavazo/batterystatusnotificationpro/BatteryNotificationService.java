/*
 * Keeps a BatteryStatusChanged receiver registered for battery-change broadcasts while the service
 * lives. onDestroy cancels the notification before unregistering, and binding is refused by
 * returning null.
 */
package com.quavazo.batterystatusnotificationpro;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class BatteryNotificationService extends Service
{
	private BatteryStatusChanged batteryStatusChanged;
	
	public void onCreate()
	{
		batteryStatusChanged = new BatteryStatusChanged();
		registerReceiver(batteryStatusChanged,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED) );
	}
	
	public void onDestroy()
	{
		batteryStatusChanged.stopNotification();
		unregisterReceiver(batteryStatusChanged);
	}
	
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
