/*
 * Shows the user notice: the header gets a back button and a title, and the body text is the asset
 * file "userNeedKnow.txt" decoded as UTF-8.
 */
package com.dalvovan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class UserNeedSeeActivity  extends Activity{

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_need_see);

        findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
        Button leftBtn = (Button) findViewById(R.id.left_btn);
        leftBtn.setText("返回");
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv = (TextView) findViewById(R.id.header_title);
        tv.setText("用户须知");

        try {
            InputStream in =getAssets().open("userNeedKnow.txt");
            // The buffer is sized from available() and filled with a single read call before
            // decoding.
            int len =in.available();
            byte[] buffer = new byte[len];
            in.read(buffer);
            in.close();
            String str =new String(buffer, "UTF-8");
            TextView txt = (TextView) findViewById(R.id.txt_read);
            txt.setText(str);
        } catch (IOException e) {
            // Any failure to open or read the asset is rethrown unchecked, so the activity fails
            // to start instead of showing empty text.
            throw new RuntimeException(e);
        }
    }
}
