/*
 * Collects a seven-character licence plate across seven one-character boxes and adds it to the
 * logged-in user's account. A shared text watcher moves focus to the next box once a character is
 * typed. Province shortcut buttons put their first character in the first box and clear the rest,
 * and a separate selection screen can supply the first box. On OK the boxes are joined, the plate
 * is sent through AppServer, and on success it is appended to the cached login info before the
 * activity returns it to its caller with result 1.
 */
package com.dalvovan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvovan.server.AppServer;
import com.dalvovan.server.OnAppRequestFinished;
import com.dalvovan.server.bean.AddPlatenoResult;
import com.dalvovan.server.bean.LoginInfo;
import com.dalvovan.widget.LoadingDialog;
import com.dalvovan.widget.MessageDialog;

import java.util.ArrayList;

/**
 * Plate entry screen; handles its own button clicks through onClick.
 */
public class EditPlatenoActivity extends Activity implements View.OnClickListener {

    private ImageView mPlateImage;
    private TextView mPlateno;
    private EditText mPlateEdit1;
    private EditText mPlateEdit2;
    private EditText mPlateEdit3;
    private EditText mPlateEdit4;
    private EditText mPlateEdit5;
    private EditText mPlateEdit6;
    private EditText mPlateEdit7;

    private LoadingDialog mLoadingDlg;

