/*
 * Holds one ELR's code, name, mileage range, flags and sub-zone, plus the access points and
 * hazards attached to it at run time. Equality, hashing and ordering all use the code string
 * alone, so two ELR objects with the same code are interchangeable in sets and sorted lists. The
 * two point sets and minDistance are transient: they are not written when serializing, so after
 * reading they are null or 0.0. getPoints and getHazards then create empty TreeSets on first call.
 */
package com.bridenor.accesspoints.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Set;
import java.util.TreeSet;

@SuppressWarnings("serial")
public class ELR implements Serializable, Comparable<ELR>, Validatable {

	private static final String LOG_HEADER = "ELR";

	private static final long serialVersionUID = 1L;
	
	private String code;
	private String name;
	private double startMiles;
	private double endMiles;
	/**
	 * Transient, so it is null after deserialization until getPoints creates it; callers must fill
	 * it again after reading.
	 */
	private transient Set<AccessPoint> points;
	private transient Set<AccessPoint> hazards;
	private boolean electrification;
	private boolean included;
	private transient double minDistance;
	private String subZone;
	private int sysId;
	private String info;
	private boolean sma;
	
	@Override
	public boolean equals(Object obj){
		// Compares codes only, matching hashCode below; a null code on this object throws
		// NullPointerException.
		return obj instanceof ELR && this.getCode().equals( ((ELR) obj).getCode() );
	}

	@Override
	public int hashCode() {
		return code == null ? 0 : code.hashCode();
	}
	
	public boolean checkObject() {
		return true;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}

	/**
	 * defaultReadObject restores only the non-transient fields, so points, hazards and minDistance
	 * come back empty or zero.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		if (!checkObject()) {
			throw new IOException("Bad ELR data on stream");
		}
	}

	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public boolean hasElectrification() {
		return electrification;
	}
	public void setElectrification(boolean electrification) {
		this.electrification = electrification;
	}
	public double getEndMiles() {
		return endMiles;
	}
	public void setEndMiles(double endMiles) {
		this.endMiles = endMiles;
	}
	public boolean isIncluded() {
		return included;
	}
	public void setIncluded(boolean included) {
		this.included = included;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isSma() {
		return sma;
	}
	public void setSma(boolean sma) {
		this.sma = sma;
	}
	public double getStartMiles() {
		return startMiles;
	}
	public void setStartMiles(double startMiles) {
		this.startMiles = startMiles;
	}
	public String getSubZone() {
		return subZone;
	}
	public void setSubZone(String subZone) {
		this.subZone = subZone;
	}
	public int getSysId() {
		return sysId;
	}
	public void setSysId(int sysId) {
		this.sysId = sysId;
	}
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("The ELR: ");
		sb.append( getCode() );
		return sb.toString();
	}

	@Override
	public int compareTo(ELR another) {
		// Orders by code string using String.compareTo, so "A10" sorts before "A2"; a null code
		// throws.
		return getCode().compareTo(another.getCode());
	}

	public Set<AccessPoint> getPoints() {
        // The TreeSet orders by AccessPoint.compareTo. Points with the same code count as one
        // entry. Points sharing a northing stay distinct: for example, codes 5 and 7 at northing
        // 100 keep 5 first, unless 5 has type "HA" or "HWR", which puts it after 7.
        if(points == null) {
            points = new TreeSet<AccessPoint>();
        }
		return points;
	}

    public Set<AccessPoint> getHazards() {
        if(hazards == null){
            hazards = new TreeSet<AccessPoint>();
        }
        return hazards;
    }

	/**
	 * Transient and reset to 0.0 on deserialization; AccessPoint.compare orders ELRs by this
	 * value.
	 */
	public double getMinDistance() {
		return minDistance;
	}

	public void setMinDistance(double minDistance) {
		this.minDistance = minDistance;
	}

	@Override
	public boolean validate() {
		return true;
	}

}
