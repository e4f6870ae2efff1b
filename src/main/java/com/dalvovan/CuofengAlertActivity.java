/*
 * Shows a two-button screen and reports the choice to the screen that started it for a result. The
 * preference is written before finish(), so the flag is already stored by the time the caller
 * receives the result.
 */
package com.dalvovan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dalvovan.utils.SharedPreferencesHelper;

/**
 * Notice shown the first time 错峰 is chosen. Accepting records "first_cuofeng" = false, so it is
 * not shown again, and returns result 5, which switches the map to 错峰; cancel or Back keeps the
 * category.
 */
public class CuofengAlertActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cuofengalert);
        findViewById(R.id.btn_accept).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_accept) {
            SharedPreferencesHelper.getInstance(this).setBoolean("first_cuofeng", false);
            // The caller looks for 5, not RESULT_OK (-1), to tell acceptance apart from a cancel.
            setResult(5);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
