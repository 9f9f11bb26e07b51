/*
 * Android screen where the user answers a series of questions on two scroll wheels and gets a
 * sighting distance in metres. The main wheel lists the questions that still apply, built by
 * buildMainArray, and the detail wheel shows the choices for whichever question is selected.
 * Picking a choice stores it in a field, and picking the last question passes buildTime and the
 * stored speed to SightingDistance. The two yes/no answers rebuild the main wheel because they
 * hide or show other questions, Clear resets every field and both wheels, and the sum button shows
 * the stored answers in a toast.
 */
package daltara;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bridenor.accesspoints.R;

import java.util.ArrayList;

import spinner_wheel.OnWheelChangedListener;
import spinner_wheel.WheelView;
import spinner_wheel.adapters.ArrayWheelAdapter;

public class SightingDistanceCalculator extends Activity {

	private TextView speedTextView;
	private TextView timeTextView;
	private TextView sightingDistanceTextView;
	
	/**
	 * Order matters: the listeners and buildMainArray refer to questions by these indexes, and the
	 * last entry triggers the calculation.
	 */
	private String[] titles = {"Maximum Speed","Is IWA or Coss working alone","Stop work and down tools","Time to reach a position of safety","Additional directions the site lookout is looking","Number of distance lookouts","Sighting Distance"};
	/**
	 * Questions currently on the main wheel, replaced on every buildMainArray call; main wheel
	 * positions index this array, not titles.
	 */
	private String[] titles_onscreen;
	private String[] yes_no = {"Yes","No"};
	/**
	 * Title the main wheel points at; the detail listener uses it to decide which field a choice
	 * sets.
	 */
	private String currentSelection="";
	
	public WheelView spinnerDetail;
	public WheelView spinnerMain;

