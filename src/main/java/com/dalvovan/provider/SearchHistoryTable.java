/*
 * Constant names for the search history table: table name, content URI and path, the same three
 * column names as plate history, and code 254.
 */
package com.dalvovan.provider;

public class SearchHistoryTable {
	public static final String TABLE_NAME = "search_history_table";

	public static final String PATH = "parking_search_history";
	public static final String URI = "content://com.parking.provider/parking_search_history";

	public static final String HISTORY_ID = "_id";
	public static final String HISTORY_MSG = "_msg";
	public static final String HISTORY_DATE = "_date";
	
    public static final int AUTHORITY_CODE = 254;
}
