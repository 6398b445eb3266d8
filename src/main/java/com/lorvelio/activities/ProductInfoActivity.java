/*
 * Shows a product whose details come from intent extras and runs an in-app purchase for it. A
 * click requests billing permission, and a grant creates an IabHelper and starts its setup. Setup
 * success launches the purchase flow. A finished purchase is reported to the server and consumed
 * only after the server acknowledges it, and consumption hides the purchase button. iabHelper is
 * disposed and nulled in onDestroy, and the billing callbacks check it for null so late callbacks
 * do nothing.
 */
package com.lorvelio.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelio.R;
import com.lorvelio.billing.IabHelper;
import com.lorvelio.billing.IabResult;
import com.lorvelio.billing.Purchase;
import com.lorvelio.general.General;
import com.lorvelio.general.RequestPermissionsCallback;
import com.lorvelio.server.InformProductPurchased;
import com.lorvelio.server.Request;
import com.lorvelio.server.RequestCallback;

public class ProductInfoActivity extends Activity implements View.OnClickListener,
		IabHelper.OnIabSetupFinishedListener, IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnConsumeFinishedListener,
		RequestPermissionsCallback {

	private Context context = this;
	private String line1, line2, description, phonenumber, sku, textPurchase;
	/**
	 * Filled by Bundle.getBoolean, which yields false when the extra is missing, so the button is
	 * hidden by default.
	 */
	private Boolean isAvailableForPurchase;
	private TextView textViewLine1, textViewLine2, textViewDescription;
	private Button purchaseBtn;
	private IabHelper iabHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes the launching intent carries extras; every product field is read from them.
		Bundle bundle = getIntent().getExtras();
		phonenumber = bundle.getString("phonenumber");
		sku = bundle.getString("sku");
		line1 = bundle.getString("line1");
		line2 = bundle.getString("line2");
		description = bundle.getString("description");
		textPurchase = bundle.getString("TextPurchase");
		isAvailableForPurchase = bundle.getBoolean("isAvailableForPurchase");

		// Allow an icon on the right side of the title bar
		requestWindowFeature(Window.FEATURE_RIGHT_ICON);

		setContentView(R.layout.activity_product_info);

		// Set title bar icon
		setFeatureDrawableResource(Window.FEATURE_RIGHT_ICON, R.drawable.ic_menu);

		initUI();
	}

	private void initUI() {
		textViewLine1 = (TextView) findViewById(R.id.textViewLine1);
		textViewLine1.setText(line1);
		textViewLine2 = (TextView) findViewById(R.id.textViewLine2);
		textViewLine2.setText(line2);
		textViewDescription = (TextView) findViewById(R.id.textViewDescription);
		textViewDescription.setText(description);
		purchaseBtn = (Button) findViewById(R.id.purchaseBtn);
		purchaseBtn.setText(textPurchase);
		purchaseBtn.setOnClickListener(this);

		if (!isAvailableForPurchase)
			purchaseBtn.setVisibility(View.GONE);
	}
	private void exit() {
		finish();
	}
	@Override
	public void onClick(View v) {
		
		// Any click on the only registered view, the purchase button, starts the permission
		// request with request code 1 and a rationale message.
		final String permission = "com.android.vending.BILLING";
		
		General.requestPermissions(
				1, 
				this, 
				new String[] { permission }, 
				this, 
				"You have to grant billing permission before you can purchase.");
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		General.onRequestPermissionsResult(requestCode, this, permissions, this, grantResults);
	}
	@Override
	public void PermissionsRequested(int requestCode, boolean isAllPermissionsGranted) {
		if(isAllPermissionsGranted)
			{
			// A new helper is created on each grant; setup reports back to onIabSetupFinished.
			iabHelper = new IabHelper(context, null);
			iabHelper.enableDebugLogging(false);
			iabHelper.startSetup(this);
			}
	}
	@Override
	public void onBackPressed() {
		exit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Lets the helper complete the purchase flow it launched; ignored when no helper exists.
		if (iabHelper != null)
			iabHelper.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		if (!result.isSuccess()) {
			Toast.makeText(context, "Problem with Google Play API: " + result,
					Toast.LENGTH_LONG).show();
		} else if (iabHelper != null) // helper may already be disposed
		{
			// Uses request code 0, this activity as the purchase listener, and phonenumber as the
			// final argument of the purchase flow.
			iabHelper.launchPurchaseFlow(this, sku, 0, this, phonenumber);
		}
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
		// A null helper means the activity was destroyed, so a late result is ignored.
		if (iabHelper == null)
			return;
		if (result.isFailure()) {
			Toast.makeText(context, "Error purchasing: " + result,
					Toast.LENGTH_LONG).show();
		} else {
			// The purchase object is sent to the server as the request param. Consumption waits
			// for the server's acknowledgement, so a failed report leaves the purchase unconsumed
			// and closes the screen.
			new InformProductPurchased().DoRequestAsync(context, purchase,
					"Processing purchase...", new RequestCallback() {
						@Override
						public void RequestCompleted(Request request,
								Object param, Object response, Throwable error) {
							if (iabHelper == null) {
								exit();
								return;
							}
							if (request.isServerResponded && error == null) {
								iabHelper
										.consumeAsync(purchase, ProductInfoActivity.this);
							} else
								exit();
						}
					}, true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the billing connection and nulls the field so pending callbacks see the null
		// and stop.
		if (iabHelper != null) {
			iabHelper.dispose();
			iabHelper = null;
		}
	}

	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result) {
		// Hides the button so the same product cannot be bought again from this screen.
		isAvailableForPurchase = false;
		purchaseBtn.setVisibility(View.GONE);
		Toast.makeText(context, "Purchase successfull!", Toast.LENGTH_LONG)
				.show();
	}
}
