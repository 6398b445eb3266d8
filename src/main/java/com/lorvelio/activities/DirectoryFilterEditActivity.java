package com.lorvelio.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.lorvelio.R;
import com.lorvelio.adapters.IdValueSpinnerAdapter;
import com.lorvelio.adapters.MultiSelectionSpinner;
import com.lorvelio.adapters.TitleBar;
import com.lorvelio.business.Common;
import com.lorvelio.business.Constants;
import com.lorvelio.business.DirectoryFilter;
import com.lorvelio.business.Persistent;
import com.lorvelio.general.General;

/**
 * Edits the directory search filter. It starts from the stored filter, and Search saves the
 * choices and opens the results screen.
 */
public class DirectoryFilterEditActivity extends Activity implements View.OnClickListener {

	private Context context = this;

	private TitleBar titleBar;

	private Spinner spinnerMinAge;
	private Spinner spinnerMaxAge;
	private Spinner spinnerMinHeight;
	private Spinner spinnerMaxHeight;
	private Spinner spinnerMaritalStatus;
	private MultiSelectionSpinner spinnerState;
	private MultiSelectionSpinner spinnerIncome;
	private MultiSelectionSpinner spinnerEducationLevel;
	private MultiSelectionSpinner spinnerEducationField;
	private MultiSelectionSpinner spinnerEducationQualification;
	private MultiSelectionSpinner spinnerProfession;
	private Spinner spinnerDesireToWork;
	private Spinner spinnerManglik;
	private Spinner spinnerHandicap;

