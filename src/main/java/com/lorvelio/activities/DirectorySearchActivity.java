package com.lorvelio.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lorvelio.R;
import com.lorvelio.adapters.TitleBar;
import com.lorvelio.general.General;

/**
 * Lets the user pick which biodatas to search. Each choice opens the filter screen with the
 * gender as the String extra "gender", which DirectoryFilterEditActivity parses.
 */
public class DirectorySearchActivity extends Activity implements View.OnClickListener {

	private TitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_directory_search);

		titleBar = (TitleBar) findViewById(R.id.DirectorySearchActivity_title_bar);
		titleBar.setTitleText("Search biodatas");

		findViewById(R.id.viewMaleBiodatas).setOnClickListener(this);
		findViewById(R.id.viewFemaleBiodatas).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.viewMaleBiodatas:
				General.changeActivity(this, DirectoryFilterEditActivity.class, "gender", "1");
				break;

			case R.id.viewFemaleBiodatas:
				General.changeActivity(this, DirectoryFilterEditActivity.class, "gender", "2");
				break;
		}
	}

	/**
	 * Back always goes to DirectoryActivity.
	 */
	public void onBackPressed() {
		General.changeActivity(this, DirectoryActivity.class);
	}
}
