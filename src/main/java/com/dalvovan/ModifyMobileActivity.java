/*
 * Changes the logged-in user's phone number through AppServer.modifyMobile, using a verification
 * code sent to the old number. The acquire button requests the code and starts a 60-second
 * TimeCount that keeps the button disabled and shows the seconds left. The OK button validates all
 * three fields before calling the server. On success it updates the cached LoginInfo and returns
 * result 1 with the new phone. onDestroy cancels the countdown.
 */
package com.dalvovan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvovan.server.AppServer;
import com.dalvovan.server.OnAppRequestFinished;
import com.dalvovan.server.bean.LoginInfo;
import com.dalvovan.widget.LoadingDialog;

public class ModifyMobileActivity extends Activity implements View.OnClickListener {
    private EditText  mOldMobile,mNewMobile,mVerifyCode;
    private Button mAcquireBtn;
    private LoadingDialog mLoadingDlg;
    /**
     * Created once in onCreate and reused for every code request; calling start again restarts the
     * countdown from 60 seconds.
     */
    private TimeCount timeCount;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_number);
        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText(R.string.modify_mobile_title);
        
        Button backBtn = (Button) findViewById(R.id.left_btn);
        backBtn.setText(R.string.back);
        backBtn.setOnClickListener(this);
        
        findViewById(R.id.right_btn).setVisibility(View.GONE);
        
        mOldMobile = (EditText) findViewById(R.id.old_mobile_edit);
        mNewMobile = (EditText)findViewById(R.id.new_mobile_edit);
        mVerifyCode= (EditText) findViewById(R.id.verify_code_edit);
        
        mAcquireBtn = (Button) findViewById(R.id.acquire_btn);
        
        findViewById(R.id.ok_btn).setOnClickListener(this);
        mAcquireBtn.setOnClickListener(this);
        
        mLoadingDlg = new LoadingDialog(this, R.string.modifying);
        // Counts down 60000 ms in 1000 ms steps, so the button label shows whole seconds from
        // about 59 down to 0.
        timeCount=new TimeCount(60000,1000);
        
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Pre-fills the old number from the SIM line number, which the user can still edit before
        // requesting a code.
        String phoneNumber = tm.getLine1Number();
        mOldMobile.setText(phoneNumber);
    }

    private void getCheckCode(String phonenum){
        // Only a toast reports the outcome; the countdown started by the caller keeps running even
        // if the request fails.
        AppServer.getInstance().getCheckCodePhone(phonenum, new OnAppRequestFinished() {
            @Override
            public void onAppRequestFinished(int status, String msg, Object data) {
                if (status == 1) {
                    Toast.makeText(ModifyMobileActivity.this, "验证码已发送，请查收！", Toast.LENGTH_LONG).show();

                }else{
                    Toast.makeText(ModifyMobileActivity.this, "验证码获取失败，请重新获取！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back returns RESULT_CANCELED, so the caller can tell it apart from the success code 1.
        if (v.getId() == R.id.left_btn) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v.getId() == R.id.ok_btn) {
            if (checkInput()) {
                final LoginInfo info = AppServer.getInstance().getLoginInfo();
                mLoadingDlg.show();
                // The argument order is user id, new phone, old phone, then the code.
                AppServer.getInstance().modifyMobile(info.getId(), mNewMobile.getText().toString(),mOldMobile.getText().toString(),
                        mVerifyCode.getText().toString(), new OnAppRequestFinished() {
                    @Override
                    public void onAppRequestFinished(int status, String msg,
                            Object data) {
                        if (status == 1) {
                            //修改本地记录的电话号码
                            LoginInfo info = AppServer.getInstance().getLoginInfo();
                            info.setPhone(mNewMobile.getText().toString());

                            Intent intent = new Intent();
                            intent.putExtra("phone", mNewMobile.getText().toString());
                            // Result 1 plus the phone extra lets the caller show the new number
                            // right away.
                            setResult(1, intent);
                            Toast.makeText(ModifyMobileActivity.this, msg, 
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(ModifyMobileActivity.this, msg, 
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Dismissed after either outcome; on success it runs after finish has
                        // already been called.
                        mLoadingDlg.dismiss();
                    }
                });
            }
        }else if (v.getId()==R.id.acquire_btn){
            // Only the length is checked. For example, a 10-digit entry is rejected, and no code
            // request is sent or countdown started.
            if (mOldMobile.getText().toString().length()!=11){
                Toast.makeText(this, "请正确输入11为手机号！", Toast.LENGTH_SHORT).show();
            }else {
                getCheckCode(mOldMobile.getText().toString());
                timeCount.start();
            }
        }
    }
    
    private boolean checkInput() {
        boolean result = false;
        String oldPhone = mOldMobile.getText().toString();
        String newPhone = mNewMobile.getText().toString();
        String code=mVerifyCode.getText().toString();
        
        // All three conditions must hold; the new number is not compared with the old one.
        if (oldPhone.length() == 11 && newPhone.length() == 11&&code.length()!=0) {
            result = true;
        } else {
            Toast.makeText(this, "请正确输入信息", Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // A countdown still running would outlive the screen and keep updating its button.
        timeCount.cancel();
        super.onDestroy();
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long coutDownInterval) {//倒计时期间获取验证码按钮不可用
            super(millisInFuture,coutDownInterval);
        }
        @Override
        public void onFinish(){
            mAcquireBtn.setText("重新获取");
            mAcquireBtn.setClickable(true);
        }
        @Override
        public void onTick(long millsUntilFinished) {
           mAcquireBtn.setClickable(false);
            mAcquireBtn.setText("重新获取"+"\n"+"("+millsUntilFinished / 1000 + ")");
        }
    }

}
