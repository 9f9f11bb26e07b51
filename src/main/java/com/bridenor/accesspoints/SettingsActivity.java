/*
 * Shows the list of regions held in GlobalData, and tapping a row starts the download of that
 * region's data. The tapped row's position is turned into a region code through the adapter.
 * downloadRegion then queues two CSV downloads on the shared download thread: the core access
 * points and the ELR lookup. Each download fills its own temporary set. One shared callback counts
 * the completions, and only after both have finished does it hand the two sets to GlobalData,
 * store them and prepare search.
 */
package com.bridenor.accesspoints;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridenor.accesspoints.data.AccessPoint;
import com.bridenor.accesspoints.data.ELR;
import com.bridenor.accesspoints.network.BrideNorCsvDownload;
import com.bridenor.accesspoints.network.BrideNorDownloadFactory;
import com.bridenor.accesspoints.network.BrideNorHttpCallback;
import com.bridenor.accesspoints.network.BrideNorHttpRequest;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Manages settings for the app.  In particular this is used to allow the user to download the CSV
 * files for a specific region.
 *
 */
public class SettingsActivity extends Activity
{
  private static final String LOG_HEADER = "SettingsActivity";

  /**
   * Assigned in onCreate before the click listener is attached. The listener reads it to map a row
   * position back to its region code.
   */
  private RegionAdapter adapter;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.activity_settings);
    
    // A local class, so it can reach adapter and downloadRegion. position is the row index, which
    // is the same index used in the list built below.
    class ClickListener implements AdapterView.OnItemClickListener
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id)
      {
        Log.w(LOG_HEADER, "Click: " + position);
        String code = adapter.getCodeForIndex(position);
        Log.w(LOG_HEADER, "code: " + code);
        downloadRegion(code);
      }
      
    }
    
    ClickListener listener = new ClickListener();
    
    GlobalData gdata = GlobalData.getInstance();
    // Keys are region codes and values are display names: the adapter shows getValue and
    // getCodeForIndex returns getKey. Being a TreeMap, the rows come out in key order, not name
    // order.
    TreeMap<String, String> regions = gdata.regions();
    
    ListView listView = (ListView)findViewById(R.id.listView1);
    // Copying into an ArrayList gives each entry an index, so row N is the Nth entry in key order;
    // for keys "A" and "B", position 1 gives code "B".
    ArrayList<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
    list.addAll(regions.entrySet());
    adapter = new RegionAdapter(this, R.layout.region_cell, R.id.titleView, list);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(listener);
    
  }

  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {    
    getMenuInflater().inflate(R.menu.activity_settings, menu);
    return true;
  }
  
    
  /**
   * Initiates the download of the CSV file for a specific region.  This will
   * download the core data (e.g. the access points) and the ELR files.
   * 
   * @param regionCode Region code
   */
  public void downloadRegion(String regionCode)
  {
    // New sets are made for each call, so taps on different regions never share containers. A
    // TreeSet keeps only one of any elements that compare equal.
    final TreeSet<ELR> tempElrContainer = new TreeSet<ELR>();
    final TreeSet<AccessPoint> tempPointsContainer = new TreeSet<AccessPoint>();
    
    BrideNorCsvDownload<AccessPoint> download = BrideNorDownloadFactory.makeRegionDownload
        (regionCode, BrideNorDownloadFactory.FileType.FILE_TYPE_CORE, new AccessPointParser(), 
            tempPointsContainer);
    
    // Shared by both downloads; stores the data once both have completed
    BrideNorHttpCallback callback = new BrideNorHttpCallback()
      {
        private static final int MAXCNT = 2;
        // Each downloadRegion call makes its own callback, so this count belongs to one pair of
        // downloads.
        private int count = MAXCNT;
        
        {
          // The instance initializer runs when the callback is built, so it logs the starting
          // count of 2.
          Log.w(LOG_HEADER, "Set count to " + count);
        }
        
        @Override
        public synchronized void method(BrideNorHttpRequest request, Object payload)
        {
          // Synchronized, as the two downloads finish on their own threads. Predecrement: the
          // first completion leaves 1, and only the second reaches 0 and commits the data.
          if (--count == 0) {
            Log.w(LOG_HEADER, "Done!");
            Log.w(LOG_HEADER, "ELRs: " + tempElrContainer.size());
            Log.w(LOG_HEADER, "Points: " + tempPointsContainer.size());
            
            GlobalData gdata = GlobalData.getInstance();
            gdata.updateStorage(tempElrContainer, tempPointsContainer);
            // These run after updateStorage, so storeData and prepareSearch are only reached once
            // both sets have been handed over.
            gdata.getStorageMonitor().storeData();
            gdata.getStorageMonitor().prepareSearch();
          }
          else {
            Log.w(LOG_HEADER, "On way");
          }
        }
        
      };
      
    // Both downloads are queued with the same callback. The counter does not depend on which one
    // finishes first.
    GlobalData gdata = GlobalData.getInstance();
    gdata.getDownloadThread().queueDownloadRequest(download, callback);
    
    
    BrideNorCsvDownload<ELR> elrDownload = BrideNorDownloadFactory.makeRegionDownload
        (regionCode, BrideNorDownloadFactory.FileType.FILE_TYPE_ELR_LOOKUP, new ELRParser(),
            tempElrContainer);
    
    gdata.getDownloadThread().queueDownloadRequest(elrDownload, callback);
    
  }
  
  
  /**
   * Keeps its own reference to the entry list, so it can render each row's display name and give
   * back its code.
   */
  private class RegionAdapter extends ArrayAdapter<Map.Entry<String, String>>
  {
    private ArrayList<Map.Entry<String, String>> entries;
    private int resId;
    private int mainView;
    private Context context;
    
    public RegionAdapter(Context context, int resource, int textViewResourceId,
        ArrayList<Map.Entry<String, String>> objects) {
      super(context, resource, textViewResourceId, objects);
      
      entries = objects;
      resId = resource;
      mainView = textViewResourceId;
      this.context = context;
    }
    
    @Override
    public View getView(int index, View view, ViewGroup group)
    {
      View resultView = view;
      // Inflates only when no recycled row view is passed in. attachToRoot is false because the
      // ListView adds the row itself.
      if (resultView == null) {
        LayoutInflater inflater = ((Activity)(context)).getLayoutInflater();
        resultView = inflater.inflate(resId, group, false);
      }
      if (resultView != null) {
        TextView titleView = (TextView)resultView.findViewById(mainView);
        if (titleView != null) {
          Map.Entry<String, String> entry = entries.get(index);
          titleView.setText(entry.getValue());
        }
        else {
          // Only logged; the row view is still returned, without its text set.
          Log.e(LOG_HEADER, "Unable to get required UI element");
        }
      }
      
      return(resultView);
    }
    
    /**
     * index must lie within the list, or ArrayList.get throws IndexOutOfBoundsException.
     */
    public String getCodeForIndex(int index)
    {
      return(entries.get(index).getKey());
    }
    
  }
  
}
