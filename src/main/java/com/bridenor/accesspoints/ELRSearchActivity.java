/*
 * Shows the ELR list held in GlobalData, sorted by natural order for text searches or by nearest
 * distance otherwise, and opens the access point list for a tapped ELR. The inner adapter draws
 * each row with code, name, distance and length. Drawing a row also fetches the device location,
 * which registers this activity for updates and stores the last position in GlobalData; onDestroy
 * removes that registration.
 */
package com.bridenor.accesspoints;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.bridenor.accesspoints.data.ELR;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ELRSearchActivity extends Activity implements LocationListener {

	private static final String LOG_HEADER = "ELRSearchActivity";
	private ArrayList<ELR> elrData;
	private String provider;
	private LocationManager locationManager;
	
	/**
	 * Orders ELRs by ascending getMinDistance: for 120.0 and 45.5 it returns 1, so the 45.5 entry
	 * sorts first; equal distances return 0.
	 */
	public class ELRComparableDistance implements Comparator<ELR> {
		public int compare(ELR e1, ELR e2) {
			return e1.getMinDistance() < e2.getMinDistance() ? -1 : e1.getMinDistance() == e2.getMinDistance() ? 0 : 1;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android rejects the feature request; setFeatureInt
		// then installs the custom title once the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.activity_elrsearch);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_title);
		TextView title = (TextView)this.findViewById(R.id.title_text); 
		title.setText("ELR Search data");
		
		GlobalData gdata = GlobalData.getInstance();
		elrData = gdata.getElrSearchData();

		Bundle extras = getIntent().getExtras();
		String source = extras.getString("source");

        // The dialog cannot be cancelled, so OK is the only way out and it finishes the activity;
        // the setup below still runs with the empty list meanwhile.
        if (elrData.isEmpty()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("No ELR data could be found for these parameters.")
						.setCancelable(false)
			       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   ELRSearchActivity.this.finish();
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();        	
        }
        // Sorting reorders elrData in place, which keeps click positions in step with the rows the
        // adapter shows.
        if (source.equals("textfind")) {
            Collections.sort(elrData);
        } else {
            Collections.sort(elrData, new ELRComparableDistance());        	
        }
        
        ListView listView = (ListView) findViewById(R.id.elrListView);

        Log.w(LOG_HEADER, "Init with " + elrData.size() + " records.");

        ElrSearchAdapter adapter = new ElrSearchAdapter(this, R.layout.elr_cell, R.id.elrTitle, elrData);
        class ClickListener implements AdapterView.OnItemClickListener {
            @SuppressWarnings("rawtypes")
			public void onItemClick(AdapterView parent, View view, int position, long id) {
                Log.w(LOG_HEADER, "Click: " + position);

                // Position indexes elrData directly, which is valid because the adapter wraps this
                // same list.
                ELR elr = elrData.get(position);

                Log.w(LOG_HEADER, "ELR: " + elr);
     			Intent intent = new Intent(ELRSearchActivity.this, AccessPointListActivity.class);
     			intent.putExtra("elr", elr.getCode());
     			startActivity(intent);
            }
        }

        ClickListener listener = new ClickListener();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_elrsearch, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// getCurrentLocation registered this activity if a row was drawn
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

    /**
     * Picks the best provider, enabled or not because of the false flag, and registers for updates
     * at least 400 ms and 1 m apart. It then returns that provider's last fix, which can be null,
     * and saves a non-null fix to GlobalData. The update callbacks are empty, so only this stored
     * fix is used.
     */
    private Location getCurrentLocation(){
		// Get the location manager
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Define the criteria how to select the locatioin provider -> use
		// default
		Criteria criteria = new Criteria();
		provider = locationManager.getBestProvider(criteria, false);
		locationManager.requestLocationUpdates(provider, 400, 1, this);
		Location location = locationManager.getLastKnownLocation(provider);
		
		// Remember the last known position
		if (location != null) {
 			LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
			GlobalData gdata = GlobalData.getInstance();
			
			gdata.setLastKnownLatLng(currentLatLng);
		}

		return location;
	}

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
	 * Row adapter over the same list the activity sorts; it keeps the layout to inflate, the title
	 * TextView id and the context, which must be an Activity for the inflater cast.
	 */
	private class ElrSearchAdapter extends ArrayAdapter<ELR> {

		private ArrayList<ELR> entries;
        private int resId;
        private Context context;
        private int mainView;
		 
        public ElrSearchAdapter(Context context, int resource, int textViewResourceId, ArrayList<ELR> objects) {
            super(context, resource, textViewResourceId, objects);
            this.entries = objects;
            this.resId = resource;
            this.mainView = textViewResourceId;
            this.context = context;
        }
        
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {

		    View v = convertView;

		    GlobalData gdata = GlobalData.getInstance();
		    // Runs for every row drawn, so each row queries the location service and may refresh
		    // GlobalData before lastKnown is read.
		    Location lastKnownLocation = getCurrentLocation();
		    
	        LatLng lastKnown = gdata.getLastKnownLatLng();
		  	
		    // A recycled convertView is reused and only a null one is inflated; the fields below
		    // are rewritten so old row text is replaced.
		    if (v == null) {
		        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		        v = inflater.inflate(resId, parent, false);

		    }

		       if (v != null) {
			 
		        ELR elr = entries.get(position);

		        TextView textView = (TextView) v.findViewById(mainView);
		        if(textView != null) {
		        	textView.setText(elr.getCode());	
		        } else {
		        	Log.e(LOG_HEADER, "Unable to get required UI element");
		        }
		        TextView nameView = (TextView) v.findViewById(R.id.elrName);
		        if(nameView != null) {
		        	nameView.setText(elr.getName());
		        }

		        double dist = elr.getMinDistance();
		        // Four fixed decimals: 1609 metres times 0.000621371 is about 0.99979, shown as
		        // 0.9998 miles; the same format serves the length.
		        DecimalFormat df = new DecimalFormat("0.0000");
		        // Distance is held in metres; show it in miles
		        String distS = df.format(dist * 0.000621371) + " miles";

		        TextView distView = (TextView) v.findViewById(R.id.elrDist);
		        if(distView != null) {	        
			        int visibility = View.VISIBLE;
			        // The distance is hidden only when there is neither a live fix nor a stored
			        // GlobalData position; INVISIBLE keeps the row's space.
			        if(lastKnownLocation == null && lastKnown == null) {
			        	visibility = View.INVISIBLE;
			        }
			        distView.setVisibility(visibility);
		        	distView.setText("Dist. " + distS);
		        }

		        // Start and end are already in miles, so 10.5 to 12.25 shows 1.7500 miles with no
		        // conversion.
		        double len = elr.getEndMiles() - elr.getStartMiles();
		        TextView lenView = (TextView) v.findViewById(R.id.elrLength);
		        if(lenView != null) {	        
		        	lenView.setText(df.format(len) + " miles");
		        }
		    }
		      return v;
		    }
    }
}
