package com.lorvelio.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.lorvelio.business.Constants;

/**
 * A spinner whose one item sums up the chosen options (or shows the prompt when none is chosen).
 * A click opens a dialog to tick options. Options come from "id:Text" items; the selection is
 * their ids.
 */
public class MultiSelectionSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener {

	private String prompt;
	private String[] texts = new String[0];
	private int[] ids = new int[0];
	private boolean[] checked = new boolean[0];

	public MultiSelectionSpinner(Context context) {
		super(context);
	}

	public MultiSelectionSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A non-null notSpecified comes first as an extra option with id 0. Clears the selection.
	 */
	public void setItems(String prompt, String notSpecified, String[] items) {
		int first = notSpecified == null ? 0 : 1;
		this.prompt = prompt;
		texts = new String[first + items.length];
		ids = new int[texts.length];
		checked = new boolean[texts.length];
		if (notSpecified != null) {
			texts[0] = notSpecified;
		}
		for (int i = 0; i < items.length; i++) {
			texts[first + i] = Constants.textOf(items[i]);
			ids[first + i] = Constants.idOf(items[i]);
		}
		showSummary();
	}

	/**
	 * Ticks exactly the options whose ids are given. Null leaves the selection as it is.
	 */
	public void setSelection(int[] selection) {
		if (selection == null) {
			return;
		}
		for (int i = 0; i < ids.length; i++) {
			checked[i] = false;
			for (int id : selection) {
				if (id == ids[i]) {
					checked[i] = true;
				}
			}
		}
		showSummary();
	}

	/**
	 * The ids of the ticked options in option order; empty when none.
	 */
	public int[] getSelection() {
		int count = 0;
		for (boolean c : checked) {
			if (c) {
				count++;
			}
		}
		int[] selection = new int[count];
		for (int i = 0, j = 0; i < ids.length; i++) {
			if (checked[i]) {
				selection[j++] = ids[i];
			}
		}
		return selection;
	}

	@Override
	public boolean performClick() {
		new AlertDialog.Builder(getContext())
			.setTitle(prompt)
			.setMultiChoiceItems(texts, checked, this)
			.setPositiveButton(android.R.string.ok, null)
			.show();
		return true;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		checked[which] = isChecked;
		showSummary();
	}

	private void showSummary() {
		StringBuilder summary = new StringBuilder();
		for (int i = 0; i < texts.length; i++) {
			if (checked[i]) {
				summary.append(summary.length() == 0 ? "" : ", ").append(texts[i]);
			}
		}
		setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item,
			new String[] { summary.length() == 0 ? prompt : summary.toString() }));
	}
}
