/*
 * Displays the activity_mymessage layout; the screen has no handlers or other behaviour.
 */
package com.dalvovan;

import android.app.Activity;
import android.os.Bundle;

public class CommonUsedAddressActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mymessage);

	}
}
