/*
 * Shows and edits the user's profile: on creation it fetches the current profile in the background
 * and fills the form when the reply arrives. Spinner listeners control which fields are visible.
 * Candidate id 1 reveals the gender spinner and id 2 reveals the knows spinner. The multi-select
 * events spinner appears only once that revealed spinner holds a non-zero choice. RequestCompleted
 * handles both the fetch reply and the save reply. Saving runs from the Save button or from the
 * back-press dialog, and both paths use the same validation.
 */
package com.lorvelio.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelio.R;
import com.lorvelio.adapters.IdValueSpinnerAdapter;
import com.lorvelio.adapters.MultiSelectionSpinner;
import com.lorvelio.business.Constants;
import com.lorvelio.business.MyInfo;
import com.lorvelio.business.Persistent;
import com.lorvelio.general.General;
import com.lorvelio.server.GetMyInfo;
import com.lorvelio.server.Request;
import com.lorvelio.server.RequestCallback;
import com.lorvelio.server.SaveMyInfo;

public class MyInfoActivity extends Activity implements View.OnClickListener, RequestCallback {
	/**
	 * Holds this activity so the anonymous listeners and dialog handlers can pass it to adapters,
	 * toasts and requests.
	 */
	private Context context = this;
	/**
	 * Set only in prefillUI from the fetched profile, so it stays 0 until the fetch completes and
	 * a save before then rejects any selection of one or more events.
	 */
	private int	maxEventsSelected;
	private TextView textViewPhoneNumber, labelGender, labelKnows, labelRegisteredSammelans;
	private Button btnSave;
	private EditText editTextFullName, editTextEmailAddress;
	private Spinner spinnerCandidate, spinnerGender, spinnerKnows;
	private MultiSelectionSpinner spinnerRegisteredSammelans;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		
		// initUI must run first because loadUI attaches adapters and listeners to the views it
		// looks up.
		initUI();
		loadUI();
		
