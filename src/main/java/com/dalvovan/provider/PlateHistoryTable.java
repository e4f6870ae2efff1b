/*
 * Constant names for the plate-number history table: table name, content URI and path, three
 * column names, and code 255, distinct from the search history's 254.
 */
package com.dalvovan.provider;

public class PlateHistoryTable {
	public static final String TABLE_NAME = "platenum_history_table";

	public static final String PATH = "plate_number_history";
	public static final String URI = "content://com.parking.provider/plate_number_history";

	public static final String HISTORY_ID = "_id";
	public static final String HISTORY_MSG = "_msg";
	public static final String HISTORY_DATE = "_date";
	
    public static final int AUTHORITY_CODE = 255;
}
