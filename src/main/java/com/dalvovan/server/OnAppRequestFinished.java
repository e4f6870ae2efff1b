/*
 * Callback carrying a status code, a message and a request-specific result object.
 */
package com.dalvovan.server;

public interface OnAppRequestFinished {
	public void onAppRequestFinished(int statusCode, String msg, Object result);
}
