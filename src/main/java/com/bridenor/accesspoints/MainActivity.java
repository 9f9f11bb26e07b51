/*
 * Runs the app's main screen: three tabs hold a sighting-distance calculator driven by two wheels,
 * an ELR search by text or by nearby location, and a region list for syncing data. onCreate wires
 * up the views, blocks until the storage monitor signals, fills the region list, loads stored data
 * and then starts login, which queues the region and update-date API requests. Two background
 * threads poll static flags: one shows an updates banner once both the stored and the remote
 * update dates are ready, and the other shows a no-data alert. Region downloads finish in a shared
 * callback that stores the data and refreshes the banner. Searches run only once loadingComplete
 * is 1, and they pass their results through GlobalData to ELRSearchActivity.
 */
package com.bridenor.accesspoints;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import daltara.AndroidViewFlipper;
import daltara.SightingDistance;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.bridenor.accesspoints.data.AccessPoint;
import com.bridenor.accesspoints.data.ELR;
import com.bridenor.accesspoints.network.BrideNorApiException;
import com.bridenor.accesspoints.network.BrideNorApiRequest;
import com.bridenor.accesspoints.network.BrideNorApiRequestFactory;
import com.bridenor.accesspoints.network.BrideNorCsvDownload;
import com.bridenor.accesspoints.network.BrideNorDownloadFactory;
import com.bridenor.accesspoints.network.BrideNorHttpCallback;
import com.bridenor.accesspoints.network.BrideNorHttpRequest;
import com.bridenor.accesspoints.network.BrideNorJsonApiCallback;
import com.bridenor.accesspoints.network.BrideNorTextApiCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NavigableSet;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import spinner_wheel.OnWheelChangedListener;
import spinner_wheel.WheelView;
import spinner_wheel.adapters.ArrayWheelAdapter;

/**
 * The LocationListener callbacks at the end of the class are empty, so the location registration
 * made in getCurrentLocationMethod takes effect only through getLastKnownLocation. onTabChanged
 * keeps the custom title and the flip button in step with the selected tab.
 */
public class MainActivity extends Activity implements LocationListener, TabHost.OnTabChangeListener {

	/**
	 * Tag used for every Log call in this class.
	 */
	private static final String LOG_HEADER = "MainActivity";
	
	/**
	 * These titles are also the TabHost tab tags, so onTabChanged compares the tag it receives
	 * against these same strings.
	 */
	static final String TITLE_CALCULATOR = "Calculator";
	static final String TITLE_ELR_SEARCH = "ELR Search";
	static final String TITLE_NEW_CALCULATOR = "Sighting Distance Calculator";
	static final String TITLE_SETTINGS = "Sync Regions";
	/**
	 * Tab indices follow the order of the addTab calls in onCreate: calculator, search, then
	 * settings.
	 */
	static final int TAB_CALCULATOR = 0;
	static final int TAB_SEARCH = 1;
	static final int TAB_SETTINGS = 2;
		
	/**
	 * Set while the speed warning dialog is showing, so that a second focus or editor event
	 * doesn't stack another dialog; the dialog's OK button clears it.
	 */
	private boolean alertDialogPopup = false;
	/**
	 * Gate for getRegions and getUpdateRegions, which only log and return while it is false.
	 */
	private boolean loggedIn;
	// For download panel sliding
	private boolean expanded = false;
	/**
	 * Panel heights in pixels, read by the animation on every frame, so slidePanel must set both
	 * before the animation starts.
	 */
	private float toWidth;
	private float fromWidth;
	
	/**
	 * Backing list of the RegionAdapter; it is refilled in place with clear and addAll, so the
	 * adapter keeps this same list and only needs notifyDataSetChanged.
	 */
	ArrayList<Map.Entry<String, String>> regionList = new ArrayList<Map.Entry<String, String>>();
	/**
	 * Maps a list position to the row view the user picked for download; ClickListener toggles
	 * entries and DownloadListener drains them.
	 */
	@SuppressLint("UseSparseArrays")
	HashMap<Integer,View> selected = new HashMap<Integer,View>();
	/**
	 * These are static, so they outlive one activity instance; onCreate resets them every time.
	 * updatesLoaded and updatesDownLoaded are flags set to 1 when the stored and the remote update
	 * dates are ready, and UpdateThread waits on them. The flags are volatile because UpdateThread
	 * and LoadingThread poll them while other threads set them.
	 */
	private static ArrayList<String> updateRequiredList = new ArrayList<String>();
	private static volatile int updatesLoaded = 0;
	private static volatile int updatesDownLoaded = 0;
	/**
	 * 0 while data is loading, 1 once region data is present, 2 when none was found; the searches
	 * and LoadingThread branch on these three values.
	 */
	private static volatile int loadingComplete = 0;
	/**
	 * Set when the no-data alert is shown so it isn't shown twice; each search clears it first, so
	 * every new search attempt can show the alert again.
	 */
	private static boolean showNoDataAlertFlag = false;
	private RegionAdapter adapter;
	
	/**
	 * Number of region downloads still in progress. The sync panel slides closed only when this
	 * drops back to 0. It is raised on the UI thread and lowered on the download threads, so it
	 * is atomic.
	 */
	private final AtomicInteger downloadCount = new AtomicInteger();
	
	// Calculator state, kept as fields so the wheel listeners can share it
	private String [] titles = {"Maximum Speed",
								"Is IWA or Coss working alone",
								"Stop work and down tools",
								"Time to reach a position of safety",
								"Additional directions the site lookout is looking",
								"Number of distance lookouts",
								"Sighting Distance"};
	private String[] yes_no = {"Yes","No"};
	/**
	 * Items currently on the main wheel; buildMainArray assigns it, and the wheel listener uses
	 * the wheel's index into it.
	 */
	private String [] titles_onscreen;
	/**
	 * The main-wheel item that the detail wheel is editing, and the detail listener branches on
	 * it; the clear button sets it to "" and then back to the first item.
	 */
	private String currentSelection = "";
	/**
	 * Calculator inputs: speed from the detail wheel, and times in seconds from the timing arrays;
	 * buildTime sums them.
	 */
	private int maximumSpeed = 0;
	private boolean isCossWorkingAlone = false;
	private int downToolstime = 0;
	private int timeToReachASafePosition = 0;
	private boolean isLookoutLookingInBothDirections = false;
	private int numberOfLookouts = 0;

