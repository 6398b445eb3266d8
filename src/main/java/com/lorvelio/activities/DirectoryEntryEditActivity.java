/*
 * Lets a user edit, save or delete their own directory entry (biodata) on a server and manage its
 * photos, in an Android screen built from text fields, spinners, date and time pickers and a
 * horizontal strip of photos. onCreate binds the views, fills the spinners with choices, then asks
 * the server for the entry; RequestCompleted fills the form from it and also handles the replies
 * to save and delete requests. UItoObject turns the form back into a DirectoryEntry, which
 * saveDirectoryEntry checks and sends. Photo changes build up in photoAdded and photoDeleted until
 * the next save. Gallery picks go through a permission request, then a document picker, then
 * onActivityResult, which shrinks and rotates the picture before adding it.
 */
package com.lorvelio.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lorvelio.R;
import com.lorvelio.adapters.IdValueSpinnerAdapter;
import com.lorvelio.adapters.MultiSelectionSpinner;
import com.lorvelio.adapters.StringArrayIdValueSpinnerAdapter;
import com.lorvelio.business.Common;
import com.lorvelio.business.Constants;
import com.lorvelio.business.DirectoryEntry;
import com.lorvelio.general.General;
import com.lorvelio.general.RequestPermissionsCallback;
import com.lorvelio.server.DeleteDirectoryEntry;
import com.lorvelio.server.GetDirectoryEntry;
import com.lorvelio.server.GetDirectoryEntryImage;
import com.lorvelio.server.Request;
import com.lorvelio.server.RequestCallback;
import com.lorvelio.server.SaveDirectoryEntry;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * One activity is the click listener for both buttons, the callback for every server request it
 * starts except the image fetch, the listener for the birth-time checkbox, and the permission
 * callback. Each handler therefore branches on the view id, the request type or the request code.
 */
public class DirectoryEntryEditActivity extends Activity implements View.OnClickListener, RequestCallback, CompoundButton.OnCheckedChangeListener, RequestPermissionsCallback {
	
	/**
	 * Held so that anonymous listeners and adapters can reach the activity as a Context without
	 * writing the outer class name.
	 */
	private Context context = this;
	
	private TextView textViewProfileId;
	private LinearLayout layoutPhotos;
	private EditText editTextFirstName;
	private EditText editTextLastName;
	private EditText editTextFathersName;
	private EditText editTextGrandfathersName;
	private EditText editTextHometown;
	private EditText editTextResidingIn;
	private EditText editTextBirthPlace;
	private EditText editTextPaternalGotra;
	private EditText editTextMaternalGotra;
	private EditText editTextOrganization;
	private EditText editTextDesignation;
	private EditText editTextPhoneNo1;
	private EditText editTextPhoneNo2;
	private EditText editTextPhoneNo3;
	private EditText editTextPhoneNo4;
	private EditText editTextEmail;
	private EditText editTextNoOfBrothers;
	private EditText editTextNoOfSisters;
	private EditText editTextAbout;
	private EditText editTextPartnersExpectation;
	private EditText editTextNotes;
	
	private Spinner spinnerMaritalStatus;
	private Spinner spinnerGender;
	private Spinner spinnerHeight;
	private Spinner spinnerComplexion;
	private Spinner spinnerWeight;
	private Spinner spinnerHandicap;
	private Spinner spinnerManglik;
	private Spinner spinnerEducationLevel;
	private Spinner spinnerIncome;
	private Spinner spinnerFathersIncome;
	private Spinner spinnerState;
	private MultiSelectionSpinner spinnerEducationField;
	private MultiSelectionSpinner spinnerEducationQualification;
	private Spinner spinnerDesireToWork;
	private Spinner spinnerProfession;
	private Spinner spinnerFathersProfession;
	private Spinner spinnerPatrikaMilanEssential;
	
	private DatePicker datePickerBirthDate;
	private TimePicker timePickerBirthTime;
	private CheckBox checkBoxDontKnowBirthTime;
	
	private Button btnSave;
	private Button btnDelete;
	
