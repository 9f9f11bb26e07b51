/*
 * Turns key/value string pairs into list rows. Each row shows the entry's value, coloured orange
 * when its key is in the shared update container and grey otherwise. Its marker icons and
 * background follow whether the row's position is in the host activity's selected map.
 * getCodeForIndex maps a position back to its key. The context must be a MainActivity, because
 * getView casts it to Activity and to MainActivity.
 */
package com.bridenor.accesspoints;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

public class RegionAdapter extends ArrayAdapter<Map.Entry<String, String>> 
{ 
	/**
	 * Kept so getView and getCodeForIndex can read the key behind a position.
	 */
	private ArrayList<Map.Entry<String, String>> entries;
	/**
	 * View id of the TextView in each row that receives the entry's value.
	 */
	private int mainView;
    private Context context; 
    private static final String LOG_HEADER = "RegionAdapter";
    
    private int resId;

    public RegionAdapter(Context context, int resource, int mainView, ArrayList<Map.Entry<String, String>> pData) 
    { 
            super(context, resource, mainView, pData); 
            entries = pData; 
            resId = resource;
            this.mainView = mainView;
            this.context = context;
    } 

    public int getSize()
    {
    	return entries.size();
    }

    @Override 
    public View getView(int position, View convertView, ViewGroup parent) 
    { 
    	View v = convertView;
        if (v == null)
        {
            // Inflating with attachToRoot false lets the ListView add the row itself, while parent
            // still supplies layout params.
            LayoutInflater vi = ((Activity)context).getLayoutInflater();
            v = vi.inflate(this.resId, parent, false);
        } 
        if (v != null) 
        {
            TextView tv = (TextView) v.findViewById(this.mainView);
            if(tv != null)
            {
            	Map.Entry<String, String> entry =  entries.get(position);
            	tv.setText(entry.getValue());
            	
            	// Regions with pending updates are highlighted
            	if(GlobalData.getInstance().updateContainer().containsKey(entry.getKey()))
            	{
            		tv.setTextColor(Color.rgb(0xff, 0x99, 0x46)); // bridenor orange
            	}
            	else
            	{
            		tv.setTextColor(Color.rgb(0x55, 0x55, 0x55)); // grey
            	}
            }
            else
            {
            	Log.e(LOG_HEADER, "Unable to get required UI element");
            }
            // A recycled row takes the selection look of the position it now shows
            boolean chosen = ((MainActivity)context).selected.containsKey(position);
            // Selection is looked up by list position, not by entry key.
            v.findViewById(R.id.poloView).setVisibility(chosen ? View.INVISIBLE : View.VISIBLE);
            v.findViewById(R.id.greenpoloView).setVisibility(chosen ? View.VISIBLE : View.INVISIBLE);
            v.findViewById(R.id.listRelativeView).setBackgroundColor(chosen ? Color.rgb(215, 236, 194) : Color.rgb(247, 243, 247));
        } 
        return v; 
    } 

    /**
     * Positions outside the list throw IndexOutOfBoundsException.
     */
    public String getCodeForIndex(int index)
    {
    	return entries.get(index).getKey();
    }
}
