/*
 * Holds the app's shared data in one lazily created instance: the ELR, access point and hazard
 * sets, update and region maps, a word map, search data, the location tracker, the context and an
 * offline flag. The first getInstance call builds it and starts a storage monitor thread, an API
 * thread and a CSV download thread, which other code reaches through the getters. updateStorage
 * merges a downloaded batch and ties each point to its ELR, while setLoadedData swaps in whole
 * sets. Most accessors are synchronized on the instance, and the ELR, point, hazard, update and
 * region getters return shallow clones, so a caller's copy does not change when the stored one
 * does.
 */
package com.bridenor.accesspoints;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.bridenor.accesspoints.data.AccessPoint;
import com.bridenor.accesspoints.data.ELR;
import com.bridenor.accesspoints.network.BrideNorApiNetworkThread;
import com.bridenor.accesspoints.network.BrideNorCsvDownloadThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NavigableSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class GlobalData
{
	/**
	 * Static, so it is not tied to the instance; it starts empty and changes only through
	 * setCookieID.
	 */
	private static String cookieID = "";
	/**
	 * updateStorage finds entries here by comparing against a probe ELR that has only its code
	 * set, so lookups depend on how ELR orders itself.
	 */
	private TreeSet<ELR> elrContainer = new TreeSet<ELR>();
	/**
	 * Filled by updateStorage with points whose isAccessPoint is true, or replaced whole by
	 * setLoadedData.
	 */
	private TreeSet<AccessPoint> pointsContainer = new TreeSet<AccessPoint>();
	/**
	 * Holds points whose isAccessPoint is false; updateStorage also drops a removed ELR's hazards
	 * from here.
	 */
	private TreeSet<AccessPoint> hazardsContainer = new TreeSet<AccessPoint>();
	/**
	 * Keys to date strings, added one at a time through addToUpdateContainer or replaced whole by
	 * setLoadedUpdateData.
	 */
	private TreeMap<String, String> updateContainer = new TreeMap<String, String>();
	/**
	 * Kept apart from updateContainer; read as a copy through brideNorUpdateContainer and replaced
	 * only by setBrideNorUpdateData.
	 */
	private TreeMap<String, String> bridenor_updateContainer = new TreeMap<String, String>();
	
	/**
	 * Package-visible and handed out by getWordMap without copying, so every caller shares this
	 * map.
	 */
	TreeMap<String, TreeSet<ELR>> wordMap = new TreeMap<String, TreeSet<ELR>>();
	
	private TreeMap<String, String> regions = new TreeMap<String, String>();
	
	private LocationTracker locationTracker;
	
	private static final String session_preferences = "session_preferences";

	public static String getSessionPreferencesFilename() {
		return session_preferences;
	} 
	public static String getCookieID() {
		return cookieID;
	}
	public static void setCookieID(String sesID) {
		GlobalData.cookieID = sesID;
	}
	
	/**
	 * Stays null until the first getInstance call.
	 */
	private static GlobalData instance = null;
	private static final String LOG_HEADER = "GlobalData";
	
	private Context context;
	private StorageMonitor storageMonitor;
	private BrideNorApiNetworkThread apiThread;
	private BrideNorCsvDownloadThread downloadThread;
	/**
	 * Maps hazard codes to display text; filled once in the static block, and getHazardLookup
	 * returns this same mutable map.
	 */
	private static HashMap<String, String> hazardLookup;
	
	private boolean offlineMode = false;
	
	static {
		// Runs once when the class loads, so the table is full before any static method can read
		// it.
		hazardLookup = new HashMap<String, String>();
		hazardLookup.put("EE", "Ecology & Landscape");
		hazardLookup.put("EEA", "Aquatic Planting");
		hazardLookup.put("EEB", "Feature Planting - Shrubs / Trees");
		hazardLookup.put("EEG", "Grassland");
		hazardLookup.put("EEH", "Hedgerow");
		hazardLookup.put("EES", "Scrubland");
		hazardLookup.put("EEW", "Woodland");
		hazardLookup.put("EF", "Subterranean Fire");
		hazardLookup.put("EK", "Site Contamination");
		hazardLookup.put("EKA", "Aircraft Noise");
		hazardLookup.put("EKB", "Asbestos Hazard");
		hazardLookup.put("EKC", "CIMAH Site");
		hazardLookup.put("EKF", "Landfill Gases");
		hazardLookup.put("EKH", "Highly Flammable Liquids");
		hazardLookup.put("EKI", "Industrial Noise");
		hazardLookup.put("EKL", "LPG Contamination");
		hazardLookup.put("EKN", "NIHHS Site");
		hazardLookup.put("EKO", "Other Contamination");
		hazardLookup.put("EKR", "Road/Rail Noise");
		hazardLookup.put("EKS", "Contaminated Track Bed - Toilet Waste");
		hazardLookup.put("EKU", "Invasive / Injurious Plants");
		hazardLookup.put("EKW", "Waste Disposal / Tipping");
		hazardLookup.put("EP", "Preservation Order");
		hazardLookup.put("EPA", "Preserved Archaeological Site");
		hazardLookup.put("EPB", "Preserved Bridge");
		hazardLookup.put("EPL", "Listed Building");
		hazardLookup.put("EPM", "Ancient Monument");
		hazardLookup.put("EPR", "Preserved Tree (TPO)");
		hazardLookup.put("EPS", "Preserved Structure");
		hazardLookup.put("EPT", "Preserved Tunnel");
		hazardLookup.put("EPV", "Preserved Viaduct");
		hazardLookup.put("ES", "Sensitive Site");
		hazardLookup.put("ESB", "Area of outstanding natural beauty");
		hazardLookup.put("ESC", "Conservation Area");
		hazardLookup.put("ESD", "County Designated Site (SINCs / SNICs / CWS / SBIs etc)");
		hazardLookup.put("ESH", "Protected Animal Species");
		hazardLookup.put("ESI", "Site of Special Scientific Interest (SSSI)");
		hazardLookup.put("ESN", "Noise Abatement Zone");
		hazardLookup.put("ESP", "National Park");
		hazardLookup.put("ESR", "Smoke Control Area");
		hazardLookup.put("EST", "Protected Plant Species");
		hazardLookup.put("ESU", "Watercourse / Controlled Water / Waterbody");
		hazardLookup.put("ESW", "Water Protection Zone");
		hazardLookup.put("ESWG", "Ground Water Protection Zone");
		hazardLookup.put("ESWS", "Water Source Protection Area");
		hazardLookup.put("ESWT", "Ground Water Total Catchment Zone");

		hazardLookup.put("HA", "Authorised Walking Route");
		hazardLookup.put("HB", "Buried Service");
		hazardLookup.put("HBA", "Buried Air Main");
		hazardLookup.put("HBC", "Buried Culvert");
		hazardLookup.put("HBCS", "Buried Combined Sewer");
		hazardLookup.put("HBD", "Buried Decommissioned Pipe");
		hazardLookup.put("HBE", "Buried Electrical Cables");
		hazardLookup.put("HBF", "Buried Foul Water Service");
		hazardLookup.put("HBFR", "Buried Foul Water Rising Main");
		hazardLookup.put("HBFS", "Buried Surface Water Rising Main");
		hazardLookup.put("HBG", "Buried Gas Pipe");
		hazardLookup.put("HBI", "Buried Fibre Optic Cable");
		hazardLookup.put("HBL", "Buried Lighting Cable");
		hazardLookup.put("HBM", "Buried Multi-Product Pipe");
		hazardLookup.put("HBN", "Buried Point Ops");
		hazardLookup.put("HBO", "Buried Oil Pipe");
		hazardLookup.put("HBP", "Buried Plant Cable");
		hazardLookup.put("HBR", "Buried Radio Relay Cable");
		hazardLookup.put("HBS", "Buried S&T Cable");
		hazardLookup.put("HBSW", "Buried Surface Water Pipe");
		hazardLookup.put("HBT", "Buried Telecommunication Cables");
		hazardLookup.put("HBU", "Buried Fuel Pipe");
		hazardLookup.put("HBW", "Buried Water Main");

		hazardLookup.put("HC", "Hazard-Clearance");
		hazardLookup.put("HCB", "Bi-directional Working");
		hazardLookup.put("HCC", "Restricted Clearance");
		hazardLookup.put("HCD", "Differential Speeds");
		hazardLookup.put("HCF", "Restricted Sighting");
		hazardLookup.put("HCP", "Propelling Moves");
		hazardLookup.put("HCR", "No Refuges");
		hazardLookup.put("HCS", "Shunting Movements");
		hazardLookup.put("HE", "Electrification");
		hazardLookup.put("HEC", "Combination of Electrification Types");
		hazardLookup.put("HED", "1500V DC Overhead Electrification");
		hazardLookup.put("HEF", "Fourth Rail Electrification");
		hazardLookup.put("HEO", "25Kv Overhead Electrification");
		hazardLookup.put("HET", "Third Rail Electrified");
		hazardLookup.put("HM", "Mineworking");
		hazardLookup.put("HML", "Mineworking - Landfill Site");
		hazardLookup.put("HMM", "Mineworking - Mine");
		hazardLookup.put("HMO", "Mineworking - Open Cast Site");
		hazardLookup.put("HMP", "Mineworking - Pitshaft");
		hazardLookup.put("HMQ", "Mineworking - Quarry");
		hazardLookup.put("HMR", "Mineworking - Reclamation Site");
		hazardLookup.put("HMS", "Mineworking - Subsidence");
		hazardLookup.put("HMW", "Mineworking - Well");
		hazardLookup.put("HN", "Non-Ionising Radiation");
		hazardLookup.put("HNR", "Radio Antenna Exclusion Zone");
		hazardLookup.put("HO", "Overhead Services");
		hazardLookup.put("HOE", "Overhead Electrical Cables");
		hazardLookup.put("HOI", "Overhead Oil Pipeline");
		hazardLookup.put("HOT", "Overhead Telecomms Cables");
		hazardLookup.put("HRCH", "Route Crime Hotspots");
		hazardLookup.put("HRS", "Rescue Services Location");
		hazardLookup.put("HS", "Hazard-Structural");
		hazardLookup.put("HSA", "Arches or other Buildings");
		hazardLookup.put("HSB", "Hazard Associated With Bridge");
		hazardLookup.put("HSC", "Confined Spaces Requirement");
		hazardLookup.put("HSD", "Hazard Associated With Drain");
		hazardLookup.put("HSF", "Hazard Associated With Shaft");
		hazardLookup.put("HSH", "Hazard Associated with Handrails");
		hazardLookup.put("HSL", "Hazard Associated With Culvert");
		hazardLookup.put("HSO", "Other Permit to Work");
		hazardLookup.put("HSP", "Hazard Associated With Pier");
		hazardLookup.put("HSS", "Hazard Assoc. With Sea Wall");
		hazardLookup.put("HST", "Hazard Associated With Tunnel");
		hazardLookup.put("HSX", "Hazard Associated With Box Girders");
		hazardLookup.put("HSY", "Hazard Associated With Syphon");
		hazardLookup.put("HT", "Hazard-Tripping");
		hazardLookup.put("HTS", "Signal Wires");
		hazardLookup.put("HU", "Hazard Undefined");
		hazardLookup.put("HW", "Hazard-Working Practices");
		hazardLookup.put("HWA", "Area of Poor Radio Signal");
		hazardLookup.put("HWGR", "Gradient Greater Than 1 In 50");
		hazardLookup.put("HWI", "Isolation Required");
		hazardLookup.put("HWL", "Lookout Compulsory");
		hazardLookup.put("HWP", "COSS or IWA may not work alone");
		hazardLookup.put("HWR", "Red Zone Working Prohibited");
		hazardLookup.put("HWS", "Smoking Prohibited");
		hazardLookup.put("HWT", "Signal Post Telephone Barred to Hand-signal Person");
		hazardLookup.put("HWTA", "Signal Post Telephone - Normally Locked");
		hazardLookup.put("HWW", "Wire Degradation Site");
		hazardLookup.put("HXE", "Buried & Overhead Electric Cable");
	}
	
	/**
	 * Private, so the only instance comes from getInstance, which calls init right after this.
	 */
	private GlobalData()
	{
		
	}
	
	/**
	 * Runs inside the synchronized getInstance, so other threads calling getInstance wait until
	 * all three workers have started. The API and download objects are started directly with
	 * start, so they are threads themselves, while the storage monitor is wrapped in a plain
	 * Thread.
	 */
	private void init()
	{
		Log.w(LOG_HEADER, "gdinit");
		this.storageMonitor = new StorageMonitor();
		Thread storageThread = new Thread(storageMonitor);
		
		// Initialise the API thread...
		this.apiThread = new BrideNorApiNetworkThread();
		
		// Initialise the CSV download thread...
		this.downloadThread = new BrideNorCsvDownloadThread();
		
		storageThread.start();
		this.apiThread.start();
		this.downloadThread.start();
	}
	
	public static synchronized GlobalData getInstance()
	{
		// The check and the creation sit in one static synchronized method, so init runs at most
		// once even if several threads make the first call together.
		if(instance == null)
		{
			Log.w(LOG_HEADER, "set instance");
			instance = new GlobalData();
			instance.init();
			Log.w(LOG_HEADER, "inited instance");
		}
		
		return instance;
	}
	
	/**
	 * ELRs in newElrs replace equal ones already held, each new point is attached to the ELR in
	 * newElrs it names and stored in the point or hazard set, then every held ELR with no points
	 * is dropped along with its hazards. Example: a batch with ELR A and two access points naming
	 * A keeps A; an ELR B held from before with an empty points list is removed.
	 */
	public synchronized void updateStorage(TreeSet<ELR> newElrs, TreeSet<AccessPoint> newPoints)
	{
		// TreeSet.add keeps an existing equal element and ignores the new one, so equal ELRs are
		// removed first to let the new objects take their place.
		elrContainer.removeAll(newElrs);
		elrContainer.addAll(newElrs);
		
		Iterator<AccessPoint> aps = newPoints.iterator();
		
		while(aps.hasNext())
		{
			AccessPoint ap = aps.next();
			// Probe with only the code set; the inclusive subSet from probe to probe holds the
			// elements of newElrs that compare equal to it, which in a TreeSet is zero or one.
			ELR ref = new ELR();
			ref.setCode(ap.getElr());
			NavigableSet<ELR> rr = newElrs.subSet(ref, true, ref, true);
			
			// A count of zero means the point's ELR is not in this batch, so the point is only
			// logged and is not stored.
			if(rr.size() == 1)
			{
				ELR r = rr.first();
				
				if(ap.isAccessPoint())
				{
					// Remove then add, so this object replaces an equal point already held, for
					// the same reason as the ELR merge.
					pointsContainer.remove(ap);
					pointsContainer.add(ap);
					// The batch's ELR object is now the one held in elrContainer, so adding here
					// is what keeps that ELR through the empty-points scan below.
					r.getPoints().add(ap);
				}
				else
				{
					hazardsContainer.remove(ap);
					hazardsContainer.add(ap);
					r.getHazards().add(ap);
				}
			}
			else
			{
				Log.w(LOG_HEADER, "wtf.. count is " + rr.size() + " for " + ap.toString());
			}
		}
		
		// Remove any ELRS which have zero points in memory container...
		Iterator<ELR> elrs = elrContainer.iterator();
		
		Log.w("GlobalData", "Scanning ELR list");
		// Scans every held ELR, not only this batch, so an ELR from an earlier load whose points
		// list is empty is removed too; removal goes through the iterator because removing from
		// the TreeSet directly while iterating would throw ConcurrentModificationException.
		while(elrs.hasNext())
		{
			ELR r = elrs.next();
			if(r.getPoints().isEmpty())
			{
				Log.w("GlobalData", "Remove " + r.getCode());
				elrs.remove();
				// Hazards leave hazardsContainer only; the removed ELR's own hazard list is left
				// as it is.
				if(!r.getHazards().isEmpty())
				{
					// Purge the removed ELR's hazards from memory too...
					Log.w("GlobalData", "Purge unused hazards for " + r.getCode());
					Iterator<AccessPoint> remHaz = r.getHazards().iterator();
					while(remHaz.hasNext())
					{
						AccessPoint haz = remHaz.next();
						hazardsContainer.remove(haz);
					}
				}
			}
		}
	}
	
	public synchronized TreeSet<ELR> elrContainer()
	{
		// clone gives a new TreeSet with the same element objects, so adding or removing in the
		// copy leaves the stored set alone, but changes made to an ELR inside it are shared.
		return (TreeSet<ELR>) this.elrContainer.clone();
	}
	
	public synchronized TreeSet<AccessPoint> pointsContainer()
	{
		return (TreeSet<AccessPoint>)this.pointsContainer.clone();
	}
	
	public synchronized TreeSet<AccessPoint> hazardsContainer()
	{
		return (TreeSet<AccessPoint>)this.hazardsContainer.clone();
	}
	
	public synchronized TreeMap<String, String> updateContainer()
	{
		return (TreeMap<String, String>) this.updateContainer.clone();
	}
	
	public synchronized TreeMap<String, String> regions()
	{
		return (TreeMap<String, String>) this.regions.clone();
	}
	
	/**
	 * The given sets themselves become the live containers, so later changes the caller makes to
	 * them show here; unlike updateStorage, it attaches no points to ELRs and prunes nothing.
	 */
	public synchronized void setLoadedData(TreeSet<ELR> elrs, TreeSet<AccessPoint> points, TreeSet<AccessPoint> haz)
	{
		this.elrContainer = elrs;
		this.pointsContainer = points;
		this.hazardsContainer = haz;
		
		System.out.println("elrcontainer " + elrContainer.size());
		System.out.println("pointscontainer " + pointsContainer.size());
		System.out.println("hazardscontainer " + hazardsContainer.size());
	}
	
	public synchronized void setLoadedUpdateData(TreeMap<String, String> updts)
	{
		this.updateContainer = updts;
	}
	
	public synchronized void setRegions(TreeMap<String, String> regs)
	{
		this.regions = regs;
	}
	
	/**
	 * Null until setElrSearchData is called.
	 */
	private ArrayList<ELR> elrSearchData;

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public synchronized ArrayList<ELR> getElrSearchData() {
		return elrSearchData;
	}

	public synchronized void setElrSearchData(ArrayList<ELR> elrSearchData) {
		this.elrSearchData = elrSearchData;
	}

	public synchronized BrideNorApiNetworkThread getApiThread()
	{
		return apiThread;
	}

	public synchronized BrideNorCsvDownloadThread getDownloadThread()
	{
		return downloadThread;
	}

	public synchronized Context getContext()
	{
		return context;
	}
	
	public synchronized void setContext(Context context)
	{
		this.context = context;
	}
	
	public StorageMonitor getStorageMonitor() {
		return this.storageMonitor;
	}
	
	public synchronized void setWordMap(TreeMap<String, TreeSet<ELR>> wordMap)
	{
		this.wordMap = wordMap;
	}
	
	public synchronized TreeMap<String, TreeSet<ELR>> getWordMap()
	{
		return this.wordMap;
	}

	public synchronized LocationTracker getLocationTracker() {
		return locationTracker;
	}

	public synchronized void setLocationTracker(LocationTracker locationTracker) {
		this.locationTracker = locationTracker;
	}

	/**
	 * Returns the static map itself, so a change made through it is seen by every later caller.
	 */
	public static HashMap<String, String> getHazardLookup() {
		return hazardLookup;
	}
	
	/**
	 * Writes into the live map, so copies taken earlier through updateContainer do not see the new
	 * entry.
	 */
	public synchronized void addToUpdateContainer(String element, String date) {
		this.updateContainer.put(element, date);
	}
	
	public synchronized TreeMap<String, String> brideNorUpdateContainer() {
		return (TreeMap<String, String>) this.bridenor_updateContainer.clone();
	}
	
	public synchronized void setBrideNorUpdateData(TreeMap<String, String> updatesONLY) {
		this.bridenor_updateContainer = updatesONLY;
	}
	
	public boolean isOfflineMode() {
		return this.offlineMode;
	}
	
	public void setOfflineMode(boolean offline) {
		this.offlineMode = offline;
	}
	
	public void setLastKnownLatLng(LatLng ll) {
		lastKnownLatLng = ll;
	}
	
	public LatLng getLastKnownLatLng() {
		return lastKnownLatLng;
	}
	
	/**
	 * Null until setLastKnownLatLng is called; the value is stored as given.
	 */
	private LatLng lastKnownLatLng;
}
