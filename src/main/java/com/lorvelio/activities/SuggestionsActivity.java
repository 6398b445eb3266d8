/*
 * Fetches the about-me suggestion text from the server when created and shows it in the text view.
 * A null response closes the screen.
 */
package com.lorvelio.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lorvelio.R;
import com.lorvelio.server.GetAboutMeSuggestions;
import com.lorvelio.server.Request;
import com.lorvelio.server.RequestCallback;

public class SuggestionsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestions);
		
		// get suggestions
		new GetAboutMeSuggestions().DoRequestAsync(this, null, "Getting suggestions...", new RequestCallback() {
			@Override
			public void RequestCompleted(Request request, Object param, Object response, Throwable error) {
				if (response != null) {
					((TextView)findViewById(R.id.textViewSuggestions)).setText((String)response);
				} else {
					// Nothing can be shown without a response.
					finish();
				}
			}
		}, true);
	}

}
