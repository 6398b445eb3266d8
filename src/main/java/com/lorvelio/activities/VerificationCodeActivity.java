/*
 * Finishes phone number verification. `onCreate` registers a receiver for auto-verification
 * broadcasts and runs `checkLogin` at once, in case the number is already verified. A code typed
 * and submitted with Continue, or one delivered by broadcast, goes through
 * `verificationSmsReceived`, and server success triggers `checkLogin`. Once the stored phone flag
 * is set, `checkLogin` unregisters the receiver and moves to `MyInfoActivity` or `HomeActivity`.
 */
package com.lorvelio.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvelio.Manifest;
import com.lorvelio.R;
import com.lorvelio.business.Persistent;
import com.lorvelio.general.General;
import com.lorvelio.server.CheckLogin;
import com.lorvelio.server.Request;
import com.lorvelio.server.RequestCallback;
import com.lorvelio.server.VerificationSmsReceived;

public class VerificationCodeActivity extends Activity implements View.OnClickListener {

	private Context context = this;
	private EditText editTextYourVerificationCode;
	private Button btnContinue;
	/**
	 * Null whenever no receiver is registered; the register and unregister helpers keep this true.
	 */
	private BroadcastReceiver broadcastAutoVerificationReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verification_code);
		initUI();
		registerAutoVerificationReceiver();
		checkLogin();
	}

	private void initUI() {
		editTextYourVerificationCode = (EditText)findViewById(R.id.editTextYourVerificationCode);
		btnContinue = (Button)findViewById(R.id.btnPhoneNumberVerificationContinue);
		btnContinue.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnPhoneNumberVerificationContinue:
			String verificationCodeString = editTextYourVerificationCode.getText().toString();
			// Only the length is checked here. "0042" passes and parses to 42.
			if (verificationCodeString.length() != 4) {
				Toast.makeText(context, "Please enter 4 digit verification code.", Toast.LENGTH_LONG).show();
			} else {
				int verificationCode = Integer.parseInt(verificationCodeString);
				verificationSmsReceived(verificationCode);
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		unregisterAutoVerificationReceiver();
		General.changeActivity(this, PhoneNumberActivity.class);
	}

	@Override
	protected void onDestroy() {
		// The receiver is also unregistered here because the activity can be destroyed without
		// pressing back.
		unregisterAutoVerificationReceiver();
		super.onDestroy();
	}

	private void verificationSmsReceived(int verificationCode) {
		new VerificationSmsReceived().DoRequestAsync(context, verificationCode, "Verifying...", new RequestCallback() {
			@Override
			public void RequestCompleted(Request request, Object param, Object response, Throwable error) {
				// On failure nothing happens, and the user can enter the code again.
				if (request.isServerResponded && error == null)
					checkLogin();
			}
		}, true);
	}

	private void checkLogin() {
		new CheckLogin().DoRequestAsync(context, null, "Verifying...", new RequestCallback() {
			@Override
			public void RequestCompleted(Request request, Object param, Object response, Throwable error) {
				// The outcome is read from the stored phone flag, not from the response. If the
				// flag is still false, the screen stays for code entry.
				if (Persistent.getIsPhoneNumberOkay(context)) {
					unregisterAutoVerificationReceiver();
					if (!Persistent.getIsMyInfoOkay(context))
						General.changeActivity(VerificationCodeActivity.this, MyInfoActivity.class);
					else
						General.changeActivity(VerificationCodeActivity.this, HomeActivity.class);
				}
			}
		}, false);
	}
	
	private void unregisterAutoVerificationReceiver() {
		// The null check and reset let both `onBackPressed` and `onDestroy` call this without
		// unregistering twice.
		if (broadcastAutoVerificationReceiver != null) {
			unregisterReceiver(broadcastAutoVerificationReceiver);
			broadcastAutoVerificationReceiver = null;
		}
	}
	
	private void registerAutoVerificationReceiver() {
		if (broadcastAutoVerificationReceiver == null) {
			broadcastAutoVerificationReceiver = new BroadcastReceiver() {
		        @Override
		        public void onReceive(Context context, Intent intent) {
		        	// The broadcast code is shown in the field and then takes the same path as a
		        	// typed code.
		        	int verificationCode = intent.getExtras().getInt("VerificationCode");
					editTextYourVerificationCode.setText(String.valueOf(verificationCode));
					verificationSmsReceived(verificationCode);
		        }
		    };
		    // Only broadcasts from senders holding the app's `C2D_MESSAGE` permission are
		    // delivered to this receiver.
		    registerReceiver(broadcastAutoVerificationReceiver, new IntentFilter("com.lorvelio1.receiver.AUTO_VERIFICATION"), Manifest.permission.C2D_MESSAGE, null);
		}
	}
}
