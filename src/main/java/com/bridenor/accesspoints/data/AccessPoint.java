package com.bridenor.accesspoints.data;

import android.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Comparator;

/**
 * Serializable map point. The distance and elrObject fields are transient, so after
 * deserialization they come back as 0 and null until they are set again.
 */
@SuppressWarnings("serial")
public class AccessPoint implements Serializable, Comparable<AccessPoint>, Validatable {
	
	private static final String LOG_HEADER = "AccessPoint";

	private static final long serialVersionUID = 1L;
	private int code;
	private int northing;
	private int easting;
	private double startMiles;
	private double endMiles;
	private String localName;
	private String type;
	private String elr;
	private transient double distance;
	private transient ELR elrObject;
	
	/**
	 * Sorts by start mileage, ascending. Double.compareTo puts NaN after every other value.
	 */
	public static Comparator<AccessPoint> startDistanceComparator = new Comparator<AccessPoint>() {

		@Override
		public int compare(AccessPoint lhs, AccessPoint rhs) {
			Double dl = lhs.getStartMiles();
			Double dr = rhs.getStartMiles();
			return dl.compareTo(dr);
		}
		
	};
	
	/**
	 * Sorts by the transient distance, which must be set through setDistance first. Deserialized
	 * points all carry 0, so they compare equal.
	 */
	public static Comparator<AccessPoint> distanceFromUserComparator = new Comparator<AccessPoint>() {

		@Override
		public int compare(AccessPoint lhs, AccessPoint rhs) {
			Double dl = lhs.getDistance();
			Double dr = rhs.getDistance();
			return dl.compareTo(dr);
		}
		
	};

		
	/**
	 * Whether this point is an access point.
	 * @return True if the type starts with "MA".
	 */
	public boolean isAccessPoint(){
		// A type shorter than two characters is not an access point.
		return type.startsWith("MA");
	}
	
	/**
	 * Any type starting with 'H' counts as a hazard, so "HA" is both a hazard and a walking route.
	 * An empty type is not a hazard.
	 */
	public boolean isHazard(){
		char hazardChar = type.isEmpty() ? 0 : type.charAt(0);
		return hazardChar == 'H';
	}
	
	public boolean isWalkingRoute(){
		return type.equals("HA");
	}
	
	public boolean isHandled(){
		return this.isHazard() || this.isWalkingRoute() || this.isAccessPoint();
	}
	
	/**
	 * Takes an AccessPoint, not Object, so this is an overload. Collections that call
	 * equals(Object) do not use it.
	 */
	public boolean equals(AccessPoint obj){
		return this.getCode() == obj.getCode();
	}
	
	public boolean checkObject() {
		return true;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		Log.w(LOG_HEADER, "write object");
		out.defaultWriteObject();
		Log.w(LOG_HEADER, "written object");
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		checkObject();
	}
	
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public int getNorthing() {
		return northing;
	}
	public void setNorthing(int northing) {
		this.northing = northing;
	}
	public int getEasting() {
		return easting;
	}
	public void setEasting(int easting) {
		this.easting = easting;
	}
	public double getStartMiles() {
		return startMiles;
	}
	public void setStartMiles(double startMiles) {
		this.startMiles = startMiles;
	}
	public double getEndMiles() {
		return endMiles;
	}
	public void setEndMiles(double endMiles) {
		this.endMiles = endMiles;
	}
	public String getLocalName() {
		return localName;
	}
	public void setLocalName(String localName) {
		this.localName = localName;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getElr() {
		return elr;
	}
	public void setElr(String elr) {
		this.elr = elr;
	}
	/**
	 * Points with the same code compare as 0. Otherwise they are ordered by northing. With equal
	 * northings, "HA" and "HWR" types come after the others, then the lower code comes first, so
	 * a TreeSet keeps distinct points that share a northing.
	 */
	@Override
	public int compareTo(AccessPoint other) {

		int retVal = 0;
		if (this.code != other.code) {
			if (northing < other.northing) {
				retVal = -1;
			} else if (northing > other.northing) {
				retVal = 1;
			} else {
				boolean after = isHazard() && (type.equals("HA") || type.equals("HWR"));
				boolean otherAfter = other.isHazard() && (other.type.equals("HA") || other.type.equals("HWR"));
				if (after != otherAfter) {
					retVal = after ? 1 : -1;
				} else {
					retVal = code < other.code ? -1 : 1;
				}
			}
		}
		return retVal;
	}

	/**
	 * Orders ELRs by minDistance, ascending. Equal distances give 0.
	 */
	public int compare(ELR o1, ELR o2) {
		int ans = 0;
		if (o1.getMinDistance() < o2.getMinDistance()) {
			ans = -1;
		} else if (o1.getMinDistance() == o2.getMinDistance()) {
			ans = 0;
		} else {
			ans = 1;
		}
		
		return ans;
	}
	public double getDistance() {
		return distance;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
	
	/**
	 * Returns text only for elr "WCM1", such as "WCM1 : MA : 12 : name", and null for every other
	 * elr. A null elr throws.
	 */
	public String toString() {
		String message = null;
		if (this.getElr().equals("WCM1")){
			message = new StringBuilder( this.getElr() ).append( " : " ).append( this.getType() ).append( " : " ).append( this.getCode() ).append( " : " ).append( this.getLocalName() ).toString();
		}
		return message;
	}

	@Override
	public boolean validate() {
		// Only hazard, walking-route and access-point types pass, so the CSV download keeps only
		// those rows. A row without a type does not pass.
		return this.type != null && this.isHandled();
	}

	public ELR getElrObject() {
		return elrObject;
	}

	public void setElrObject(ELR elrObject) {
		this.elrObject = elrObject;
	}
	
}
