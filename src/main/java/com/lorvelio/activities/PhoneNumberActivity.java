/*
 * Collects a country code and phone number and asks the user to confirm them. It then requests the
 * RECEIVE_SMS permission through General. Once permission is granted, it stores the number as
 * unverified and asks the server to send a verification SMS, moving to VerificationCodeActivity on
 * success. onClick stores countryCode and phoneNumber in fields that PermissionsRequested reads
 * later, after the permission round trip.
 */
package com.lorvelio.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.lorvelio.R;
import com.lorvelio.adapters.StringArrayIdValueSpinnerAdapter;
import com.lorvelio.business.Constants;
import com.lorvelio.business.Persistent;
import com.lorvelio.general.General;
import com.lorvelio.general.RequestPermissionsCallback;
import com.lorvelio.server.Request;
import com.lorvelio.server.RequestCallback;
import com.lorvelio.server.SendVerificationSms;

public class PhoneNumberActivity extends Activity implements View.OnClickListener, RequestPermissionsCallback {
	private Context context = this;
	/**
	 * Written in onClick and read in PermissionsRequested, so they carry the user's input across
	 * the permission request.
	 */
	private String phoneNumber;
	private int countryCode;
	private Spinner spinnerYourCountry;
	private EditText editTextYourPhoneNumber;
	private Button buttonContinue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_number);
		
		initUI();
		}
	private void initUI()
		{
		spinnerYourCountry = (Spinner)findViewById(R.id.spinnerYourCountry);
		spinnerYourCountry.setAdapter(new StringArrayIdValueSpinnerAdapter(context, null, Constants.countryCodes));
		editTextYourPhoneNumber = (EditText)findViewById(R.id.editTextYourPhoneNumber);
		buttonContinue = (Button)findViewById(R.id.btnPhoneNumberVerificationContinue);
		buttonContinue.setOnClickListener(this);
		
		// Restores the number saved in PermissionsRequested, so a returning user need not retype
		// it.
		editTextYourPhoneNumber.setText(Persistent.getUnverifiedPhonenumber(context));
		}
	@Override
	public void onClick(View v)
		{
		switch(v.getId())
			{
			case R.id.btnPhoneNumberVerificationContinue:
				// The selected item id from the Constants.countryCodes adapter is used directly as
				// the country code sent to the server.
				countryCode = (int)spinnerYourCountry.getSelectedItemId();
				phoneNumber = editTextYourPhoneNumber.getText().toString();
				// Only an exactly empty string is rejected; spaces or any other text pass through.
				if ( phoneNumber.equals("") )
					{
					Toast.makeText(context, "Please enter your phone number.", Toast.LENGTH_LONG).show();
					return;
					}
				
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle("Phone Number");
				alert.setMessage("Is " + phoneNumber + " your phone number? We will verify it by sending a test SMS.");
				alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Uses request code 1 with this activity as both host and callback and no
						// rationale message. The outcome arrives in PermissionsRequested via
						// onRequestPermissionsResult.
						General.requestPermissions(
								1,
								PhoneNumberActivity.this,
								new String[]{ Manifest.permission.RECEIVE_SMS }, 
								PhoneNumberActivity.this,
								null);
						}
					});
				// Edit just closes the dialog so the user can correct the number.
				alert.setNegativeButton("Edit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					  }
					});
				
				alert.show();
			}
		}
	@Override
    public void onBackPressed()
        {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Parichay Mitra");
		alert.setMessage("Without entering your phone number, you won't be able to use app.");
		alert.setPositiveButton("Stay", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
		alert.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
				}
			});
		alert.show();
        }
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Forwards the platform's result to General, passing this activity as the callback that
		// receives PermissionsRequested.
		General.onRequestPermissionsResult(requestCode, this, permissions, this, grantResults);
		}
	@Override
	public void PermissionsRequested(int requestCode, boolean isAllPermissionsGranted) {
		// If permission is denied, nothing is sent and the user stays on this screen.
		if(isAllPermissionsGranted)
			{
			Object[] params = new Object[]{ countryCode, phoneNumber, };
			// Saved before the request so the number is prefilled next time even if sending fails.
			Persistent.setUnverifiedPhonenumber(context, phoneNumber);
			new SendVerificationSms().DoRequestAsync(context, params, "Verifying...", new RequestCallback() {
				@Override
				public void RequestCompleted(Request request, Object param, Object response, Throwable error) {
					// Moves on only when the server answered without error; otherwise the user
					// remains here to retry.
					if(request.isServerResponded && error==null)
						General.changeActivity(PhoneNumberActivity.this, VerificationCodeActivity.class);
					}
				}, true);
			}
		}
}
