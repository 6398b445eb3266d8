/*
 * Holds connection rows in a list that only grows by pages through addItems and empties through
 * removeAllItems; each change calls notifyDataSetChanged so the list view re-reads getCount and
 * getView. One extra position, index connections.size(), exists only while viewMore is true.
 * getItemViewType gives that position type 1, so a recycled convertView handed to getView is
 * always of the layout that position needs.
 */
package com.lorvelio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvelio.R;
import com.lorvelio.business.ConnectionList;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Connection rows, followed by a "view more" row while the server has more. That row's item is
 * null.
 */
public class ConnectionListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<ConnectionList> connections = new ArrayList<ConnectionList>();
	/**
	 * Set only by the latest addItems call, so a last page passed with false removes the extra
	 * row.
	 */
	private boolean viewMore;

	public ConnectionListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void removeAllItems() {
		connections.clear();
		viewMore = false;
		notifyDataSetChanged();
	}

	/**
	 * Appends a page. viewMore tells whether the "view more" row follows the rows.
	 */
	public void addItems(ConnectionList[] items, boolean viewMore) {
		connections.addAll(Arrays.asList(items));
		this.viewMore = viewMore;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Example: 20 rows with viewMore true give 21, the last position being the "view more"
		// row.
		return connections.size() + (viewMore ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return position < connections.size() ? connections.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position < connections.size() ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This position is only reached when viewMore is true, since getCount stops before it
		// otherwise.
		if (position == connections.size()) {
			return convertView != null ? convertView : inflater.inflate(R.layout.element_view_more, parent, false);
		}
		View view = convertView != null ? convertView : inflater.inflate(R.layout.adapter_connection_list, parent, false);
		ConnectionList connection = connections.get(position);

		((TextView) view.findViewById(R.id.textViewLine1)).setText(connection.line1);
		((TextView) view.findViewById(R.id.textViewLine2)).setText(connection.line2);
		// Gender 0 (unknown) shows neither picture.
		view.findViewById(R.id.imageMale).setVisibility(connection.gender == 1 ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.imageFemale).setVisibility(connection.gender == 2 ? View.VISIBLE : View.GONE);
		return view;
	}
}
