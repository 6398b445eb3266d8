/*
 * Keeps events in order and loads their pictures one request at a time. addItems appends and calls
 * fetchNextPic; each RequestCompleted stores the picture, redraws and calls fetchNextPic for the
 * next. While isFetching is true no other request starts, so each response belongs to the event at
 * nextPicIndex. After setActivityDestroyed no new request starts and an arriving picture is not
 * stored.
 */
package com.lorvelio.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelio.R;
import com.lorvelio.business.Event;
import com.lorvelio.server.GetEventThumbnail;
import com.lorvelio.server.Request;
import com.lorvelio.server.RequestCallback;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Event rows. Pictures are fetched in the background one at a time, in row order; a plain event
 * picture stands in until one arrives.
 */
public class EventListAdapter extends BaseAdapter implements RequestCallback {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Event> events = new ArrayList<Event>();

	// Events before this index need no more fetching.
	private int nextPicIndex;
	private boolean isFetching, isActivityDestroyed;

	public EventListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void addItems(Event[] items) {
		events.addAll(Arrays.asList(items));
		notifyDataSetChanged();
		fetchNextPic();
	}

	public void setActivityDestroyed() {
		isActivityDestroyed = true;
	}

	private void fetchNextPic() {
		if (isFetching || isActivityDestroyed) {
			return;
		}
		// Skips events whose isPicPresent is false; with flags false, true at indexes 0 and 1 and
		// nextPicIndex 0, the loop stops at 1 and that event's picture is requested.
		while (nextPicIndex < events.size() && !events.get(nextPicIndex).isPicPresent) {
			nextPicIndex++;
		}
		if (nextPicIndex < events.size()) {
			isFetching = true;
			new GetEventThumbnail().DoRequestAsync(context, events.get(nextPicIndex).eventId, null, this, false);
		}
	}

	@Override
	public void RequestCompleted(Request request, Object param, Object response, Throwable th) {
		// Cleared first so that the fetchNextPic call at the end can start the next request.
		isFetching = false;
		// A failed fetch keeps the plain picture; the next event follows either way.
		Event event = events.get(nextPicIndex++);
		if (response != null && !isActivityDestroyed) {
			event.pic = (Bitmap) response;
			notifyDataSetChanged();
		}
		fetchNextPic();
	}

	@Override
	public int getCount() {
		return events.size();
	}

	@Override
	public Object getItem(int position) {
		return events.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With a single row layout, any recycled convertView can be refilled.
		View view = convertView != null ? convertView : inflater.inflate(R.layout.adapter_event_list, parent, false);
		Event event = events.get(position);

		ImageView imageEvent = (ImageView) view.findViewById(R.id.imageEvent);
		if (event.pic != null) {
			imageEvent.setImageBitmap(event.pic);
		} else {
			imageEvent.setImageResource(R.drawable.event_thumbnail);
		}
		((TextView) view.findViewById(R.id.textViewLine1)).setText(event.line1);
		((TextView) view.findViewById(R.id.textViewLine2)).setText(event.line2);
		return view;
	}
}
