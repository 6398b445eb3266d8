/*
 * Lists recently viewed directory entries, loaded page by page through
 * `GetRecentlyViewedDirectoryEntry` using the offset in `skip`. Each response is appended to the
 * adapter together with its `viewMore` flag. A row whose id is -1 loads the next page, id 0 is
 * ignored, and any other id opens that directory entry. Back, or a failed first load, returns to
 * `DirectoryActivity`.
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
import com.lorvelio.server.GetRecentlyViewedDirectoryEntry;
import com.lorvelio.server.Request;
import com.lorvelio.server.RequestCallback;

public class RecentlyViewedDirectoryEntryActivity extends Activity implements RequestCallback, AdapterView.OnItemClickListener {

	private Context context = this;
	private ListView listView;
	private DirectorySearchResultListAdapter listAdapter;
	/**
	 * Offset of the first entry to request; it starts at 0.
	 */
	private int skip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_directory_search_result);
		skip = 0;
		listView = (ListView)findViewById(R.id.listViewDirectoryEntry);
		listAdapter = new DirectorySearchResultListAdapter(context);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		DoSearch();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index, long arg3) {
		// Row ids decide the action: -1 is the load-more row, 0 does nothing, and others are
		// directory entry ids.
		int id = (int) listView.getItemIdAtPosition(index);
		if (id == -1) {
			// The load-more row is excluded from the offset. With 20 entries plus that row, the
			// count is 21 and `skip` becomes 20.
			skip = listView.getCount() - 1;
			DoSearch();
		} else if (id != 0) {
			Intent intent = new Intent(context, ConnectionDetailOrDirectoryEntryActivity.class);
			// A `ConnectionId` of 0 together with a `DirectoryEntryId` opens the screen for a
			// directory entry.
			intent.putExtra("ConnectionId", 0);
			intent.putExtra("DirectoryEntryId", id);
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		General.changeActivity(this, DirectoryActivity.class);
	}

	private void DoSearch() {
		new GetRecentlyViewedDirectoryEntry().DoRequestAsync(context, this.skip, "Searching...", this, true);
	}

	@Override
	public void RequestCompleted(Request request, Object param, Object response, Throwable error) {
		if (response != null) {
			listAdapter.addItems((DirectorySearchResultEntry[]) response, ((GetRecentlyViewedDirectoryEntry)request).viewMore);
		} else if (listView.getCount() == 0) {
			General.changeActivity(this, DirectoryActivity.class);
		}
	}

}