    private View mPlateLayout1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_plateno);

        findViewById(R.id.right_btn).setVisibility(View.GONE);
        Button backBtn = (Button) findViewById(R.id.left_btn);
        backBtn.setText(R.string.back);
        backBtn.setOnClickListener(this);
        mPlateno = (TextView) findViewById(R.id.plateno);

        // The order of this list sets the order in which focus advances between the boxes.
        final ArrayList<EditText> mEditList = new ArrayList<EditText>();

        mPlateEdit1 = (EditText) findViewById(R.id.plateno_edit1);
        mPlateEdit2 = (EditText) findViewById(R.id.plateno_edit2);
        mPlateEdit3 = (EditText) findViewById(R.id.plateno_edit3);
        mPlateEdit4 = (EditText) findViewById(R.id.plateno_edit4);
        mPlateEdit5 = (EditText) findViewById(R.id.plateno_edit5);
        mPlateEdit6 = (EditText) findViewById(R.id.plateno_edit6);
        mPlateEdit7 = (EditText) findViewById(R.id.plateno_edit7);

        mEditList.add(mPlateEdit1);
        mEditList.add(mPlateEdit2);
        mEditList.add(mPlateEdit3);
        mEditList.add(mPlateEdit4);
        mEditList.add(mPlateEdit5);
        mEditList.add(mPlateEdit6);
        mEditList.add(mPlateEdit7);

        TextWatcher mTextWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // 如果输入一个字符，则下一个输入框获取焦点
                if (s.length() == 1) {
                    // Finds the focused box by view id and focuses the next one. For the last box
                    // the index is out of range and the exception is caught, so focus stays put;
                    // typing in box 3 (index 2) moves focus to index 3.
                    int done_input_id = getCurrentFocus().getId();
                    for (int i = 0; i < mEditList.size(); i++) {
                        if (mEditList.get(i).getId() == done_input_id) {
                            int next_index = i + 1;
                            try {
                                EditText next_edit = mEditList.get(next_index);
                                next_edit.requestFocus();
                            } catch (Exception e) {
                                continue;
                            }
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        // One watcher instance is shared by all seven boxes, so the focused view, not the watcher,
        // decides which box advances.
        for (int i = 0; i < mEditList.size(); ++i) {
            mEditList.get(i).addTextChangedListener(mTextWatcher);
        }

        mPlateLayout1 = findViewById(R.id.plateno_layout1);

        // These shortcut buttons fall into the last branch of onClick, which reads their label
        // text.
        findViewById(R.id.hu).setOnClickListener(this);
        findViewById(R.id.su).setOnClickListener(this);
        findViewById(R.id.zhe).setOnClickListener(this);
        findViewById(R.id.wan).setOnClickListener(this);
        findViewById(R.id.all).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);

        mLoadingDlg = new LoadingDialog(this, "正在添加...");
    }

    /**
     * Requires a logged-in user, because the user id comes from the cached login info. The plate
     * is sent with that id; success adds it locally and shows a confirmation dialog.
     */
    private void addPlateno(final String plateno) {
        final LoginInfo info = AppServer.getInstance().getLoginInfo();
        mLoadingDlg.show();
        AppServer.getInstance().addPlate(info.getId(), plateno,
                new OnAppRequestFinished() {

                    @Override
                    public void onAppRequestFinished(int statusCode, String msg,
                                                     Object object) {
                        // The dialog is dismissed before the status check, so it closes on both
                        // success and failure.
                        mLoadingDlg.dismiss();
                        if (statusCode == 1) {
                            LoginInfo.UserPlateListItem i = new LoginInfo.UserPlateListItem();
                            i.setPlatenumber(plateno);
                            i.setId(((AddPlatenoResult) object).getMstId());
                            // Keeps the in-memory plate list in step with the server, using the id
                            // returned in the AddPlatenoResult.
                            info.getUserPlateList().add(i);
                            final MessageDialog dlg = new MessageDialog(
                                    EditPlatenoActivity.this);
                            dlg.setOkListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    dlg.dismiss();
                                    Intent intent = new Intent();
                                    intent.putExtra("plateno", plateno);
                                    // Result code 1 with the "plateno" extra tells the caller
                                    // which plate was added.
                                    setResult(1, intent);
                                    finish();
                                }
                            });
                            dlg.show("您已成功添加车牌号\n" + plateno);
                        } else {
                            Toast.makeText(EditPlatenoActivity.this, msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.all) {
            Intent intent = new Intent(EditPlatenoActivity.this, SelectPlateActivity.class);
            startActivityForResult(intent, 1);
        } else if (v.getId() == R.id.btn_ok) {
            // Every box must hold a character; if any is empty a toast is shown and nothing is
            // sent.
            if (mPlateEdit1.getText().toString().length() == 0 || mPlateEdit2.getText().toString().length() == 0
                    || mPlateEdit3.getText().toString().length() == 0 || mPlateEdit4.getText().toString().length() == 0
                    || mPlateEdit5.getText().toString().length() == 0 || mPlateEdit6.getText().toString().length() == 0
                    || mPlateEdit7.getText().toString().length() == 0) {
                Toast.makeText(EditPlatenoActivity.this, "请正确输入7位车牌号码！", Toast.LENGTH_SHORT).show();
            } else {
                // Boxes are joined in order, so "沪", "A", "1", "2", "3", "4", "5" becomes
                // "沪A12345".
                String plateno = mPlateEdit1.getText().toString() + mPlateEdit2.getText().toString()
                        + mPlateEdit3.getText().toString() + mPlateEdit4.getText().toString()
                        + mPlateEdit5.getText().toString() + mPlateEdit6.getText().toString()
                        + mPlateEdit7.getText().toString();
                addPlateno(plateno);
            }
        } else if (v.getId() == R.id.left_btn) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            // Any other clicked view is treated as a TextView shortcut. The first character of its
            // label fills box 1 and the other six are cleared for a fresh entry.
            TextView tv = (TextView) v;
            mPlateEdit1.setText(tv.getText().subSequence(0, 1));
            mPlateEdit2.setText("");
            mPlateEdit3.setText("");
            mPlateEdit4.setText("");
            mPlateEdit5.setText("");
            mPlateEdit6.setText("");
            mPlateEdit7.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result of 1 from the plate selection screen (request 1) is used; its "plate"
        // extra is placed whole into the first box.
        if (requestCode == 1 && resultCode == 1) {
            String plate = data.getStringExtra("plate");
            mPlateEdit1.setText(plate.substring(0));
        }

    }


}
