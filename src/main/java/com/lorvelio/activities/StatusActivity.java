/*
 * Shows the app version and the contacts sync status, read once in `onCreate` from the shared
 * `Common` flag and `Persistent` storage. While a sync is in progress, only that fact is shown.
 * Otherwise it shows the last successful sync time or "Never", plus any stored sync error. Back
 * returns to `HomeActivity`.
 */
package com.lorvelio.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvelio.R;
import com.lorvelio.business.Common;
import com.lorvelio.business.Persistent;
import com.lorvelio.general.General;

public class StatusActivity extends Activity {

	private Context context = this;
	private TextView textViewLorveLioVersion;
	private TextView textViewLastConnectionsSyncedAt;
	private TextView textViewConnectionsSyncError;
	private TextView labelConnectionsSyncError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_status);
		initUI();
		prefillUI();
	}

	private void initUI() {
		textViewLorveLioVersion = (TextView)findViewById(R.id.textViewLorveLioVersion);
		textViewLastConnectionsSyncedAt = (TextView)findViewById(R.id.textViewLastConnectionsSyncedAt);
		textViewConnectionsSyncError = (TextView)findViewById(R.id.textViewConnectionsSyncError);
		labelConnectionsSyncError = (TextView)findViewById(R.id.LabelConnectionsSyncError);		
	}

	private void prefillUI() {
		// The error label and text are hidden by default and shown only when a stored error
		// message exists.
		textViewConnectionsSyncError.setVisibility(View.GONE);
		labelConnectionsSyncError.setVisibility(View.GONE);
		textViewLorveLioVersion.setText(General.getAppVersionString(context));
		// During a sync, the stored time and error may be stale, so neither is shown.
		if (Common.isSyncContactsInProgress) {
			textViewLastConnectionsSyncedAt.setText("Refreshing in progress...");
		} else {
			long lastSyncContactsSuccessMillis = Persistent.getLastSyncContactsSuccessMillis(context);
			// A stored value of 0 means no sync has ever succeeded, so "Never" is shown instead of
			// formatting millisecond 0.
			if (lastSyncContactsSuccessMillis == 0)
				textViewLastConnectionsSyncedAt.setText("Never");
			else
				textViewLastConnectionsSyncedAt.setText(General.millisToString(lastSyncContactsSuccessMillis));
			String syncContactsError = Persistent.getSyncContactsErrorMessage(context);
			// An empty stored message means the last sync had no error.
			if (!syncContactsError.equals("")) {
				textViewConnectionsSyncError.setVisibility(View.VISIBLE);
				labelConnectionsSyncError.setVisibility(View.VISIBLE);
				textViewConnectionsSyncError.setText(syncContactsError);
			}
		}
	}

	@Override
	public void onBackPressed() {
		General.changeActivity(this, HomeActivity.class);
	}

}
