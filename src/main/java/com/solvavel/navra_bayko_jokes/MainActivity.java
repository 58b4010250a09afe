/*
 * Hosts the app's main screen: a navigation drawer whose items swap fragments into content_frame,
 * open a font-size dialog, open the store page or share the app, while Flurry and Google Analytics
 * record the taps. The theme must be applied before the layout is inflated, and onCreate opens the
 * database, loads an interstitial ad and schedules a daily notification alarm. The fragment tag
 * "tag" marks the home screen; onBackPressed checks for it to decide whether to exit or return
 * home. Toolbar titles go to a custom TextView, because the action bar's own title is hidden.
 */
package com.solvavel.navra_bayko_jokes;

import android.app.AlarmManager;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solvavel.navra_bayko_jokes.database.DatabaseAccess;
import com.solvavel.navra_bayko_jokes.fragment.ContactUsFragment;
import com.solvavel.navra_bayko_jokes.fragment.MainHomeActivity;
import com.solvavel.navra_bayko_jokes.fragment.OtherAppsFragment;
import com.solvavel.navra_bayko_jokes.notification.NotificationReceiver;
import com.solvavel.navra_bayko_jokes.sharedpreference.SharedPreferenceManager;
import com.solvavel.navra_bayko_jokes.fragment.ColorListActivity;
import com.solvavel.navra_bayko_jokes.util.NetworkConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity{
	NetworkConnection ntwConnect;
	private InterstitialAd interstitial;
	private String like;
	private String id;
	private CharSequence mTitle;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	DatabaseAccess db;
	TextView Title,rate,contact;
	int db_size;
	public AlarmManager alarmManager;
	Intent alarmIntent;
	PendingIntent pendingIntent;
	/**
	 * Last position passed to selectItem.
	 */
	int pos = 0;
	private FontDialog dialog;
	FragmentManager manager;
	/**
	 * Reused by selectItem and the contact handler; it holds whichever fragment was created most
	 * recently.
	 */
	Fragment fragment = null;
	private String user = "";
	ScrollView leftDrawer;
	private static final String TAG = "Tag";
	SharedPreferenceManager sfm;
	private static final int MY_PERMISSIONS_GET_ACCOUNTS = 100;
	SharedPreferenceManager shared;
	private ProgressDialog mProgressDialog;
	private String link;
	private String quote;
	private String[] mNavigationTitles;
	ArrayList<Integer> firebase_arraylist = new ArrayList<Integer>();
	private boolean val = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so that inflated views pick up
		// its font size.
		setAppTheme();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ntwConnect = new NetworkConnection(MainActivity.this);

		db = DatabaseAccess.getInstance(this);
		leftDrawer = (ScrollView) findViewById(R.id.left_drawer1);
		// The share text ends in "?id=<package>", so the referrer suffixes added in shareClick
		// begin with "&" to extend that query string.
		link = getResources().getString(R.string.app_name) + " - \n https://play.google.com/store/apps/details?id=" + this.getApplicationContext().getPackageName();
		sfm = new SharedPreferenceManager(this);
		rate=(TextView)findViewById(R.id.text_rate);
		contact = (TextView)findViewById(R.id.text_contact);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		shared = new SharedPreferenceManager(this.getApplicationContext());
		trackerAnalytics();
		mTitle = getTitle();
		Title = (TextView)toolbar.findViewById(R.id.toolbar_text);
		Title.setText(mTitle);
		setSupportActionBar(toolbar);	
		// The database is opened before getSize is called on it.
		db.open();
		db_size=db.getSize();
		mNavigationTitles = getResources().getStringArray(R.array.nav_array);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.navigation_drawer);
		interstitial_ad();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// Both callbacks restore the same stored mTitle and rebuild the options menu, so opening
		// or closing the drawer never changes the title.
		mDrawerToggle = new ActionBarDrawerToggle(this,mDrawerLayout,toolbar,R.string.drawer_open,R.string.drawer_close){
			@Override
			public void onDrawerClosed(View view) {
				getSupportActionBar().setTitle(mTitle);
				supportInvalidateOptionsMenu(); 
			}
			@Override
			public void onDrawerOpened(View drawerView) {
				getSupportActionBar().setTitle(mTitle);
				supportInvalidateOptionsMenu(); 
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		mDrawerLayout.setDrawerShadow(R.drawable.shadow,Gravity.RIGHT);
        // Only on a fresh start; after recreation the fragment manager restores the previous
        // fragment, so adding home again would stack a duplicate.
        if (savedInstanceState == null) {
            selectItem(0);
        }
		// Runs on every onCreate. It uses the same request code, intent and FLAG_UPDATE_CURRENT,
		// so the new alarm replaces the old one instead of adding another.
		scheduleDailyNotification();
		rate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				displayInterstitial();
				FlurryAgent.logEvent(getResources().getString(R.string.rate_us));
				openAppInPlayStore(MainActivity.this);	
				mDrawerLayout.closeDrawer(leftDrawer);
			}
		});
		contact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				displayInterstitial();
				FlurryAgent.logEvent(getResources().getString(R.string.contact_us));
				fragment = new ContactUsFragment();
				android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
				// Tagged "t", not "tag", so a back press from here returns to home instead of
				// closing the activity.
				fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment,"t").commit();
				mDrawerLayout.closeDrawer(leftDrawer);
				setTitle("संपर्क");
				
			}
		});
	}

	/**
	 * Dispatches on the tapped view's id. Each branch aims a SEND intent at one fixed package; if
	 * that app is missing, startActivity throws and a toast is shown instead.
	 */
	public void shareClick(View v){
		if (v.getId() == R.id.drawer_bottom_image1) {
			Intent waIntent = new Intent(Intent.ACTION_SEND);
			waIntent.setType("text/plain");
			waIntent.setPackage("com.whatsapp");
			// Each channel gets its own utm_source value, so installs can be attributed to the
			// share button used.
			waIntent.putExtra(Intent.EXTRA_TEXT, link+"&referrer=utm_source%3Dshrwts");
			try{
				flurry_track("Whatsapp");
				startActivity(waIntent);
			}catch(Exception e){
				Toast.makeText(this, "WhatsApp not Installed",Toast.LENGTH_SHORT).show();
			}
		}
		if (v.getId() == R.id.drawer_bottom_image3) {
			Intent hikeIntent = new Intent(Intent.ACTION_SEND);
			hikeIntent.setType("text/plain");
			hikeIntent.setPackage("com.bsb.hike");
			hikeIntent.putExtra(Intent.EXTRA_TEXT,link+"&referrer=utm_source%3Dshrhike");
			try{
				flurry_track("Hike");
				startActivity(hikeIntent);
			}catch(Exception e){
				Toast.makeText(this, "Hike not Installed",Toast.LENGTH_SHORT).show();
			}
		}
		if (v.getId() == R.id.drawer_bottom_image2) {
			Intent messengerIntent = new Intent(Intent.ACTION_SEND);
			messengerIntent.setType("text/plain");
			messengerIntent.setPackage("com.facebook.orca");
			messengerIntent.putExtra(Intent.EXTRA_TEXT,link+ "&referrer=utm_source%3Dshrmsg");
			try{
				flurry_track("Messenger");
				startActivity(messengerIntent);
			}catch(Exception e){
				Toast.makeText(this, "Messenger not Installed",Toast.LENGTH_SHORT).show();
			}
		}
		// These two branches send the installed APK file from sourceDir as a stream, not the store
		// link.
		if (v.getId() == R.id.drawer_bottom_image4) {
			ApplicationInfo app = getApplicationInfo();

			String filePath = app.sourceDir;

			Intent intent = new Intent(Intent.ACTION_SEND);

			intent.setType("*/*");
			intent.setPackage("cn.xender");
			// Append file and send Intent
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
			try{
				flurry_track("Xender");
				startActivity(intent);
			}catch(Exception e){
				Toast.makeText(this, "Xender not Installed",Toast.LENGTH_SHORT).show();
			}
		}
		if (v.getId() == R.id.drawer_bottom_image5){
			ApplicationInfo app = getApplicationInfo();

			String filePath = app.sourceDir;

			Intent intent = new Intent(Intent.ACTION_SEND);

			intent.setType("*/*");
			intent.setPackage("com.lenovo.anyshare.gps");
			// Append file and send Intent
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
			try{
				flurry_track("ShareIt");
				startActivity(intent);
			}catch(Exception e){
				Toast.makeText(this, "ShareIt not Installed",Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Reads "AppliedTheme": an empty value or "font1" gives FontSizeSmall, "font3" gives
	 * FontSizeLarge and a colour name its style. Any other value skips setTheme, so the theme
	 * declared for the activity stays in effect.
	 */
	private void setAppTheme() {
		if(!FirebaseApplication.preferenceGetString("AppliedTheme", "").equals("")){
			if(FirebaseApplication.preferenceGetString("AppliedTheme", "").equals("font1")){
				setTheme(R.style.FontSizeSmall);
				System.out.println("font1");
			}
			else if(FirebaseApplication.preferenceGetString("AppliedTheme", "").equals("font3")){
				setTheme(R.style.FontSizeLarge);
				System.out.println("font3");
			}
			else if(Arrays.asList(ColorListActivity.colorThemeNames).contains(FirebaseApplication.preferenceGetString("AppliedTheme", ""))){
				setTheme(getResources().getIdentifier(FirebaseApplication.preferenceGetString("AppliedTheme", ""), "style", getPackageName()));
			}
		} else{
			setTheme(R.style.FontSizeSmall);
			System.out.println("else font1");
		}
	}

	/**
	 * Maps drawer text views to positions 0–4. The theme item also shows an interstitial after
	 * opening the dialog.
	 */
	public void drawerItemClick(View v){
        switch(v.getId()){
            case R.id.text_home:
                selectItem(0);
                break;
            case R.id.text_other_apps:
                selectItem(1);
				break;
            case R.id.text_user_data:
                selectItem(3);
                break;
            case R.id.text_colours:
                selectItem(4);
                break;
            case R.id.text_theme:
                    selectItem(2);
					displayInterstitial();
			default:	break;
        }
	}
	/**
	 * Uses the market: scheme; if no installed app handles it, ActivityNotFoundException is caught
	 * and a toast is shown.
	 */
	public static void openAppInPlayStore(Context context)
	{
		Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try
		{
			context.startActivity(intent);
			return;
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(context, " Sorry, Not able to open!", Toast.LENGTH_SHORT).show();
		}
	}
	private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectItem(position);
		}
	}

	/**
	 * Position 0 puts home in content_frame under tag "tag", 1 puts other apps under "t", 2
	 * only opens the font dialog over the current content, and 3 and 4 put the online jokes and
	 * the colour list under "t". The position must index mNavigationTitles, or the title lookup
	 * throws.
	 */
	private void selectItem(int position) {

		pos = position;
		if (position == 0) {  
			flurry_track1(getResources().getString(R.string.home),"Drawer");
			fragment = new MainHomeActivity();  
			Bundle args = new Bundle();
			args.putInt("position", position);  
			fragment.setArguments(args);  
			android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();  
			fragmentManager.beginTransaction()  
			.replace(R.id.content_frame, fragment,"tag").commit();
		}
		if (position == 1) {
			FlurryAgent.logEvent(getResources().getString(R.string.other_apps));
			fragment = new OtherAppsFragment();
			android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.content_frame, fragment,"t").commit();
		}
		if (position == 2) {
			FlurryAgent.logEvent(getResources().getString(R.string.font_size));
			// FontDialog is shown through the framework FragmentManager, not the support one used
			// for the content fragments.
			manager = getFragmentManager();
			dialog = new FontDialog();
			dialog.show(manager,"dialog");
		}
		if (position == 3 || position == 4) {
			fragment = position == 3 ? new UserDataFragment() : new ColorListActivity();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, fragment,"t").commit();
		}

		setTitle(mNavigationTitles[position]);                  
		mDrawerLayout.closeDrawer(leftDrawer); 
	}

	/**
	 * Writes to the toolbar TextView and stores the title in mTitle, which the drawer callbacks
	 * show again.
	 */
	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		Title.setText(mTitle);
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);                   
		// Runs after state restore so the drawer indicator matches whether the drawer is open.
		mDrawerToggle.syncState();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	public void trackerAnalytics() {
		// The tracker comes from the application object, so every activity shares it.
		Tracker t = ((FirebaseApplication) getApplication()).getTracker(FirebaseApplication.TrackerName.APP_TRACKER);                // Set screen name.
		t.setScreenName("Home Scene");                // Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

		// Enable Remarketing, Demographics & Interests reports.
		t.enableAdvertisingIdCollection(true);
	}

	/**
	 * Schedules a daily broadcast to NotificationReceiver at 21:00 local time. At 22:30, for
	 * example, now is after today's 21:00, so a day is added and the first alarm fires tomorrow at
	 * 21:00; at 20:00 it fires today. The interval is 86,400,000 ms.
	 */
	void scheduleDailyNotification(){
		alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		alarmIntent = new Intent(this, NotificationReceiver.class);
		alarmIntent.putExtra("type", 0);
		pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar calendar = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 21);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		if(now.after(calendar)){
			Log.d("Hey" ,"Added a day");
			calendar.add(Calendar.DATE, 1);
		}
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
		Log.d("Alarm", "Alarms set for everyday 10 am.");


	}


	/**
	 * String arguments bind to this overload at compile time, including the drawer titles and the
	 * contact title. It changes only the TextView and leaves mTitle at its earlier value.
	 */
	void setTitle(String title) {
		Title.setText(title);
	}
	/**
	 * If the home fragment is present, this shows an ad if one is ready and finishes. Otherwise it
	 * swaps home back in. super is never called, so the fragment back stack is not used.
	 */
	public void onBackPressed() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("tag");

		if(fragment != null){
			displayInterstitial();
			finish();
		}
		else if(fragment == null){
			Fragment homeFragment = new MainHomeActivity();
			Bundle args = new Bundle();
			args.putInt("position", 0);
			homeFragment.setArguments(args);
			android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.content_frame, homeFragment, "tag").commit();
			Title.setText("होम");
		}
	}

	/**
	 * Builds a fresh InterstitialAd each call and starts loading it; the listener does nothing.
	 */
	public void interstitial_ad() {
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.ad_unit_id));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}
		});
	}

	/**
	 * Does nothing until an ad has loaded. After showing one, it starts loading the next, because
	 * a shown interstitial can't be shown again.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
			interstitial_ad();
		}
	}

	/**
	 * Logs one "Share App Drawer" event whose parameter, keyed by the source_click string, names
	 * the share target.
	 */
	void flurry_track(String app_name){
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put(getResources().getString(R.string.source_click), app_name);
		FlurryAgent.logEvent("Share App Drawer", articleParams);

	}
	/**
	 * Unlike flurry_track, the event name comes from the caller and the parameter records where
	 * the tap came from.
	 */
	void flurry_track1(String name,String source){
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put(getResources().getString(R.string.source_click),source);
		FlurryAgent.logEvent(name, articleParams);

	}

}
