/*
 * Collects feedback text and submits it asynchronously through LoginManager, showing a live
 * character count against 300. The refer button trims the input, refuses empty text or text equal
 * to the last accepted submission, sets checkPress and submits. The activity registers as a
 * recommend-certification listener on each resume and unregisters in onDestroy; a certification
 * result that arrives after a press resends the current text. A response with status 0 stores the
 * text and closes the screen.
 */
package com.calberio.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renmevex.client.R;
import com.renmevex.client.user.LoginManager;
import com.renmevex.client.user.OnAdviceReferListener;
import com.renmevex.client.user.ResponseGeneralEntity;
import com.calberio.client.CalberioApplication;
import com.calberio.client.utils.ServerKeyManager;
import com.calberio.client.utils.UserHelper;
import com.umeng.analytics.MobclickAgent;

import greendroid.app.GDActivity;

public class AdviseActivity extends GDActivity implements
		ServerKeyManager.OnGetRecommendCertificationListener {
	static final int MAX_LENGTH = 300;
	private EditText mEtAdvise;
	private TextView mTextLength;
	private Button mBtnRefer;
	private String mLastAdvice = "";

	/**
	 * Becomes true on the first accepted press and stays true afterward, so every later
	 * certification result resends the current text.
	 */
	private boolean checkPress = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("xgp", "AdviseActivity");

		setTitle(R.string.advise_title);
		setActionBarContentView(R.layout.activity_advise);
		initView();
	}

	private void initView() {
		mEtAdvise = (EditText) findViewById(R.id.edit_advise);
		mTextLength = (TextView) findViewById(R.id.text_length);
		mBtnRefer = (Button) findViewById(R.id.btn_refer);

		mEtAdvise.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The counter reads length/300, for example 120/300, while the text is at or below
				// the limit. At exactly 300 and above, a warning toast also appears, and above 300
				// the counter keeps its previous value.
				if (s.length() < MAX_LENGTH) {
					mTextLength.setText(new StringBuilder(String.valueOf(s
							.length()))
							.append("/").append(MAX_LENGTH).toString());
				} else if (s.length() == MAX_LENGTH) {
					mTextLength.setText(new StringBuilder(String.valueOf(s
							.length()))
							.append("/").append(MAX_LENGTH).toString());
					Toast.makeText(getApplicationContext(),
							R.string.advise_warning,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.advise_warning,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable edit) {

			}
		});

		mBtnRefer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				final String advice = mEtAdvise.getText().toString().trim();
				if (TextUtils.isEmpty(advice)) {
					Toast.makeText(AdviseActivity.this.getApplicationContext(),
							R.string.edit_before_commit, Toast.LENGTH_LONG)
							.show();
				} else {

					// Compares against the text stored after the last successful response, so
					// identical feedback is refused without a network call.
					if (mLastAdvice.equals(advice)) {
						Toast.makeText(
								AdviseActivity.this.getApplicationContext(),
								R.string.content_already_exits,
								Toast.LENGTH_LONG).show();
					} else {
						checkPress = true;
						// The untrimmed text is sent; only the emptiness and duplicate checks use
						// the trimmed copy.
						referAdvise(mEtAdvise.getText().toString());
					}

				}
			}
		});
	}

	/**
	 * Sends the text with the recommend URL, the user's open id and the certificate path; the
	 * listener receives the server's response entity.
	 */
	private void referAdvise(final String advice) {
		LoginManager
				.getInstance(getApplicationContext())
				.asynReferAdvice(
						CalberioApplication.RECOMMEND_URL,
						UserHelper.getInstance().getOpenId(),
						advice,
						"",
						"1",
						CalberioApplication.RECOMMEND_CER_PATH,
						new OnAdviceReferListener() {
							@Override
							public void onAdviceRefer(
									ResponseGeneralEntity entity) {
								Log.d("adviseResult", "onAdviceRefer---entity---"
												+ entity.toString());
								// Status 0 counts as success: the text is remembered, a thanks
								// toast shows and the activity finishes. Any other status shows a
								// network error and keeps the screen open for another try.
								if (entity.getStatus() == 0) {
									mLastAdvice = advice;
									Toast.makeText(
											getApplicationContext(),
											R.string.thanks_for_feedback,
											Toast.LENGTH_LONG).show();
									finish();
								} else {
									Toast.makeText(
											AdviseActivity.this
													.getApplicationContext(),
											R.string.network_error,
											Toast.LENGTH_SHORT).show();
								}
							}
						});
	}

	@Override
	protected void onResume() {
		super.onResume();
		sendBroadcast(new Intent("com.renmevex.start.timer"));
		// Registered on every resume but removed only in onDestroy, so the listener stays active
		// while the activity is paused or stopped.
		ServerKeyManager.getInstance().addRecommendCertificationListener(this);
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!isAppOnForeground()) {
			sendBroadcast(new Intent("com.renmevex.stop.timer"));
		}
	}

	@Override
	protected void onDestroy() {
		ServerKeyManager.getInstance().removeRecommendCertificationListner(
				this);
		super.onDestroy();
	}

	@Override
	public void onGetRecommendCertificationResult(String keyPath) {
		if (checkPress) {
			referAdvise(mEtAdvise.getText().toString());
		}
	}
}
