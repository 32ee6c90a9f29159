/*
 * Floating speedometer service that draws the current speed in a system-alert window over other
 * apps, using GPS updates delivered through HudLocationListener. onCreate reads every setting from
 * shared preferences and builds either plain text views or a SignView. It registers
 * HudBroadcastReceiver for screen and show/hide broadcasts and attaches the window when it should
 * start visible. showOverlay and hideOverlay keep the attached window, the location updates, the
 * visible flag and the optional foreground notification in step. Dragging moves the window. Each
 * drop point is stored per package and per orientation in positionsByPackage and saved to
 * preferences as one delimited string. A short tap hides the overlay.
 */
package com.zennolix.navigationspeedometer;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolix.navigationspeedometer.widget.SignView;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class HUD extends Service implements View.OnTouchListener 
{    
	/**
	 * "kmh" or "kn"; any other value is treated as miles per hour by showSpeed and the units
	 * label.
	 */
	private String speedUnits = "kmh";
	/**
	 * Two hex digits used as the alpha byte of the background colour; onCreate falls back to "FF"
	 * unless exactly two characters are stored.
	 */
	private String opacityHex = "0";
	private int sizePercent = 100;
	SharedPreferences prefs; 
	private WindowManager windowManager;
	private LinearLayout overlayLayout;
	Handler handler = new Handler();
	/**
	 * True while the overlay is meant to be on screen; positionWindow and onConfigurationChanged
	 * do nothing while it is false.
	 */
	Boolean visible = false;
	/**
	 * When set, the next drag step shows a speed of 0 once and clears it; it is set again in
	 * onCreate and after every drag ends.
	 */
	Boolean speedResetPending = false;
	LocationManager locationManager;
	private HudLocationListener locationListener;
	private float touchDownX, touchDownY; 
	private int dragX, dragY;
	private float density; 
	/**
	 * Drag threshold in dp, turned into pixels in onCreate. For example, at density 2.625 it
	 * becomes ceil(52.5) = 53 px.
	 */
	private int moveThreshold = 20;
	private TextView classicSpeedView;
	private TextView classicUnitsView;
	private SignView signView;
	private ActivityManager activityManager;
	private Notification note;
	private PendingIntent contentPendingIntent;
	private Boolean foregroundEnabled = false;
	private Boolean showUnits = true;
	/**
	 * Set to 10 when the overlay is hidden by a tap.
	 */
	int tapHideSeconds = 0;
	int secondsWithoutFix = 0;
	private Boolean tapCandidate = false;

	/**
	 * Fallback in pixels, replaced in onCreate by the platform status_bar_height dimension when it
	 * exists.
	 */
	private int statusBarHeight = 20;
	/**
	 * Maps a package name (or "default") to int[4] {portraitX, portraitY, landscapeX, landscapeY};
	 * -1 marks an orientation with no saved position.
	 */
	private Hashtable positionsByPackage = new Hashtable();
	String currentPackage = "";
	Boolean screenOn = true;
	AppSelectionStore appSelectionStore = null;
	public Boolean enabled = true;
	String positionMode = "automatic";
	/**
	 * When non-empty in automatic mode, this name is used as the current package instead of the
	 * top task's package.
	 */
	String overridePackage = "";
	private WindowManager.LayoutParams layoutParams;
	private String backgroundColor = "#444444";
	private String speedColor = "#FFFFFF";
	private String unitsColor = "#CCCCCC";
	private String viewStyle = "classic";
	private String speedTextStyle = "bold";
	private String unitsTextStyle = "normal";

	private Runnable updateTask = new HudUpdateTask(this);

	private BroadcastReceiver actionReceiver = new HudBroadcastReceiver(this);

	@SuppressLint("NewApi")
	private void startLocationUpdates()
	{
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
	}

	void showSpeed(float speed)
	{
		// Negative speeds show "--". Otherwise the speed is taken as metres per second: 3.6 gives
		// km/h, 1.943844 gives knots and 2.23693629 gives mph. For example, 13.9 m/s in "kmh"
		// gives 50.04, shown as "50".
		if (speed < 0) {
			setSpeedText("--");
		} else {
			double value = 3.6;
			if (speedUnits.equals("kmh")) {
				value = 3.6;
			} else if (speedUnits.equals("kn")) {
				value = 1.943844;
			} else {
				value = 2.23693629;
			}
			setSpeedText(String.format("%.0f", speed * value));
		}
	}

	private void setSpeedText(String text) {
		// Only one of the two views exists, chosen by viewStyle in onCreate; every style other
		// than "classic" uses signView.
		if (viewStyle.equals("classic")) {
			classicSpeedView.setText(text);
			return;
		}
		signView.setText(text);
	}

    private void stopLocationUpdates()
    {
        if (locationManager != null)
        	locationManager.removeUpdates(locationListener);
    }

    @SuppressLint("NewApi")
	final void positionWindow()
    {
    	// Also refreshes currentPackage as a side effect. Needs the overlay to be attached, since
    	// updateViewLayout is called at the end.
    	if (visible)
    	{
			Configuration configuration = this.getResources().getConfiguration();		
	    	currentPackage = getCurrentPackage();
	    	int x = -1;
			int y = -1;
	    	if (positionsByPackage.containsKey(currentPackage))
	    	{
	    		int[] pos = (int[]) positionsByPackage.get(currentPackage);
				
	    		// Landscape reads slots 2 and 3 and portrait reads slots 0 and 1, matching how
	    		// onTouch stores a drop.
	    		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
	    		{
					x = pos[2];
					y = pos[3];	
				} else {			
					x = pos[0];
					y = pos[1];	
	    		}
	    	}
			// No entry, or no saved point for this orientation: place the window at the left edge,
			// 30 px below the middle of the area under the status bar. For example, height 1920
			// and status bar 63 give floor(1857 / 2.0) + 30 = 958.
			if (x == -1) 
			{
				int winHeight = 0;
				// Display.getSize is used from API 13 on; older versions use the deprecated
				// getHeight.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
					Point pt = new Point();
					windowManager.getDefaultDisplay().getSize(pt);
					winHeight = pt.y;
				} else {
					winHeight = windowManager.getDefaultDisplay().getHeight();
				}
				y = (int)Math.floor((winHeight - statusBarHeight) / 2.0) + 30;
				x = 0;
			}
			layoutParams.x = x;
			layoutParams.y = y;
			windowManager.updateViewLayout(overlayLayout, layoutParams);
		}
    }

    @SuppressLint("NewApi")
	final void hideOverlay()
    {  	
        if (locationManager != null)
        	stopLocationUpdates();
		visible = false;
		try 
		{
		
			// Reposts the notification in standby state. In manual mode it adds a Show action;
			// request code 12345 with FLAG_UPDATE_CURRENT keeps a single broadcast PendingIntent,
			// whose action is switched here.
			if (foregroundEnabled)
			{
				Intent actionIntent = new Intent();
				actionIntent.setAction("ACTION_SHOW_NAVIGATION_SPEEDOMETER");
				PendingIntent actionPendingIntent = PendingIntent.getBroadcast(HUD.this, 12345, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					
				NotificationCompat.Builder builder = new NotificationCompat.Builder
				(this)
		        .setColor(Color.BLACK)
		        .setSmallIcon(R.drawable.ic_notification)
		        .setContentTitle(getResources().getString(R.string.app_name))
		        .setContentText(getResources().getString(R.string.notificationTextStandby))
		        .setContentIntent(contentPendingIntent);

	        	if (positionMode.equals("manual"))
	        	{
	        		builder
	        		.addAction(R.drawable.ic_action_accept, getResources().getString(R.string.Show), actionPendingIntent)
		            .addAction(R.drawable.ic_action_settings, getResources().getString(R.string.Settings), contentPendingIntent);
	        	}

				note = builder.build();
			
				startForeground(1, note);
			}
			// Removing a view that is not attached throws, and the empty catch absorbs this, as
			// when onDestroy runs while hidden.
			if (overlayLayout != null) windowManager.removeView(overlayLayout);
		} 
		catch (Exception ex)
		{ } 
    } 

	final void showOverlay()
    {
		try 
		{
		
			// Mirror of hideOverlay's notification, with active text and a Hide action in manual
			// mode.
			if (foregroundEnabled)
			{
				Intent actionIntent = new Intent();
				actionIntent.setAction("ACTION_HIDE_NAVIGATION_SPEEDOMETER");
				PendingIntent actionPendingIntent = PendingIntent.getBroadcast(HUD.this, 12345, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					
				NotificationCompat.Builder builder = new NotificationCompat.Builder
				(this)
		        .setColor(Color.BLACK)
		        .setSmallIcon(R.drawable.ic_notification)
		        .setContentTitle(getResources().getString(R.string.app_name))
		        .setContentText(getResources().getString(R.string.notificationTextActive))
		        .setContentIntent(contentPendingIntent);

	        	if (positionMode.equals("manual"))
	        	{
	        		builder
				    .addAction(R.drawable.ic_action_cancel, getResources().getString(R.string.Hide), actionPendingIntent)
		            .addAction(R.drawable.ic_action_settings, getResources().getString(R.string.Settings), contentPendingIntent);
	        	}

				note = builder.build();
			
				startForeground(1, note);
			}
			// positionWindow runs only after addView, because updateViewLayout needs the view
			// attached. Location updates and visible are set only once the window is attached.
			windowManager.addView(overlayLayout, layoutParams);
			if (locationManager != null) 
				startLocationUpdates();
			visible = true;
			positionWindow();
		} 
		catch (Exception ex)
		{ }
    } 
    
	@Override
	public IBinder onBind(Intent intent) 
    {		
		// The service is only started, never bound.
		return null;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		// A rotation selects the other stored coordinate pair, so the window is placed again.
		if (visible) positionWindow();
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate() 
	{
		super.onCreate();
			
		appSelectionStore = new AppSelectionStore(this);
		appSelectionStore.loadSelection();

		prefs = getSharedPreferences("com.zennolix.navigationspeedometer", Context.MODE_PRIVATE);
		positionMode = prefs.getString("ddMode", positionMode);
		speedUnits = prefs.getString("ddUnits", speedUnits);
		opacityHex = prefs.getString("ddOpacity", "FF");
		if (opacityHex.length() != 2) opacityHex = "FF";
		// ddSize is stored as a string and parsed here, so it must hold an integer.
		sizePercent = Integer.valueOf(prefs.getString("ddSize", Integer.toString(sizePercent)));
		foregroundEnabled = prefs.getBoolean("swServiceForeground", foregroundEnabled);
		showUnits = prefs.getBoolean("swShowUnits", showUnits);
		backgroundColor = prefs.getString("cpBackgroundColor", backgroundColor);
		speedColor = prefs.getString("cpSpeedColor", speedColor);
		unitsColor = prefs.getString("cpUnitsColor", unitsColor);
		viewStyle = prefs.getString("ddStyle", viewStyle);
		this.speedTextStyle = prefs.getString("ddSpeedTextStyle", this.speedTextStyle);
		this.unitsTextStyle = prefs.getString("ddUnitsTextStyle", this.unitsTextStyle);
		
		loadPositions();
		
		Boolean startVisible = prefs.getBoolean("swVisible", true);
		
		// In foreground mode the notification's text and Show/Hide action match the starting
		// visibility. Its content intent brings an existing MainActivity to the front instead of
		// stacking a new one.
		if (foregroundEnabled)
		{
	        Intent contentIntent = new Intent(this, MainActivity.class);
	        contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			contentPendingIntent = PendingIntent.getActivity(this, 0, contentIntent, 0);
			
			Intent actionIntent = new Intent();
			actionIntent.setAction(startVisible ? "ACTION_HIDE_NAVIGATION_SPEEDOMETER" : "ACTION_SHOW_NAVIGATION_SPEEDOMETER");
			PendingIntent actionPendingIntent = PendingIntent.getBroadcast(HUD.this,  12345, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);			 

			NotificationCompat.Builder builder = new NotificationCompat.Builder
		    (this)
	        .setColor(Color.BLACK)
	        .setSmallIcon(R.drawable.ic_notification)
	        .setContentTitle(getResources().getString(R.string.app_name))
	        .setContentText(getResources().getString(startVisible ? R.string.notificationTextActive : R.string.notificationTextStandby))
	        .setContentIntent(contentPendingIntent);

        	if (positionMode.equals("manual"))
        	{
        		builder
        		.addAction(startVisible ? R.drawable.ic_action_cancel : R.drawable.ic_action_accept, startVisible ? getResources().getString(R.string.Hide) : getResources().getString(R.string.Show), actionPendingIntent)
	            .addAction(R.drawable.ic_action_settings, getResources().getString(R.string.Settings), contentPendingIntent);
        	}

			note = builder.build();
		
	        startForeground(1, note);
		}
		locationListener = new HudLocationListener(this);
        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// Updates start only when the window is about to be shown, which visible also decides
		// further down.
		visible = positionMode.equals("automatic") || startVisible;
		if (visible) startLocationUpdates();
		// The first drag after start shows 0 in place of the "--" placeholder.
		speedResetPending = true;
		int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (identifier > 0) statusBarHeight = getResources().getDimensionPixelSize(identifier);
		// A system-alert overlay that never takes focus, so keys stay with the app below. Touches
		// outside it pass through, and outside touches arrive as ACTION_OUTSIDE, which onTouch
		// ignores.
		layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, 
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, 
				PixelFormat.TRANSLUCENT);
		// Top-left gravity makes layoutParams.x/y plain offsets from the top-left, the same frame
		// as the stored positions.
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;        
		layoutParams.setTitle("Maps Speedometer");

		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
		moveThreshold = (int)Math.ceil(moveThreshold * density);

		overlayLayout = new LinearLayout(this);
		overlayLayout.setOnTouchListener(this);
		
		if (viewStyle.equals("classic"))
		{
			// backgroundColor is expected as "#RRGGBB"; its leading '#' is replaced by the alpha
			// byte. For example, "80" and "#444444" give "#80444444", about half transparent.
			String colorText = "#" + opacityHex + backgroundColor.substring(1);
			int color = Color.parseColor(colorText);
			overlayLayout.setBackgroundColor(color);
			
			classicSpeedView = new TextView(this);
			classicSpeedView.setText("--");
			classicSpeedView.setTextColor(Color.parseColor(speedColor));
			// A base size of 26 sp, scaled by sizePercent; 150 gives 39 sp.
			classicSpeedView.setTextSize((float)(26 * (sizePercent / 100.0)));
			classicSpeedView.setTypeface(TypefaceFactory.typefaceForStyle(speedTextStyle));
			classicSpeedView.setPadding(Math.round(4 * density), 0, Math.round(4 * density), 0);
			
			overlayLayout.addView(classicSpeedView);

			if (showUnits)
			{
				classicUnitsView = new TextView(this);
				classicUnitsView.setText(speedUnits.equals("kmh") ? R.string.unitsKm : speedUnits.equals("kn") ? R.string.unitsKn : R.string.unitsMi);
				classicUnitsView.setTextColor(Color.parseColor(unitsColor));
				classicUnitsView.setTextSize((float)(15 * (sizePercent / 100.0)));
				classicUnitsView.setTypeface(TypefaceFactory.typefaceForStyle(unitsTextStyle));
				classicUnitsView.setPadding(0, 0, Math.round(4 * density), 0);
				overlayLayout.addView(classicUnitsView);
			}	
		}
		else
		{
			// Sign edge length in pixels. For example, density 2.0 at 100% gives round(76.0) = 76.
			int size = (int)Math.round(38.0 * density * (sizePercent / 100.0));
			signView = new SignView(this);
			SignConfig cfg = new SignConfig();
			cfg.style = viewStyle;
			cfg.sizePercent = sizePercent;
			// An empty units string tells the sign to draw no units label.
			cfg.units = showUnits ? speedUnits : "";
			cfg.opacity = opacityHex;
			cfg.size = size;
			cfg.backgroundColor = backgroundColor;
			cfg.speedColor = speedColor;
			cfg.unitsColor = unitsColor;
			cfg.speedTextStyle = speedTextStyle;
			cfg.unitsTextStyle = unitsTextStyle;
			signView.setSignConfig(cfg);
			overlayLayout.addView(signView);

		}

		// Attached only when it should start visible; otherwise showOverlay attaches it later.
		if (visible)
		{
			windowManager.addView(overlayLayout, layoutParams);
			positionWindow();
		}
		// Runs the update task once right away; onDestroy removes any posts of it still queued on
		// handler.
		updateTask.run();
		// Screen on/off broadcasts reach only receivers registered in code, like this one. The
		// show/hide actions are the ones the notification buttons send.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction("ACTION_SHOW_NAVIGATION_SPEEDOMETER");
        intentFilter.addAction("ACTION_HIDE_NAVIGATION_SPEEDOMETER");
        intentFilter.addAction("ACTION_NAVIGATION_SPEEDOMETER_PACKAGE");
		registerReceiver(actionReceiver, intentFilter);
	}
	
	@Override
	public void onDestroy() 
    {
		super.onDestroy();
		unregisterReceiver(actionReceiver);
		// Removes the foreground notification before the overlay is torn down.
		if (foregroundEnabled) stopForeground(true);
		hideOverlay();
		overlayLayout = null;
		locationManager = null;
		locationListener = null;
		handler.removeCallbacks(updateTask);
	}

	@Override
	public boolean onTouch(View view, MotionEvent motion) 
	{				
		boolean result = true;

		switch (motion.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:

			// Raw coordinates are screen-based, so they stay steady while the window itself moves
			// under the finger.
			touchDownX = motion.getRawX();
			touchDownY = motion.getRawY();
			tapCandidate = true;
			break;

		case MotionEvent.ACTION_MOVE:

			if (tapCandidate)
			{
				float x = motion.getRawX();
				float y = motion.getRawY();
				
				float dx = (touchDownX - x);
				float dy = (touchDownY - y);
				
				// Once the finger moves past moveThreshold on either axis, the gesture becomes a
				// drag for the rest of the touch.
				if (Math.abs(dx) > moveThreshold || Math.abs(dy) > moveThreshold)
					tapCandidate = false;
			}

			if (!tapCandidate)
			{
				if (speedResetPending) {
					showSpeed(0);
					speedResetPending = false;
				}

				// Centres the window under the finger and clamps it to the top-left edge. For
				// example, rawX 300 with a 120 px wide window gives x = 240. The status bar height
				// is also taken off y.
				dragX = (int)(motion.getRawX() - overlayLayout.getWidth() / 2);
				if (dragX < 0) dragX = 0;
				dragY = (int)(motion.getRawY() - overlayLayout.getHeight() / 2 - statusBarHeight);
				if (dragY < 0) dragY = 0;
				
				layoutParams.x = dragX;
				layoutParams.y = dragY;
				windowManager.updateViewLayout(overlayLayout, layoutParams);
			}    		
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:

			// A touch that never became a drag counts as a tap: it hides the overlay and is the
			// only case that returns false.
			if (tapCandidate)
			{
				tapHideSeconds = 10;
				hideOverlay();
				result = false;
			}
			else {

				// Only a real release saves the spot; a cancelled drag leaves the stored position
				// as it was.
				if (motion.getActionMasked() == MotionEvent.ACTION_UP)
				{
					Configuration configuration = this.getResources().getConfiguration();	        	
		        	String current = getCurrentPackage();

		        	if (!positionsByPackage.containsKey(current))
		        	{
		        		// A new entry starts with all -1, so the other orientation keeps the
		        		// default placement until it is dragged too.
		        		positionsByPackage.put(current, new int[] { -1, -1, -1, -1 });
		        	}
		        	int[] pos = (int[]) positionsByPackage.get(current);
		        	if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
		        	{
		        		pos[2] = dragX;
		        		pos[3] = dragY;	
		        	} else {
		        		pos[0] = dragX;
		        		pos[1] = dragY;	
		        	}
		        	positionsByPackage.put(current, pos);
					savePositions();
				}
				// Re-armed so the next drag shows 0 again.
				speedResetPending = true;
			}
			break;

		default:
			break;	    
		 } 	    
		return result;
	}
	
	final String getCurrentPackage()
	{
		String packageName;
        // Manual mode shares one "default" position across all apps. Automatic mode keys positions
        // by the override or by the package of the top running task, and assumes getRunningTasks
        // returns at least one task.
        if (positionMode.equals("manual"))
        {
            packageName = "default";
        } else {
            if (!overridePackage.equals(""))
            {
                packageName = overridePackage;
            }
            else
            {
                if (activityManager == null) activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
                packageName = tasks.get(0).topActivity.getPackageName();
            }
        }
		return packageName;
	}

	// Entries are "package,portraitX,portraitY,landscapeX,landscapeY", separated by '|'
	private void loadPositions() 
	{		
		String config = prefs.getString("applicationconfig", "");
		// Cleared first, so a reload replaces the table instead of merging into it.
		positionsByPackage.clear();
		if (config != "") 
		{
			String[] entries = config.split("\\|");
			for (int i = 0; i < entries.length; i++) 
			{
				String entry = entries[i];
				String[] parts = entry.split(",");
				// Entries without exactly five fields, or with a field that is not an integer, are
				// dropped. For example, "pkg,10,200,-1,-1" gives portrait (10,200) and no
				// landscape point.
				if (parts.length == 5) 
				{
					try {
						positionsByPackage.put(parts[0], new int[] { Integer.valueOf(parts[1]), Integer.valueOf(parts[2]), Integer.valueOf(parts[3]), Integer.valueOf(parts[4])});
					} catch (Exception exception) { }
				}
			}
		}		
	}
	
    private void savePositions() 
    {
	    // Rebuilds the whole string from the table in Hashtable enumeration order, with a '|' only
	    // between entries. commit writes it synchronously.
	    Enumeration keys = positionsByPackage.keys();
	    String result = "";
	    while (keys.hasMoreElements()) {
	        String key = (String)keys.nextElement();	        
	        int[] position = (int[])positionsByPackage.get(key);
	        result += (result == "" ? "" : "|") + key + "," + String.valueOf(position[0]) + "," + String.valueOf(position[1]) + "," + String.valueOf(position[2]) + "," + String.valueOf(position[3]);
	    }
	    SharedPreferences.Editor editor = prefs.edit();
		editor.putString("applicationconfig", result);
		editor.commit();    	
	}	
}
