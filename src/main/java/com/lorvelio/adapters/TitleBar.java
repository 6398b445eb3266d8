package com.lorvelio.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvelio.R;

/**
 * The title strip at the top of a screen. Its text comes from the layout's titleText attribute
 * and can be changed with setTitleText.
 */
public class TitleBar extends LinearLayout {

	private TextView textViewTitle;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.adapter_title_bar, this, true);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Options);
		textViewTitle.setText(a.getString(R.styleable.Options_titleText));
		a.recycle();
	}

	public void setTitleText(String text) {
		textViewTitle.setText(text);
	}
}
