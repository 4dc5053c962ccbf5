package com.quavazo.batterystatusnotificationpro;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

/**
 * Wires the buttons that leave the app: the publisher's store listing and its pages on the
 * social networks.
 */
public class ExternalButtonManager {

	/**
	 * Only used for view lookups, toasts and startActivity, so it must be the activity whose
	 * layout holds these buttons.
	 */
	private final Activity activity;

	public ExternalButtonManager(Activity activity) {
		this.activity = activity;
	}

	public void setupAllButtons() {
		// Call after the activity's layout is set: findViewById returns null otherwise, and
		// setting the listener then throws.
		Button btnOurApps = (Button) activity.findViewById(R.id.btnOurApps);
		btnOurApps.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				openOurApps();
			}
		});
		setupLinkButton(R.id.facebook, BatteryNotificationBar.FACEBOOK_LINK);
		setupLinkButton(R.id.twitter, BatteryNotificationBar.TWITTER_LINK);
		setupLinkButton(R.id.googleplus, BatteryNotificationBar.GOOGLE_PLUS_LINK);
	}

	/**
	 * The link is final so the anonymous listener can capture it.
	 */
	private void setupLinkButton(int buttonId, final String link) {
		Button button = (Button) activity.findViewById(buttonId);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				openLink(link);
			}
		});
	}

	/**
	 * Opens the store listing of the build's store; when no store app can open it, Google's
	 * listing falls back to the web page, while Samsung's only says so.
	 */
	private void openOurApps() {
		String link = BatteryNotificationBar.ourAppsLink;
		// Amazon is checked before Samsung, so Amazon's search wins if both flags are set.
		if (BatteryNotificationBar.IS_AMAZON) {
			link = BatteryNotificationBar.PUBLISHER_SEARCH_AMAZON;
		} else if (BatteryNotificationBar.IS_SAMSUNG) {
			link = BatteryNotificationBar.OUR_APPS_LINK;
		}
		try {
			openLink(link);
		} catch (ActivityNotFoundException e) {
			// An Amazon build also lands in the else branch: it shows the Google message and opens
			// Google's web page.
			if (BatteryNotificationBar.IS_SAMSUNG) {
				Toast.makeText(activity, R.string.samsung_not_found, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(activity, R.string.google_not_found, Toast.LENGTH_LONG).show();
				openLink(BatteryNotificationBar.PUBLISHER_SEARCH_GOOGLE_HTTP);
			}
		}
	}

	private void openLink(String link) {
		// startActivity throws ActivityNotFoundException when no app handles the URI; openOurApps
		// relies on that to choose its fallback.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
	}
}
