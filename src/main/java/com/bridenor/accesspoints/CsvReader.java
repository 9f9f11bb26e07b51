package com.bridenor.accesspoints;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class CsvReader {
	// Object to hold local data
	private ArrayList<String> data;
	// Unique debug header
	private static final String LOG_HEADER = "CsvReader";
	// Local reference for I/O
	private BufferedReader in;

	public CsvReader(String fileName) {
		try {
			// A missing file is logged and in stays unset, so parse reports failure.
			this.in = new BufferedReader(new FileReader(fileName));
		} catch (FileNotFoundException e) {
			Log.w(LOG_HEADER, "File not found: " + e.getMessage());
		}
	}

	public boolean parse(CsvCallback callback) {
		if (this.in == null) {
			// the file could not be opened
			return false;
		}
		try {
			// Reads one line and hands over its comma-separated fields, or null at the end of the
			// file, where the file is closed. Returns false on an IO error, or once closed.
			String line = this.in.readLine();
			data = line == null ? null : new ArrayList<String>(Arrays.asList(line.split(",", -1)));
			if (line == null) {
				this.in.close();
			}
			callback.pushData(data);
		} catch (IOException e) {
			Log.w(LOG_HEADER, "IO Error!");
			return false;
		}
		return true;
	}
}
