package com.lorvelio.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvelio.R;
import com.lorvelio.adapters.TitleBar;
import com.lorvelio.business.Common;
import com.lorvelio.business.Persistent;
import com.lorvelio.general.General;

import org.json.JSONObject;

public class DirectoryActivity extends Activity implements View.OnClickListener {

	private Context context = this;

	private TitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_directory);

		initUI();
	}

	private void initUI() {

		titleBar = (TitleBar) findViewById(R.id.DirectoryActivity_title_bar);

		findViewById(R.id.viewIcSearchBiodatas).setOnClickListener(this);
		findViewById(R.id.viewIcSearchById).setOnClickListener(this);
		findViewById(R.id.viewIcInterestSent).setOnClickListener(this);
		findViewById(R.id.viewIcInterestReceived).setOnClickListener(this);
		findViewById(R.id.viewIcRecentlyViewedBiodatas).setOnClickListener(this);
		findViewById(R.id.viewIcSubscription).setOnClickListener(this);

		JSONObject jsonObject = null;
		// The counts are optional. Any failure leaves jsonObject null and the labels keep their
		// layout text.
		try {jsonObject = Persistent.getCounts(context);} catch (Throwable e) {}

		if (jsonObject != null) {

			int count;

			// The -1 default covers a missing or non-numeric key, and negative values are never
			// shown. For example, {"All": 12} shows "(12)".
			count = jsonObject.optInt("All", -1);
			if (count >= 0) {
				((TextView) findViewById(R.id.textSearchBiodatasLine2)).setText("(" + String.valueOf(count) + ")");
			}

			count = jsonObject.optInt("InterestSent", -1);
			if (count >= 0) {
				((TextView) findViewById(R.id.textInterestSentLine2)).setText("(" + String.valueOf(count) + ")");
			}

			count = jsonObject.optInt("InterestReceived", -1);
			if (count >= 0) {
				((TextView) findViewById(R.id.textInterestReceivedLine2)).setText("(" + String.valueOf(count) + ")");
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.viewIcSearchById:
				Common.searchById(context);
				break;

			case R.id.viewIcInterestReceived:

				General.changeActivity(this, InterestReceivedActivity.class);

				break;

			case R.id.viewIcInterestSent:

				General.changeActivity(this, InterestSentActivity.class);

				break;

			case R.id.viewIcSubscription:

				// Subscription starts ProductListActivity directly, unlike the other entries,
				// which go through General.changeActivity.
				Intent intent = new Intent();
				intent.setClass(this, ProductListActivity.class);
				startActivity(intent);

				break;

			case R.id.viewIcSearchBiodatas:

				General.changeActivity(this, DirectorySearchActivity.class);

				break;

			case R.id.viewIcRecentlyViewedBiodatas:

				General.changeActivity(this, RecentlyViewedDirectoryEntryActivity.class);

				break;
		}
	}

	/**
	 * Back always goes to HomeActivity, not to the previous screen.
	 */
	public void onBackPressed() {
		General.changeActivity(this, HomeActivity.class);
	}
}