	/**
	 * Search radius in miles, used by localFind when the range box is empty or can't be parsed; it
	 * is converted to metres before use.
	 */
	static final double DEFAULT_RANGE = 0.3;
	public WheelView spinnerDetail;
	public WheelView spinnerMain;
	private TextView sightingDistanceTextView;
	private TextView titleTextView;
	private TextView speedTextView;
	private TextView timeTextView;
	private LocationManager locationManager;
	private String provider;
	private Menu menu;
	/**
	 * True while the new calculator view is showing in place of tab1; the flip button toggles it.
	 */
	private boolean isCalcSwapped = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Custom title must be requested before setContentView
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_main);

		// setFeatureInt must follow setContentView, and requestWindowFeature must come before it,
		// or the custom title layout isn't applied.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_title);

		titleTextView = (TextView)findViewById(R.id.title_text);
		titleTextView.setText(TITLE_ELR_SEARCH);
		Button flip = (Button) findViewById(R.id.swap_calc);
		
		// Flips between the two calculator views: the old one returns with the forward flip
		// animation, while the new one animates in as tab1 is hidden.
		flip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	AndroidViewFlipper animFlipper = new AndroidViewFlipper();
				
            	if(isCalcSwapped){
            		titleTextView.setText(TITLE_CALCULATOR);
            		findViewById(R.id.tab1).setVisibility(View.VISIBLE);
            		findViewById(R.id.tab1).startAnimation(animFlipper.animSetFlipInForeward);
            		
            		isCalcSwapped = false;
            		
            	}else{
            		titleTextView.setText(TITLE_NEW_CALCULATOR);
            		findViewById(R.id.new_calc).startAnimation(animFlipper.animSetFlipInForeward);
            		findViewById(R.id.tab1).setVisibility(View.GONE);
            		isCalcSwapped = true;
            	}
             }
        });
		
		invalidateOptionsMenu();
		
		Log.w(LOG_HEADER, getApplicationContext().toString());
		//reset no data warning flag
		showNoDataAlertFlag = false;
		//reset update flags
		updatesLoaded = 0;
		updatesDownLoaded = 0;
		loadingComplete = 0;
		updateRequiredList.clear();

		// Set global context
		final GlobalData gdata = GlobalData.getInstance();
		final Context context = getApplicationContext();
		// The context has to be set before the storage monitor loads anything below.
		gdata.setContext(context);
		
		final StorageMonitor storageMonitor = gdata.getStorageMonitor();
		String desSecret = "PLACEHOLDER_DES_SECRET";
		storageMonitor.setDesSecret(desSecret);

		// Can't do this in constructor because we need the context
		storageMonitor.loadRegions();

		// Obtain location
		final LocationTracker myLocTracker = new LocationTracker(context);
		gdata.setLocationTracker(myLocTracker);
		// Called for its side effect: it registers for location updates and caches the last known
		// LatLng in GlobalData.
		getCurrentLocationMethod();
		
		// Editor action listeners for the text boxes
		final int[] textBoxes = {R.id.searchBox,
								 R.id.yardsEdit,
								 R.id.chainsEdit,
								 R.id.timeEdit,
								 R.id.speedEdit};
		TextView textView;
		
		// One listener serves all five text boxes and dispatches on the view id; it returns true,
		// so the editor action is treated as handled. The search term is upper-cased before
		// textFind.
		final TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	Log.w(LOG_HEADER, "ed action");
            	switch (v.getId())
            	{
	                case R.id.searchBox:
	                	textFind(v.getText().toString().toUpperCase());
	                    break;
	                case R.id.yardsEdit:
	                case R.id.chainsEdit:
	                	calculateDistance(v.getId());
	                    break;
	                case R.id.timeEdit:
	                case R.id.speedEdit:
	                	calculateSightingDistance();
	            } 
                return true;
            }
        };
        
		// Calculator: view references
		this.speedTextView = (TextView)findViewById(R.id.calc_maximum_speed_textview);
		this.timeTextView = (TextView)findViewById(R.id.calc_time_textview);
		this.sightingDistanceTextView = (TextView)findViewById(R.id.calc_sighting_distance_textview);
		
		// Detail wheel
		spinnerDetail = (WheelView) findViewById(R.id.calc_spinner_detail);
		// The detail wheel starts with speeds because "Maximum Speed" is the first item on the
		// main wheel.
		changeDetailAdapter(buildSpeedArray());
		// Main wheel
		spinnerMain = (WheelView) findViewById(R.id.calc_spinner_main);
	
		// buildMainArray also assigns titles_onscreen, which the next lines rely on.
		ArrayWheelAdapter<String> myAdapter = new ArrayWheelAdapter<String>(this,buildMainArray());
		spinnerMain.setViewAdapter(myAdapter);
		spinnerMain.setCurrentItem(0);
		
		// Set the current selection manually, since setCurrentItem does not fire the listener
		currentSelection = titles_onscreen[0];
		spinnerMain.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The main list shrinks when items are hidden, so an index must be read through
				// titles_onscreen rather than titles; for example, with the worker alone, index 2
				// is "Time to reach a position of safety".
				currentSelection = titles_onscreen[newValue];
				// Load the detail wheel for the selected item
				if(currentSelection.equalsIgnoreCase("Maximum Speed")){
					changeDetailAdapter(buildSpeedArray());
				}else if(currentSelection.equalsIgnoreCase("Is IWA or Coss working alone")){
					changeDetailAdapter(yes_no);
				}else if(currentSelection.equalsIgnoreCase("Stop work and down tools")){
					changeDetailAdapter(buildTimingArray(0));
				}else if(currentSelection.equalsIgnoreCase("Time to reach a position of safety")){
					// Safety times start at 10 seconds, giving 10, 15, … 40.
					changeDetailAdapter(buildTimingArray(10));
				}else if(currentSelection.equalsIgnoreCase("Additional directions the site lookout is looking")){
					changeDetailAdapter(yes_no);
				}else if(currentSelection.equalsIgnoreCase("Number of distance lookouts")){
					changeDetailAdapter(buildCountingArray());
				}else if(currentSelection.equalsIgnoreCase("Sighting Distance")){
					// Calculate and show the sighting distance
					SightingDistance sdCalculator = new SightingDistance();
					// Choosing this item computes the result straight away; buildTime also
					// refreshes the time label and may show the over-limit toast.
					int metresDistance = sdCalculator.sightingDistanceForUnits(SightingDistance.UnitType.UNIT_METRES, buildTime(), maximumSpeed);
					sightingDistanceTextView.setText(String.valueOf(metresDistance));
				}
			}
		});
		
		// newValue is the position in the detail array
		spinnerDetail.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Each branch rebuilds the same array that filled the detail wheel, so the index
				// maps back to its value; for example, speed index 7 gives "35".
				if(currentSelection.equalsIgnoreCase("Maximum Speed")){
					String[] temp = buildSpeedArray();
					maximumSpeed = Integer.parseInt(temp[newValue]);
					
					speedTextView.setText(String.valueOf(maximumSpeed));
				}else if(currentSelection.equalsIgnoreCase("Is IWA or Coss working alone")){
					if (newValue == 0) {
						isCossWorkingAlone = true;
					}else{
						isCossWorkingAlone = false;
					}
					
					// Whether the worker is alone changes which items appear, so the main wheel is
					// rebuilt. The wheel's current index is not reset, so it now points into the
					// shorter or longer list.
					titles_onscreen = buildMainArray();
					changeMainAdapter(titles_onscreen);
					
				}else if(currentSelection.equalsIgnoreCase("Stop work and down tools")){
					String temp[] = buildTimingArray(0);
					downToolstime = Integer.parseInt(temp[newValue]);
					// Called only for its side effects (time label and warning toast); the total
					// it returns is unused here.
					buildTime();
				}else if(currentSelection.equalsIgnoreCase("Time to reach a position of safety")){
					String temp[] = buildTimingArray(10);
					timeToReachASafePosition = Integer.parseInt(temp[newValue]);
					buildTime();
				}else if(currentSelection.equalsIgnoreCase("Additional directions the site lookout is looking")){
					if(newValue == 0){
						isLookoutLookingInBothDirections = true;
					}else{
						isLookoutLookingInBothDirections = false;
					}
					// buildMainArray assigns titles_onscreen as it builds, so the wheel and the
					// array stay in step.
					changeMainAdapter(buildMainArray());
				
				}else if(currentSelection.equalsIgnoreCase("Number of distance lookouts")){
					// The counting array holds 0 to 6, so the index is the count itself.
					numberOfLookouts = newValue;
				}
			}
	
		});
		
		Button clearButton = (Button)findViewById(R.id.calc_clear_button);
		// Resets every calculator input and label, then rebuilds both wheels so that the hidden
		// main items return.
		clearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clear values
				currentSelection = "";
				maximumSpeed = 0;
				isCossWorkingAlone = false; 
				downToolstime = 0;
				timeToReachASafePosition = 0;
				isLookoutLookingInBothDirections = false; 
				numberOfLookouts = 0;
				speedTextView.setText("");
				timeTextView.setText("");
				sightingDistanceTextView.setText("");
				// Reset the wheels, the main one to its full list, and select its first item
				changeMainAdapter(buildMainArray());
				spinnerMain.setCurrentItem(0);
				changeDetailAdapter(buildSpeedArray());
				spinnerDetail.setCurrentItem(0);
				currentSelection = titles_onscreen[0];
			}
		});
		
		Button sumButton = (Button)findViewById(R.id.calc_sum_button);
		// Shows a summary toast of the inputs; the lookout count is listed only when the worker is
		// not alone, matching the items buildMainArray shows.
		sumButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String tempString = "Maximum Speed =" + maximumSpeed;
				tempString += "\n Time = ";
				tempString += "\n Time to stop work and down tools (" + downToolstime + ")";
				tempString += "\nTime to reach a position of saftety (" + timeToReachASafePosition+ ")\n";
				if(isLookoutLookingInBothDirections){
					tempString += "Is lookout looking in both directions yes (+10)";
				}else{
					tempString += "Is lookout looking in both directions no (+0)";
				}
				if(isCossWorkingAlone){
					tempString += "Is IWA Or Coss working alone yes(+10)\n";
				}else{
					tempString += "Is IWA Or Coss working alone no(+0)\n";
					tempString += "Number of intermediate lookouts " + numberOfLookouts +"(" +(numberOfLookouts*5) +")";
				}
				
				Toast toast = Toast.makeText(getApplicationContext(),tempString, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				
			}
		});
		
		// The cast to EditText expects every id in textBoxes to be an EditText in the layout.
		for(int i = 0; i < textBoxes.length; i++) {
			textView = (EditText)findViewById(textBoxes[i]);
			textView.setOnEditorActionListener(editorListener);
		}
		
		// Create tabs
		final TabHost tabs = (TabHost)findViewById(R.id.tabhost);
		// A TabHost found by id needs setup() before any addTab call.
		tabs.setup();
		TabHost.TabSpec tabSpec1 = tabs.newTabSpec(TITLE_CALCULATOR);
		tabSpec1.setIndicator("");
        tabSpec1.setContent(R.id.new_calc);
		TabHost.TabSpec tabSpec2 = tabs.newTabSpec(TITLE_ELR_SEARCH);
		tabSpec2.setIndicator("");
        tabSpec2.setContent(R.id.tab2);
		TabHost.TabSpec tabSpec3 = tabs.newTabSpec(TITLE_SETTINGS);
		tabSpec3.setIndicator("");
        tabSpec3.setContent(R.id.tab3);
       
		TabHost.TabSpec tabScreenCalc = tabs.newTabSpec(TITLE_NEW_CALCULATOR);
		tabScreenCalc.setIndicator("");
		tabScreenCalc.setContent(R.id.new_calc);
        
		// Only three specs are added, which gives the indices 0 to 2 used by the TAB_ constants.
		tabs.addTab(tabSpec1);
		tabs.addTab(tabSpec2);
		tabs.addTab(tabSpec3);

		tabs.getTabWidget().setBackgroundResource(R.drawable.bottombarbg);
		tabs.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.tab_button_calculator);
		tabs.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.tab_button_search);
		tabs.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.tab_button_settings);
		// 47 dp converted to pixels for this screen; at a density of 2.0 each tab is 94 px tall.
		float scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 47, getResources().getDisplayMetrics());
		tabs.getTabWidget().getChildAt(0).getLayoutParams().height = (int) scale;
		tabs.getTabWidget().getChildAt(1).getLayoutParams().height = (int) scale;
		tabs.getTabWidget().getChildAt(2).getLayoutParams().height = (int) scale;
		
		// The listener is attached only after this call, so choosing the starting tab doesn't run
		// onTabChanged; the title was already set to match.
		tabs.setCurrentTab(TAB_SEARCH);
		tabs.setOnTabChangedListener(this);
		
		// Create ListView
		final ListView listView = (ListView)findViewById(R.id.listView1);
		adapter = new RegionAdapter(this, R.layout.region_cell, R.id.titleView, regionList);
		listView.setAdapter(adapter);
		
		// Animation download panel stuff
		final Button downloadButton = (Button)findViewById(R.id.downloadButton);
		
		// Queues a download for each picked region, resets each picked row to its unselected look,
		// clears the picks and opens the progress panel. Nothing happens in offline mode or with
		// no picks.
		class DownloadListener implements View.OnClickListener {
			@Override
			public void onClick(View view) {
				Log.w(LOG_HEADER, "Download clicked");
				if(gdata.isOfflineMode()) {
					CharSequence toastText = "Offline mode active - download unavailable";
					Toast toast = Toast.makeText(MainActivity.this, toastText, Toast.LENGTH_LONG);
					toast.show();
				} else if(!selected.isEmpty()) {
					for ( Integer key : selected.keySet() ) {
						// For each list item
					    Log.w(LOG_HEADER, "Click: " + key); 
						// The position key is turned into a region code through the adapter, so
						// positions must still match regionList.
						String code = adapter.getCodeForIndex(key);
					    Log.w(LOG_HEADER, "code: " + code);
					    // Queue the region download
					    downloadRegion(code, view);
					    View row = selected.get(key);
					    RelativeLayout rl = (RelativeLayout)row.findViewById(R.id.listRelativeView);
				    	ImageView imgView = (ImageView)row.findViewById(R.id.poloView);
				    	ImageView imgViewGreen = (ImageView)row.findViewById(R.id.greenpoloView);
					    imgView.setVisibility(View.VISIBLE);
					    imgViewGreen.setVisibility(View.INVISIBLE);
					    // The same grey that ClickListener uses for an unselected row.
					    rl.setBackgroundColor(Color.rgb(247, 243, 247));
					}
					selected.clear();
					adapter.notifyDataSetChanged();
					// slidePanel itself sets expanded to true when it opens the panel.
					if (!expanded)
					{
						downloadButton.setBackgroundResource(R.drawable.syncbuttongreen);
						slidePanel();
						expanded = true;
					}
				}
			}
		}
		DownloadListener downListener = new DownloadListener();
		downloadButton.setOnClickListener(downListener);

		// Create ListView click Listener
		class ClickListener implements AdapterView.OnItemClickListener {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{				
				RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.listRelativeView);
				ImageView imgView = (ImageView)view.findViewById(R.id.poloView);
				ImageView imgViewGreen = (ImageView)view.findViewById(R.id.greenpoloView);
				
				if (selected.containsKey(position))
				{
					imgView.setVisibility(View.VISIBLE);
					imgViewGreen.setVisibility(View.INVISIBLE);
					rl.setBackgroundColor(Color.rgb(247, 243, 247));
					selected.remove(position);
				}
				else
				{
					imgView.setVisibility(View.INVISIBLE);
					imgViewGreen.setVisibility(View.VISIBLE);
					rl.setBackgroundColor(Color.rgb(215, 236, 194));
					selected.put(position, view);

				}
			}
		}
		ClickListener listener = new ClickListener();
		listView.setOnItemClickListener(listener);
	
		final EditText yardsEdit = (EditText)findViewById(R.id.yardsEdit);
		final EditText chainsEdit = (EditText)findViewById(R.id.chainsEdit);
		final EditText timeEdit = (EditText)findViewById(R.id.timeEdit);
		final EditText speedEdit = (EditText)findViewById(R.id.speedEdit);
		
		// Losing focus recalculates from the field just left; gaining focus empties the field for
		// new input.
		class FocusListener implements EditText.OnFocusChangeListener {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
			   // When focus is lost recalculate from the field's value
			   if (!hasFocus) {
				   if(view.getId() == R.id.timeEdit || view.getId() == R.id.speedEdit) {
					   calculateSightingDistance();
				   } else {
		              calculateDistance(view.getId());
				   }
			   } else {
				   // Clear on focus
				   ((EditText)view).setText("");
			   }
			}
		}
		FocusListener focusListener = new FocusListener(); 
		yardsEdit.setOnFocusChangeListener(focusListener);
		chainsEdit.setOnFocusChangeListener(focusListener);
		timeEdit.setOnFocusChangeListener(focusListener);
		speedEdit.setOnFocusChangeListener(focusListener);

		// Wait for the storage monitor to finish checking the stored data
		synchronized (storageMonitor) { 
			try {
				storageMonitor.wait();
			} catch (InterruptedException e) {
				// Ignore
			}
		}
		Log.w(LOG_HEADER, "out of wait");
		// Get regions from global and add to regionList
		TreeMap<String, String> regions = gdata.regions();
		
		Log.w(LOG_HEADER, "regions add: " + regions.entrySet());
		regionList.clear();
		regionList.addAll(regions.entrySet());
		adapter.notifyDataSetChanged();

		// Load data from file storage
		storageMonitor.loadData();
		// Clean up data
		storageMonitor.prepareSearch();
		
		// Log in to BrideNor
		login();
		
		// Polls every 50 ms until the stored dates (updatesLoaded) and the remote dates
		// (updatesDownLoaded) are both 1, then compares them off the UI thread and shows or hides
		// both update banners on the UI thread. If updatesLoaded is 2 when the remote dates
		// arrive, it exits without comparing.
		class UpdateThread extends Thread {
			@Override
			public void run() {
				// Wait until both the stored and the remote update data are available
				while(true)
				{
					if(updatesLoaded==1 && updatesDownLoaded==1){
						break;
						
					}else if(updatesLoaded==2&&updatesDownLoaded==1){
						return;				
					}
					// Sleeps between polls, as the remote dates may never come (offline, or a
					// failed request)
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						// Ignore
					}
				}
				checkForUpdates();
				if(!updateRequiredList.isEmpty()){
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							RelativeLayout r1 = (RelativeLayout) findViewById(R.id.tabTwoUpdatesAvailable);
							r1.setVisibility(View.VISIBLE);
							RelativeLayout r2 = (RelativeLayout) findViewById(R.id.tabOneUpdatesAvailable);
							r2.setVisibility(View.VISIBLE);
							RegionAdapter aTemp = (RegionAdapter) listView.getAdapter();
							
							aTemp.notifyDataSetChanged();
							System.out.println("======================================");
							System.out.println(aTemp.getItem(0).getKey());
						}
					});
					
				}else{
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							RelativeLayout r1 = (RelativeLayout) findViewById(R.id.tabTwoUpdatesAvailable);
							r1.setVisibility(View.GONE);
							RelativeLayout r2 = (RelativeLayout) findViewById(R.id.tabOneUpdatesAvailable);
							r2.setVisibility(View.GONE);
							RegionAdapter aTemp = (RegionAdapter) listView.getAdapter();
							
							aTemp.notifyDataSetChanged();
							System.out.println("======================================");
							System.out.println(aTemp.getItem(0).getKey());
						}
					});
				}
			}
		}
		UpdateThread updateChecker = new UpdateThread();
		updateChecker.start();
		
		// Spins on loadingComplete without sleeping: a 1 ends the thread quietly, and a 2 posts
		// the no-data alert to the UI thread unless it has already been shown.
		class LoadingThread extends Thread {
			@Override
			public void run() {
				
				while(true)
				{
					if(loadingComplete==2){
						break;
						
					}else if(loadingComplete==1){
						return;				
					}
				}
				// Data was not loaded from the phone, alert the user
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						if(!showNoDataAlertFlag){
							showNoDataAlert();
						}
					}
				});
			}
		}
			
		LoadingThread loadingChecker = new LoadingThread();
		loadingChecker.start();
	}

	/**
	 * Each call builds a new adapter, so the wheel redraws from the given array.
	 */
	public void changeDetailAdapter(String[] data)
	{
		ArrayWheelAdapter<String> myAdapter = new ArrayWheelAdapter<String>(this,data);
		spinnerDetail.setViewAdapter(myAdapter);
		
	}

	public void changeMainAdapter(String[] data)
	{
		ArrayWheelAdapter<String> myAdapter = new ArrayWheelAdapter<String>(this,data);
		spinnerMain.setViewAdapter(myAdapter);
		
	}
	
	/**
	 * Starts from all seven titles. If the IWA or COSS works alone, down tools, directions and
	 * lookouts are dropped. If not alone but looking in both directions, only lookouts is dropped,
	 * as buildTime then counts a flat 10 in place of the lookouts. Assigns titles_onscreen as a
	 * side effect.
	 */
	public String[] buildMainArray(){
		// Build the main wheel items, leaving out those that don't apply
		ArrayList<String> temp = new ArrayList<String>();
		
		for(int i =0; i< titles.length;i++)
		{
			temp.add(titles[i]);
		}
		
		if(isCossWorkingAlone){
			ArrayList<String> toRemove = new ArrayList<String>();
			toRemove.add("Stop work and down tools");
			toRemove.add("Additional directions the site lookout is looking");
			toRemove.add("Number of distance lookouts");
			temp.removeAll(toRemove);
		}
		if(!isCossWorkingAlone && isLookoutLookingInBothDirections){
			temp.remove("Number of distance lookouts");
		}
		
		String [] items = new String[temp.size()];
		
		int count = 0;
		for(String s: temp ){
			items[count] = s;
			count++;
		}
		titles_onscreen = items;
		return items;
	}
	
	
	/**
	 * Entry i is 5·i, so index 24 is "120".
	 */
	public String[] buildSpeedArray()
	{
		// Multiples of 5 from 0 to 120
		String[] speeds = new String[25];
		
		for(int i =0; i< speeds.length; i++)
		{
			speeds[i] = String.valueOf((i*5));
		}
		return speeds;
	}
	
	
	public String[] buildTimingArray(int starting_time)
	{
		// Multiples of 5 from starting_time up to (but not including) 45
		final int max = 45;
		// Length is 9 − starting_time/5: a start of 0 gives 9 entries (0 to 40), and a start of 10
		// gives 7 entries (10 to 40).
		String[] times = new String[(max/5)-(starting_time/5)];
		for(int i =0; i< times.length; i++)
		{
			times[i] = String.valueOf((i*5) + starting_time);
		}
		return times;
	}
	
	
	/**
	 * Seven entries, "0" to "6".
	 */
	public String[] buildCountingArray(){
		String[] counts = new String[7];
		for(int i =0; i<counts.length;i++){
			counts[i] = String.valueOf(i);
		}
		
		return counts;
	}

	/**
	 * A worker alone counts a flat 10 seconds in place of down tools plus the time to safety;
	 * looking in both directions counts a flat 10 in place of 5 per lookout. For example, not
	 * alone, 15 + 20 and 2 lookouts gives 15 + 20 + 10 = 45. A warning is shown when the total
	 * reaches SightingDistance.MAX_TIME, but the total is still shown and returned.
	 */
	private int buildTime(){
		int totalTimeSoFar = 0;
		if(isCossWorkingAlone){
			totalTimeSoFar += 10;
		}else{
			// down tools
			totalTimeSoFar +=downToolstime;
			// Time to reach a place of safety
			totalTimeSoFar += timeToReachASafePosition;
		}
		if(isLookoutLookingInBothDirections){
			totalTimeSoFar += 10;
		}else{
			// 5 seconds per distance lookout
			totalTimeSoFar += numberOfLookouts * 5;
		}
		if(totalTimeSoFar >= SightingDistance.MAX_TIME){
			
			Toast toast = Toast.makeText(getApplicationContext(), "A safe sighting distance cannot be calculated with a time greater than 45 seconds", Toast.LENGTH_LONG);
			toast.show();
		}
		
		timeTextView.setText(String.valueOf(totalTimeSoFar));
		return totalTimeSoFar; 
	}
	
	/**
	 * The flag is set first so that LoadingThread and the searches won't repeat the alert; the
	 * user is then sent to the sync tab.
	 */
	private void showNoDataAlert() {
	    
		showNoDataAlertFlag = true;
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	 	builder.setTitle("No data present");
	 	builder.setMessage("In order to use this app you first need to download region data.");

        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
        
        TabHost tabs = (TabHost)findViewById(R.id.tabhost);
        tabs.setCurrentTab(TAB_SETTINGS);
	}
	
	/**
	 * Takes a View so it fits a layout onClick handler, and switches to the sync tab.
	 */
	public void gotoSync(View view){
        TabHost tabs = (TabHost)findViewById(R.id.tabhost);
        tabs.setCurrentTab(TAB_SETTINGS);
	}
	
	/**
	 * Static, and it rewrites the shared updateRequiredList, so it runs on both UpdateThread and
	 * the UI thread. For every region with both a stored and a remote date, it compares year, then
	 * month, then day, and lists the region when the remote date is later. Each value must split
	 * on "-" into three integers, or parsing throws.
	 */
	private static void checkForUpdates(){
		GlobalData gdata = GlobalData.getInstance();
		
		TreeMap<String, String> ourDownloads = gdata.updateContainer();
		TreeMap<String, String> bridenorUpdates = gdata.brideNorUpdateContainer();
		String ourUpdate;
		String bridenorUpdate;
		
		updateRequiredList.clear();
		for(String key: ourDownloads.keySet()){
			// check if key is in bridenorUpdates
			if(bridenorUpdates.get(key)!=null){
				System.out.println("our data: "+ (ourUpdate = ourDownloads.get(key)));
				System.out.println("system data: "+ (bridenorUpdate = bridenorUpdates.get(key)));
				
				String[] ourDate = ourUpdate.split("-");
				String[] bridenorDate = bridenorUpdate.split("-");
				int year = Integer.parseInt(ourDate[0]);
				// Stored months are zero based
				int month = Integer.parseInt(ourDate[1])+1;
				int date = Integer.parseInt(ourDate[2]);
				System.out.println(year+" "+month+" "+date);
				
				int yearSys = Integer.parseInt(bridenorDate[0]);
				int monthSys = Integer.parseInt(bridenorDate[1]);
				int dateSys = Integer.parseInt(bridenorDate[2]);
				System.out.println(yearSys+" "+monthSys+" "+dateSys);
				
				if(yearSys>year){
					updateRequiredList.add(key);
				}else if(yearSys==year && monthSys>month){
					updateRequiredList.add(key);
				}else if(yearSys==year&& monthSys==month &&dateSys>date){
					updateRequiredList.add(key);
				}
			}
		}
	}
	
	
	/**
	 * Toggles the progress panel between 1 px and 40 dp high. On close, the panel is made
	 * invisible at once, while the shrinking animation is still started on it.
	 */
	public void slidePanel() 
	{
		RelativeLayout toplayout = (RelativeLayout)findViewById(R.id.downloadProgressLayout);
		// 40 dp in pixels; at a density of 1.5 this is 60 px.
		float scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		Animation a = null;

		if (!expanded) 
		{
			// open animation
			fromWidth = 1.0f;
			toWidth = scale;
			toplayout.setVisibility(View.VISIBLE);
			a = expandHiddenPanel(toplayout);
			expanded = true;
		}
		else 
		{
			// close animation
			fromWidth = scale;
			toWidth = 1.0f;
			a = expandHiddenPanel(toplayout);
			expanded = false;
			toplayout.setVisibility(View.INVISIBLE);
		}

		toplayout.startAnimation(a);
		
	}
	
	public Animation expandHiddenPanel(final View v) 
	{
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// The height is interpolated from fromWidth to toWidth and truncated to int; from
				// 1 to 61 at time 0.5, it gives 31.
				int newWidth = (int) (fromWidth + ((toWidth - fromWidth) * interpolatedTime));

				v.getLayoutParams().height = newWidth;
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				// True because the animation changes the view's layout height, not just how it is
				// drawn.
				return true;
			}
		};

		a.setInterpolator(new AccelerateInterpolator());
		a.setDuration(200);
		// Started here and also by the caller, which starts the returned animation again.
		v.startAnimation(a);

		return a;
	}

	/**
	 * Resets the four calculator boxes to their hints and the result label to its empty heading.
	 */
	public void clearText(View view)
	{
		// Clear text boxes
	   EditText chainsView = (EditText) findViewById(R.id.chainsEdit);
	   EditText yardsView = (EditText) findViewById(R.id.yardsEdit);
	   EditText speedView = (EditText) findViewById(R.id.speedEdit);
	   EditText timeView = (EditText) findViewById(R.id.timeEdit);
	   
	   chainsView.setHint("0.0");
	   chainsView.setText("");
	   yardsView.setHint("0.0");
	   yardsView.setText("");
	   speedView.setHint("0");
	   speedView.setText("");
	   timeView.setHint("0");
	   timeView.setText("");
	   
	   TextView textView = (TextView) findViewById(R.id.sightingDistance);
	   String newText = "Required distance:\n\n";
	   textView.setText(newText);
	}
	
	// Convert between yards and chains
	private void calculateDistance(int id)
	{
		EditText chainsView = (EditText) findViewById(R.id.chainsEdit);
		EditText yardsView = (EditText) findViewById(R.id.yardsEdit);
		
		// Hide keyboards
		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(chainsView.getWindowToken(), 0);
		mgr.hideSoftInputFromWindow(yardsView.getWindowToken(), 0);

		// Check that both views are actually there
		if (chainsView != null && yardsView != null)
		{
			// If focus is on yardsView calculate chains
			if (id == R.id.yardsEdit)
			{
				// Only calculate if there is input
				if (yardsView.getText().toString().length() > 0)
				{
					Double convertedVal = Double.valueOf(yardsView.getText().toString()) / 22.0;
					chainsView.setText(convertedVal.toString());
				}
			}
			// chains edit view has focus
			else
			{
				// Only calculate if there is input
				if (chainsView.getText().toString().length() > 0)
				{
					Double convertedVal = Double.valueOf(chainsView.getText().toString()) * 22.0;
					yardsView.setText(convertedVal.toString());
				}
			}
		}
	}
	
	// calculate the sighting distance
	private void calculateSightingDistance()
	{
		EditText timeEdit = (EditText) findViewById(R.id.timeEdit);
		EditText speedEdit = (EditText) findViewById(R.id.speedEdit);
		
		// Hide keyboards
		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(timeEdit.getWindowToken(), 0);
		mgr.hideSoftInputFromWindow(speedEdit.getWindowToken(), 0);

		String speedString = speedEdit.getText().toString();
		String timeString = timeEdit.getText().toString();
		if (speedString != null && timeString != null && !speedString.isEmpty() && !timeString.isEmpty()) {
			Double timeVal = Double.valueOf(timeString);
			Double speedVal = Double.valueOf(speedString);
			SightingDistance sdCalculator = new SightingDistance();
			int metresDistance = sdCalculator.sightingDistanceForUnits(SightingDistance.UnitType.UNIT_METRES, timeVal.intValue(), speedVal.intValue());
			int yardsDistance = sdCalculator.sightingDistanceForUnits(SightingDistance.UnitType.UNIT_YARDS, timeVal.intValue(), speedVal.intValue());
			if (metresDistance <= 0 && yardsDistance <= 0) {
				// No valid distance, warn the user
				CharSequence toastText = getText(R.string.toast_speed_warning);
				if(alertDialogPopup)
				{
					// Do nothing
				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(toastText)
					       .setCancelable(false)
					       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
									alertDialogPopup = false;
					           }
					       });
					AlertDialog alert = builder.create();
					alert.show();
					alertDialogPopup = true;
				}
				
			} else {
				// Display the sighting distance
				TextView view = (TextView) findViewById(R.id.sightingDistance);
				String newText = "Required distance:\n";
				if (metresDistance > 0) {
					newText += metresDistance;
					newText += " metres\n";
				}
				// For example, 2000 yards shows "1 mile, 240 yards".
				if (yardsDistance == SightingDistance.SD_MILE)
				{
					newText += "1 mile";
				}
				else if (yardsDistance > SightingDistance.SD_MILE)
				{
					newText += "1 mile, ";
					newText += (yardsDistance - SightingDistance.SD_MILE);
					newText += " yards";
				}
				else if (yardsDistance > 0)
				{
					newText += yardsDistance;
					newText += " yards";
				}				
				
				view.setText(newText);
			}
		}
	}
	
	/**
	 * Counts one download and queues two CSV downloads for the region, core points and the ELR
	 * lookup, into temporary sets. Both share one callback, which acts only when the second
	 * finishes: it updates the UI, marks data as loaded, stores and indexes the data, and records
	 * today's date as this region's download date.
	 */
	public void downloadRegion(final String regionCode, View view) 
	{
		final TreeSet<ELR> tempElrContainer = new TreeSet<ELR>();
		final TreeSet<AccessPoint> tempPointsContainer = new TreeSet<AccessPoint>();
		Time today = new Time(Time.getCurrentTimezone());
		today.setToNow();
		
		// No zero padding, and the month is Time's zero-based month; checkForUpdates adds 1 back
		// when it compares.
		String todaysDate = today.year+"-"+today.month +"-"+ today.monthDay;
		
		// Raised before queueing, so a fast completion can't decrement it below the real number of
		// downloads still running.
		downloadCount.incrementAndGet();
		
		// download points
		BrideNorCsvDownload<AccessPoint> pointsDownload = BrideNorDownloadFactory.makeRegionDownload(regionCode, BrideNorDownloadFactory.FileType.FILE_TYPE_CORE, new AccessPointParser(), tempPointsContainer);
		// Shared by both downloads; finishes once both have completed
		BrideNorHttpCallback regionCallback = new BrideNorHttpCallback() {
			private static final int MAXCNT = 2;
			// One count per queued download; the shared callback runs once per download, and the
			// work happens on the call that takes it to 0.
			private int count = MAXCNT;
			{
				Log.w(LOG_HEADER, "Set count to " + count);
			}
			@Override
			public synchronized void method(BrideNorHttpRequest request, Object data) {
				// Synchronized, as the two downloads finish on their own threads
				if(--count == 0) {
					Log.w(LOG_HEADER, "Done!");
					Log.w(LOG_HEADER, "ELRs: " + tempElrContainer.size());
					Log.w(LOG_HEADER, "Points: " + tempPointsContainer.size());
					GlobalData gdata = GlobalData.getInstance();
					// Decremented on the download thread and captured as a final local, so the UI
					// runnable sees the value for this completion.
					final int downloadsLeft = downloadCount.decrementAndGet();
					runOnUiThread(new Runnable(){
						 @Override
						 public void run() {
							// finished downloading
							if (downloadsLeft<=0) {
								Button downloadButton = (Button)findViewById(R.id.downloadButton);
								
								downloadButton.setBackgroundResource(R.drawable.syncbuttongrey);
								slidePanel();
							}
							
							// check updates, add styling
							checkForUpdates();
							if(!updateRequiredList.isEmpty()){
								
								RelativeLayout r1 = (RelativeLayout) findViewById(R.id.tabTwoUpdatesAvailable);
								r1.setVisibility(View.VISIBLE);
								RelativeLayout r2 = (RelativeLayout) findViewById(R.id.tabOneUpdatesAvailable);
								r2.setVisibility(View.VISIBLE);
								
							}else{
								RelativeLayout r1 = (RelativeLayout) findViewById(R.id.tabTwoUpdatesAvailable);
								r1.setVisibility(View.GONE);
								RelativeLayout r2 = (RelativeLayout) findViewById(R.id.tabOneUpdatesAvailable);
								r2.setVisibility(View.GONE);
								
							}
						 }});
					
					// Lets the searches run and ends LoadingThread if it is still waiting.
					setLoadingComplete(1);
					// The data is merged in memory, written to storage and then indexed for
					// search, so the new region becomes searchable.
					gdata.updateStorage(tempElrContainer, tempPointsContainer);
					gdata.getStorageMonitor().storeData();
					gdata.getStorageMonitor().prepareSearch();
					// add our new update/download
					gdata.addToUpdateContainer(regionCode, todaysDate);
					// store our downloads
					gdata.getStorageMonitor().storeUpdateDownloadsData();
				} else {
					Log.w(LOG_HEADER, "On way");
				}
			}
		};
		GlobalData gdata = GlobalData.getInstance();
		gdata.getDownloadThread().queueDownloadRequest(pointsDownload, regionCallback);
		// download elrs with the same callback
		BrideNorCsvDownload<ELR> elrDownload = BrideNorDownloadFactory.makeRegionDownload(regionCode, BrideNorDownloadFactory.FileType.FILE_TYPE_ELR_LOOKUP, new ELRParser(), tempElrContainer);
		// Queued on the same download thread with the same callback, so this completion is the
		// second count.
		gdata.getDownloadThread().queueDownloadRequest(elrDownload, regionCallback);
	}
	
	/**
	 * Queues the regions API request. The callback keeps only string-valued members of the JSON
	 * object, saves the map globally and to storage, and refills the list on the UI thread. A
	 * non-object reply is only logged.
	 */
	private void getRegions() {
		if(!loggedIn) {
			Log.w(LOG_HEADER, "Not yet logged in!");
		} else {
			final GlobalData gdata = GlobalData.getInstance();
			// Now make request
			try {
				BrideNorApiRequest regionRequest = BrideNorApiRequestFactory.regionsRequest();
				
				BrideNorJsonApiCallback jsonCallback = new BrideNorJsonApiCallback() {
					
					@Override
					public void method(BrideNorHttpRequest request, Object payload) {
						TreeMap<String, String> regions = new TreeMap<String, String>();
						Log.w(LOG_HEADER, "Regions callback");
						JsonElement element = parseData((String)payload);
						if(element.isJsonObject()) {
							JsonObject object = (JsonObject)element;
							String key;
							for(Map.Entry<String, JsonElement> entry : object.entrySet()) {
								key = entry.getKey();
								JsonElement valueElement = entry.getValue();
								if(valueElement.isJsonPrimitive()) {
									JsonPrimitive prim = valueElement.getAsJsonPrimitive();
									if(prim.isString()) {
										regions.put(key, prim.getAsString());
									}
								}
							}
							// now have regions. Update Global
							gdata.setRegions(regions);
							
							gdata.getStorageMonitor().storeRegions();
							
							// The list backs the adapter, so it is replaced on the UI thread and
							// the adapter is told.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									regionList.clear();
									regionList.addAll(regions.entrySet());
									adapter.notifyDataSetChanged();
								}
							});
						} else {
							Log.e(LOG_HEADER, "Was expecting valid JSON object");
						}
					}
				};
				gdata.getApiThread().queueApiRequest(regionRequest, jsonCallback);
				Log.w(LOG_HEADER, "Made requests");
			} catch(BrideNorApiException e) {
				Log.e(LOG_HEADER, "Error");
				System.out.println("Request exception: " + e.getMessage());
			}
		}
		
	}
	
	/**
	 * Queues the request for the remote update dates. The callback keeps string values cut at the
	 * first whitespace (for a value "D T", only "D"), stores them globally and sets
	 * updatesDownLoaded to 1, which lets UpdateThread proceed. A non-object reply leaves the flag
	 * unset, and UpdateThread keeps polling.
	 */
	private void getUpdateRegions() {
		if(!loggedIn) {
			Log.w(LOG_HEADER, "Not yet logged in!");
		} else {
			final GlobalData gdata = GlobalData.getInstance();
			// Now make request
			try {
				BrideNorApiRequest regionRequest = BrideNorApiRequestFactory.regionUpdateRequest();
				
				BrideNorJsonApiCallback jsonCallback = new BrideNorJsonApiCallback() {
					
					@Override
					public void method(BrideNorHttpRequest request, Object payload) {
						TreeMap<String, String> regions = new TreeMap<String, String>();
						Log.w(LOG_HEADER, "Update regions callback");
						JsonElement element = parseData((String)payload);
						if(element.isJsonObject()) {
							JsonObject object = (JsonObject)element;
							String key;
							for(Map.Entry<String, JsonElement> entry : object.entrySet()) {
								key = entry.getKey();
								JsonElement valueElement = entry.getValue();
								if(valueElement.isJsonPrimitive()) {
									JsonPrimitive prim = valueElement.getAsJsonPrimitive();
									if(prim.isString()) {
										regions.put(key, prim.getAsString());
									}
								}
							}
							TreeMap<String, String> uMap = new TreeMap<String, String>();
							
							// keep only the date part of each value
							for(Map.Entry<String, String> r : regions.entrySet()){
								uMap.put(r.getKey(), r.getValue().split("\\s")[0]);
							}
							// now have regions. Update Global
							gdata.setBrideNorUpdateData(uMap);
							updatesDownLoaded = 1;
										
						} else {
							Log.e(LOG_HEADER, "Was expecting valid JSON object");
						}
					}
				};
				gdata.getApiThread().queueApiRequest(regionRequest, jsonCallback);
				Log.w(LOG_HEADER, "Made requests");
			} catch(BrideNorApiException e) {
				Log.e(LOG_HEADER, "Error");
				System.out.println("Request exception: " + e.getMessage());
			}
		}
	}
	
	/**
	 * Sets loggedIn first, because both requests below return without doing anything while it is
	 * false.
	 */
	private void login() {
		loggedIn = true;
		getRegions();
		getUpdateRegions();
	}

	// Remote login against the BrideNor API
	private void remoteLogin(String username, String password) {
		final GlobalData gdata = GlobalData.getInstance();

		// Make request
		BrideNorApiRequest initRequest;
		try {
			initRequest = BrideNorApiRequestFactory.initRequest(username, password);
			BrideNorHttpCallback callback = new BrideNorTextApiCallback(initRequest) {
				private static final String COOKIE_HEADER = "Set-Cookie";
				private static final String KILL_STRING = "KILL";
				private static final String SUCCESS_STRING = "KEEP";
				@Override
				public void method(BrideNorHttpRequest request, Object payload) 
				{
					Log.w(LOG_HEADER, "callback: " + payload);
					if(payload.equals(KILL_STRING)) {
						Log.e(LOG_HEADER, "Kill received");						
						// Clear storage
						final StorageMonitor storageMonitor = gdata.getStorageMonitor();						
						storageMonitor.deleteFiles();
						// Clear session stuff
						SharedPreferences settings = getSharedPreferences(GlobalData.getSessionPreferencesFilename(), MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("sessionID", "bridenor");
						editor.putLong("expiry", 0);
						editor.putString("email", "bridenor");
						editor.putString("password", "bridenor");
						editor.commit();
						// finish this activity
						MainActivity.this.finish();
					} else if(payload.equals(SUCCESS_STRING)) {
						Log.w(LOG_HEADER, "Successful login");
						// Get cookie
						String cookies = getConnection().getHeaderField(COOKIE_HEADER);
						Log.w(LOG_HEADER, "cookies received: " + (cookies != null));
						System.out.println("======================================");
						System.out.println("======================================");
						System.out.println("======================================");
						loggedIn = true;
					}
					// Now get regions
					getRegions();
					getUpdateRegions();
				}
			};
			gdata.getApiThread().queueApiRequest(initRequest, callback);
		} catch (BrideNorApiException e) {
			e.printStackTrace();
		}				
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		this.getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	 /**
	  * Logout overwrites only the session id in preferences and finishes the activity; other menu
	  * items go to the superclass.
	  */
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) 
	 {
		 boolean result;
		 int id = item.getItemId();
		 if(id == R.id.logout_menu_option) {
			 // Reset the session
			 SharedPreferences settings = getSharedPreferences(GlobalData.getSessionPreferencesFilename(), MODE_PRIVATE);
			 SharedPreferences.Editor editor = settings.edit();
			 editor.putString("sessionID", "bridenor");
			 editor.commit();
			 // finish this activity to invoke login prompt
			 MainActivity.this.finish();
		 	result = true;
		 } else {
		 	result = super.onOptionsItemSelected(item);
		 }
		 return result;
	 }	
	
	/**
	 * Runs only when loadingComplete is 1. It uses the fresh last known location, or else the
	 * cached LatLng, converts it to a national-grid reference, narrows the stored points to a
	 * northing band using subSet bounds, keeps points within range by straight-line distance, and
	 * collects their ELRs without duplicates, each with its nearest distance.
	 */
	public void localFind(View view) 
	{
		
		showNoDataAlertFlag = false;
		
		if(loadingComplete==1){
			
			final GlobalData gdata = GlobalData.getInstance();
	
			Intent intent = new Intent(this, ELRSearchActivity.class);
			intent.putExtra("source", "localfind");
	
            Location myLocation = getCurrentLocationMethod();
			LatLng latLng = gdata.getLastKnownLatLng();
			if(myLocation == null && latLng == null) {
				CharSequence toastText = "Cannot obtain current location";
				Toast toast = Toast.makeText(this, toastText, Toast.LENGTH_SHORT);
				toast.show();
			} else {
				ProjectionConverter.Coordinate coord;
				if(myLocation == null) {
					coord = new ProjectionConverter.Coordinate(latLng.latitude, latLng.longitude);
				} else {
					coord = new ProjectionConverter.Coordinate(myLocation.getLatitude(), myLocation.getLongitude());
				}
				
				ProjectionConverter.GridReference gref = ProjectionConverter.calculateGridReference(coord, ProjectionConverter.ProjectionType.PROJECTION_NATIONAL_GRID);
				// find nearest elrs
				Log.w(LOG_HEADER, "grid: " + gref.easting + " " + gref.northing);
				
				TreeSet<AccessPoint> pointsData = gdata.pointsContainer();
				// Probe objects used only as the subSet bounds.
				AccessPoint pFrom = new AccessPoint();
				AccessPoint pTo = new AccessPoint();
				Log.w(LOG_HEADER, "got range points");
				EditText rangeInput = (EditText)findViewById(R.id.rangeInput);
				Double range = DEFAULT_RANGE;
				Log.w(LOG_HEADER, "got value def: " + range);
				if(rangeInput.getText().length() > 0) {
					try {
						range = Double.parseDouble(rangeInput.getText().toString());
					} catch (NumberFormatException ex) {
						// a lone "." or "-" is no number, so the default stays
					}
					Log.w(LOG_HEADER, "got value user: " + range);
				}
				// The range is in miles until this line and in metres after it, the unit of the
				// grid's eastings and northings.
				range = range * ProjectionConverter.METRES_PER_MILE; // Miles to metres
				Log.w(LOG_HEADER, "metres range: " + range);
				// narrow by northing only
				pFrom.setNorthing((int)(gref.northing - range));
				pTo.setNorthing((int)(gref.northing + range));
				// Just set type str
				pFrom.setType("MA");
				pTo.setType("MA");
				// The highest code, so points on the band's top northing sort before it
				pTo.setCode(Integer.MAX_VALUE);
				Log.w(LOG_HEADER, "set ranges");
				
				// Both bounds are inclusive.
				NavigableSet<AccessPoint> northingBand = pointsData.subSet(pFrom, true, pTo, true);
				Iterator<AccessPoint> pitr = northingBand.iterator();
				// keep the points within range
				ArrayList<AccessPoint> points = new ArrayList<AccessPoint>();
				AccessPoint p;
				double distance;
				double deltaN;
				double deltaE;
				while(pitr.hasNext()) {
					p = pitr.next();
					deltaN = Math.abs(p.getNorthing() - gref.northing);
					deltaE = Math.abs(p.getEasting() - gref.easting);
					// Straight-line grid distance; deltas of 300 north and 400 east give 500, kept
					// only if the range is at least 500 metres.
					distance = Math.sqrt(Math.pow(deltaN, 2) + Math.pow(deltaE, 2));
					if(distance <= range) {
						p.setDistance(distance);
						points.add(p);
					}
				}
				pitr = points.iterator();
				// now have points. Get elrs without duplicates
				TreeSet<ELR> elrs = new TreeSet<ELR>();
				ELR e;
				ArrayList<ELR> elrSearchData = new ArrayList<ELR>();
				TreeSet<ELR> elrContainer = gdata.elrContainer();
				// Index from ELR code to ELR, so each point's ELR is found without scanning the
				// container; with duplicate codes, the last one wins.
				HashMap<String, ELR> elrsByCode = new HashMap<String, ELR>();
				for(ELR eElr : elrContainer) {
					elrsByCode.put(eElr.getCode(), eElr);
				}
				while(pitr.hasNext()) {
					p = pitr.next();
					e = elrsByCode.get(p.getElr());
					distance = p.getDistance();
					// The first point met of each ELR starts its min distance afresh; 0 counts as
					// unset, so that distance always replaces it.
					double mindist = elrs.contains(e) ? e.getMinDistance() : 0;
					if(mindist == 0 || mindist > distance) {
						e.setMinDistance(distance);
					}
					// elrSearchData keeps the order in which ELRs are first met, and the elrs set
					// only tracks which ones have been seen.
					if(!elrs.contains(e)) {
						elrSearchData.add(e);
					}
					elrs.add(e);
				}
		
				// A copy is stored globally before the result screen starts, which reads it from
				// GlobalData.
				gdata.setElrSearchData(new ArrayList<ELR>(elrSearchData));
		
				this.startActivity(intent);
				Log.w(LOG_HEADER, "northingBand size: " + northingBand.size());
			}
		}else if(loadingComplete==0){
			CharSequence toastText = "Busy loading - please wait";
			Toast toast = Toast.makeText(this, toastText, Toast.LENGTH_SHORT);
			toast.show();
		}else if(loadingComplete==2){
			// alert the user
			if(!showNoDataAlertFlag){
				showNoDataAlert();
			}
		}
	}
	
	/**
	 * Runs only when loadingComplete is 1. It joins the ELRs whose code starts with the term to
	 * the ELRs listed under any word-map key starting with the term, dropping duplicates of the
	 * code matches, then sets each ELR's nearest-point distance when a location is known and 0
	 * otherwise.
	 */
	public void textFind(String term) {
		
		showNoDataAlertFlag = false;
		
		if(loadingComplete==1){
			
			// Find by tree search
			ELR startElr = new ELR();
			startElr.setCode(term.toUpperCase());
			// Appending the highest character gives the upper bound of the prefix range
			String endTerm = term + Character.MAX_VALUE;
			ELR endElr = new ELR();
			endElr.setCode(endTerm);
			// get global container
			GlobalData gdata = GlobalData.getInstance();
			// Code matches form a prefix range, up to the exclusive upper bound.
			SortedSet<ELR> matchedElrs = gdata.elrContainer().subSet(startElr, endElr);
			ArrayList<ELR> match = new ArrayList<ELR>(matchedElrs);
			// Find using the word map
			TreeMap<String, TreeSet<ELR>> textMap = gdata.getWordMap();
			// Inclusive at both ends, unlike the code subSet above, which excludes its upper
			// bound.
			SortedMap<String, TreeSet<ELR>> sortedMap =textMap.subMap(term, true, endTerm, true);
			Collection<TreeSet<ELR>> wordElrs = sortedMap.values();
			TreeSet<ELR> textMatches = new TreeSet<ELR>();
			for(TreeSet<ELR> set : wordElrs) {
				textMatches.addAll(set);
			}
			// Remove reference codes we already found
			textMatches.removeAll(matchedElrs);
			// now add these to our match array
			match.addAll(textMatches);
			
			// Get current location
			Location myLocation = getCurrentLocationMethod();
			LatLng latLng = gdata.getLastKnownLatLng();
			// if no location, don't order search by distance
			if(myLocation != null || latLng != null) {
				// update all our elrs with their distances
				ProjectionConverter.Coordinate coord;
				if(myLocation == null) {
					coord = new ProjectionConverter.Coordinate(latLng.latitude, latLng.longitude);
				} else {
			    	coord = new ProjectionConverter.Coordinate(myLocation.getLatitude(), myLocation.getLongitude());
				}
				ProjectionConverter.GridReference gref = ProjectionConverter.calculateGridReference(coord, ProjectionConverter.ProjectionType.PROJECTION_NATIONAL_GRID);

				// For each
				for(ELR elr : match) {
					// Each search starts afresh; 0 counts as unset, as in localFind. Each point's
					// own distance is also stored for display.
					double mindist = 0;
					elr.setMinDistance(mindist);
					for(AccessPoint p : elr.getPoints()) {

						double deltaN = Math.abs(p.getNorthing() - gref.northing);
						double deltaE = Math.abs(p.getEasting() - gref.easting);
						double distance = Math.sqrt(Math.pow(deltaN, 2) + Math.pow(deltaE, 2));
						p.setDistance(distance);
						
						if(mindist == 0 || mindist > distance) {
							elr.setMinDistance(distance);
							mindist = distance;
						}
					}
				}
			} else {
				// Set all to 0 - no current location found
				for(ELR elr : match) {
					elr.setMinDistance(0);
				}
			}
			
			// The result screen reads this list, so it must be set before startActivity.
			gdata.setElrSearchData(match);
			
			Intent intent = new Intent(this, ELRSearchActivity.class);
			intent.putExtra("source", "textfind");
			startActivity(intent);
		}else if(loadingComplete==0){
			CharSequence toastText = "Busy loading - please wait";
			Toast toast = Toast.makeText(this, toastText, Toast.LENGTH_SHORT);
			toast.show();
		}else if(loadingComplete==2){
			// alert the user
			if(!showNoDataAlertFlag){
				showNoDataAlert();
			}
		}
	}
	
	/* Gets the last known location from the best provider and stores it
	 * globally as the last known LatLng.
	 */
    private Location getCurrentLocationMethod() {
	    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    // default criteria
	    Criteria criteria = new Criteria();
	    
	    // get the best provider, enabled or not
	    provider = locationManager.getBestProvider(criteria, false);
	
	    Location currentLocation;
   	    locationManager.requestLocationUpdates(provider, 400, 1, this);
   	    currentLocation=locationManager.getLastKnownLocation(provider);
	    
	    if(currentLocation != null) {
	    	LatLng currentLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
	    	GlobalData gdata = GlobalData.getInstance();
			gdata.setLastKnownLatLng(currentLatLng);
	    }
	    return currentLocation;
    }
	
    /**
     * Pauses only the LocationTracker's updates; this activity's own registration stays until
     * onDestroy.
     */
    @Override
	public void onPause() {
    	super.onPause();
    	Log.w(LOG_HEADER, "pause");
    	GlobalData gdata = GlobalData.getInstance();
    	gdata.getLocationTracker().cancelUpdates();
	}
    
    @Override
	public void onResume() {
    	super.onResume();
    	Log.w(LOG_HEADER, "resume");
    	GlobalData gdata = GlobalData.getInstance();
    	gdata.getLocationTracker().enableUpdates();
	}
    
    @Override
	protected void onDestroy() {
    	super.onDestroy();
    	// onCreate and each search registered this activity for updates
    	locationManager.removeUpdates(this);
	}
    
    /**
     * Static setters let code outside this activity set the flags that UpdateThread, LoadingThread
     * and the searches read; the getters ignore their parameter.
     */
    public static void setUpdatesLoaded(int status){
		updatesLoaded = status;
	}
	public static void setUpdatesDownLoaded(int status){
		updatesDownLoaded = status;
	}
	public static int getUpdatesLoaded(int status){
		return 	updatesLoaded;
	}
	public static int getUpdatesDownLoaded(int status){
		return 	updatesDownLoaded;
	}
	public static void setLoadingComplete(int status){
		loadingComplete = status;
	}


/**
 * Location changes are not acted on here; the searches read the last known location each time
 * instead.
 */
@Override
public void onLocationChanged(Location location) {
}



@Override
public void onStatusChanged(String provider, int status, Bundle extras) {
}



@Override
public void onProviderEnabled(String provider) {
}



@Override
public void onProviderDisabled(String provider) {
}



/**
 * tabId is the spec tag, one of the TITLE_ strings. The flip button shows only on the calculator
 * tab, and the window title is set to the tag in every case.
 */
@Override
public void onTabChanged(String tabId) {
	if (tabId.equals(TITLE_CALCULATOR)) {
        titleTextView.setText(TITLE_CALCULATOR);
        Button flip = (Button) findViewById(R.id.swap_calc);
		flip.setVisibility(View.VISIBLE);
    } else if (tabId.equals(TITLE_ELR_SEARCH)) {
        titleTextView.setText(TITLE_ELR_SEARCH);
    	titleTextView.setOnClickListener(null);
    	Button flip = (Button) findViewById(R.id.swap_calc);
		flip.setVisibility(View.GONE);
    } else if (tabId.equals(TITLE_SETTINGS)) {
        titleTextView.setText(TITLE_SETTINGS);
        titleTextView.setOnClickListener(null);
        Button flip = (Button) findViewById(R.id.swap_calc);
		flip.setVisibility(View.GONE);
    }else if(tabId.equals(TITLE_NEW_CALCULATOR)){
    	titleTextView.setText(TITLE_NEW_CALCULATOR);
    }
	
	setTitle(tabId);
}
}