	/**
	 * Photos picked on this device but not yet saved, keyed by the ImageView that shows each one.
	 * The view identifies the bitmap both for viewing it and for removing it if it is deleted
	 * before saving. UItoObject sends only the bitmaps.
	 */
	private Hashtable<ImageView,Bitmap> photoAdded = new Hashtable<ImageView,Bitmap>();
	/**
	 * Ids of photos that came from the server and that the user deleted in this session. They are
	 * sent with the next save; nothing is removed on the server until then.
	 */
	private ArrayList<String> photoDeleted = new ArrayList<String>();

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_directory_entry_edit);
        
        // The order matters. Views must be bound before loadUI gives the spinners their adapters,
        // and the adapters must exist before the server reply reaches prefillUI, which selects
        // spinner items by id.
        initUI();
        loadUI();
        // The reply arrives in RequestCompleted. Until then the form is empty and has no Add Photo
        // tile.
        new GetDirectoryEntry(1).DoRequestAsync(context, null, "Connecting to server...", this, true);
        
    }
	
	/**
	 * Every way out of this screen goes to HomeActivity, whether after a save, after a delete,
	 * after declining to save, or when the entry could not be loaded.
	 */
	private void exit(){
		General.changeActivity(DirectoryEntryEditActivity.this, HomeActivity.class);
	}
	
	/**
	 * Looks up every form view. It also registers this activity as the listener for the birth-time
	 * checkbox and both buttons, so onCheckedChanged and onClick receive those events.
	 */
	private void initUI(){
		
		textViewProfileId = (TextView)findViewById(R.id.textViewProfileId);
		layoutPhotos = (LinearLayout) findViewById(R.id.LayoutPhotos);
		editTextFirstName = (EditText)findViewById(R.id.editTextFirstName);
		editTextLastName = (EditText)findViewById(R.id.editTextLastName);
		editTextFathersName = (EditText)findViewById(R.id.editTextFathersName);
		editTextGrandfathersName = (EditText)findViewById(R.id.editTextGrandfathersName);
		editTextHometown = (EditText)findViewById(R.id.editTextHometown);
		editTextResidingIn = (EditText)findViewById(R.id.editTextResidingIn);
		editTextBirthPlace = (EditText)findViewById(R.id.editTextBirthPlace);
		editTextPaternalGotra = (EditText)findViewById(R.id.editTextPaternalGotra);
		editTextMaternalGotra = (EditText)findViewById(R.id.editTextMaternalGotra);
		editTextOrganization = (EditText)findViewById(R.id.editTextOrganization);
		editTextDesignation = (EditText)findViewById(R.id.editTextDesignation);
		editTextPhoneNo1 = (EditText)findViewById(R.id.editTextPhoneNo1);
		editTextPhoneNo2 = (EditText)findViewById(R.id.editTextPhoneNo2);
		editTextPhoneNo3 = (EditText)findViewById(R.id.editTextPhoneNo3);
		editTextPhoneNo4 = (EditText)findViewById(R.id.editTextPhoneNo4);
		editTextEmail = (EditText)findViewById(R.id.editTextEmail);
		editTextNoOfBrothers = (EditText)findViewById(R.id.editTextNoOfBrothers);
		editTextNoOfSisters = (EditText)findViewById(R.id.editTextNoOfSisters);
		editTextAbout = (EditText)findViewById(R.id.editTextAbout);
		editTextPartnersExpectation = (EditText)findViewById(R.id.editTextPartnersExpectation);
		editTextNotes = (EditText)findViewById(R.id.editTextNotes);
		spinnerMaritalStatus = (Spinner)findViewById(R.id.spinnerMaritalStatus);
		spinnerGender = (Spinner)findViewById(R.id.spinnerGender);
		spinnerHeight = (Spinner)findViewById(R.id.spinnerHeight);
		spinnerComplexion = (Spinner)findViewById(R.id.spinnerComplexion);
		spinnerWeight = (Spinner)findViewById(R.id.spinnerWeight);
		spinnerHandicap = (Spinner)findViewById(R.id.spinnerHandicap);
		spinnerManglik = (Spinner)findViewById(R.id.spinnerManglik);
		spinnerEducationLevel = (Spinner)findViewById(R.id.spinnerEducationLevel);
		spinnerIncome = (Spinner)findViewById(R.id.spinnerIncome);
		spinnerFathersIncome = (Spinner)findViewById(R.id.spinnerFathersIncome);
		spinnerState = (Spinner)findViewById(R.id.spinnerState);
		spinnerEducationField = (MultiSelectionSpinner)findViewById(R.id.spinnerEducationField);
		spinnerEducationQualification = (MultiSelectionSpinner)findViewById(R.id.spinnerEducationQualification);
		spinnerDesireToWork = (Spinner)findViewById(R.id.spinnerDesireToWork);
		spinnerProfession = (Spinner)findViewById(R.id.spinnerProfession);
		spinnerFathersProfession = (Spinner)findViewById(R.id.spinnerFathersProfession);
		spinnerPatrikaMilanEssential = (Spinner)findViewById(R.id.spinnerPatrikaMilanEssential);
		datePickerBirthDate = (DatePicker)findViewById(R.id.datePickerBirthDate);
		timePickerBirthTime = (TimePicker)findViewById(R.id.timePickerBirthTime);
		checkBoxDontKnowBirthTime = (CheckBox)findViewById(R.id.checkBoxDontKnowBirthTime);
		checkBoxDontKnowBirthTime.setOnCheckedChangeListener(this);
		btnSave = (Button)findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        btnDelete = (Button)findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(this);
        
        TextView aboutLbl = (TextView)findViewById(R.id.aboutLbl);
        // Tapping the About label opens SuggestionsActivity on top of this screen, so the form
        // stays in place underneath it.
        aboutLbl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DirectoryEntryEditActivity.this, SuggestionsActivity.class);
				startActivity(intent);
			}
		});
        
	}
	
	/**
	 * Each single-choice spinner gets an adapter that puts a "Please Select" entry before its
	 * choices, built either from an id/value list in Constants or from a string array. Validation
	 * elsewhere treats a selected id of 0 as no choice made. The two education spinners take
	 * several selections and are filled through setItems instead of an adapter.
	 */
	private void loadUI(){
	    spinnerGender.setAdapter(new IdValueSpinnerAdapter(context, "Please Select", Constants.Gender.toIdValueArrayList()));
	    spinnerHeight.setAdapter(new IdValueSpinnerAdapter(context, "Please Select", Constants.Height.toIdValueArrayList()));
	    spinnerComplexion.setAdapter(new IdValueSpinnerAdapter(context, "Please Select", Constants.Complexion.toIdValueArrayList()));
	    spinnerWeight.setAdapter(new IdValueSpinnerAdapter(context, "Please Select", Constants.Weight.toIdValueArrayList()));
	    spinnerManglik.setAdapter(new IdValueSpinnerAdapter(context, "Please Select", Constants.Manglik.toIdValueArrayList()));
	    spinnerHandicap.setAdapter(new IdValueSpinnerAdapter(context, "Please Select", Constants.Handicap.toIdValueArrayList()));
	    spinnerMaritalStatus.setAdapter(new IdValueSpinnerAdapter(context, "Please Select", Constants.MaritalStatus.toIdValueArrayList()));
	    spinnerPatrikaMilanEssential.setAdapter(new IdValueSpinnerAdapter(context, "Please Select", Constants.PatrikaMilanEssential.toIdValueArrayList()));
	    spinnerFathersProfession.setAdapter(new StringArrayIdValueSpinnerAdapter(context, "Please Select", Constants.professions));
	    spinnerProfession.setAdapter(new StringArrayIdValueSpinnerAdapter(context, "Please Select", Constants.professions));
	    spinnerDesireToWork.setAdapter(new IdValueSpinnerAdapter(context, "Please Select", Constants.DesireToWork.toIdValueArrayList()));
	    spinnerEducationQualification.setItems("Please Select", null, Constants.educationQualifications);
	    spinnerEducationField.setItems("Please Select", null, Constants.educationFields);
	    spinnerEducationLevel.setAdapter(new StringArrayIdValueSpinnerAdapter(context, "Please Select", Constants.educationLevels));
	    spinnerIncome.setAdapter(new StringArrayIdValueSpinnerAdapter(context, "Please Select", Constants.income));
	    spinnerFathersIncome.setAdapter(new StringArrayIdValueSpinnerAdapter(context, "Please Select", Constants.income));
	    spinnerState.setAdapter(new StringArrayIdValueSpinnerAdapter(context, "Please Select", Constants.state));
	}
	
	/**
	 * Copies a loaded entry into the form; it runs once per server reply. The Add Photo tile is
	 * added before any thumbnails because addPhoto inserts each picture just before the last child
	 * of the strip, which keeps the tile at the end. Negative values mean unknown: for example,
	 * numberOfBrothers = -1 leaves that field empty, and birthHour = -1 ticks the don't-know box.
	 */
	private void prefillUI(DirectoryEntry directoryEntry){
		// An id of 0 or less leaves the profile id label as laid out.
		if(directoryEntry.directoryEntryId > 0){
			textViewProfileId.setText(String.valueOf(directoryEntry.directoryEntryId));
		}
		addAddPhotoView();
		if(directoryEntry.thumbnail!=null && directoryEntry.thumbnail.length>0){
			for (int i=0;i<directoryEntry.thumbnail.length;i++) {
				String id =  directoryEntry.thumbnail[i].id;
				Bitmap pic =  directoryEntry.thumbnail[i].pic;
				addPhoto(id, pic);
			}
		}
		editTextFirstName.setText(directoryEntry.firstName);
		editTextLastName.setText(directoryEntry.lastName);
		editTextFathersName.setText(directoryEntry.fathersName);
		editTextGrandfathersName.setText(directoryEntry.grandfathersName);
		editTextHometown.setText(directoryEntry.hometown);
		editTextResidingIn.setText(directoryEntry.residingIn);
		editTextBirthPlace.setText(directoryEntry.birthPlace);
		editTextPaternalGotra.setText(directoryEntry.paternalGotra);
		editTextMaternalGotra.setText(directoryEntry.maternalGotra);
		editTextOrganization.setText(directoryEntry.organization);
		editTextDesignation.setText(directoryEntry.designation);
		editTextPhoneNo1.setText(directoryEntry.phoneNumber1);
		editTextPhoneNo2.setText(directoryEntry.phoneNumber2);
		editTextPhoneNo3.setText(directoryEntry.phoneNumber3);
		editTextPhoneNo4.setText(directoryEntry.phoneNumber4);
		editTextEmail.setText(directoryEntry.email);
		if(directoryEntry.numberOfBrothers>=0){
			editTextNoOfBrothers.setText(String.valueOf(directoryEntry.numberOfBrothers));
		}
		if(directoryEntry.numberOfSisters>=0){
			editTextNoOfSisters.setText(String.valueOf(directoryEntry.numberOfSisters));
		}
		editTextAbout.setText(directoryEntry.about);
		editTextPartnersExpectation.setText(directoryEntry.partnersExpectation);
		editTextNotes.setText(directoryEntry.notes);
		General.setSpinnerSelectedItemId(spinnerMaritalStatus, directoryEntry.maritalStatus);
		General.setSpinnerSelectedItemId(spinnerGender, directoryEntry.gender);
		General.setSpinnerSelectedItemId(spinnerHeight, directoryEntry.height);
		General.setSpinnerSelectedItemId(spinnerComplexion, directoryEntry.complexion);
		General.setSpinnerSelectedItemId(spinnerWeight, directoryEntry.weight);
		General.setSpinnerSelectedItemId(spinnerHandicap, directoryEntry.handicap);
		General.setSpinnerSelectedItemId(spinnerManglik, directoryEntry.manglik);
		General.setSpinnerSelectedItemId(spinnerEducationLevel, directoryEntry.educationLevel);
		General.setSpinnerSelectedItemId(spinnerIncome, directoryEntry.income);
		General.setSpinnerSelectedItemId(spinnerFathersIncome, directoryEntry.fathersIncome);
		General.setSpinnerSelectedItemId(spinnerState, directoryEntry.state);
		General.setSpinnerSelectedItemId(spinnerDesireToWork, directoryEntry.desireToWork);
		General.setSpinnerSelectedItemId(spinnerProfession, directoryEntry.profession);
		General.setSpinnerSelectedItemId(spinnerFathersProfession, directoryEntry.fathersProfession);
		General.setSpinnerSelectedItemId(spinnerPatrikaMilanEssential, directoryEntry.patrikaMilanEssential);
		// A year of 0 or less means no birth date is stored, so the picker gets a fixed default
		// instead of the entry's fields.
		if(directoryEntry.birthYear<=0){
			datePickerBirthDate.updateDate(1990, 1, 1);
		}else{
			// DatePicker months count from 0, while the entry stores months counting from 1.
			// UItoObject adds the 1 back, so a stored month 5 appears as picker month 4 and is
			// saved as 5 again.
			datePickerBirthDate.updateDate(directoryEntry.birthYear, directoryEntry.birthMonth - 1, directoryEntry.birthDayOfMonth);
		}
		if(directoryEntry.birthHour<0){
			timePickerBirthTime.setCurrentHour(0);
			timePickerBirthTime.setCurrentMinute(0);
			checkBoxDontKnowBirthTime.setChecked(true);
			// setChecked does not call the listener when the box already has that state, so the
			// handler is called directly to make the time picker's visibility match the box either
			// way.
			onCheckedChanged(checkBoxDontKnowBirthTime, true);
		}else{
			timePickerBirthTime.setCurrentHour(directoryEntry.birthHour);
			timePickerBirthTime.setCurrentMinute(directoryEntry.birthMinute);
			checkBoxDontKnowBirthTime.setChecked(false);
			onCheckedChanged(checkBoxDontKnowBirthTime, false);
		}
		// The multi-selection spinners are set last, with whatever selection type the entry
		// carries, after their items were given in loadUI.
		spinnerEducationField.setSelection(directoryEntry.educationField);
		spinnerEducationQualification.setSelection(directoryEntry.educationQualification);
	}
	
	/**
	 * Builds a new DirectoryEntry from the current form and the pending photo changes. Text is
	 * trimmed, so a field holding only spaces counts as empty in validation. Numbers and the birth
	 * time use -1 for unknown, matching what prefillUI reads back.
	 */
	private DirectoryEntry UItoObject(){
		DirectoryEntry directoryEntry = new DirectoryEntry();
		// Only the bitmaps are sent for new photos; the ImageView keys stay on this screen.
		directoryEntry.photoAdded = photoAdded.values().toArray();
		directoryEntry.photoDeleted = photoDeleted.toArray();
		directoryEntry.firstName = editTextFirstName.getText().toString().trim();
		directoryEntry.lastName = editTextLastName.getText().toString().trim();
		directoryEntry.about = editTextAbout.getText().toString().trim();
		directoryEntry.fathersName = editTextFathersName.getText().toString().trim();
		directoryEntry.grandfathersName = editTextGrandfathersName.getText().toString().trim();
		directoryEntry.hometown = editTextHometown.getText().toString().trim();
		directoryEntry.residingIn = editTextResidingIn.getText().toString().trim();
		directoryEntry.birthPlace = editTextBirthPlace.getText().toString().trim();
		directoryEntry.paternalGotra = editTextPaternalGotra.getText().toString().trim();
		directoryEntry.maternalGotra = editTextMaternalGotra.getText().toString().trim();
		directoryEntry.organization = editTextOrganization.getText().toString().trim();
		directoryEntry.designation = editTextDesignation.getText().toString().trim();
		directoryEntry.phoneNumber1 = editTextPhoneNo1.getText().toString().trim();
		directoryEntry.phoneNumber2 = editTextPhoneNo2.getText().toString().trim();
		directoryEntry.phoneNumber3 = editTextPhoneNo3.getText().toString().trim();
		directoryEntry.phoneNumber4 = editTextPhoneNo4.getText().toString().trim();
		directoryEntry.email = editTextEmail.getText().toString().trim();
		try{
			// This field is not trimmed, so " 2" fails to parse and is stored as -1, just like an
			// empty or non-numeric entry.
			directoryEntry.numberOfBrothers = Integer.parseInt(editTextNoOfBrothers.getText().toString());
		}catch(Throwable th){
			directoryEntry.numberOfBrothers = -1;
		}
		try{
			directoryEntry.numberOfSisters = Integer.parseInt(editTextNoOfSisters.getText().toString());
		}catch(Throwable th){
			directoryEntry.numberOfSisters = -1;
		}
		directoryEntry.notes = editTextNotes.getText().toString().trim();
		directoryEntry.partnersExpectation = editTextPartnersExpectation.getText().toString().trim();
		// Each spinner's selected item id comes from its adapter and is narrowed to int; 0 is the
		// placeholder row.
		directoryEntry.maritalStatus = (int)spinnerMaritalStatus.getSelectedItemId();
		directoryEntry.gender = (int)spinnerGender.getSelectedItemId();
		directoryEntry.height = (int)spinnerHeight.getSelectedItemId();
		directoryEntry.complexion = (int)spinnerComplexion.getSelectedItemId();
		directoryEntry.weight = (int)spinnerWeight.getSelectedItemId();
		directoryEntry.handicap = (int)spinnerHandicap.getSelectedItemId();
		directoryEntry.manglik = (int)spinnerManglik.getSelectedItemId();
		directoryEntry.educationLevel = (int)spinnerEducationLevel.getSelectedItemId();
		directoryEntry.state = (int)spinnerState.getSelectedItemId();
		directoryEntry.income = (int)spinnerIncome.getSelectedItemId();
		directoryEntry.fathersIncome = (int)spinnerFathersIncome.getSelectedItemId();
		directoryEntry.educationField = spinnerEducationField.getSelection();
		directoryEntry.educationQualification = spinnerEducationQualification.getSelection();
		directoryEntry.desireToWork = (int)spinnerDesireToWork.getSelectedItemId();
		directoryEntry.profession = (int)spinnerProfession.getSelectedItemId();
		directoryEntry.fathersProfession = (int)spinnerFathersProfession.getSelectedItemId();
		directoryEntry.patrikaMilanEssential = (int)spinnerPatrikaMilanEssential.getSelectedItemId();
		directoryEntry.birthDayOfMonth = datePickerBirthDate.getDayOfMonth();
		// Converts the picker's month, which counts from 0, to the stored month, which counts from
		// 1; for example picker month 0 is saved as 1.
		directoryEntry.birthMonth = datePickerBirthDate.getMonth() + 1;
		directoryEntry.birthYear = datePickerBirthDate.getYear();
		// When the time is marked unknown, both hour and minute are stored as -1, whatever the
		// hidden picker still shows.
		if(checkBoxDontKnowBirthTime.isChecked()){
			directoryEntry.birthHour = -1;
			directoryEntry.birthMinute = -1;
		}else{
			directoryEntry.birthHour = timePickerBirthTime.getCurrentHour();
			directoryEntry.birthMinute = timePickerBirthTime.getCurrentMinute();
		}
		return directoryEntry;
	}
	
	/**
	 * Checks run in a fixed order and only the first failure is reported, as a field error or a
	 * toast. The request is sent only when all of them pass. Required fields are first and last
	 * name, a gender other than 0, an About text of at least 5 characters after trimming, at least
	 * one of the four phone numbers, and an email. The server's reply comes back in
	 * RequestCompleted.
	 */
	private void saveDirectoryEntry(){
		DirectoryEntry directoryEntry = UItoObject();
		if(directoryEntry.firstName.length()==0){
			editTextFirstName.setError("Please enter first name.");
		}else if(directoryEntry.lastName.length()==0){
			editTextLastName.setError("Please enter last name.");
		}else if(directoryEntry.gender==0){
			Toast.makeText(context, "Please select gender", Toast.LENGTH_LONG).show();
		}else if(directoryEntry.about.length()<5){
			Toast.makeText(context, "Please type few words about you in the \"About Me\" section", Toast.LENGTH_LONG).show();
		}else if(directoryEntry.phoneNumber1.length()==0 && directoryEntry.phoneNumber2.length()==0 && directoryEntry.phoneNumber3.length()==0 && directoryEntry.phoneNumber4.length()==0){
			Toast.makeText(context, "Please enter phone number.", Toast.LENGTH_LONG).show();
		}else if(directoryEntry.email.length()==0){
			Toast.makeText(context, "Please enter email address.", Toast.LENGTH_LONG).show();
		}else{
			new SaveDirectoryEntry().DoRequestAsync(context, directoryEntry, "Saving...", this, true);
		}
	}
	
	/**
	 * Shows a dialog whose only content is a spinner of delete reasons. A new spinner and a new
	 * dialog are built each time the method is called.
	 */
	private void deleteDirectoryEntry(){
		final Spinner spinnerBiodataDeleteReason = new Spinner(this);
		spinnerBiodataDeleteReason.setAdapter(new StringArrayIdValueSpinnerAdapter(context, "Select Reason", Constants.biodataDeleteReasons));
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Reason");
		alert.setMessage("Please tell us why are you deleting your biodata.");
		alert.setView(spinnerBiodataDeleteReason);
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			  int reason = (int)spinnerBiodataDeleteReason.getSelectedItemId();
			  // Reason 0 is the "Select Reason" placeholder. The method calls itself to show a
			  // fresh reason dialog, so the user cannot reach the delete request without choosing
			  // a reason.
			  if(reason==0){
				  Toast.makeText(context, "Please select reason", Toast.LENGTH_SHORT).show();
				  deleteDirectoryEntry();
			  }else{
				  // The reason id is sent as a string parameter; the reply arrives in
				  // RequestCompleted under the DeleteDirectoryEntry branch.
				  new DeleteDirectoryEntry().DoRequestAsync(context, String.valueOf(reason), "Deleting...", DirectoryEntryEditActivity.this, true);
			  }
			}
		});
		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		    // Canceled.
		  }
		});
		alert.show();
	}
	
	/**
	 * Delete goes through a confirmation dialog first, while Save validates and sends straight
	 * away.
	 */
	public void onClick(View view) {
		if(view.getId() == R.id.btnSave){
			saveDirectoryEntry();
        }else if(view.getId() == R.id.btnDelete){
        	showDeleteConfirmDialog();
        }
	}
	
	/**
	 * One callback for the initial load, save and delete requests, told apart by the request type.
	 * A null response from the load leaves the screen, since there is nothing to edit. For save
	 * and delete, the response is a message string that is shown before leaving. A null response
	 * keeps the user on the form with their edits intact.
	 */
	public void RequestCompleted(Request request, Object param, Object response, Throwable th) {
		if(request instanceof GetDirectoryEntry){
			if(response!=null){
				Object[] obj = (Object[])response;
				// Only the second element of the response array is read, as the entry to show.
				DirectoryEntry directoryEntry = (DirectoryEntry)obj[1];
				prefillUI(directoryEntry);
			}else{
				exit();
			}
		}else if(request instanceof SaveDirectoryEntry){
    		if (response != null) {
    			Toast.makeText(context, (String)response, Toast.LENGTH_LONG).show();
    			exit();
    		}
    	}else if(request instanceof DeleteDirectoryEntry){
    		if (response != null) {
    			Toast.makeText(context, (String)response, Toast.LENGTH_LONG).show();
    			exit();
    		}
    	}
    }
	
	@Override
    public void onBackPressed() {
        // Back never leaves directly. It asks whether to save: Yes runs the same validation and
        // request as the Save button, and the screen closes only once the server replies. No
        // leaves without saving, dropping any photo changes.
        showSaveConfirmDialog();
    }
	
	private void showSaveConfirmDialog(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Save");
		alert.setMessage("Do you want to save this biodata?");
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			  saveDirectoryEntry();
			}
		});
		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
			  exit();
		  }
		});
		alert.show();
	}
	
	/**
	 * Confirms first; only Yes moves on to the reason dialog in deleteDirectoryEntry.
	 */
	private void showDeleteConfirmDialog(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Delete");
		alert.setMessage("Are you sure want to delete your biodata?");
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			  deleteDirectoryEntry();
			}
		});
		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		    // Canceled.
		  }
		});
		alert.show();
	}
	
	/**
	 * Adds the tappable Add Photo tile at the end of the photo strip. Tapping it starts the
	 * permission check with request code 1. If permission is granted, PermissionsRequested opens
	 * the picker. The tile must already be the last child of layoutPhotos before addPhoto runs.
	 */
	private void addAddPhotoView(){
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		final TextView textViewAddPhoto = new TextView(context);
		textViewAddPhoto.setLayoutParams(layoutParams);
		textViewAddPhoto.setText("      Add Photo      ");
		textViewAddPhoto.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textViewAddPhoto.setTypeface(textViewAddPhoto.getTypeface(), Typeface.BOLD);
		// An alpha of 32 out of 255 gives a light translucent grey behind the label.
		textViewAddPhoto.setBackgroundColor(Color.argb(32, 0, 0, 0));
		textViewAddPhoto.setGravity(Gravity.CENTER_VERTICAL);
		textViewAddPhoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String[] permissions = new String[1];
				permissions[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
				General.requestPermissions(1, DirectoryEntryEditActivity.this, permissions, DirectoryEntryEditActivity.this, "Please grant permission to add photo.");
			}
		});
		layoutPhotos.addView(textViewAddPhoto);
	}
	
	/**
	 * Forwards the system's permission result to General.onRequestPermissionsResult, passing this
	 * activity as the RequestPermissionsCallback.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		General.onRequestPermissionsResult(requestCode, this, permissions, this, grantResults);
    }
	
	/**
	 * If the user refuses, nothing happens and no message is shown here.
	 */
	@Override
	public void PermissionsRequested(int requestCode, boolean isAllPermissionsGranted) {
		if(isAllPermissionsGranted){
   		 	addPhotoFromGallery();	 
   	    }
	}
	
	/**
	 * Adds one picture to the strip, just before the Add Photo tile; for example, with the tile
	 * and two photos (three children) the new view goes in at index 2. An empty id marks a picture
	 * picked on this device and records it in photoAdded. A server photo keeps its id, and tapping
	 * it uses that id to view or delete it.
	 */
	private void addPhoto(final String id,Bitmap photoBitmap){
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		
		final ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(layoutParams);
		// Keeps the picture's aspect ratio while the strip gives it the full height.
		imageView.setAdjustViewBounds(true);
		imageView.setImageBitmap(photoBitmap);
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPhotoViewDeleteBox(id,imageView);
			}
		});
		if(id.equals("")){
			photoAdded.put(imageView, photoBitmap);
		}
		layoutPhotos.addView(imageView,layoutPhotos.getChildCount()-1);
	}
	
	/**
	 * Offers View and Delete for one photo. A local photo is shown from the bitmap held in
	 * photoAdded. A server photo is first fetched in full by its id with GetDirectoryEntryImage.
	 * Either way the title, file name and bitmap go into static fields on Common, which
	 * ImageViewActivity reads, so they are set before that activity starts.
	 */
	private void showPhotoViewDeleteBox(final String id,final ImageView imageView){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Photo");
		alert.setPositiveButton("View", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if(id.equals("")){
					Common.photoTitle = editTextFirstName.getText().toString();
					Common.photoFileName = "biodata.jpg";
					Common.photoBitmap = photoAdded.get(imageView);
					startActivity(new Intent(context, ImageViewActivity.class));
				}else{
					new GetDirectoryEntryImage().DoRequestAsync(context, id, "Loading...", new RequestCallback() {
						public void RequestCompleted(Request request, Object param, Object response, Throwable th) {
							if(response!=null){
								Common.photoTitle = editTextFirstName.getText().toString();
								// A server photo is offered under its own id as the file name,
								// while local photos all share one fixed name.
								Common.photoFileName = id + ".jpg";
								Common.photoBitmap = (Bitmap)response;
								startActivity(new Intent(context, ImageViewActivity.class));
							}
						}
					}, true);
				}
			}
		});
		alert.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				showDeletePhotoConfirmDialog(id,imageView);
			}
		});
		alert.show();	
	}
	
	private void showDeletePhotoConfirmDialog(final String id,final ImageView imageView){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Delete");
		alert.setMessage("Are you sure want to delete this photo?");
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				deletePhoto(id,imageView);
			}
		});
		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		  }
		});
		alert.show();
	}
	
	/**
	 * A local photo is simply forgotten. A server photo's id is queued for deletion on the next
	 * save. In both cases the view disappears at once, even if the save never happens.
	 */
	private void deletePhoto(String id,ImageView imageView){
		if(id.equals("")){
			photoAdded.remove(imageView);
		}else{
			photoDeleted.add(id);
		}
		layoutPhotos.removeView(imageView);
	}
	
	@SuppressLint("InlinedApi")
	private void addPhotoFromGallery() {
	    Intent intent =null;
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
	            intent = new Intent();
	            intent.setType("image/jpeg");
	            intent.setAction(Intent.ACTION_GET_CONTENT);
	            startActivityForResult(Intent.createChooser(intent,"Select Photo"), 1);
	    } else {
	            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
	            intent.addCategory(Intent.CATEGORY_OPENABLE);
	            intent.setType("image/jpeg");
	            startActivityForResult(intent,1);
	    }
	}

	@SuppressLint("NewApi")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if(Activity.RESULT_OK==resultCode && requestCode==1){
	        try {
	        	Uri photoUri = data.getData();
	            
	            String imagePath = null;
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	               // Keeps only the read and write grant flags from the result. Taking a
	               // persistable permission keeps access to the document beyond this result.
	               final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	               getContentResolver().takePersistableUriPermission(photoUri, takeFlags);
	                
	                // A document URI's last segment holds a type and an id separated by a colon.
	                // The id part is used to look up the image's file path in the external images
	                // table.
	                String wholeID = photoUri.getLastPathSegment();
	                String id = wholeID.split(":")[1];
	                String sel = MediaStore.Images.Media._ID+"=?";
	                String[] projection = { MediaStore.Images.Media.DATA };
	                Cursor cursor = getContentResolver().query(
	                                  MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	                                  projection, sel, new String[]{ id }, null);
	                try {
	                	// The DATA column of the first row is taken as the file path; the cursor
	                	// is closed even if the lookup throws.
	                	cursor.moveToFirst();
	                	int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	                	imagePath = cursor.getString(columnIndex);
	                } finally {
	                	cursor.close();
	                }
	            }else{
	                String[] filePathColumn = {MediaStore.Images.Media.DATA};     
	                Cursor cursor = context.getContentResolver().query(photoUri, filePathColumn, null, null, null);
	                try {
	                	cursor.moveToFirst();
	                	int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
	                	imagePath = cursor.getString(columnIndex);
	                } finally {
	                	cursor.close();
	                }
	            }
	            
	            //fix orientation on some phones
	            int orientation = new ExifInterface(imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	            
	            //resize image
	            BitmapFactory.Options options = new BitmapFactory.Options();
	    	    // This first decode reads only the image's width and height without allocating
	    	    // pixels; the real decode happens after the sample size is chosen.
	    	    options.inJustDecodeBounds = true;
       		 	BitmapFactory.decodeFile(imagePath, options);
       		 	options.inJustDecodeBounds = false;
       		 	options.inSampleSize=1;
       		 	Matrix matrix = new Matrix();
	            if (orientation == ExifInterface.ORIENTATION_ROTATE_90){
	            	matrix.postRotate(90);
	            	// The sample size doubles until one more doubling would bring the side that
	            	// ends up horizontal to 480 pixels or fewer. For a 90 or 270 degree rotation
	            	// that is the stored height. For example, a height of 2000 gives 2000/2 = 1000
	            	// > 480, so the size becomes 2; then 2000/4 = 500 > 480, so it becomes 4; then
	            	// 2000/8 = 250 stops the loop at 4, about 500 pixels.
	            	while ((options.outHeight / (options.inSampleSize*2)) > 480){
	            		options.inSampleSize *= 2;
              		  }
	            }else if (orientation == ExifInterface.ORIENTATION_ROTATE_180){
	            	matrix.postRotate(180);
	            	// A half turn does not swap the sides, so the width is measured, just as when
	            	// there is no rotation.
	            	while ((options.outWidth / (options.inSampleSize*2)) > 480){
	            		options.inSampleSize *= 2;
              		  }
	            }else if (orientation == ExifInterface.ORIENTATION_ROTATE_270){
	            	matrix.postRotate(270);
	            	while ((options.outHeight / (options.inSampleSize*2)) > 480){
	            		options.inSampleSize *= 2;
              		  }
	            }else{
	            	while ((options.outWidth / (options.inSampleSize*2)) > 480){
	            		options.inSampleSize *= 2;
              		  }
	            }
	            // Decodes at the chosen sample size, then bakes the EXIF rotation into the pixels
	            // with filtering. The bitmap then shows the right way up wherever it is displayed
	            // or sent.
	            Bitmap photoBitmap = BitmapFactory.decodeFile(imagePath, options);
	            photoBitmap = Bitmap.createBitmap(photoBitmap,0,0,photoBitmap.getWidth(),photoBitmap.getHeight(),matrix,true);
	            // The empty id marks this picture as local, so addPhoto records it in photoAdded
	            // for the next save.
	            addPhoto("",photoBitmap);
	            
	        }catch(Throwable th){
	        	Toast.makeText(context, "Error: " + th.getMessage(), Toast.LENGTH_LONG).show();
	        }
	    }
	}

	/**
	 * Hides the time picker while the don't-know box is ticked and shows it otherwise. UItoObject
	 * reads the box rather than the picker, so a hidden picker's values are never saved.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			timePickerBirthTime.setVisibility(View.GONE);
		}else{
			timePickerBirthTime.setVisibility(View.VISIBLE);
		}
	}

}
