/*
 * Collects an 11-character phone number, asks the account API to send a verification code, and on
 * success opens VerifyMobileCodeActivity with that number. One click listener serves the five
 * views wired in initViews and switches on view id. The terms checkbox toggles agreed, which gates
 * the next-step button. The other views open account registration, the terms text, or a service
 * dialog.
 */
package com.renmevex.client;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.renmevex.client.api.ApiClient;
import com.renmevex.client.views.AppServiceAlertDialog;
import com.renmevex.client.views.WaitingAlertDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calberio.common.util.StringUtils;

public class PhoneRegisterActivity extends BaseActivity {
	
	ImageView termsCheckbox;
	EditText phoneInput;
	WaitingAlertDialog waitingDialog;
	private AppServiceAlertDialog serviceDialog; 
	/**
	 * initViews sets this to false before any click can arrive, so the terms must be selected
	 * first.
	 */
	boolean agreed=true;
	
	private void initActionBar(){
		TextView titleView=new TextView(getApplicationContext());
		titleView.setText(R.string.register_calberio_account);
		titleView.setTextSize(20);
		titleView.setTextColor(0xFFFFFFFF);
		
		ActionBar.LayoutParams layParams=new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		layParams.gravity=Gravity.CENTER;
		getSupportActionBar().setCustomView(titleView,layParams);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}
	
	private void showToast(int messageResId){
		Toast.makeText(this, messageResId, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Reuses one waiting dialog and dismisses it on any reply. A JSON "status" of 0, or a missing
	 * status, opens the verification screen; -1 shows the wrong-number toast, and any other value
	 * the send-error toast. A successful reply with no body only closes the dialog.
	 */
	private void sendVerifyCode(final String phoneNumber){
		if(waitingDialog==null){
			waitingDialog=new WaitingAlertDialog(this);
		}
		waitingDialog.show();
		
		String url="http://accounts.example/API/phone/";
		ApiClient.getInstance().request(url, phoneNumber, new ResponseCallback() {
			@Override
			public void onResponse(boolean successful, String response,int errcode) {
				waitingDialog.dismiss();
				if(successful){
					if(response!=null){
						JsonObject obj=new JsonParser().parse(response).getAsJsonObject();
						int status=0;
						if(obj.has("status")){
							status=obj.get("status").getAsInt();
						}
						if(status==0){
							Intent intent=new Intent(PhoneRegisterActivity.this,VerifyMobileCodeActivity.class);
							intent.putExtra("phonenumber", phoneNumber);
							startActivity(intent);
						}else if(status==-1){
							showToast(R.string.error_phone);
						}else{
							showToast(R.string.send_verify_code_error);
						}
					}
				}else{
					showToast(R.string.send_verify_code_error);
				}
			}
		});
	}
	
	private View.OnClickListener clickListener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			
			case R.id.next_step:
				// Without agreement, the click does nothing and shows no message.
				if(!agreed){
					break;
				}
				String phoneNumber=phoneInput.getText().toString().trim();
				// The check runs after trimming: " 12345678901 " passes, while "1234567890" (10
				// characters) shows the prompt.
				if(StringUtils.isNotEmpty(phoneNumber) && phoneNumber.length()==11){
					sendVerifyCode(phoneNumber);
				}else{
					showToast(R.string.please_input_phone);
				}
				break;
			case R.id.select_terms:
				// Toggles the checkbox's selected state, and agreed mirrors it.
				v.setSelected(v.isSelected()?false:true);
				agreed=v.isSelected();
				break;
			case R.id.use_account_register:
				Intent registerIntent=new Intent(PhoneRegisterActivity.this,RegisterActivity.class);
				startActivity(registerIntent);
				break; 
			case R.id.calberio_items:
				Intent intent=new Intent();
				intent.setClass(PhoneRegisterActivity.this,ServiceActivity.class);
				// ServiceActivity receives the title "用户服务协议" (user service agreement) and the
				// file name register.txt as extras.
				intent.putExtra("title", "用户服务协议");
				intent.putExtra("file", "register.txt");
				startActivity(intent);
				break;
			case R.id.calberio_service:
				showServiceDialog();
				break;
			}
		}
	};
	
	
	private void initViews(){
		agreed=false;
		termsCheckbox=(ImageView)findViewById(R.id.select_terms);
		termsCheckbox.setOnClickListener(clickListener);
		phoneInput=(EditText)findViewById(R.id.phone_number);
		findViewById(R.id.next_step).setOnClickListener(clickListener);
		findViewById(R.id.use_account_register).setOnClickListener(clickListener);
		findViewById(R.id.calberio_items).setOnClickListener(clickListener);
		findViewById(R.id.calberio_service).setOnClickListener(clickListener);
	}

	/**
	 * Creates the dialog once and sizes it only then, after showing it, to 80% of the display
	 * width and 70% of its height (1080×1920 gives 864×1344). Later calls just show the existing
	 * dialog.
	 */
	final void showServiceDialog(){
		if(serviceDialog==null){
			serviceDialog=new AppServiceAlertDialog(this);
			serviceDialog.show();
			WindowManager.LayoutParams params=serviceDialog.getWindow().getAttributes();
			WindowManager wm=(WindowManager) getSystemService(Context.WINDOW_SERVICE);
			params.width=(int) (wm.getDefaultDisplay().getWidth()*0.8f);
			params.height=(int) (wm.getDefaultDisplay().getHeight()*0.7f);
			serviceDialog.getWindow().setAttributes(params);
		}
		serviceDialog.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_register);
		initActionBar();
		initViews();
	}
	
	/**
	 * The home button hides the keyboard for the focused view, if there is one, before finishing;
	 * other items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case android.R.id.home:
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			View focused=getCurrentFocus();
			if(focused!=null){
				imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
			}
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
