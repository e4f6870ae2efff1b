/*
 * Adds a floating window to map screens: its instance is fetched on create, shown each time the
 * activity resumes and hidden when it pauses, on top of the base map lifecycle.
 */
package com.dalvovan;

import android.os.Bundle;

import com.dalvovan.widget.FloatWindow;

public abstract class BaseIndexMapActivity extends BaseMapActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //显示浮动窗口
        FloatWindow.getInstance(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FloatWindow.getInstance(this).hide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FloatWindow.getInstance(this).show();
    }
}
