package com.lorvelio.adapters;

import android.content.Context;

import com.lorvelio.business.Constants;
import com.lorvelio.business.IdValue;

import java.util.ArrayList;

/**
 * An IdValueSpinnerAdapter over "id:Text" items: shows the texts, item ids are the ids. A null
 * prompt gives no prompt row.
 */
public class StringArrayIdValueSpinnerAdapter extends IdValueSpinnerAdapter {

	public StringArrayIdValueSpinnerAdapter(Context context, String prompt, String[] items) {
		super(context, prompt, toIdValues(items));
	}

	private static ArrayList<IdValue> toIdValues(String[] items) {
		ArrayList<IdValue> idValues = new ArrayList<IdValue>();
		for (String item : items) {
			idValues.add(new IdValue(Constants.idOf(item), Constants.textOf(item)));
		}
		return idValues;
	}
}
