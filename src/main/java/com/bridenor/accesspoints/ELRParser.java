/*
 * Turns one CSV row, given as column strings, into an ELR for the jcsv reader by mapping each
 * column position to a setter. Rows that are too short are logged and yield null.
 */
package com.bridenor.accesspoints;

import android.util.Log;

import com.googlecode.jcsv.reader.CSVEntryParser;
import com.bridenor.accesspoints.data.ELR;

public class ELRParser implements CSVEntryParser<ELR> {

	/**
	 * Zero-based column positions in each row; ELR_ZONE, ELR_DRNMOD and ELR_STATUS have no case in
	 * the switch, so those columns are never stored.
	 */
	private static final int ELR_ZONE			= 0;
	private static final int ELR_ID				= 1;
	private static final int ELR_SYSID			= 2;
	private static final int ELR_STARTMILES		= 3;
	private static final int ELR_ENDMILES		= 4;
	private static final int ELR_DESCRIPTION	= 5;
	private static final int ELR_SUBZONE		= 6;
	private static final int ELR_DRNMOD			= 7;
	private static final int ELR_STATUS			= 8;
	private static final int ELR_INCLUDE		= 9;
	private static final int ELR_SMA			= 10;
	private static final int ELR_ELECTRIFICATION= 11;
	private static final String LOG_HEADER		= "ELRParser";
	
	@Override
	public ELR parseEntry(String... data) {
		ELR elr = null;
		// Rows with fewer than two columns return null instead of an ELR, so callers must accept
		// null entries.
		if (data.length < 2) {
			Log.e(LOG_HEADER, "Validation error in ELR data");
		} else {
			elr = new ELR();
			for (int c = 0; c < data.length; c++) {
				// Empty columns leave the field unset
				if (data[c].length() == 0) {
					continue;
				}
				switch(c) {
					case ELR_ID:
						elr.setCode(data[c]);
						break;
					case ELR_SYSID:
						// Non-numeric text in the numeric columns throws NumberFormatException out
						// of parseEntry; only empty text is skipped.
						elr.setSysId(Integer.parseInt(data[c]));
						break;
					case ELR_STARTMILES:
						elr.setStartMiles(Double.parseDouble(data[c]));
						break;
					case ELR_ENDMILES:
						elr.setEndMiles(Double.parseDouble(data[c]));
						break;
					case ELR_DESCRIPTION:
						elr.setName(data[c]);
						break;
					case ELR_SUBZONE:
						elr.setSubZone(data[c]);
						break;
					case ELR_INCLUDE:
						// Boolean.parseBoolean gives true only for true in any letter case, so Y
						// or 1 become false.
						elr.setIncluded(Boolean.parseBoolean(data[c]));
						break;
					case ELR_SMA:
						elr.setSma(Boolean.parseBoolean(data[c]));
						break;
					case ELR_ELECTRIFICATION:
						elr.setElectrification(Boolean.parseBoolean(data[c]));
						break;
					default:
						break;
				}
			}
		}
	    return(elr);
	}

}
