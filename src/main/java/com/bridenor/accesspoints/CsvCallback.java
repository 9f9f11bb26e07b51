/*
 * Receives the fields of one CSV line per call from CsvReader.parse, or null once the file ends.
 */
package com.bridenor.accesspoints;

import java.util.ArrayList;

public interface CsvCallback {
	public void pushData(ArrayList<String> data);
}
