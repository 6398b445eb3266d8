/*
 * Wraps IdValue pairs for a Spinner. The closed spinner and its drop-down both draw through row,
 * which puts the pair's value into a platform text layout. getItemId returns the pair's id, so a
 * caller reads the chosen id rather than a position.
 */
package com.lorvelio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvelio.business.IdValue;

import java.util.ArrayList;

/**
 * Shows the values; item ids are the ids. A non-null prompt comes first as the row with id 0.
 */
public class IdValueSpinnerAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<IdValue> items = new ArrayList<IdValue>();

	public IdValueSpinnerAdapter(Context context, String prompt, ArrayList<IdValue> idValues) {
		inflater = LayoutInflater.from(context);
		if (prompt != null) {
			items.add(new IdValue(0, prompt));
		}
		// The pairs follow the prompt, so with a prompt and ids 1 to 3 the positions 0 to 3 have
		// ids 0, 1, 2 and 3.
		items.addAll(idValues);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return row(android.R.layout.simple_spinner_item, position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return row(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
	}

	private View row(int layout, int position, View convertView, ViewGroup parent) {
		// Both platform layouts are a single text view, which the cast relies on.
		TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(layout, parent, false));
		view.setText(items.get(position).value);
		return view;
	}
}
