/*
 * Looks up a tabulated sighting distance from a train speed and a warning time, in metres or
 * yards. The single method turns both inputs into a row and a column index into one of two fixed
 * tables, chosen by the unit. It returns -1 when either input is above its limit, and it keeps no
 * state between calls.
 */
package daltara;

import android.util.Log;

public class SightingDistance {
	
	private static final String LOG_HEADER="SightingDistance";

	/**
	 * Upper bounds checked before indexing: 45 maps to the last of the seven time columns and 125
	 * to the last of the 25 speed rows, so larger values would run past the tables.
	 */
	public static final int MAX_TIME=45;
	public static final int MAX_SPEED=125;

	private static final int SD_1_4_MILE=440; //Distance in yards for 1/4 mile
	private static final int SD_1_2_MILE=880; //Distance in yards for 1/2 mile
	private static final int SD_3_4_MILE=1320; //Distance in yards for 3/4 mile
	public static final int SD_MILE=1760; //Distance in yards for 1 mile

	// Rows are indexed by speed band (5 per step), columns by time band (5 per step, from 15)
	private static final int[][] metres=new int[][]{
			{  40,	 60,	 60,	 80,	 80,	100,	120},
			{  80,	100,	120,	140,	160,	180,	220},
			{ 120,	160,	180,	220,	240,	280,	320},
			{ 140,	180,	240,	280,	320,	360,	420},
			{ 180,	240,	280,	340,	400,	460,	520},
			{ 220,	280,	340,	420,	480,	540,	620},
			{ 240,	320,	400,	480,	560,	640,	720},
			{ 280,	360,	460,	540,	640,	720,	820},
			{ 320,	420,	520,	620,	720,	820,	920},
			{ 340,	500,	600,	680,	800,	900,  1050},
			{ 400,	500,	650,	750,	900,  1000,  1150},
			{ 450,	550,	700,	850,	950,  1100,  1250},
			{ 450,	600,	750,	900, 1050,  1200,  1350},
			{ 500,	650,	800,	950, 1100,  1300,  1450},
			{ 550,	700,	850, 1050, 1200,  1400,  1550},
			{ 550,	750,	900, 1100, 1300,  1500,  1650},
			{ 600,	800,	950, 1150, 1350,  1600,  1750},
			{ 650,	850, 1050, 1250, 1450,  1700,  1850},
			{ 650,	850, 1100, 1300, 1500,  1700,  1950},
			{ 700,	900, 1200, 1350, 1600,  1800,  2050},
			{ 800, 1000, 1200, 1450, 1700,  1900,  2200},
			{ 800, 1000, 1300, 1500, 1800,  2000,  2300},
			{ 800, 1100, 1300, 1550, 1800,  2100,  2400},
			{ 900, 1100, 1400, 1650, 1900,  2200,  2500},
			{ 900, 1200, 1400, 1700, 2000,  2300,  2600}
	};

	/**
	 * Same shape and indexing as the metres table, 25 speed rows by 7 time columns, holding the
	 * yard figures.
	 */
	private static final int[][] yards=new int[][]{
			{  40,	 60,	80,	 80,	100,	100,	120},
			{  80,	100,	140,	160,	180,	200,	220},
			{ 120,	160,	200,	220,	260,	300,	340},
			{ 160,	200,	260,	300,	360,	400,	440},
			{ 200,	260,	320,	380,	440,	500,	560},
			{ 220,	300,	380,	440,	520,	600,	660},
			{ 260,	360,	440,	520,	600,	700,	780},
			{ 300,	400,	500,	600,	700,	800,	880},
			{ 340,	440,	560,	660,	780,	880, 1000},
			{ 380,	500,	620,	740,	860,	980, 1100},
			{ 420,	540,	680,	820,	960, 1080, 1220},
			{ 440,	600,	740,	880, 1040, 1180, 1320},
			{ 480,	640,	800,	960, 1120, 1280, 1440},
			{ 520,	700,	860, 1040, 1200, 1380, 1540},
			{ 560,	740,	920, 1100, 1300, 1480, 1660},
			{ 600,	800,	980, 1180, 1380, 1580, 1760},
			{ 640,	840, 1040, 1260, 1460, 1680, 1880},
			{ 660,	880, 1100, 1320, 1540, 1760, 1980},
			{ 700,	940, 1180, 1400, 1640, 1860, 2100},
			{ 740,	980, 1240, 1480, 1720, 1960, 2200},
			{ 780, 1040, 1300, 1540, 1800, 2060, 2320},
			{ 820, 1080, 1360, 1620, 1900, 2160, 2420},
			{ 860, 1140, 1420, 1700, 1980, 2260, 2540},
			{ 880, 1180, 1480, 1760, 2060, 2360, 2640},
			{ 920, 1240, 1540, 1840, 2140, 2460, 2760}
	};

	/**
	 * Picks which of the two tables sightingDistanceForUnits reads.
	 */
	public enum UnitType {
		UNIT_METRES,
		UNIT_YARDS
	}

	/**
	 * Returns the table entry for the speed and time bands that contain the inputs, or -1 when
	 * time exceeds MAX_TIME or speed exceeds MAX_SPEED.
	 */
	public int sightingDistanceForUnits(UnitType uType,int time, int speed) {
		int distance=-1;
		if ( (time<=MAX_TIME) && (speed <= MAX_SPEED) ) {
			// Both indexes round up to the next band: speed 60 gives ceil(12)-1 = 11 and time 20
			// gives ceil(4)-3 = 1, so metres returns 550 and yards returns 600; a time of 16
			// already moves to column 1.
			int s=(int)Math.ceil((double)speed/5)-1;
			int t=(int)Math.ceil((double)time/5)-3;
			// Clamping sends every speed of 5 or less and every time of 15 or less, including zero
			// and negatives, to the first row or column, so small inputs never index below zero.
			s=(s<0?0:s);
			t=(t<0?0:t);
			Log.w(LOG_HEADER,"time: "+t+" speed: "+s);
			switch(uType) {
			case UNIT_METRES:
				distance=metres[s][t];
				break;
			case UNIT_YARDS:
				distance=yards[s][t];
				break;
			}
		}
		return distance;
	}

}
