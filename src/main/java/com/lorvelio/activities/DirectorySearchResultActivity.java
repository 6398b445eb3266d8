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
import com.lorvelio.adapters.TitleBar;
import com.lorvelio.business.Common;
import com.lorvelio.business.DirectorySearchResultEntry;
import com.lorvelio.general.General;
import com.lorvelio.server.Request;
import com.lorvelio.server.RequestCallback;
import com.lorvelio.server.SearchDirectory;

public class DirectorySearchResultActivity extends Activity implements RequestCallback, AdapterView.OnItemClickListener {

	private Context context = this;

	private TitleBar titleBar;
	private String gotoActivity;
    private ListView listView;
    private DirectorySearchResultListAdapter listAdapter;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

        setContentView(R.layout.activity_directory_search_result);

		Bundle params = getIntent().getExtras();
		if (params != null) {
			gotoActivity = params.getString("gotoActivity");
		}
		// A missing extra becomes "" so exit() can compare without a null check. Any value other
		// than the two names simply finishes.
		if (gotoActivity == null) {
			gotoActivity = "";
		}

        // Common.directoryFilter must already be set before this screen opens. Resetting skip
        // makes the first request fetch the first page.
        Common.directoryFilter.skip = 0;

		titleBar = (TitleBar) findViewById(R.id.DirectorySearchResultActivity_title_bar);
		listView = (ListView) findViewById(R.id.listViewDirectoryEntry);
        listAdapter = new DirectorySearchResultListAdapter(context);

        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);

        DoSearch();
	}

	private void exit() {

		if (gotoActivity.equals("HomeActivity")) {
			General.changeActivity(this, HomeActivity.class);
		} else if (gotoActivity.equals("DirectoryActivity")) {
			General.changeActivity(this, DirectoryActivity.class);
		} else {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {

		int directoryEntryId = (int) listView.getItemIdAtPosition(position);

        // ID -1 is the extra row after the entries, and ID 0 is ignored. Skip is the count without
        // that row, so 30 entries plus the row give a skip of 30.
        if (directoryEntryId == -1) {

            Common.directoryFilter.skip = listView.getCount() - 1;
            DoSearch();

		} else if (directoryEntryId != 0) {

            Intent intent = new Intent(this, ConnectionDetailOrDirectoryEntryActivity.class);
            intent.putExtra("ConnectionId", 0);
            intent.putExtra("DirectoryEntryId", directoryEntryId);

            startActivity(intent);
        }
	}

    @Override
    public void onDestroy() {

        // The null check covers onDestroy running before the adapter was created.
        if (listAdapter != null) {
            listAdapter.setActivityDestroyed();
        }

        super.onDestroy();
    }

	public void onBackPressed() {
		exit();
	}

    private void DoSearch() {

        // Image fetching is paused during the request and resumed whenever the list stays on
        // screen.
        listAdapter.pauseImagesFetching();

        new SearchDirectory().DoRequestAsync(context, Common.directoryFilter, "Searching...", this, true);

    }

    @Override
    public void RequestCompleted(Request request, Object param, Object response, Throwable error) {

        if (response != null) {

            SearchDirectory searchDirectory = (SearchDirectory) request;

            // An empty count string leaves the title unchanged.
            if (!searchDirectory.count.equals("")) {
                titleBar.setTitleText("Search Results (".concat(searchDirectory.count).concat(")"));
            }

            listAdapter.addItems(
                (DirectorySearchResultEntry[]) response,
                searchDirectory.viewMore
            );

            listAdapter.resumeImagesFetching();

        } else if (listView.getCount() == 0) {
            exit();
        } else {
            listAdapter.resumeImagesFetching();
        }
    }
}
