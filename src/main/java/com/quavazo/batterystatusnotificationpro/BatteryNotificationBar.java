/*
 * Provides the settings screen that starts and stops the battery notification service and picks
 * its icon style. onCreate loads three values from shared preferences (service running, start on
 * boot, icon index) into fields, then wires the checkbox, icon spinner and start/stop buttons.
 * Every handler changes those fields, writes them back through saveState, and calls setControls so
 * the buttons match. BatteryStatusChanged and StartOnBoot read the same preference keys. Changing
 * the icon while the service runs restarts it so the notification is redrawn.
 */
package com.quavazo.batterystatusnotificationpro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.Toast;

public class BatteryNotificationBar extends Activity {
	
	
	public static final boolean IS_AMAZON = false;  // Amazon = on / Google = off
	public static final boolean IS_SAMSUNG = false;  // Samsung = on / Google = off
	
	public static final String SERVICE_RUNNING = "serviceRunning";
	public static final String SPINNER_OPEN = "spinnerOpen";
	public static final String START_BOOT = "startOnBoot";
	public static final String TEXT_COLOUR = "intTextColour";
	public static final String  PUBLISHER_SEARCH_SAMSUNG_DATE_APP = "samsungapps://ProductDetail/com.example.countdownstatusbar";
	public static final String OUR_APPS_LINK = "samsungapps://ProductDetail/com.example.countdownstatusbar";
	
	public static final String PUBLISHER_SEARCH_SAMSUNG_COUNTDOWN_APP = "samsungapps://ProductDetail/com.example.countdownstatusbar";
	public static final String  PUBLISHER_SEARCH_GOOGLE = "market://search?q=pub:Sample Studio"; 
	public static final String  PUBLISHER_SEARCH_AMAZON = "http://www.amazon.com/gp/mas/dl/android?p=com.quavazo.batterystatusnotificationpro&showAll=1";
	public static final String PUBLISHER_SEARCH_GOOGLE_HTTP = "https://play.google.com/store/apps/developer?id=Sample+Studio";
	public static final String FACEBOOK_LINK = "https://www.facebook.com/SampleStudio";
	public static final String TWITTER_LINK = "https://twitter.com/SampleStudio";
	public static final String GOOGLE_PLUS_LINK = "https://plus.google.com/+SampleStudio";
	
	
	
	static String ourAppsLink = PUBLISHER_SEARCH_GOOGLE;
	
	public static final String PREFS_NAME = "BatteryNotificationBarProPrefs";
	 SharedPreferences settings;
	/**
	 * Icon style codes. The spinner position is saved under TEXT_COLOUR and matched against these
	 * values in BatteryStatusChanged.getIconId, so the order of the colour_icons array must follow
	 * this numbering.
	 */
	public static final int BLUE = 1;
	public static final int GREY = 2;
	
	public static final int WHITE = 0;
	public static final int COLOUR = 3;
	public static final int LARGE_LIGHT_BLUE = 4;
	public static final int LARGE_WHITE = 5;
	public static final int LARGE_COLOUR = 6;
	public static final int COLOUR_SMALL = 7;
	
	 /**
	  * In-memory copies of the three preference values. saveState always writes all of them
	  * together, so each must be set correctly before any save.
	  */
	 boolean isServiceSavedToRun = false;
	 boolean isStartOnBoot = false;
	 public int intTextColour = 0;
	 
	 
	 @Override
		public void onConfigurationChanged(Configuration newConfig) {

		   super.onConfigurationChanged(newConfig); 

		 }
		
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	
        super.onCreate(savedInstanceState);
        
        
       // if there are more colour icons, add to variable below to make sure settings are not unintentionally reset
       
        setContentView(R.layout.battery_status_notification);
      
        Resources res = getResources();
        final String[] icons = res.getStringArray(R.array.colour_icons);
        
        ourAppsLink = PUBLISHER_SEARCH_GOOGLE;
        
		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		isServiceSavedToRun = settings.getBoolean(SERVICE_RUNNING, false);
		// Defaults to true on first run, but StartOnBoot reads this key with a default of false
		// and also needs SERVICE_RUNNING, so nothing starts at boot until a save has happened.
		isStartOnBoot = settings.getBoolean(START_BOOT, true);

	    intTextColour = settings.getInt(TEXT_COLOUR, 0);
	    // Keeps a stale saved index inside the spinner's range. For example, with eight entries
	    // the valid positions are 0 to 7, so a stored 8 falls back to 0.
	    if (intTextColour > (icons.length-1)){ intTextColour = 0;}
	    
		// setup start on phone boot checkbox
		