	private Button btnSearch;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directory_filter_edit);

        // The order matters: views are found first, then adapters are set, then the prefill runs.
        // Selecting by item ID needs the adapters to be in place.
        initUI();
        loadUI();

        prefillUI(Persistent.getDirectoryFilter(context));
    }

	private void initUI() {

		spinnerMinAge = (Spinner) findViewById(R.id.spinnerSearchMinAge);
		spinnerMaxAge = (Spinner) findViewById(R.id.spinnerSearchMaxAge);
		spinnerMinHeight = (Spinner) findViewById(R.id.spinnerSearchMinHeight);
		spinnerMaxHeight = (Spinner) findViewById(R.id.spinnerSearchMaxHeight);
		spinnerDesireToWork = (Spinner) findViewById(R.id.spinnerSearchDesireToWork);
		spinnerManglik = (Spinner) findViewById(R.id.spinnerSearchManglik);
		spinnerHandicap = (Spinner) findViewById(R.id.spinnerSearchHandicap);
		spinnerMaritalStatus = (Spinner) findViewById(R.id.spinnerSearchMaritalStatus);
		spinnerState = (MultiSelectionSpinner) findViewById(R.id.spinnerSearchState);
		spinnerIncome = (MultiSelectionSpinner) findViewById(R.id.spinnerSearchIncome);
		spinnerEducationLevel = (MultiSelectionSpinner) findViewById(R.id.spinnerSearchEducationLevel);
		spinnerEducationField = (MultiSelectionSpinner) findViewById(R.id.spinnerSearchEducationField);
		spinnerEducationQualification = (MultiSelectionSpinner) findViewById(R.id.spinnerSearchEducationQualification);
		spinnerProfession = (MultiSelectionSpinner) findViewById(R.id.spinnerSearchProfession);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		
		btnSearch.setOnClickListener(this);

		titleBar = (TitleBar) findViewById(R.id.DirectoryFilterEdit);

		// The "gender" extra must be a numeric string, because parseInt throws on anything else.
		// Only 1 and 2 set a title, and other values leave the title blank.
		switch (Integer.parseInt(getIntent().getStringExtra("gender"))) {
			case 1:
				titleBar.setTitleText("Male biodatas");
				break;
			case 2:
				titleBar.setTitleText("Female biodatas");
				break;
		}
	}
	
	private void loadUI() {
		
		// Each single-choice spinner shows "Doesn't matter" ahead of its constant list.
		spinnerMinAge.setAdapter(new IdValueSpinnerAdapter(context, "Doesn't matter", Constants.Age.toIdValueArrayList()));
		spinnerMaxAge.setAdapter(new IdValueSpinnerAdapter(context, "Doesn't matter", Constants.Age.toIdValueArrayList()));
		spinnerMinHeight.setAdapter(new IdValueSpinnerAdapter(context, "Doesn't matter", Constants.Height.toIdValueArrayList()));
		spinnerMaxHeight.setAdapter(new IdValueSpinnerAdapter(context, "Doesn't matter", Constants.Height.toIdValueArrayList()));
		spinnerDesireToWork.setAdapter(new IdValueSpinnerAdapter(context, "Doesn't matter", Constants.DesireToWork.toIdValueArrayList()));
		spinnerManglik.setAdapter(new IdValueSpinnerAdapter(context, "Doesn't matter", Constants.Manglik.toIdValueArrayList()));
		spinnerHandicap.setAdapter(new IdValueSpinnerAdapter(context, "Doesn't matter", Constants.Handicap.toIdValueArrayList()));
		spinnerMaritalStatus.setAdapter(new IdValueSpinnerAdapter(context, "Doesn't matter", Constants.MaritalStatus.toIdValueArrayList()));

		// The second argument adds a "Not Specified" option. Education field and qualification
		// pass null and get none.
		spinnerEducationLevel.setItems("Doesn't matter", "Not Specified", Constants.educationLevels);
		spinnerEducationField.setItems("Doesn't matter", null, Constants.educationFields);
		spinnerEducationQualification.setItems("Doesn't matter", null, Constants.educationQualifications);
		spinnerProfession.setItems("Doesn't matter", "Not Specified", Constants.professions);
		spinnerIncome.setItems("Doesn't matter", "Not Specified", Constants.income);
		spinnerState.setItems("Doesn't matter", "Not Specified", Constants.state);

	}
	
	private void prefillUI(DirectoryFilter directoryFilter) {
		
		// With no stored filter, every spinner keeps its initial selection.
		if (directoryFilter != null) {
			
			General.setSpinnerSelectedItemId(spinnerMinAge, directoryFilter.minAge);
			General.setSpinnerSelectedItemId(spinnerMaxAge, directoryFilter.maxAge);
			General.setSpinnerSelectedItemId(spinnerMinHeight, directoryFilter.minHeight);
			General.setSpinnerSelectedItemId(spinnerMaxHeight, directoryFilter.maxHeight);
			General.setSpinnerSelectedItemId(spinnerDesireToWork, directoryFilter.desireToWork);
			General.setSpinnerSelectedItemId(spinnerManglik, directoryFilter.manglik);
			General.setSpinnerSelectedItemId(spinnerHandicap, directoryFilter.handicap);
			General.setSpinnerSelectedItemId(spinnerMaritalStatus, directoryFilter.maritalStatus);

			spinnerState.setSelection(directoryFilter.state);
			spinnerIncome.setSelection(directoryFilter.income);
			spinnerEducationLevel.setSelection(directoryFilter.educationLevel);
			spinnerEducationField.setSelection(directoryFilter.educationField);
			spinnerEducationQualification.setSelection(directoryFilter.educationQualification);
			spinnerProfession.setSelection(directoryFilter.profession);
		}
	}
	
	/**
	 * Builds a new filter from the current selections each time. Paging is reset by the results
	 * screen, which sets skip to 0.
	 */
	private DirectoryFilter UItoObject() {
		
		DirectoryFilter directoryFilter = new DirectoryFilter();

		// Reads the same "gender" extra as initUI, so it has the same numeric requirement.
		directoryFilter.gender = Integer.parseInt(getIntent().getStringExtra("gender"));
		// Adapter item IDs are longs and are narrowed to int here.
		directoryFilter.minAge = (int) spinnerMinAge.getSelectedItemId();
		directoryFilter.maxAge = (int) spinnerMaxAge.getSelectedItemId();
		directoryFilter.minHeight = (int) spinnerMinHeight.getSelectedItemId();
		directoryFilter.maxHeight = (int) spinnerMaxHeight.getSelectedItemId();
		directoryFilter.educationLevel = spinnerEducationLevel.getSelection();
		directoryFilter.educationField = spinnerEducationField.getSelection();
		directoryFilter.educationQualification = spinnerEducationQualification.getSelection();
		directoryFilter.profession = spinnerProfession.getSelection();
		directoryFilter.desireToWork = (int) spinnerDesireToWork.getSelectedItemId();
		directoryFilter.manglik = (int) spinnerManglik.getSelectedItemId();
		directoryFilter.handicap = (int) spinnerHandicap.getSelectedItemId();
		directoryFilter.maritalStatus = (int) spinnerMaritalStatus.getSelectedItemId();
		directoryFilter.income = spinnerIncome.getSelection();
		directoryFilter.state = spinnerState.getSelection();
		
		return directoryFilter;
	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		
		case R.id.btnSearch:
			
			// Kept in Common because DirectorySearchResultActivity reads Common.directoryFilter
			// directly. It is also persisted, so the next visit here is prefilled.
			Common.directoryFilter = UItoObject();
			Persistent.setDirectoryFilter(context, Common.directoryFilter);
			
			// No gotoActivity extra is passed, so back on the results screen just finishes it.
			Intent intent = new Intent();
			intent.setClass(context, DirectorySearchResultActivity.class);
			context.startActivity(intent);
			
			break;
		}
	}
	
	/**
	 * Back always goes to DirectorySearchActivity.
	 */
	public void onBackPressed() {
		General.changeActivity(this, DirectorySearchActivity.class);
	}
}
