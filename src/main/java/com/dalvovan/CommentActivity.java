/*
 * Collects a star rating and a text comment for the park whose id arrives as "parkid", and posts
 * both through AppServer.commentPark with the logged-in user's id. A text watcher keeps a weighted
 * character count under MAX_LENGTH and shows how much room is left. A loading dialog covers the
 * request, and on success the screen finishes with result code 1.
 */
package com.dalvovan;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvovan.server.AppServer;
import com.dalvovan.server.OnAppRequestFinished;
import com.dalvovan.server.bean.LoginInfo;
import com.dalvovan.widget.LoadingDialog;

public class CommentActivity extends Activity implements View.OnClickListener {

	/**
	 * Limit in weighted units from calculateLength: 600 ASCII characters or 300 other characters.
	 */
	private static final int MAX_LENGTH = 300;
	/**
	 * Park id sent with the comment; it is read from the launching intent.
	 */
	private String mParkID;

	private RatingBar mRatingBar;
	private EditText mContentEt;
	private TextView mCharText;
	private LoadingDialog mLoadingDlg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);

		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText(R.string.fabiao_pl);
		
		findViewById(R.id.right_btn).setVisibility(View.GONE);

		Button backBtn = (Button) findViewById(R.id.left_btn);
		backBtn.setBackgroundResource(R.drawable.btn_small_selector);
		backBtn.setText(R.string.back);
		backBtn.setTextColor(getResources().getColor(R.color.text_color));
		backBtn.setOnClickListener(this);

		mParkID = getIntent().getStringExtra("parkid");
		
		mContentEt = (EditText) findViewById(R.id.content_edit);
		mRatingBar = (RatingBar) findViewById(R.id.ratingbar);
		mLoadingDlg = new LoadingDialog(this, R.string.commiting);

		findViewById(R.id.commit_btn).setOnClickListener(this);
		
		mCharText = (TextView) findViewById(R.id.char_count);
		mContentEt.addTextChangedListener(new TextWatcher() {
			
			private CharSequence temp;
			private int editStart ;
			private int editEnd ;
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				temp = s;
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				 editStart = mContentEt.getSelectionStart();  
		         editEnd = mContentEt.getSelectionEnd();
		            // Counts temp, the sequence captured in beforeTextChanged, in weighted units.
		            int charNum =calculateLength(temp);   
		            // 如果大于MAX_LENGTH,剩余字数显示为0，需要删除光标前面的字符  
		            if (charNum > MAX_LENGTH) {  
		                mCharText.setText("剩余字数:0");
		                // Removes the character just before the cursor to pull the text back
		                // toward the limit.
		                s.delete(editStart - 1, editEnd);  
		                // setText makes the watcher run again on the shortened text, so the count
		                // and the remaining-length label are refreshed.
		                mContentEt.setText(s);
		                mContentEt.setSelection(mContentEt.getText().length());  
		            } else {  
		            	// 如果没有超过，提示剩余可以输入的字数
		            	mCharText.setText("剩余字数:" + (MAX_LENGTH - charNum));
		            }

				
			}
		});
	}

	/*
	 * 计算内容的长度，ASCII 字符（1~126）长度为0.5，其他字符长度为1
	 * @param c 内容
	 * @return 返回四舍五入后的内容长度
	 */  
	private int calculateLength(CharSequence c) {  

	    // Sums half a unit for each char from 1 to 126 and a whole unit for any other, then
	    // rounds: "ab中" gives 0.5 + 0.5 + 1 = 2.
	    double len = 0;  

	    for (int i = 0; i < c.length(); i++) {  
	        int tmp = c.charAt(i);  
	        if (tmp > 0 && tmp < 127) {  
	            len += 0.5;  
	        } else {  
	            len++;  
	        }  
	    }  

	    // Math.round rounds halves up, so "abc", which weighs 1.5, counts as 2.
	    return (int) Math.round(len);  
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.commit_btn:
			// Only completely empty text is refused; text of spaces alone is still sent.
			if(mContentEt.getText().toString().length()==0)
			{
				Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
				
			LoginInfo info = AppServer.getInstance().getLoginInfo();
			// The dialog stays up until the callback dismisses it, whatever code comes back.
			mLoadingDlg.show();
			AppServer.getInstance().commentPark(mParkID, info.getId(), mRatingBar.getRating(), mContentEt.getText().toString(), new OnAppRequestFinished() {
				
				@Override
				public void onAppRequestFinished(int code, String msg, Object data) {
					mLoadingDlg.dismiss();
					if (code == 1) {
						// Result code 1 tells the caller that the comment was stored; on failure
						// the screen stays open and shows the server message.
						CommentActivity.this.setResult(1);
						finish();
					} else {
						Toast.makeText(CommentActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				}
			});
			break;
		}
	}
}
