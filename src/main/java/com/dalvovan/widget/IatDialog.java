/*
 * Shows a voice-input dialog that runs one speech-recognition session each time it is shown and
 * returns the recognised text. show() clears the transcript, configures the recognizer and starts
 * listening. Result chunks are parsed from JSON and appended, and the listener receives the whole
 * transcript only with the chunk marked last. Finishing stops listening and shows a loading dialog
 * until the recognizer reports a result or an error, while cancelling discards the session.
 */
package com.dalvovan.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.iflytek.cloud.speech.RecognizerListener;
import com.iflytek.cloud.speech.RecognizerResult;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechRecognizer;
import com.dalvovan.R;
import com.dalvovan.utils.JsonParser;

public class IatDialog extends Dialog {
	private LoadingDialog mLoadingDlg;
	private SpeechRecognizer iatRecognizer;
	private StringBuilder mTextBuilder;
	private boolean mIsLast = false;
	private GifView mGifView;

	public IatDialog(Context context) {
		super(context, R.style.no_frame_dialog);
		setContentView(R.layout.dialog_iat);

		mGifView = (GifView) findViewById(R.id.gifview);
		mGifView.setGifImage(R.drawable.voice);
		findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						iatRecognizer.cancel();
						dismiss();
					}
				});
		findViewById(R.id.btn_finish).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// While still listening, stopping makes the recognizer deliver its
						// remaining results, so the loading dialog covers the wait. Otherwise
						// there is nothing to wait for and the dialog closes.
						if (iatRecognizer.isListening()) {
							mLoadingDlg.show();
							iatRecognizer.stopListening();
						} else {
							dismiss();
						}
					}
				});
		mLoadingDlg = new LoadingDialog(context, R.string.recognizing);
		iatRecognizer = SpeechRecognizer.createRecognizer(context);
		mTextBuilder = new StringBuilder();
	}
	
	/**
	 * Does the same as the finish button, for callers outside the dialog.
	 */
	public void doFinish() {
		if (iatRecognizer.isListening()) {
			mLoadingDlg.show();
			iatRecognizer.stopListening();
		} else {
			dismiss();
		}
	}
	
	public void doCancel() {
		iatRecognizer.cancel();
		dismiss();
	}

	RecognizerListener recognizerListener = new RecognizerListener() {

		@Override
		public void onVolumeChanged(int v) {
		}

		@Override
		public void onBeginOfSpeech() {

		}

		@Override
		public void onEndOfSpeech() {

		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Every result callback closes both dialogs, whether or not it carries the last chunk.
			String text = JsonParser.parseIatResult(results.getResultString());
			mTextBuilder.append(text);
			if (isLast && mOnIatListener != null) {
				mOnIatListener.onResult(mTextBuilder.toString());
			}
			dismiss();
			mLoadingDlg.dismiss();
		}

		@Override
		public void onError(SpeechError err) {
			// Errors are shown as a short toast, and no text reaches the listener.
			Toast.makeText(getContext(), err.getErrorDescription(),
					Toast.LENGTH_SHORT).show();
			mLoadingDlg.dismiss();
			dismiss();
		}

		@Override
		public void onEvent(int arg0, int arg1, int arg2, String arg3) {

		}

	};

	@Override
	public void show() {
		showIatInvisble();
		super.show();
	}

	// The back key and a touch outside end the session too, as the cancel button does.
	@Override
	public void cancel() {
		iatRecognizer.cancel();
		super.cancel();
	}

	private OnIatListener mOnIatListener;

	public void setOnIatListener(OnIatListener listener) {
		mOnIatListener = listener;
	}

	public void showIatInvisble() {
		// A new session starts with an empty transcript.
		mTextBuilder.setLength(0);
		// Clears the cloud grammar and selects the dictation domain with 16 kHz audio. The
		// parameters are set again before each startListening call.
		iatRecognizer.setParameter("cloud_grammar", null);
		iatRecognizer.setParameter("domain", "iat");
		iatRecognizer.setParameter("sample_rate", "16000");
		// 返回结果不带标点
		iatRecognizer.setParameter("asr_ptt", "false");
		iatRecognizer.startListening(recognizerListener);
	}

	public interface OnIatListener {
		void onResult(String text);
	}

}
