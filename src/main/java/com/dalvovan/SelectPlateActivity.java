/*
 * Shows a grid of plate-prefix buttons and hands the picked one back to the caller as an activity
 * result. All 28 region views share this activity as their click listener, so onClick only checks
 * whether the view is the back button. Any other click returns that view's text under the extra
 * "plate" with RESULT_FIRST_USER and closes the screen.
 */
package com.dalvovan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class SelectPlateActivity  extends Activity implements View.OnClickListener {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_plate);

        // The header's right button is removed rather than hidden, so it takes no space in the
        // layout.
        findViewById(R.id.right_btn).setVisibility(View.GONE);
        Button leftBtn = (Button) findViewById(R.id.left_btn);
        leftBtn.setText(R.string.back);
        leftBtn.setOnClickListener(this);

        // Every view registered from here down must be a TextView or a subclass such as Button,
        // because onClick casts any view other than left_btn to TextView.
        findViewById(R.id.ao).setOnClickListener(this);
        findViewById(R.id.chuan).setOnClickListener(this);
        findViewById(R.id.dian).setOnClickListener(this);
        findViewById(R.id.e).setOnClickListener(this);
        findViewById(R.id.gan).setOnClickListener(this);
        findViewById(R.id.gan1).setOnClickListener(this);
        findViewById(R.id.gang).setOnClickListener(this);
        findViewById(R.id.gui).setOnClickListener(this);
        findViewById(R.id.hei).setOnClickListener(this);
        findViewById(R.id.hu1).setOnClickListener(this);
        findViewById(R.id.ji).setOnClickListener(this);
        findViewById(R.id.ji1).setOnClickListener(this);
        findViewById(R.id.jin).setOnClickListener(this);
        findViewById(R.id.jin1).setOnClickListener(this);
        findViewById(R.id.jing).setOnClickListener(this);
        findViewById(R.id.liao).setOnClickListener(this);
        findViewById(R.id.lu).setOnClickListener(this);
        findViewById(R.id.meng).setOnClickListener(this);
        findViewById(R.id.mian).setOnClickListener(this);
        findViewById(R.id.ning).setOnClickListener(this);
        findViewById(R.id.qian).setOnClickListener(this);
        findViewById(R.id.qiong).setOnClickListener(this);
        findViewById(R.id.shan).setOnClickListener(this);
        findViewById(R.id.su1).setOnClickListener(this);
        findViewById(R.id.tai).setOnClickListener(this);
        findViewById(R.id.yu).setOnClickListener(this);
        findViewById(R.id.yue).setOnClickListener(this);
        findViewById(R.id.wan1).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // The back button ends with RESULT_CANCELED and no data, so a caller can tell it apart
        // from a pick.
        if (view.getId() == R.id.left_btn) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // 车牌
        final TextView plateTv = (TextView) view;

        Intent i = new Intent();
        i.putExtra("plate", plateTv.getText().toString());
        // Callers must test for RESULT_FIRST_USER, not RESULT_OK, to find a chosen plate; the
        // extra holds the tapped button's label text unchanged.
        setResult(RESULT_FIRST_USER, i);
        finish();
    }
}
