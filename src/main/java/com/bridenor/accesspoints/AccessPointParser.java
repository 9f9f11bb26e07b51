/*
 * Turns one CSV row of access point data into an AccessPoint, serving as a jcsv entry parser.
 * Columns are read by fixed position, as listed in the constants; only the id, ELR, start and end
 * mileage, item code, easting, northing and local name are kept, and all other columns fall to the
 * default branch. Rows with fewer than two fields yield null.
 */
package com.bridenor.accesspoints;

import android.util.Log;

import com.googlecode.jcsv.reader.CSVEntryParser;
import com.bridenor.accesspoints.data.AccessPoint;

public class AccessPointParser implements CSVEntryParser<AccessPoint> {
	private static final String LOG_HEADER = "AccessPointParser";

	/**
	 * Zero-based column positions within each row.
	 */
	private static final int ACCESS_ID = 0;
	private static final int ACCESS_ELR = 1;
	private static final int ACCESS_START_MILEAGE = 2;
	private static final int ACCESS_ZONECODE = 3;
	private static final int ACCESS_BRS = 4;
	private static final int ACCESS_END_MILEAGE = 5;
	private static final int ACCESS_TRACK_ID = 6;
	private static final int ACCESS_IDENTIFIER = 7;
	private static final int ACCESS_ITEM_CODE = 8;
	private static final int ACCESS_MAP = 9;
	private static final int ACCESS_EASTING = 10;
	private static final int ACCESS_NORTHING = 11;
	private static final int ACCESS_LOCAL_NAME = 12;
	private static final int ACCESS_SUBZONE = 13;
	private static final int ACCESS_OPEN = 14;
	private static final int ACCESS_VERIFIED = 15;
	private static final int ACCESS_PARENTID = 16;
	private static final int ACCESS_PARENTGRP = 17;
	private static final int ACCESS_PHOTOFILE = 18;
	private static final int ACCESS_POSITION = 19;
	private static final int ACCESS_CONDITION = 20;
	private static final int ACCESS_CONDITION_DATE = 21;
	private static final int ACCESS_PURPOSE = 22;
	private static final int ACCESS_LINENO = 23;
	private static final int ACCESS_INTERIM_REF = 24;
	private static final int ACCESS_LAST_UPDATE = 25;
	private static final int ACCESS_MAINTAINER = 26;
	private static final int ACCESS_YEAR_OF_BIRTH = 27;
	private static final int ACCESS_VERIFICATION_STAGE = 28;
	private static final int ACCESS_VERIFICATION_DATE = 29;

	/**
	 * Handles the parsing of Access Point data
	 */
	@Override
	public AccessPoint parseEntry(String... args) {
		// A row needs at least the id and ELR columns; shorter rows are logged and give null,
		// which callers must handle.
		if (args.length >= 2) {
			final AccessPoint point = new AccessPoint();

			// Empty fields and fields past the listed columns leave the point's values as they
			// were.
			for (int i = 0; i < args.length; i++) {
				// Implicitly ignore empty fields
				if (args[i].length() == 0)
					continue;

				switch (i) {
				case ACCESS_ID:
					// Non-numeric text here or in the other numeric columns throws
					// NumberFormatException out of parseEntry.
					point.setCode(Integer.parseInt(args[i]));
					break;

				case ACCESS_ELR:
					point.setElr(args[i]);
					break;

				case ACCESS_START_MILEAGE:
					point.setStartMiles(Double.parseDouble(args[i]));
					break;

				case ACCESS_END_MILEAGE:
					point.setEndMiles(Double.parseDouble(args[i]));
					break;

				case ACCESS_ITEM_CODE:
					// The item code is the type string the activity filters and labels on, such as
					// "MAP".
					point.setType(args[i]);
					break;

				case ACCESS_EASTING:
					// Parsed as a double and then truncated toward zero, so "412345.9" becomes
					// 412345.
					point.setEasting((int)Double.parseDouble(args[i]));
					break;

				case ACCESS_NORTHING:
					point.setNorthing((int)Double.parseDouble(args[i]));
					break;

				case ACCESS_LOCAL_NAME:
					point.setLocalName(args[i]);
					break;

				default:
					break;
				}
			}

			return point;
		} else {
			Log.e(LOG_HEADER, "Parse error in access point data");
			Log.e(LOG_HEADER, "returning null... ;(");
			// Something has gone wrong
			return null;
		}
	}
}
