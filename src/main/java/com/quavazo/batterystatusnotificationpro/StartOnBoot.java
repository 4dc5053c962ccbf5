/*
 * Restarts the notification service when its broadcast arrives, but only if both saved flags,
 * running and start on boot, are true and the service is not already running. The flags come from
 * the preference file written by BatteryNotificationBar.saveState.
 */
package com.quavazo.batterystatusnotificationpro;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class StartOnBoot extends BroadcastReceiver {
	
	
	@Override
    public void onReceive(Context context, Intent intent) {
		
		// start service on boot if set by user to do a restart when starting application
		
		 SharedPreferences settings = context.getSharedPreferences(BatteryNotificationBar.PREFS_NAME, Context.MODE_PRIVATE);
		

		 boolean isServiceSavedToRun = settings.getBoolean(BatteryNotificationBar.SERVICE_RUNNING, false);
		 boolean isStartOnBoot = settings.getBoolean(BatteryNotificationBar.START_BOOT, false);
		 
		if (isStartOnBoot && isServiceSavedToRun && !isMyServiceRunning(context))  {
			
	        context.startService(new Intent(context, BatteryNotificationService.class));
		}
    }
	
	
	/**
	 * Asks for every running service and matches the fully qualified class name of
	 * BatteryNotificationService. The check guards against a second start.
	 */
	private boolean isMyServiceRunning(Context context) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if ("com.quavazo.batterystatusnotificationpro.BatteryNotificationService".equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}

}
