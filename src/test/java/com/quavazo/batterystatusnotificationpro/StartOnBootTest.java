/*
 * Checks the boot receiver's decision. After ACTION_BOOT_COMPLETED the service is started only
 * when the running flag and the start-on-boot flag are both saved and the service is not already
 * running.
 */
package com.quavazo.batterystatusnotificationpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartOnBootTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ComponentName service = new ComponentName(app, BatteryNotificationService.class);

	/**
	 * Saves both flags, sends the boot broadcast and idles the main looper to deliver it. It then
	 * returns the service start the boot recorded, or null if there was none.
	 */
	private Intent boot(boolean running, boolean startOnBoot) {
		app.getSharedPreferences(BatteryNotificationBar.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(BatteryNotificationBar.SERVICE_RUNNING, running)
				.putBoolean(BatteryNotificationBar.START_BOOT, startOnBoot).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void bootStartsTheServiceWhenBothFlagsAreSaved() {
		assertEquals(service, boot(true, true).getComponent());
	}

	@Test
	public void bootLeavesTheServiceWhenAFlagIsOffOrItRunsAlready() {
		// The three boots share one application, and each call pops the start it recorded, so a
		// null means that boot started nothing.
		assertNull(boot(false, true));
		assertNull(boot(true, false));
		RunningServiceInfo running = new RunningServiceInfo();
		running.service = service;
		ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// Reports the service as already running, so the receiver skips the start even with both
		// flags set.
		shadowOf(activityManager).setServices(Collections.singletonList(running));
		assertNull(boot(true, true));
	}
}