	    CheckBox chkStartOnBoot = (CheckBox) findViewById(R.id.chkStartOnBoot);
	    chkStartOnBoot.setChecked(isStartOnBoot);
	    chkStartOnBoot.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	isStartOnBoot = isChecked;
            	// Each toggle is saved at once, so the boot receiver sees the latest choice.
            	saveState();
            }
      });
	   
		
		// --------  spinner to select icon ------------

		 Spinner spSelectIcon=(Spinner) findViewById(R.id.spSelectIcon);
		    
		ArrayAdapter<String> adapter = new ArrayAdapter<String>( this, 
				android.R.layout.simple_spinner_item, icons );
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spSelectIcon.setAdapter(adapter);
		// The spinner can report this initial position to the listener once it is laid out. The
		// equality check in onItemSelected ignores that call.
		spSelectIcon.setSelection(intTextColour);
		spSelectIcon.setOnItemSelectedListener(new OnItemSelectedListener() {
			 
            @SuppressWarnings("rawtypes")
			public void onItemSelected(AdapterView parent, View v, int position, long id) {
            	   // Only a real change of position saves, shows the toast and restarts the
            	   // service.
            	   if (intTextColour != position)
		   		   	{
            		   iconChanged(position);
           		   	}
           	}

            public void onNothingSelected(AdapterView<?> parent) {
            }
		});
        
		  // Watch for button clicks.
        Button startButton = (Button)findViewById(R.id.notifyStart);
        startButton.setOnClickListener(mStartListener);
        Button stopButton = (Button)findViewById(R.id.notifyStop);
        stopButton.setOnClickListener(mStopListener);
        
        
        ExternalButtonManager btnMgr = new ExternalButtonManager(this);
		btnMgr.setupAllButtons();
        
        // Passing true relaunches the service without touching the saved flags or the controls.
        if (isServiceSavedToRun ){
        	// if service already running, stop and restart because colour icon info may have changed
        	stopService(true);
	        startService(true);
        } 
        
    
		// Syncs button and checkbox state with the values just loaded.
		setControls();
		
    }
    
    
   
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

	/**
	 * Stores and saves the new icon index, then makes sure a running service is relaunched.
	 * Re-registering for the sticky battery broadcast delivers the current status at once, so the
	 * notification is redrawn with the new icon.
	 */
	public void iconChanged(int position){
		
		intTextColour = position;
			saveState();
			Toast toast = Toast.makeText(BatteryNotificationBar.this, R.string.restart_colour, Toast.LENGTH_SHORT);
			toast.show();
			
		// Picking an icon while stopped uses startService(false), which also marks the service as
		// running and turns on start on boot.
		if (!isServiceSavedToRun){
			startService(false);
		}else{ 	
			stopService(true);
			startService(true);
		}

	}
    
    private OnClickListener mStartListener = new OnClickListener() {
        public void onClick(View v) {
        	startService(false);
        }
    };

    private OnClickListener mStopListener = new OnClickListener() {
        public void onClick(View v) {
        	stopService(false);
        }
    };
    
    

    
   

    
    /**
     * Overloads Context.startService. With isRestart false this is a user start, so it records the
     * service as running, turns on start on boot, refreshes the controls and persists. A restart
     * only relaunches the service.
     */
    private void startService(boolean isRestart){
        startService(new Intent(BatteryNotificationBar.this, BatteryNotificationService.class));
        if (!isRestart){
        	isServiceSavedToRun = true;
        	isStartOnBoot = true;
        	setControls();
    		saveState();
        }
        
    }

    /**
     * A user stop records the service as not running. setControls then unchecks the checkbox,
     * which also clears start on boot through the checkbox listener.
     */
    private void stopService(boolean isRestart){
        stopService(new Intent(BatteryNotificationBar.this, BatteryNotificationService.class));
        if (!isRestart){
        	isServiceSavedToRun = false;
        	setControls();
    		saveState();
        }
    }
    

	
   /**
    * The checkbox listener is already attached, so setChecked here fires it whenever the checked
    * state actually changes. When stopped, this writes isStartOnBoot = false; a later user start
    * sets it back to true.
    */
   private void setControls(){
	   CheckBox chkStartOnBoot = (CheckBox) findViewById(R.id.chkStartOnBoot);
	   Button buttonStart = (Button)findViewById(R.id.notifyStart);
       Button buttonStop = (Button)findViewById(R.id.notifyStop);
       if (isServiceSavedToRun ){
		   chkStartOnBoot.setChecked(isStartOnBoot);
		   chkStartOnBoot.setEnabled(true);
		   buttonStart.setEnabled(false);
		   buttonStop.setEnabled(true);
        } else{
        	chkStartOnBoot.setChecked(false);
        	chkStartOnBoot.setEnabled(false);
        	buttonStart.setEnabled(true);
        	buttonStop.setEnabled(false);
        }
   }

	/**
	 * commit writes synchronously, so the receivers see the new values on their next read of the
	 * same preference file.
	 */
	private void saveState() {

		SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(SERVICE_RUNNING, isServiceSavedToRun);
	    editor.putBoolean(START_BOOT, isStartOnBoot);
	    editor.putInt(TEXT_COLOUR, intTextColour);
	    editor.commit();
	   
	  }

	
	public int getIntTextColour() {
		return intTextColour;
	}


	public void setIntTextColour(int intTextColour) {
		this.intTextColour = intTextColour;
	}
}
