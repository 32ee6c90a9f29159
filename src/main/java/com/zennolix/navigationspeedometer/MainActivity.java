package com.zennolix.navigationspeedometer;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

// Settings activity of Navigation Speedometer.
// Shows a dialog with an accept / cancel message and (if accepted)
// starts the speedometer overlay service
public class MainActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
   /**
    * Holds the app's own preferences file, opened in onCreate; the dialog listeners read and write
    * it through this field.
    */
   SharedPreferences preferences;
   /**
    * Intent for the HUD service, reused for every startService and stopService call.
    */
   Intent intent;
   /**
    * Read once in onCreate, so AcceptListener sees the value from activity start, not later
    * changes.
    */
   Boolean serviceEnabled;
   // maintain a link to the checkbox in the dialog, to check its status
   // on accepting/rejecting the dialog
   CheckBox skipCheckBox;
   
   // Keeps track of positioning mode:
   // "automatic": automatic positioning
   // "manual": manual positioning
   // Similar variable is located in HUD service
   String mode = "automatic";

   // Broadcast receiver receives intents when the speedometer HUD is made visible or invisible
   // it will update the swVisible checkbox preference
   private BroadcastReceiver showHideReceiver = new PreferenceSyncReceiver(this);
   
   // Local broadcast manager for intents from the local app (settings)
   private LocalBroadcastManager localBroadcastManager;
   
   // Broadcast receiver receives intents when speed limits should be played
   private BroadcastReceiver speedLimitsReceiver = new SpeedLimitsReceiver(this);

   
   // Show a dialog that asks the user to enable the accessibility service
   final void showAccessibilityDialog()
   {
       // Show an accept / cancel dialog and link the accept button
       // to showing the Android Accessibility settings dialog
       View dialogView = View.inflate(this, R.layout.accessibilitydisabled, null);
       AlertDialog.Builder accessibilityDialog = new AlertDialog.Builder(this);
       accessibilityDialog.setView(dialogView)
               .setCancelable(false)
               .setPositiveButton(R.string.ok, new OpenAccessibilitySettingsListener(this))
               .setNegativeButton(R.string.cancel, null);
       accessibilityDialog.show();
   }
   
   // Check whether our accessibility service is enabled
   public boolean isAccessibilityServiceEnabled() 
   {
       // Will be set when the accessibility service is among the accessibility services to be used
       boolean accessibilityEnabled = false;
       
       // Get the currently enabled accessibility services
       int accessibilityEnable;
       // A missing ACCESSIBILITY_ENABLED setting counts as disabled.
       try {
             accessibilityEnable = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
       } catch (Settings.SettingNotFoundException e) {
           return false;
       }
       
       // If accessibility is enable, get services and look for what we want
       if (accessibilityEnable == 1) 
       {                              
             // The setting is a colon-separated list of component names, or null when none are
             // enabled.
             String services = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
               
             if (services != null) {
                 TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
                 colonSplitter.setString(services);
                 // Stops at the first match; the comparison ignores case.
                 while (colonSplitter.hasNext()
                         && !accessibilityEnabled)
                 {
                     String componentName = colonSplitter.next();
                     accessibilityEnabled = componentName.equalsIgnoreCase("com.zennolix.navigationspeedometer/com.zennolix.navigationspeedometer.NSAccessibilityService");
                 }
             }
       }
       return accessibilityEnabled;
   }


    // Called when the settings activity is created
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
       super.onCreate(savedInstanceState);
       
       // Read default values
       PreferenceManager.setDefaultValues(this,"com.zennolix.navigationspeedometer",Context.MODE_PRIVATE,R.layout.preferences,false);

       // Use the application's own preferences file and enable the service
       preferences = getSharedPreferences("com.zennolix.navigationspeedometer", Context.MODE_PRIVATE);
       mode = preferences.getString("ddMode", mode);
       // commit writes synchronously, so swService is true before it is read back below.
       final SharedPreferences.Editor editor = preferences.edit();
       editor.putBoolean("swService", true);
       editor.commit();
       // Points the preference screens at the same file the code above reads and writes.
       getPreferenceManager().setSharedPreferencesName("com.zennolix.navigationspeedometer");

       // Add preferences from files
       int layoutId;
       // The screen of the mode read above.
       if (mode.equals("automatic"))
           layoutId = R.layout.preferences;
       else
           layoutId = R.layout.preferences_manual;
       addPreferencesFromResource(layoutId);
       
       // Register receiver to update the swVisible checkbox when HUD is made visible/invisible
       IntentFilter filter = new IntentFilter("ACTION_SHOW_NAVIGATION_SPEEDOMETER");
       filter.addAction("ACTION_HIDE_NAVIGATION_SPEEDOMETER");
       // Unregistered in onDestroy; the register and unregister calls must stay paired.
       registerReceiver(showHideReceiver, filter);
       
       // Initialize the local broadcast manager and register a broadcast receiver
       // for speed limit playing events.
       localBroadcastManager = LocalBroadcastManager.getInstance(this);
       IntentFilter localFilter = new IntentFilter("ACTION_MAPS_SPEED_LIMITS_PLAY");
       localBroadcastManager.registerReceiver(speedLimitsReceiver, localFilter);

       // HUD service intent: startService will be used to start or update the overlay in HUD.java
       intent = new Intent(this, HUD.class);
       // Always true here, since swService was just committed as true above.
       serviceEnabled = preferences.getBoolean("swService", true);
       
       // Show the accept dialog unless it was accepted before
       Boolean skipDialog = preferences.getBoolean("skipaccept", false);
       // Dialog id 0 is built by onCreateDialog.
       if (!skipDialog)
           showDialog(0);
       else
           // Already accepted, immediately start the service
           if (serviceEnabled)
           {
               // The accessibility check below runs only in automatic mode, on Lollipop and later.
               startService(intent);
               // Check for accessibility
               if (mode.equals("automatic"))
                   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                       if (!isAccessibilityServiceEnabled())
                           showAccessibilityDialog();
           }

    }

    
    /**
     * Builds the accept dialog for every id and stores its checkbox in skipCheckBox for
     * AcceptListener.
     */
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        // Prepare the dialog with accept buttons
        View dialogView = View.inflate(this, R.layout.splash, null);
        skipCheckBox = (CheckBox)dialogView.findViewById(R.id.cbSkip);
        AlertDialog.Builder adb = new AlertDialog.Builder(this);  
        adb.setView(dialogView)  
           .setCancelable(false)
           .setPositiveButton(R.string.accept, new AcceptListener(this))
           .setNegativeButton(R.string.dontaccept, new ExitAppListener(this));
        // Not cancelable, so the user must pick accept or don't accept.
        return adb.create();  
    }  

    
    // Before Android 5.0, inflate AppCompat versions of the widgets
    // when the framework did not create a view itself
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs)
    {
      View view = super.onCreateView(name, context, attrs);
      if (view == null)
      {
        // On SDK 21 and later the null view is returned so the default inflation proceeds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return view;
        else {
            switch (name) {
                case "EditText": return new AppCompatEditText(this, attrs);
                case "Spinner": return new AppCompatSpinner(this, attrs);
                case "CheckBox": return new AppCompatCheckBox(this, attrs);
                case "RadioButton": return new AppCompatRadioButton(this, attrs);
                case "CheckedTextView": return new AppCompatCheckedTextView(this, attrs);
                // Any other tag name falls back to the default inflation.
                default:
                    view = null;
            }
        }
      }
      return view;
    }
 

  // Clean up when the application is destroyed
  @Override
  public void onDestroy()
  {
      super.onDestroy();
      // Matches the registerReceiver call in onCreate.
      unregisterReceiver(showHideReceiver);
      localBroadcastManager.unregisterReceiver(speedLimitsReceiver);
     
  }

  
  // When the preferences activity is paused, stop listening for preference changes
  @Override
  protected void onPause()
  {
      super.onPause();
      SharedPreferences prefs;
      prefs = getSharedPreferences("com.zennolix.navigationspeedometer", Context.MODE_PRIVATE);
      // Paired with the registration in onResume so no changes are handled while the activity is
      // in the background.
      prefs.unregisterOnSharedPreferenceChangeListener(this);
  }
  

  // When the preferences activity is resumed, start listening for preference changes
  @Override
  protected void onResume()
  {
      super.onResume();
      SharedPreferences prefs;
      prefs = getSharedPreferences("com.zennolix.navigationspeedometer", Context.MODE_PRIVATE);
      prefs.registerOnSharedPreferenceChangeListener(this);
      
      // Check GPS status and warn if it is disabled
      LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
      // Shown on every resume while GPS is off.
      if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
      {
          // Show a cancel dialog and link the settings button to the Location settings
          View dialogView = View.inflate(this, R.layout.gpsdialog, null);
          AlertDialog.Builder adb = new AlertDialog.Builder(this);
          adb.setView(dialogView)
             .setCancelable(true)
             .setPositiveButton(R.string.cancel, new NoOpCancelListener(this))
             .setNegativeButton(R.string.settings, new OpenLocationSettingsListener(this));
          adb.show();
      }
      
      // Check for accessibility
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      {
          // Check for skip of accept dialog
          Boolean skipDialog = preferences.getBoolean("skipaccept", false);
          // While the accept dialog is still pending, AcceptListener does this check instead.
          if (skipDialog && mode.equals("automatic"))
              if (!isAccessibilityServiceEnabled())
                  showAccessibilityDialog();
      }

  }
  

    // When a shared preference has changed, restart the speedometer service
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
    {
        // Ignore changes of the application configuration
        if (key != "applicationconfig")
        {
            
            // Stop the HUD service
            stopService(intent);
            // The HUD service is stopped on every change other than applicationconfig and
            // restarted in the else branch.
            if (key.equals("ddMode"))
            {
                // Restart this activity shortly to apply the new mode
                int PERIOD = 100;
                Context context = getApplicationContext();
                Intent restartIntent = new Intent(context, MainActivity.class);
                // FLAG_CANCEL_CURRENT replaces any restart already pending under request code
                // 123456.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 123456, restartIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                // The activity relaunches about 100 ms after it finishes, so onCreate runs again
                // to load the new mode.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis()+PERIOD, pendingIntent);
                this.finish();
            }
            else
            {
                // Start the service again if it is enabled
                Boolean serviceEnabled = sharedPreferences.getBoolean("swService", true);
                if (serviceEnabled) startService(intent);
            }
        }
    }
}
