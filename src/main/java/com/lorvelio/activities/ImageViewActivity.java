/*
 * Shows a zoomable photo whose title, bitmap and file name are read from static fields in Common,
 * so those fields must be set before this activity starts. The share icon passes the file name and
 * bitmap to General.share and reports any throwable in a toast rather than letting it escape the
 * click handler.
 */
package com.lorvelio.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelio.R;
import com.lorvelio.adapters.TouchImageView;
import com.lorvelio.business.Common;
import com.lorvelio.general.General;

public class ImageViewActivity extends Activity
{
	private TextView titleBar;
	private TouchImageView touchImageView;
	private ImageView imageViewShare;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_view);

		titleBar = (TextView)findViewById(R.id.textViewTitle);
		titleBar.setText(Common.photoTitle);

		imageViewShare = (ImageView)findViewById(R.id.imageViewShare);
		imageViewShare.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					General.share(ImageViewActivity.this, Common.photoFileName, Common.photoBitmap);
				}
				catch (Throwable e)
				{
					Toast.makeText(ImageViewActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
				}
			}
		});

		touchImageView = (TouchImageView)findViewById(R.id.touchImageView);
		touchImageView.setImageBitmap(Common.photoBitmap);
	}

	@Override
	public void onBackPressed()
	{
		finish();
	}
}
