/*
 * Backs a product list that only grows: addItems appends a page and calls notifyDataSetChanged.
 * getView fills one row layout with the product's two lines, and item ids are the positions.
 */
package com.lorvelio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvelio.R;
import com.lorvelio.business.Product;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Product rows; each item is its Product.
 */
public class ProductListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<Product> products = new ArrayList<Product>();

	public ProductListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void addItems(Product[] items) {
		// Arrays.asList keeps the page's order, so rows appear in the order the array gives.
		products.addAll(Arrays.asList(items));
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.adapter_product_list, parent, false);
		Product product = products.get(position);

		((TextView) view.findViewById(R.id.textViewLine1)).setText(product.line1);
		((TextView) view.findViewById(R.id.textViewLine2)).setText(product.line2);
		return view;
	}
}
