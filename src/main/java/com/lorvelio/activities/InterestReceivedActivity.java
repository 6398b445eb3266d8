/*
 * Pages server results from GetInterestReceived into a DirectorySearchResultListAdapter, starting
 * at skip 0. Item taps either load the next page or open ConnectionDetailOrDirectoryEntryActivity.
 * Back, or a failed or empty first load, moves to DirectoryActivity.
 */
package com.lorvelio.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvelio.R;
import com.lorvelio.adapters.DirectorySearchResultListAdapter;
import com.lorvelio.business.DirectorySearchResultEntry;
import com.lorvelio.general.General;
import com.lorvelio.server.GetInterestReceived;
import com.lorvelio.server.Request;
import com.lorvelio.server.RequestCallback;

public class InterestReceivedActivity extends Activity implements RequestCallback, AdapterView.OnItemClickListener
{
	private Context context = this;
	private ListView listView;
	private int skip;
	private DirectorySearchResultListAdapter listAdapter;

	@Override
	public void onCreate(Bundle saveInstanceState)
	{
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_directory_search_result);

		skip = 0;

		listView = (ListView) findViewById(R.id.listViewDirectoryEntry);
		listAdapter = new DirectorySearchResultListAdapter(context);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);

		DoSearch();
	}

	private void exit()
	{
		General.changeActivity(this, DirectoryActivity.class);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Item ids act as markers: -1 loads more, with skip set to the row count minus one, so 21
		// rows give skip 20. An id of 0 is ignored, and any other id opens that entry with
		// connection id 0.
		int directoryEntryId = (int)listView.getItemIdAtPosition(position);
		if(directoryEntryId == -1)
		{
			skip = listView.getCount() - 1;
			DoSearch();
		}
		else if(directoryEntryId != 0)
		{
			Intent intent = new Intent(context, ConnectionDetailOrDirectoryEntryActivity.class);
			intent.putExtra("ConnectionId", 0);
			intent.putExtra("DirectoryEntryId", directoryEntryId);
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed()
	{
		exit();
	}

	private void DoSearch()
	{
		// Runs asynchronously with a progress text and reports back through RequestCompleted on
		// this activity.
		new GetInterestReceived().DoRequestAsync(context, skip, "Searching...", this, true);
	}

	@Override
	public void RequestCompleted(Request request, Object attachedObject, Object responseObject, Throwable exception)
	{
		// Rows are appended along with the request's viewMore flag. A null response leaves only
		// while the list is still empty, so a failed later page keeps the rows already shown.
		if(responseObject != null)
			listAdapter.addItems((DirectorySearchResultEntry[]) responseObject, ((GetInterestReceived)request).viewMore);
		else if(listView.getCount() == 0)
			exit();
	}
}