	private int maximumSpeed=0;
	private boolean isCossWorkingAlone=false;
	private int downToolstime=0;
	private int timeToReachASafePosition=0;
	private boolean isLookoutLookingInBothDirections=false;
	private int numberOfLookouts=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sighting_distance_calculator);

		speedTextView = (TextView) findViewById(R.id.calc_maximum_speed_textview);
		timeTextView = (TextView) findViewById(R.id.calc_time_textview);
		sightingDistanceTextView = (TextView) findViewById(R.id.calc_sighting_distance_textview);

		spinnerDetail = (WheelView) findViewById(R.id.calc_spinner_detail);
		changeDetailAdapter(buildSpeedArray());
		spinnerMain = (WheelView) findViewById(R.id.calc_spinner_main);
		spinnerMain.setViewAdapter(new ArrayWheelAdapter<String>(this, buildMainArray()));
		spinnerMain.setCurrentItem(0);
		// Reads titles_onscreen, which the buildMainArray call on the line above fills; before
		// that call it is still null.
		currentSelection=titles_onscreen[0];
		
		spinnerMain.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Matching by title rather than by position keeps working when hidden questions
				// shift positions, e.g. with someone working alone the fourth slot holds Sighting
				// Distance.
				currentSelection=titles_onscreen[newValue];
				if (currentSelection.equalsIgnoreCase(titles[0])){
					changeDetailAdapter(buildSpeedArray());
				}else if (currentSelection.equalsIgnoreCase(titles[1])){
					changeDetailAdapter(yes_no);
				}else if (currentSelection.equalsIgnoreCase(titles[2])){
					changeDetailAdapter(buildTimingArray(0));
				}else if (currentSelection.equalsIgnoreCase(titles[3])){
					changeDetailAdapter(buildTimingArray(10));
				}else if (currentSelection.equalsIgnoreCase(titles[4])){
					changeDetailAdapter(yes_no);
				}else if (currentSelection.equalsIgnoreCase(titles[5])){
					changeDetailAdapter(buildCountingArray());
				}else if (currentSelection.equalsIgnoreCase(titles[6])){
				SightingDistance sightDist= new SightingDistance();
				// The time comes from buildTime, which also refreshes the time text; a total above
				// 45 makes the lookup return -1, which is shown as is.
				int sigDist=sightDist.sightingDistanceForUnits(SightingDistance.UnitType.UNIT_METRES, buildTime(),maximumSpeed);
				sightingDistanceTextView.setText(String.valueOf(sigDist));
				}
			}
		});
		
		
		spinnerDetail.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (currentSelection.equalsIgnoreCase(titles[0])){
					String[] temp=buildSpeedArray();
					// The speed list is rebuilt so the wheel position maps back to its value, e.g.
					// position 12 gives 60.
					maximumSpeed=Integer.parseInt(temp[newValue]);
					speedTextView.setText(String.valueOf(maximumSpeed));
				}else if (currentSelection.equalsIgnoreCase(titles[1])){
					// Position 0 is Yes in yes_no; the main wheel is rebuilt because this answer
					// hides or restores three questions.
					if (newValue==0){isCossWorkingAlone=true;} else {isCossWorkingAlone=false;}
					changeMainAdapter(buildMainArray());
				}else if (currentSelection.equalsIgnoreCase(titles[2])){
					String[] temp=buildTimingArray(0);
					downToolstime=Integer.parseInt(temp[newValue]);
					// Called only to refresh the time text and warn about a long total; the
					// returned value is dropped.
					buildTime();
				}else if (currentSelection.equalsIgnoreCase(titles[3])){
					String[] temp=buildTimingArray(10);
					// This list starts at 10, so position 0 means 10 seconds here.
					timeToReachASafePosition=Integer.parseInt(temp[newValue]);
					buildTime();
				}else if (currentSelection.equalsIgnoreCase(titles[4])){
					if (newValue==0){isLookoutLookingInBothDirections=true;} else {isLookoutLookingInBothDirections=false;}
					changeMainAdapter(buildMainArray());
				}else if (currentSelection.equalsIgnoreCase(titles[5])){
					// The counting list holds 0 to 6 in order, so the position is the count
					// itself.
					numberOfLookouts=newValue;
				}else if (currentSelection.equalsIgnoreCase(titles[6])){
					//Do nothing
				}
			}
		});
		Button clearButton=(Button)findViewById(R.id.calc_clear_button);
		clearButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{	
				// The selection is emptied, then set to the first item of the rebuilt main list
				// once the wheels are reset.
				currentSelection="";
				maximumSpeed=0;
				isCossWorkingAlone=false;
				downToolstime=0;
				timeToReachASafePosition=0;
				isLookoutLookingInBothDirections=false;
				numberOfLookouts=0;
				speedTextView.setText("");
				timeTextView.setText("");
				sightingDistanceTextView.setText("");
				changeMainAdapter(buildMainArray());
				spinnerMain.setCurrentItem(0);
				changeDetailAdapter(buildSpeedArray());
				spinnerDetail.setCurrentItem(0);
				currentSelection=titles_onscreen[0];
			}	
		});
		Button sumButton=(Button)findViewById(R.id.calc_sum_button);
		sumButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Text only: it lists the terms buildTime adds, but nothing is summed here.
				String tempString="Maximum Speed ="+maximumSpeed+"\n Time = \n"
								+" Time to stop work and down tools ("+downToolstime+")\n"
								+"Time to reach a position of saftety ("+timeToReachASafePosition+")\n";
				
				if(isLookoutLookingInBothDirections){tempString+="Is lookout looking in both directions yes (+10)";} else {tempString+="Is lookout looking in both directions no (+0)";}
				
				if (isCossWorkingAlone){tempString+="Is IWA Or Coss working alone yes(+10)\n";} else {
					tempString+="Is IWA Or Coss working alone no(+0)\n"
								+"Number of intermediate lookouts "+numberOfLookouts+"("+(numberOfLookouts*5)+")";
				}
				Toast toast=Toast.makeText(getApplicationContext(), tempString, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();				
			}	
		});
	}
	
	public void changeDetailAdapter(String[] newAdapter) {
		spinnerDetail.setViewAdapter(new ArrayWheelAdapter<String>(this, newAdapter));
	}
	public void changeMainAdapter(String[] newAdapter) {
		spinnerMain.setViewAdapter(new ArrayWheelAdapter<String>(this, newAdapter));
	}
	
	/**
	 * Starts from all seven titles and drops those the current answers make irrelevant, then
	 * stores the result in titles_onscreen as well as returning it, so the main wheel and that
	 * array stay in step.
	 */
	public String[] buildMainArray(){
		ArrayList<String> temp= new ArrayList<String>(); 
		for(int i=0;i<titles.length;i++){
			temp.add(titles[i]);
		}
		if (isCossWorkingAlone){
			ArrayList<String> toRemove= new ArrayList<String>();
			toRemove.add(titles[2]);//Stop work and down tools
			toRemove.add(titles[4]);//Additional lookout directions
			toRemove.add(titles[5]);//Number of lookouts
			temp.removeAll(toRemove);
		}
		// titles[5] stays only when nobody works alone and the lookout looks in one direction, as
		// buildTime counts the lookouts only then.
		if(isCossWorkingAlone || isLookoutLookingInBothDirections){
			temp.remove(titles[5]);
		}
		String[] s= new String[temp.size()];
		int counter=0;
		for(String string:temp){
			s[counter]=string;
			counter++;
		}
		titles_onscreen=s;
		return s;
	}

	/**
	 * 25 entries, 0 to 120 in steps of 5, so a position times 5 is its value.
	 */
	public String[] buildSpeedArray(){
		String[] s = new String[25];
		for(int i=0;i<s.length;i++){
			s[i]=String.valueOf(i*5);		
		}
		return s;
	}
	/**
	 * Offers times from takeOut up to 40 in steps of 5: takeOut 0 gives 9 entries from 0 to 40,
	 * takeOut 10 gives 7 entries from 10 to 40.
	 */
	public String[] buildTimingArray(int takeOut){
		String[] s = new String[9-(takeOut/5)];
		for(int i=0;i<s.length;i++){
			s[i]=String.valueOf((i*5)+takeOut);
		}
		return s;
	}
	/**
	 * Seven entries, 0 to 6, each equal to its position.
	 */
	public String[] buildCountingArray(){
		String[] s = new String[7];
		for(int i=0;i<s.length;i++){
			s[i]=String.valueOf(i);
		}
		return s;
	}
	/**
	 * Adds up the warning time: a fixed 10 for someone working alone, otherwise down-tools plus
	 * reach-safety time, then 10 more for looking both ways or 5 per lookout. Example: not alone,
	 * 10 and 15 seconds, one direction, 2 lookouts gives 10+15+10 = 35.
	 */
	private int buildTime(){
		int temp=0;
		if(isCossWorkingAlone){
			temp+=10;
		}else{temp+=downToolstime+timeToReachASafePosition;}
		if(isLookoutLookingInBothDirections){
			temp+=10;
		}else{temp+=numberOfLookouts*5;}
		// The toast appears from 45 upward, but the total is still displayed and returned
		// unchanged.
		if(temp>=SightingDistance.MAX_TIME){
			Toast toast=Toast.makeText(getApplicationContext(), "A safe sighting distance cannot be calculated with a time greater than 45 seconds", Toast.LENGTH_LONG);
			toast.show();
		}
		timeTextView.setText(String.valueOf(temp));
		return temp;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sighting_distance_calculator, menu);
		return true;
	}

}
