package com.lorvelio.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.lorvelio.R;
import com.lorvelio.adapters.EventListAdapter;
import com.lorvelio.adapters.TitleBar;
import com.lorvelio.business.Event;
import com.lorvelio.general.General;
import com.lorvelio.server.GetEventList;
import com.lorvelio.server.Request;
import com.lorvelio.server.RequestCallback;

public class EventListActivity extends Activity {

	private Context context = this;

	private TitleBar titleBar;
	private ListView listView;
    private EventListAdapter listAdapter;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

        setContentView(R.layout.activity_event_list);

		titleBar = (TitleBar) findViewById(R.id.EventListActivity_title_bar);
		listView = (ListView) findViewById(R.id.listViewEventList);

        titleBar.setTitleText("");

        listAdapter = new EventListAdapter(context);
        listView.setAdapter(listAdapter);

		// No filter is sent, and the result is handled inline.
		new GetEventList().DoRequestAsync(context, null, "Fetching...", new RequestCallback() {

            @Override
            public void RequestCompleted(Request request, Object param, Object response, Throwable error) {

        		if (response != null) {

                    GetEventList getEventList = (GetEventList) request;

        			titleBar.setTitleText(getEventList.textTitle);

                    listAdapter.addItems(
                        (Event[]) response
                    );

                } else if (listView.getCount() == 0) {
				    exit();
        		}
            }

        }, true);
	}

	private void exit() {
		General.changeActivity(this, HomeActivity.class);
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
}
