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
import com.lorvelio.business.DirectorySearchResultEntry;
import com.lorvelio.server.GetDirectoryEntryThumbnail;
import com.lorvelio.server.Request;
import com.lorvelio.server.RequestCallback;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Directory entries, followed by a "view more" row (item id -1) while the server has more. Item ids
 * are the entry ids. Thumbnails are fetched in the background one at a time, in row order, while
 * fetching is not paused; a gender picture stands in until one arrives.
 */
public class DirectorySearchResultListAdapter extends BaseAdapter implements RequestCallback {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<DirectorySearchResultEntry> entries = new ArrayList<DirectorySearchResultEntry>();
	private boolean viewMore;

	// Entries before this index need no more fetching.
	private int nextThumbnailIndex;
	private boolean isFetching, isPaused, isActivityDestroyed;

	public DirectorySearchResultListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Appends a page. viewMore tells whether the "view more" row follows the entries.
	 */
	public void addItems(DirectorySearchResultEntry[] items, boolean viewMore) {
		entries.addAll(Arrays.asList(items));
		this.viewMore = viewMore;
		notifyDataSetChanged();
		fetchNextThumbnail();
	}

	public void pauseImagesFetching() {
		isPaused = true;
	}

	public void resumeImagesFetching() {
		isPaused = false;
		fetchNextThumbnail();
	}

	public void setActivityDestroyed() {
		isActivityDestroyed = true;
	}

	private void fetchNextThumbnail() {
		if (isFetching || isPaused || isActivityDestroyed) {
			return;
		}
		while (nextThumbnailIndex < entries.size() && !entries.get(nextThumbnailIndex).isThumbnailPresent) {
			nextThumbnailIndex++;
		}
		if (nextThumbnailIndex < entries.size()) {
			isFetching = true;
			new GetDirectoryEntryThumbnail().DoRequestAsync(context, entries.get(nextThumbnailIndex).directoryEntryId, null, this, false);
		}
	}

	@Override
	public void RequestCompleted(Request request, Object param, Object response, Throwable th) {
		isFetching = false;
		// A failed fetch keeps the gender picture; the next entry follows either way.
		DirectorySearchResultEntry entry = entries.get(nextThumbnailIndex++);
		if (response != null && !isActivityDestroyed) {
			entry.thumbnail = (Bitmap) response;
			notifyDataSetChanged();
		}
		fetchNextThumbnail();
	}

	@Override
	public int getCount() {
		return entries.size() + (viewMore ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return position < entries.size() ? entries.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position < entries.size() ? entries.get(position).directoryEntryId : -1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position < entries.size() ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == entries.size()) {
			return convertView != null ? convertView : inflater.inflate(R.layout.element_view_more, parent, false);
		}
		View view = convertView != null ? convertView : inflater.inflate(R.layout.adapter_directory_search_result_list, parent, false);
		DirectorySearchResultEntry entry = entries.get(position);

		ImageView imageThumbnail = (ImageView) view.findViewById(R.id.imageView1);
		if (entry.thumbnail != null) {
			imageThumbnail.setImageBitmap(entry.thumbnail);
		} else {
			imageThumbnail.setImageResource(entry.gender == 2 ? R.drawable.pic_female : R.drawable.pic_male);
		}
		((TextView) view.findViewById(R.id.textViewLine1)).setText(entry.line1);
		((TextView) view.findViewById(R.id.textViewLine2)).setText(entry.line2);
		((TextView) view.findViewById(R.id.textViewLine3)).setText(entry.line3);
		// The interest status, when the server sent one, follows the fourth line.
		((TextView) view.findViewById(R.id.textViewLine4)).setText(entry.interestStatus == null ? entry.line4 : (entry.line4 + "\n" + entry.interestStatus).trim());
		view.findViewById(R.id.imageView2).setVisibility(entry.isViewed ? View.VISIBLE : View.GONE);
		return view;
	}
}
