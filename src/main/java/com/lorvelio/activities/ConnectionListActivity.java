package com.lorvelio.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvelio.R;
import com.lorvelio.adapters.ConnectionListAdapter;
import com.lorvelio.adapters.TitleBar;
import com.lorvelio.business.ConnectionFilter;
import com.lorvelio.business.ConnectionList;
import com.lorvelio.general.General;
import com.lorvelio.server.GetConnectionList;
import com.lorvelio.server.Request;
import com.lorvelio.server.RequestCallback;

public class ConnectionListActivity extends Activity implements RequestCallback, AdapterView.OnItemClickListener {

	private Context context = this;

	private TitleBar titleBar;
	private ListView listView;
	private ConnectionListAdapter listAdapter;

	private ConnectionFilter connectionFilter;

	{
		// Skip 0 means the first page, and DoSearch clears the list only in that case.
		connectionFilter = new ConnectionFilter();
		connectionFilter.skip = 0;
	}

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

        setContentView(R.layout.activity_connection_list);

		titleBar = (TitleBar) findViewById(R.id.ConnectionListActivity_title_bar);
		listView = (ListView) findViewById(R.id.ConnectionListActivity_list_view);

		listAdapter = new ConnectionListAdapter(context);

		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);

		titleBar.setTitleText("");

		DoSearch();
	}

	public void onItemClick(AdapterView<?> a, View v, int position, long id) {

		Object item = listView.getItemAtPosition(position);

        // A null item is the extra row after the entries. Skip becomes the entry count without
        // that row, so the next page follows on: 20 entries plus the row give a count of 21 and a
        // skip of 20.
        if (item == null) {

        	connectionFilter.skip = listView.getCount() - 1;
        	DoSearch();

        } else {
        	ConnectionList connectionList = (ConnectionList) item;

        	Intent intent = new Intent(this, ConnectionDetailOrDirectoryEntryActivity.class);
        	intent.putExtra("ConnectionId", connectionList.connectionId);
	        // DirectoryEntryId 0 with a connection ID opens the connection view.
	        intent.putExtra("DirectoryEntryId", 0);

        	startActivity(intent);
        }
	}

	private void exit() {
		General.changeActivity(this, HomeActivity.class);
	}

	public void onBackPressed() {
		exit();
	}

	private void DoSearch() {

	    // Later pages are appended to the rows already shown.
	    if (connectionFilter.skip == 0) {
	        listAdapter.removeAllItems();
	    }

		new GetConnectionList().DoRequestAsync(context, connectionFilter, "Searching...", this, true);
	}

    @Override
    public void RequestCompleted(Request request, Object param, Object response, Throwable error) {

		// A null result leaves any rows already loaded, and only an empty list returns home.
		if (response != null) {

			GetConnectionList getConnectionList = (GetConnectionList) request;

			titleBar.setTitleText(getConnectionList.title);

			listAdapter.addItems((ConnectionList[]) response, getConnectionList.viewMore);

		} else {
			if (listView.getCount() == 0) {
				exit();
			}
		}
    }
}
