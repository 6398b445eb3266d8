/*
 * Shows the home screen: four tiles, a title-bar icon that opens the options menu, and biodata
 * counts read from Persistent. On create it may prompt for account and contact permissions. It
 * picks the prompt text from the stored ask, attempt and success times and from the shared
 * Common.isSyncContactsInProgress flag. Permission requests go through General with request code 1
 * for that automatic prompt and code 2 for the network tile. onRequestPermissionsResult hands
 * results back to General, and PermissionsRequested starts the contact sync service once every
 * permission is granted.
 */
package com.lorvelio.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelio.R;
import com.lorvelio.business.Common;
import com.lorvelio.business.Persistent;
import com.lorvelio.general.General;
import com.lorvelio.general.RequestPermissionsCallback;

import org.json.JSONObject;

public class HomeActivity extends Activity implements View.OnClickListener, RequestPermissionsCallback
{
	private Context context = this;
	private ImageView imgOverflowMenu;
	/**
	 * Rationale passed to General.requestPermissions when no sync has ever succeeded, both from
	 * onCreate and from the network tile.
	 */
	private static String syncContactsMessageFirstTime = "Do you want to see biodatas in your network i.e. known via your relatives/friends? If yes, your contacts must be compared with our server database. Shall we do this now? It will be done in background.";
	/**
	 * Rationale used only by the re-prompt in onCreate after an earlier sync has succeeded.
	 */
	private static String syncContactsMessageRepeated = "Do you want to see biodatas in your network i.e. known via your relatives/friends? If yes, your contacts must be compared with our server database. Shall we do this now? It will be done in background.";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_RIGHT_ICON);
		setContentView(R.layout.activity_home);
		setFeatureDrawableResource(Window.FEATURE_RIGHT_ICON, R.drawable.ic_menu);

		initUI();

		// request permission for contacts read and show message of why
		long lastAsk = Persistent.getLastSyncContactsAskMillis(context);
		long lastSuccess = Persistent.getLastSyncContactsSuccessMillis(context);
		long lastAttempt = Persistent.getLastSyncContactsAttemptMillis(context);

		String syncContactsMessage = null;
		if(!Common.isSyncContactsInProgress)
		{
			// A day is 86,400,000 ms and a week is 604,800,000 ms. With no success ever, an
			// attempt older than a day picks the first-time text. After a success, only an attempt
			// older than a week picks the repeated text. Example: success recorded and last
			// attempt 3 days ago gives null, so no prompt; 8 days ago gives the repeated text.
			if (lastAttempt < System.currentTimeMillis() - 1 * 24 * 60 * 60 * 1000 && lastSuccess == 0)
				syncContactsMessage = syncContactsMessageFirstTime;
			else if(lastAttempt < System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000)
				syncContactsMessage = syncContactsMessageRepeated;
		}

		// Whatever text was chosen, this prompt appears at most once a day. The ask time is stored
		// before requesting, so a denial still delays the next automatic prompt by a day.
		if (syncContactsMessage != null && lastAsk < System.currentTimeMillis() - 1 * 24 * 60 * 60 * 1000)
		{
			Persistent.setLastSyncContactsAskMillis(context, System.currentTimeMillis());
			General.requestPermissions(1, HomeActivity.this, new String[] { Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS }, this, syncContactsMessage);
		}
	}

	private void initUI()
	{
		findViewById(R.id.viewIcAllBiodatas).setOnClickListener(this);
		findViewById(R.id.viewIcBiodatasInMyNetwork).setOnClickListener(this);
		findViewById(R.id.viewIcRegisterBiodata).setOnClickListener(this);
		findViewById(R.id.viewIcSammelanInfo).setOnClickListener(this);

		// Any failure reading the stored counts is swallowed so the screen still opens, leaving
		// the count lines as laid out.
		JSONObject counts = null;
		try
		{
			counts = Persistent.getCounts(context);
		}
		catch (Throwable e) {}

		if(counts != null)
		{
			// optInt returns -1 for a missing or non-numeric key, so only counts of zero or more
			// are shown; for example, All = 42 sets the line to (42).
			int i = counts.optInt("All", -1);
			if(i >= 0)
			{
				TextView txtView = (TextView) findViewById(R.id.textAllBiodatasLine2);
				txtView.setText("(" + String.valueOf(i) + ")");
			}

			i = counts.optInt("Connection", -1);
			if(i >= 0)
			{
				TextView txtView = (TextView) findViewById(R.id.textBiodatasInMyNetworkLine2);
				txtView.setText("(" + String.valueOf(i) + ")");
			}
		}

		imgOverflowMenu = (ImageView) findViewById(R.id.HomeActivity_title_bar_option_menu);
		imgOverflowMenu.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{

		case R.id.menu_item_my_info:
			General.changeActivity(this, MyInfoActivity.class);
			return false;

		case R.id.menu_item_status:
			General.changeActivity(this, StatusActivity.class);
			return true;

		case R.id.menu_item_sync_connections:
			// Checking the shared flag stops a second service start while a sync is running;
			// otherwise the service starts and the user is told.
			if(Common.isSyncContactsInProgress)
				Toast.makeText(context, "Networked Biodatas refresh is already in-progress.", Toast.LENGTH_LONG).show();
			else
			{
				Common.StartSyncContactsService(context);
				Toast.makeText(context, "Networked Biodatas refresh started. You will be notified of new biodatas if any.", Toast.LENGTH_LONG).show();
			}
			return true;


		case R.id.menu_item_share_app:
			General.share(context, "Hi! I found this amazing app Biodata Connect for finding potential bride/groom in our network via relatives and friends. You can install it from Google Play store by clicking biodataconnect.example/app");
			return true;

		case R.id.menu_item_help:
			General.openUrl(context, "http://biodataconnect.example/help");
			return true;

		 default:
			 return false;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.HomeActivity_title_bar_option_menu:
			openOptionsMenu();
			break;

		case R.id.viewIcAllBiodatas:
			General.changeActivity(this, DirectoryActivity.class);
			break;

		case R.id.viewIcRegisterBiodata:
			General.changeActivity(this, DirectoryEntryEditActivity.class);
			break;

		case R.id.viewIcBiodatasInMyNetwork:
			// Before any successful sync, a tap either requests permissions with code 2 or, if a
			// sync is already running, only reports progress. Once a sync has succeeded, the
			// connection list opens even while another sync runs.
			if (Persistent.getLastSyncContactsSuccessMillis(context) == 0 && !Common.isSyncContactsInProgress)
				General.requestPermissions(2, HomeActivity.this, new String[] { Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS }, this, syncContactsMessageFirstTime);
			else if(Persistent.getLastSyncContactsSuccessMillis(context) == 0 && Common.isSyncContactsInProgress)
				Toast.makeText(context, "Finding biodatas in your network. It will take some time.", Toast.LENGTH_LONG).show();
			else
				General.changeActivity(this, ConnectionListActivity.class);
			break;

		case R.id.viewIcSammelanInfo:
			General.changeActivity(this, EventListActivity.class);
			break;

		default:
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		General.onRequestPermissionsResult(requestCode, HomeActivity.this, permissions, this, grantResults);
	}

	@Override
	public void PermissionsRequested(int requestCode, boolean isAllPermissionsGranted)
	{
		// A denial does nothing here. Code 2, from the network tile, adds a progress toast, while
		// code 1, from onCreate, starts the sync with no toast.
		if(isAllPermissionsGranted)
		{
			Common.StartSyncContactsService(context);
			if(requestCode == 2)
				Toast.makeText(context, "Finding biodatas in your network. It will take some time.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed()
	{
		finish();
	}
}
