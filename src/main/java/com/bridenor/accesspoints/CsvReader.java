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
			// A missing file is only logged, and in stays unset.
			this.in = new BufferedReader(new FileReader(fileName));
		} catch (FileNotFoundException e) {
			Log.w(LOG_HEADER, "File not found: " + e.getMessage());
		}
	}

	public boolean parse(CsvCallback callback) {
		try {
			// Reads one line and hands over its comma-separated fields, or null at the end of the
			// file. Returns false only on an IO error.
			String line = this.in.readLine();
			data = line == null ? null : new ArrayList<String>(Arrays.asList(line.split(",", -1)));
			callback.pushData(data);
		} catch (IOException e) {
			Log.w(LOG_HEADER, "IO Error!");
			return false;
		}
		return true;
	}
}