		// The reply is delivered to RequestCompleted because this activity is passed as the
		// callback; the null param means the fetch sends no payload.
		new GetMyInfo().DoRequestAsync(context, null, "Please wait...", this, true);
		}
	private void initUI()
		{
		textViewPhoneNumber = (TextView) findViewById(R.id.textViewPhoneNumber);
		labelGender = (TextView) findViewById(R.id.LabelGender);
		labelKnows = (TextView) findViewById(R.id.LabelKnows);
		labelRegisteredSammelans = (TextView) findViewById(R.id.LabelRegisteredSammelans);
		
		btnSave = (Button) findViewById(R.id.btnSave);
		editTextFullName = (EditText) findViewById(R.id.editTextFullName);
		editTextEmailAddress = (EditText) findViewById(R.id.editTextEmailAddress);
		spinnerKnows = (Spinner) findViewById(R.id.spinnerKnows);
		spinnerGender = (Spinner) findViewById(R.id.spinnerGender);
		spinnerCandidate = (Spinner) findViewById(R.id.spinnerCandidate);
		spinnerRegisteredSammelans = (MultiSelectionSpinner) findViewById(R.id.spinnerRegisteredSammelans);
		btnSave.setOnClickListener(this);
		}
	private void loadUI()
		{	
		// Each adapter gets a "Please Select" entry; throughout this class an id of 0 is treated
		// as "nothing chosen".
		spinnerCandidate.setAdapter(new IdValueSpinnerAdapter(context, "Please Select", Constants.Candidate.toIdValueArrayList()));
		spinnerKnows.setAdapter(new IdValueSpinnerAdapter(context, "Please Select", Constants.Knows.toIdValueArrayList()));
		spinnerGender.setAdapter(new IdValueSpinnerAdapter(context, "Please Select", Constants.Gender.toIdValueArrayList()));
		
		// Every dependent field starts hidden because no candidate choice exists yet; the
		// candidate listener reveals them.
		labelKnows.setVisibility(View.GONE);
		spinnerKnows.setVisibility(View.GONE);
		labelGender.setVisibility(View.GONE);
		spinnerGender.setVisibility(View.GONE);
		labelRegisteredSammelans.setVisibility(View.GONE);
		spinnerRegisteredSammelans.setVisibility(View.GONE);
		
		spinnerCandidate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Example: choosing id 1 shows gender and hides knows, and the events spinner is
				// shown only if gender already holds a non-zero id. Switching candidate back and
				// forth therefore restores the events visibility from the other spinner's state.
				if(id==0)
					{
					spinnerGender.setVisibility(View.GONE);
					labelGender.setVisibility(View.GONE);
					spinnerKnows.setVisibility(View.GONE);
					labelKnows.setVisibility(View.GONE);
					labelRegisteredSammelans.setVisibility(View.GONE);
					spinnerRegisteredSammelans.setVisibility(View.GONE);
					}
				else if(id==1)
					{
					spinnerGender.setVisibility(View.VISIBLE);
					labelGender.setVisibility(View.VISIBLE);
					spinnerKnows.setVisibility(View.GONE);
					labelKnows.setVisibility(View.GONE);
					
					if(spinnerGender.getSelectedItemId()==0)
						{
						labelRegisteredSammelans.setVisibility(View.GONE);
						spinnerRegisteredSammelans.setVisibility(View.GONE);	
						}
					else
						{
						labelRegisteredSammelans.setVisibility(View.VISIBLE);
						spinnerRegisteredSammelans.setVisibility(View.VISIBLE);						
						}					
					}
				else if(id==2)
					{
					spinnerGender.setVisibility(View.GONE);
					labelGender.setVisibility(View.GONE);
					spinnerKnows.setVisibility(View.VISIBLE);
					labelKnows.setVisibility(View.VISIBLE);
					
					if(spinnerKnows.getSelectedItemId()==0)
						{
						labelRegisteredSammelans.setVisibility(View.GONE);
						spinnerRegisteredSammelans.setVisibility(View.GONE);
						}
					else
						{
						labelRegisteredSammelans.setVisibility(View.VISIBLE);
						spinnerRegisteredSammelans.setVisibility(View.VISIBLE);						
						}
					}
				}
			});

		spinnerKnows.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Acts only when candidate id is 2, because in any other case the knows spinner is
				// hidden and must not reveal the events spinner.
				if(spinnerCandidate.getSelectedItemId()==2)
					{
					if(id==0)
						{
						labelRegisteredSammelans.setVisibility(View.GONE);
						spinnerRegisteredSammelans.setVisibility(View.GONE);
						}
					else
						{
						labelRegisteredSammelans.setVisibility(View.VISIBLE);
						spinnerRegisteredSammelans.setVisibility(View.VISIBLE);						
						}
					}
				}
			});

		spinnerGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Mirrors the knows listener: a gender choice affects the events spinner only
				// while candidate id is 1.
				if(spinnerCandidate.getSelectedItemId()==1)
					{
					if(id==0)
						{
						labelRegisteredSammelans.setVisibility(View.GONE);
						spinnerRegisteredSammelans.setVisibility(View.GONE);
						}
					else
						{
						labelRegisteredSammelans.setVisibility(View.VISIBLE);
						spinnerRegisteredSammelans.setVisibility(View.VISIBLE);						
						}
					}
				}
			});
		}
	private void prefillUI(MyInfo info)
		{
		textViewPhoneNumber.setText(info.phoneNumber);
		editTextFullName.setText(info.fullName);
		editTextEmailAddress.setText(info.emailAddress);
		
		// Each loop scans every position for the item id the server sent. If no id matches, the
		// selection is left unchanged. If several match, the last one wins. The listeners from
		// loadUI then update visibility.
		for(int i=0, j=spinnerCandidate.getCount(); i<j; i++)
			if(spinnerCandidate.getItemIdAtPosition(i)==info.candidate)
				spinnerCandidate.setSelection(i);
		
		for(int i=0, j=spinnerKnows.getCount(); i<j; i++)
			if(spinnerKnows.getItemIdAtPosition(i)==info.knows)
				spinnerKnows.setSelection(i);
		
		for(int i=0, j=spinnerGender.getCount(); i<j; i++)
			if(spinnerGender.getItemIdAtPosition(i)==info.gender)
				spinnerGender.setSelection(i);
		
		// Stored before the events are set so that saveMyInfo can enforce the limit.
		this.maxEventsSelected = info.maxEventsSelected;
		// Loads the server's event list under a "Please Select" header and then ticks the ones
		// already chosen.
		spinnerRegisteredSammelans.setItems("Please Select", null, info.events);
		spinnerRegisteredSammelans.setSelection(info.eventsSelected);
		}
	/**
	 * Checks run in a fixed order: name, numeric name, candidate-dependent choice, email, event
	 * count. The first failure shows an error and returns, so no request is sent.
	 */
	private void saveMyInfo()
		{
		MyInfo info = new MyInfo();
			info.fullName = editTextFullName.getText().toString().trim();
			info.emailAddress = editTextEmailAddress.getText().toString().trim();
			
			info.candidate = (int) spinnerCandidate.getSelectedItemId();
			info.knows = (int) spinnerKnows.getSelectedItemId();
			info.gender = (int) spinnerGender.getSelectedItemId();
			
			if(info.fullName.length()==0)
				{
				editTextFullName.setError("Please enter your name.");
				return;
				}
			else
				{
				// A name that parses as a number is taken as a code, not a name
				int fullNameInt = 0;
				// A failed parse leaves 0, and comparing against the canonical integer text
				// rejects only exact integers. "123" becomes 123, then "123", which is equal, so
				// it is rejected. "0123" gives "123", which differs, so it is accepted. "Ravi"
				// throws and leaves "0", so it is accepted. "0" is rejected.
				try { fullNameInt = Integer.parseInt(info.fullName); } catch(Throwable t) {}
				if(info.fullName.equals(String.valueOf(fullNameInt)))
					{
					editTextFullName.setError("Please enter your name, not code.");
					return;
					}
				}
			
			// Candidate 1 requires a gender and candidate 2 requires a knows choice; any other
			// non-zero id skips both checks.
			if(info.candidate==0)
				{
				Toast.makeText(context, "Please specify if you are a candidate.", Toast.LENGTH_LONG).show();
				return;
				}			
			else if(info.candidate==1)
				{
				if(info.gender==0)
					{
					Toast.makeText(context, "Please select your gender.", Toast.LENGTH_LONG).show();
					return;
					}
				}
			else if(info.candidate==2)
				{
				if(info.knows==0)
					{
					Toast.makeText(context, "Please select if you know any candidate.", Toast.LENGTH_LONG).show();
					return;
					}
				}
			
			// Only emptiness after trimming is checked; the address format is not validated here.
			if(info.emailAddress.length()==0)
				{
				editTextEmailAddress.setError("Please enter your email address.");
				return;
				}
			
			// Example: with maxEventsSelected 2 and three events ticked, the toast reads "You can
			// select maximum 2 sammelans." and nothing is sent.
			info.eventsSelected = spinnerRegisteredSammelans.getSelection();
			if(info.eventsSelected.length > maxEventsSelected)
				{
				Toast.makeText(context, "You can select maximum " + String.valueOf(maxEventsSelected) + " sammelans.", Toast.LENGTH_LONG).show();
				return;				
				}
				
			// The reply comes back to the SaveMyInfo branch of RequestCompleted.
			new SaveMyInfo().DoRequestAsync(context, info, "Saving...", this, true);
		}
	@Override
	public void onClick(View v)
		{
		switch(v.getId())
			{
			case R.id.btnSave:
				saveMyInfo();
				break;
			}
		}
	@Override
	public void RequestCompleted(Request request, Object param, Object response, Throwable error)
		{
		if(request instanceof GetMyInfo)
			{
			if(response!=null)
				prefillUI((MyInfo)response);
			else
				{
				// When the fetch returns nothing, the stored flag decides the outcome: go to the
				// home screen if the profile was already complete, otherwise close.
				if(Persistent.getIsMyInfoOkay(context))
					General.changeActivity(this, HomeActivity.class);
				else
					finish();
				}
			}
		else if(request instanceof SaveMyInfo)
			{
			// A null save reply leaves the user on the form. Otherwise the reply is cast to a
			// String message, shown, and the app moves to the home screen.
			if(response!=null)
				{
				String message = (String)response;
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				
				General.changeActivity(this, HomeActivity.class);
				}
			}
		}
    @Override
    public void onBackPressed()
    	{
    	// Back never closes directly; the dialog chooses between saving and leaving.
    	showConfirmDialog();
    	}
    public void showConfirmDialog()
    	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Save");
		alert.setMessage("Do you want to save this?");
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Yes runs the full validation, so on any failure the user stays on the form with
				// the error shown.
				saveMyInfo();
			}
		});
		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// No follows the same rule as an empty fetch reply: home if the profile is already
				// complete, otherwise close.
				if(Persistent.getIsMyInfoOkay(context))
					General.changeActivity(MyInfoActivity.this, HomeActivity.class);
				else
					finish();
			}
		});
		alert.show();
    	}
}
