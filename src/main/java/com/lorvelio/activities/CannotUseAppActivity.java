package com.lorvelio.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lorvelio.R;
import com.lorvelio.business.Common;

public class CannotUseAppActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cannot_use_app);

		TextView textViewErrorMessage =
			(TextView) findViewById(R.id.error_message);

		// The message is cleared once shown, so a later launch does not show a stale one.
		if (Common.errorMessage != null) {
			textViewErrorMessage.setText(Common.errorMessage);
			Common.errorMessage = null;
		}
	}
}
