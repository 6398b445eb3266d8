/*
 * Loads one profile from the server, either by directory entry id or by connection id, and shows
 * only the parts that hold data. onCreate hides every section and starts GetDirectoryEntry or
 * GetConnectionDetail with this activity as the callback. RequestCompleted unpacks a two-slot
 * result (ConnectionDetail at index 0, DirectoryEntry at index 1), copies request-level texts and
 * the SMS flag, and passes both objects to prefillUI, which reveals each filled field, its label
 * and its section header. Contact details, showing interest and interest responses all read the
 * entry id back from textViewDirectoryEntryId and run their own requests with anonymous callbacks.
 * The gotoActivity extra decides where Back, or a failed load, leads.
 */
package com.lorvelio.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelio.R;
import com.lorvelio.business.Common;
import com.lorvelio.business.ConnectionDetail;
import com.lorvelio.business.Constants;
import com.lorvelio.business.DirectoryEntry;
import com.lorvelio.general.General;
import com.lorvelio.general.RequestPermissionsCallback;
import com.lorvelio.server.GetConnectionDetail;
import com.lorvelio.server.GetDirectoryEntry;
import com.lorvelio.server.GetDirectoryEntryImage;
import com.lorvelio.server.Request;
import com.lorvelio.server.RequestCallback;
import com.lorvelio.server.ShowInterest;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as the RequestCallback for the two initial loads, as the click listener for its buttons
 * and the received-status text, and as the RequestPermissionsCallback for the SMS permission asked
 * before showing interest. Later requests use anonymous callbacks instead, so the shared
 * RequestCompleted below only ever sees GetConnectionDetail or GetDirectoryEntry.
 */
public class ConnectionDetailOrDirectoryEntryActivity extends Activity implements RequestCallback, View.OnClickListener, RequestPermissionsCallback {

    /**
     * Set to the activity itself so anonymous listeners and request callbacks can pass a Context
     * without writing the qualified outer this.
     */
    private Context context = this;
    /**
     * Screen name read from the launching intent. onCreate turns a missing value into "" so the
     * equals calls in exit() never run on null.
     */
    private String gotoActivity;

    /**
     * Starts empty and is replaced by directoryEntry.shareText at the end of prefillUI. The share
     * menu item is live before loading finishes, so sharing at that point passes "".
     */
    private String shareText = "";

    /**
     * Header lines filled in RequestCompleted, from connectionDetail for a connection load and
     * from directoryEntry for a directory load. hideUI leaves them alone.
     */
    private TextView textViewLine1;
    /**
     * Holds the accept, decline and ignore buttons. prefillUI shows it when canRespondToInterest
     * is set, tapping the received-status text shows it at any time, and a successful
     * UpdateInterestResponse hides it again.
     */
    private LinearLayout layoutInterestResponse;
    private TextView textViewLine2;
    private TextView textViewMessageTop;
    private TextView textViewMessageBottom;
    private TextView textViewConnections;
    private TextView textViewInterestSentStatus;
    private TextView textViewInterestReceivedStatus;
    private TextView textViewChangeInterestResponse;
    /**
     * Section headers. prefillUI shows each one only when at least one field counted under it was
     * filled; the contact header is handled by prefillUIContactDetails.
     */
    private TextView KnownVia_subtitle_bar;
    private TextView Photos_subtitle_bar;
    private TextView Biodata_subtitle_bar;
    private TextView FamilyInformation_subtitle_bar;
    private TextView ProfessionalInformation_subtitle_bar;
    private TextView ContactInformation_subtitle_bar;
    private TextView PatrikaInformation_subtitle_bar;
    private TextView OtherInformation_subtitle_bar;
    private TextView PartnersExpectation_subtitle_bar;
    /**
     * Scrollable strip for photo thumbnails. prefillUI adds one ImageView per thumbnail to
     * layoutThumbnail inside it.
     */
    private HorizontalScrollView layoutThumbnailContainer;
    private LinearLayout layoutThumbnail;

    // <editor-fold defaultstate="collapsed" desc="TextViews &Buttons">
    private TextView textViewDirectoryEntryId;
    /**
     * Value views, mostly paired with a label field below. hideUI hides both halves of each pair
     * and prefillUI reveals them together. Notes, partner expectation and the contact-details
     * message have no label field.
     */
    private TextView textViewDirectoryEntryGender;
    private TextView textViewFirstName;
    private TextView textViewLastName;
    private TextView textViewFathersName;
    private TextView textViewGrandfathersName;
    private TextView textViewHometown;
    private TextView textViewState;
    private TextView textViewResidingIn;
    private TextView textViewBirthPlace;
    private TextView textViewPaternalGotra;
    private TextView textViewMaternalGotra;
    private TextView textViewHeight;
    private TextView textViewComplexion;
    private TextView textViewWeight;
    private TextView textViewIncome;
    private TextView textViewOrganization;
    private TextView textViewDesignation;
    private TextView textViewContactDetailsMessage;
    private TextView textViewPhoneNo1;
    private TextView textViewPhoneNo2;
    private TextView textViewPhoneNo3;
    private TextView textViewPhoneNo4;
    private TextView textViewEmail;
    private TextView textViewNoOfBrothers;
    private TextView textViewNoOfSisters;
    private TextView textViewAbout;
    private TextView textViewPartnersExpectation;
    private TextView textViewNotes;
    private TextView textViewMaritalStatus;
    private TextView textViewHandicap;
    private TextView textViewManglik;
    private TextView textViewEducationLevel;
    private TextView textViewDesireToWork;
    private TextView textViewProfession;
    private TextView textViewFathersProfession;
    private TextView textViewFathersIncome;
    private TextView textViewPatrikaMilanEssential;
    private TextView textViewBirthDate;
    private TextView textViewBirthTime;
    private TextView textViewEducationField;
    private TextView textViewEducationQualification;
    /**
     * Labels for the value views above. They are only toggled for visibility; their text comes
     * from the layout.
     */
    private TextView labelDirectoryEntryId;
    private TextView labelDirectoryEntryGender;
    private TextView labelFirstName;
    private TextView labelLastName;
    private TextView labelFathersName;
    private TextView labelGrandfathersName;
    private TextView labelHometown;
    private TextView labelState;
    private TextView labelResidingIn;
    private TextView labelBirthPlace;
    private TextView labelPaternalGotra;
    private TextView labelMaternalGotra;
    private TextView labelHeight;
    private TextView labelComplexion;
    private TextView labelWeight;
    private TextView labelIncome;
    private TextView labelOrganization;
    private TextView labelDesignation;
    private TextView labelPhoneNo1;
    private TextView labelPhoneNo2;
    private TextView labelPhoneNo3;
    private TextView labelPhoneNo4;
    private TextView labelEmail;
    private TextView labelNoOfBrothers;
    private TextView labelNoOfSisters;
    private TextView labelAbout;
    private TextView labelMaritalStatus;
    private TextView labelHandicap;
    private TextView labelManglik;
    private TextView labelEducationLevel;
    private TextView labelDesireToWork;
    private TextView labelProfession;
    private TextView labelFathersProfession;
    private TextView labelFathersIncome;
    private TextView labelPatrikaMilanEssential;
    private TextView labelBirthDate;
    private TextView labelBirthTime;
    private TextView labelEducationField;
    private TextView labelEducationQualification;

    /**
     * All seven buttons are registered with this activity's onClick in initUI. The three
     * interest-response buttons are the only ones hideUI does not touch.
     */
    private Button btnGetContactDetails;
    private Button btnUnlock;
    private Button btnShowInterest;
    private Button btnShare;
    private Button btnInterestAccept;
    private Button btnInterestDecline;
    private Button btnInterestIgnore;
    // </editor-fold>

    private boolean isSmsPermissionRequiredForSharing=false;

    /**
     * Order matters here: setContentView must come before initUI because findViewById needs the
     * inflated layout, and initUI must come before hideUI because hideUI dereferences every field
     * it assigns.
     */
    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_connection_detail_or_directory_entry);

        initUI();
        // Everything starts hidden, because prefillUI only ever sets views to VISIBLE. Fields with
        // no data stay hidden only because of this call.
        hideUI();

        // The extras pick the return screen and which of the two loads to run.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            gotoActivity = extras.getString("gotoActivity");
        if (gotoActivity == null) gotoActivity = "";

        // Bundle.getInt returns 0 when the key is absent, so a launch without DirectoryEntryId, or
        // with zero or a negative id, takes the connection branch below.
        int directoryEntryId = extras.getInt("DirectoryEntryId");
        if (directoryEntryId > 0) {
            // The result comes back to this activity's RequestCompleted, where instanceof tells it
            // apart from a connection load. getContactDetails builds the same request class with a
            // different constructor argument.
            GetDirectoryEntry getDirectoryEntry = new GetDirectoryEntry(0);
            getDirectoryEntry.DoRequestAsync(context, directoryEntryId, "Fetching...", this, true);
        } else {
            // The connection id is passed through as a string, unparsed.
            String connectionId = extras.getString("ConnectionId");
            GetConnectionDetail getConnectionDetail = new GetConnectionDetail();
            getConnectionDetail.DoRequestAsync(context, connectionId, "Fetching...", this, true);
        }

    }

    /**
     * Matches gotoActivity exactly. "HomeActivity" and "DirectoryActivity" switch screens through
     * General.changeActivity; any other value, including the "" set in onCreate, just finishes
     * this activity.
     */
    private void exit() {
        if (gotoActivity.equals("HomeActivity"))
            General.changeActivity(this, HomeActivity.class);
        else if (gotoActivity.equals("DirectoryActivity"))
            General.changeActivity(this, DirectoryActivity.class);
        else
            finish();
    }

    /**
     * Returning true makes the inflated menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_connection_detail_or_directory_entry, menu);
        return true;
    }

    /**
     * Unknown items return false so the framework can continue its own handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            // Available before any load completes, in which case share() passes the initial empty
            // shareText.
            case R.id.menu_item_share_profile:
                share();
                returnValue = true;
                break;
            case R.id.menu_item_show_interest:
                // Until prefillUI has set an entry id, there is nothing to show interest in.
                if (textViewDirectoryEntryId.length() > 0) showInterest(true);
                returnValue = true;
                break;
            default:
                returnValue = false;
        }

        return returnValue;
    }

    /**
     * One listener for every clickable view registered in initUI, dispatched on view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGetContactDetails:
                getContactDetails();
                break;
            case R.id.btnUnlock:
                unlock();
                break;
            case R.id.btnShowInterest:
                showInterest(true);
                break;
            case R.id.btnShare:
                share();
                break;
            case R.id.btnInterestAccept:
                UpdateInterestResponse("accept");
                break;
            case R.id.btnInterestDecline:
                UpdateInterestResponse("decline");
                break;
            case R.id.btnInterestIgnore:
                UpdateInterestResponse("ignore");
                break;
            // Reveals the response buttons whatever canRespondToInterest said, which is how the
            // "click here" texts set in prefillUI let a user change an earlier response.
            case R.id.textViewInterestReceivedStatus:
                layoutInterestResponse.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Runs only from btnGetContactDetails, which prefillUI shows inside the branch that also
     * writes the entry id, so the parse below has a decimal id to read.
     */
    private void getContactDetails() {
        // Hidden before the request starts so it cannot be tapped again while the request runs.
        // The callback does nothing when outputObj is null.
        btnGetContactDetails.setVisibility(View.GONE);
        GetDirectoryEntry getDirectoryEntry = new GetDirectoryEntry(1);
        // The entry id is read back from the view text. For example, an id of 57 written by
        // prefillUI as "57" parses to 57 here.
        getDirectoryEntry.DoRequestAsync(context, Integer.parseInt(textViewDirectoryEntryId.getText().toString()), "Fetching...", new RequestCallback() {
            @Override
            public void RequestCompleted(Request request, Object inputObj, Object outputObj, Throwable error) {

                // Casting a null outputObj to Object[] does not throw, so the null check that
                // follows is enough to guard the array access.
                Object[] objArr = (Object[]) outputObj;
                GetDirectoryEntry getDirectoryEntry = (GetDirectoryEntry) request;

                if (outputObj != null) {
                    // Slot 1 holds the DirectoryEntry, the same layout that the initial
                    // RequestCompleted unpacks.
                    DirectoryEntry directoryEntry = (DirectoryEntry) objArr[1];

                    // An empty message leaves the view hidden. A non-empty one is shown above the
                    // contact fields.
                    if (!getDirectoryEntry.contactDetailsMessage.equals("")) {
                        textViewContactDetailsMessage.setText(getDirectoryEntry.contactDetailsMessage);
                        textViewContactDetailsMessage.setVisibility(View.VISIBLE);
                    }

                    // Shares the field-filling code with the initial load. It only reveals views,
                    // so anything shown earlier stays visible.
                    prefillUIContactDetails(directoryEntry);
                }
            }
        }, true);

    }

    /**
     * Sends whatever shareText holds at the moment of the tap.
     */
    private void share() {
        General.share(context, shareText);
    }

    /**
     * Opens the product list with no extras. This activity is not finished, so it stays beneath on
     * the back stack.
     */
    private void unlock() {
        Intent intent = new Intent(context, ProductListActivity.class);
        startActivity(intent);
    }

    /**
     * User actions pass true. PermissionsRequested passes false after a grant so the request goes
     * ahead without asking again. When the load reported that no SMS permission is needed, the
     * flag is ignored and the request runs at once.
     */
    private void showInterest(boolean doAskForPermission) {

        // Request code 1 is the only one this class uses. PermissionsRequested does not look at
        // the code, only at whether everything was granted.
        if (doAskForPermission && isSmsPermissionRequiredForSharing){
            General.requestPermissions(1,this, new String[]{ Manifest.permission.SEND_SMS}, this, "Please grant permission to send SMS.");
        }
        else{
            // Parses the id from the view text, so this path needs prefillUI to have written a
            // directory entry id first. The menu guard and btnShowInterest's visibility both
            // ensure that.
            ShowInterest showInterest = new ShowInterest();
            showInterest.DoRequestAsync(context, Integer.parseInt(textViewDirectoryEntryId.getText().toString()), "Processing...", new RequestCallback() {
                @Override
                public void RequestCompleted(Request request, Object inputObj, Object outputObj, Throwable error) {

                    // On success the optional server message is toasted first, then each
                    // phone-number map is sent as one SMS. For example, a list of two maps gives
                    // two General.sendSMS calls, each with that map's "To" and "Content" values.
                    if (outputObj != null) {
                        ShowInterest showInterest = (ShowInterest) request;
                        if (showInterest.message != null) {
                            Toast.makeText(context, showInterest.message, Toast.LENGTH_LONG).show();
                        }

                        // A null list means no SMS is sent. An empty list sends nothing as well.
                        ArrayList<HashMap> arrayListToPhoneNumberContent = showInterest.arrayListToPhoneNumberContent;
                        if (arrayListToPhoneNumberContent != null) {
                            for (int i = 0; i < arrayListToPhoneNumberContent.size(); i++) {
                                HashMap<String, String> phoneNumberContent = arrayListToPhoneNumberContent.get(i);
                                General.sendSMS(context,phoneNumberContent.get("To"),phoneNumberContent.get("Content"));
                            }
                        }
                    }

                }
            }, true);
        }
    }

    /**
     * Hands the raw permission result, together with this activity as the
     * RequestPermissionsCallback, to General.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        General.onRequestPermissionsResult(requestCode, this,
                permissions,this, grantResults);
    }

    /**
     * Interest is only sent when every requested permission was granted. On denial nothing is sent
     * and nothing is shown here. Calling with false keeps a grant from starting a new permission
     * request.
     */
    @Override
    public void PermissionsRequested(int requestCode, boolean isAllPermissionsGranted) {
        if (isAllPermissionsGranted) showInterest(false);
    }

    /**
     * Binds every view field and registers this activity as the click listener for the seven
     * buttons and the received-status text. Must run after setContentView and before anything else
     * touches the fields.
     */
    private void initUI() {
        KnownVia_subtitle_bar = (TextView) findViewById(R.id.KnownVia_subtitle_bar);
        Photos_subtitle_bar = (TextView) findViewById(R.id.Photos_subtitle_bar);
        Biodata_subtitle_bar = (TextView) findViewById(R.id.Biodata_subtitle_bar);
        FamilyInformation_subtitle_bar = (TextView) findViewById(R.id.FamilyInformation_subtitle_bar);
        ProfessionalInformation_subtitle_bar = (TextView) findViewById(R.id.ProfessionalInformation_subtitle_bar);
        ContactInformation_subtitle_bar = (TextView) findViewById(R.id.ContactInformation_subtitle_bar);
        PatrikaInformation_subtitle_bar = (TextView) findViewById(R.id.PatrikaInformation_subtitle_bar);
        OtherInformation_subtitle_bar = (TextView) findViewById(R.id.OtherInformation_subtitle_bar);
        PartnersExpectation_subtitle_bar = (TextView) findViewById(R.id.PartnersExpectation_subtitle_bar);
        textViewLine1 = (TextView) findViewById(R.id.textViewLine1);
        textViewLine2 = (TextView) findViewById(R.id.textViewLine2);
        textViewMessageTop = (TextView) findViewById(R.id.textViewMessageTop);
        textViewMessageBottom = (TextView) findViewById(R.id.textViewMessageBottom);
        textViewConnections = (TextView) findViewById(R.id.textViewConnections);
        layoutThumbnailContainer = (HorizontalScrollView) findViewById(R.id.LayoutThumbnailContainer);
        layoutThumbnail = (LinearLayout) findViewById(R.id.LayoutThumbnail);
        layoutInterestResponse = (LinearLayout) findViewById(R.id.layoutInterestResponse);
        textViewInterestSentStatus = (TextView) findViewById(R.id.textViewInterestSentStatus);
        // Making the received-status text clickable is what lets a user reopen the response
        // buttons after answering.
        textViewInterestReceivedStatus = (TextView) findViewById(R.id.textViewInterestReceivedStatus); textViewInterestReceivedStatus.setOnClickListener(this);
        textViewChangeInterestResponse = (TextView) findViewById(R.id.textViewChangeInterestResponse);

        // <editor-fold defaultstate="collapsed" desc="TextViews & Buttons">
        textViewDirectoryEntryId = (TextView) findViewById(R.id.textViewDirectoryEntryId);
        textViewDirectoryEntryGender = (TextView) findViewById(R.id.textViewDirectoryEntryGender);
        textViewFirstName = (TextView) findViewById(R.id.textViewFirstName);
        textViewLastName = (TextView) findViewById(R.id.textViewLastName);
        textViewFathersName = (TextView) findViewById(R.id.textViewFathersName);
        textViewGrandfathersName = (TextView) findViewById(R.id.textViewGrandfathersName);
        textViewHometown = (TextView) findViewById(R.id.textViewHometown);
        textViewState = (TextView) findViewById(R.id.textViewState);
        textViewResidingIn = (TextView) findViewById(R.id.textViewResidingIn);
        textViewBirthPlace = (TextView) findViewById(R.id.textViewBirthPlace);
        textViewPaternalGotra = (TextView) findViewById(R.id.textViewPaternalGotra);
        textViewMaternalGotra = (TextView) findViewById(R.id.textViewMaternalGotra);
        textViewHeight = (TextView) findViewById(R.id.textViewHeight);
        textViewComplexion = (TextView) findViewById(R.id.textViewComplexion);
        textViewWeight = (TextView) findViewById(R.id.textViewWeight);
        textViewIncome = (TextView) findViewById(R.id.textViewIncome);
        textViewOrganization = (TextView) findViewById(R.id.textViewOrganization);
        textViewDesignation = (TextView) findViewById(R.id.textViewDesignation);
        textViewContactDetailsMessage = (TextView) findViewById(R.id.textViewContactDetailsMessage);
        textViewPhoneNo1 = (TextView) findViewById(R.id.textViewPhoneNo1);
        textViewPhoneNo2 = (TextView) findViewById(R.id.textViewPhoneNo2);
        textViewPhoneNo3 = (TextView) findViewById(R.id.textViewPhoneNo3);
        textViewPhoneNo4 = (TextView) findViewById(R.id.textViewPhoneNo4);
        textViewEmail = (TextView) findViewById(R.id.textViewEmail);
        textViewNoOfBrothers = (TextView) findViewById(R.id.textViewNoOfBrothers);
        textViewNoOfSisters = (TextView) findViewById(R.id.textViewNoOfSisters);
        textViewAbout = (TextView) findViewById(R.id.textViewAbout);
        textViewPartnersExpectation = (TextView) findViewById(R.id.textViewPartnersExpectation);
        textViewNotes = (TextView) findViewById(R.id.textViewNotes);
        textViewMaritalStatus = (TextView) findViewById(R.id.textViewMaritalStatus);
        // The handicap and manglik value views, and their labels below, are looked up under ids
        // ending in "Status", unlike their field names.
        textViewHandicap = (TextView) findViewById(R.id.textViewHandicapStatus);
        textViewManglik = (TextView) findViewById(R.id.textViewManglikStatus);
        textViewEducationLevel = (TextView) findViewById(R.id.textViewEducationLevel);
        textViewEducationField = (TextView) findViewById(R.id.textViewEducationField);
        textViewEducationQualification = (TextView) findViewById(R.id.textViewEducationQualification);
        textViewDesireToWork = (TextView) findViewById(R.id.textViewDesireToWork);
        textViewProfession = (TextView) findViewById(R.id.textViewProfession);
        textViewFathersProfession = (TextView) findViewById(R.id.textViewFathersProfession);
        textViewFathersIncome = (TextView) findViewById(R.id.textViewFathersIncome);
        textViewPatrikaMilanEssential = (TextView) findViewById(R.id.textViewPatrikaMilanEssential);
        textViewBirthDate = (TextView) findViewById(R.id.textViewBirthDate);
        textViewBirthTime = (TextView) findViewById(R.id.textViewBirthTime);
        labelDirectoryEntryId = (TextView) findViewById(R.id.LabelDirectoryEntryId);
        labelDirectoryEntryGender = (TextView) findViewById(R.id.LabelDirectoryEntryGender);
        labelFirstName = (TextView) findViewById(R.id.LabelFirstName);
        labelLastName = (TextView) findViewById(R.id.LabelLastName);
        labelFathersName = (TextView) findViewById(R.id.LabelFathersName);
        labelGrandfathersName = (TextView) findViewById(R.id.LabelGrandfathersName);
        labelHometown = (TextView) findViewById(R.id.LabelHometown);
        labelState = (TextView) findViewById(R.id.LabelState);
        labelResidingIn = (TextView) findViewById(R.id.LabelResidingIn);
        labelBirthPlace = (TextView) findViewById(R.id.LabelBirthPlace);
        labelPaternalGotra = (TextView) findViewById(R.id.LabelPaternalGotra);
        labelMaternalGotra = (TextView) findViewById(R.id.LabelMaternalGotra);
        labelHeight = (TextView) findViewById(R.id.LabelHeight);
        labelComplexion = (TextView) findViewById(R.id.LabelComplexion);
        labelWeight = (TextView) findViewById(R.id.LabelWeight);
        labelIncome = (TextView) findViewById(R.id.LabelIncome);
        labelOrganization = (TextView) findViewById(R.id.LabelOrganization);
        labelDesignation = (TextView) findViewById(R.id.LabelDesignation);
        labelPhoneNo1 = (TextView) findViewById(R.id.LabelPhoneNo1);
        labelPhoneNo2 = (TextView) findViewById(R.id.LabelPhoneNo2);
        labelPhoneNo3 = (TextView) findViewById(R.id.LabelPhoneNo3);
        labelPhoneNo4 = (TextView) findViewById(R.id.LabelPhoneNo4);
        labelEmail = (TextView) findViewById(R.id.LabelEmail);
        labelNoOfBrothers = (TextView) findViewById(R.id.LabelNoOfBrothers);
        labelNoOfSisters = (TextView) findViewById(R.id.LabelNoOfSisters);
        labelAbout = (TextView) findViewById(R.id.LabelAbout);
        labelMaritalStatus = (TextView) findViewById(R.id.LabelMaritalStatus);
        labelHandicap = (TextView) findViewById(R.id.LabelHandicapStatus);
        labelManglik = (TextView) findViewById(R.id.LabelManglikStatus);
        labelEducationLevel = (TextView) findViewById(R.id.LabelEducationLevel);
        labelEducationField = (TextView) findViewById(R.id.LabelEducationField);
        labelEducationQualification = (TextView) findViewById(R.id.LabelEducationQualification);
        labelDesireToWork = (TextView) findViewById(R.id.LabelDesireToWork);
        labelProfession = (TextView) findViewById(R.id.LabelProfession);
        labelFathersProfession = (TextView) findViewById(R.id.LabelFathersProfession);
        labelFathersIncome = (TextView) findViewById(R.id.LabelFathersIncome);
        labelPatrikaMilanEssential = (TextView) findViewById(R.id.LabelPatrikaMilanEssential);
        labelBirthDate = (TextView) findViewById(R.id.LabelBirthDate);
        labelBirthTime = (TextView) findViewById(R.id.LabelBirthTime);

        // Each button gets its listener on the same line it is bound. A new button needs a case in
        // onClick as well as a listener here.
        btnGetContactDetails = (Button) findViewById(R.id.btnGetContactDetails); btnGetContactDetails.setOnClickListener(this);
        btnUnlock = (Button) findViewById(R.id.btnUnlock); btnUnlock.setOnClickListener(this);
        btnShowInterest = (Button) findViewById(R.id.btnShowInterest); btnShowInterest.setOnClickListener(this);
        btnShare = (Button) findViewById(R.id.btnShare); btnShare.setOnClickListener(this);
        btnInterestAccept = (Button) findViewById(R.id.btnInterestAccept); btnInterestAccept.setOnClickListener(this);
        btnInterestDecline = (Button) findViewById(R.id.btnInterestDecline); btnInterestDecline.setOnClickListener(this);
        btnInterestIgnore = (Button) findViewById(R.id.btnInterestIgnore); btnInterestIgnore.setOnClickListener(this);
        // </editor-fold>
    }

    /**
     * Sets every section, field, label and action button to GONE so that only data-backed views
     * appear after prefillUI. textViewLine1, textViewLine2 and the three response buttons are not
     * touched here.
     */
    private void hideUI()
    {
        KnownVia_subtitle_bar.setVisibility(View.GONE);
        Photos_subtitle_bar.setVisibility(View.GONE);
        Biodata_subtitle_bar.setVisibility(View.GONE);
        FamilyInformation_subtitle_bar.setVisibility(View.GONE);
        ContactInformation_subtitle_bar.setVisibility(View.GONE);
        PatrikaInformation_subtitle_bar.setVisibility(View.GONE);
        ProfessionalInformation_subtitle_bar.setVisibility(View.GONE);
        OtherInformation_subtitle_bar.setVisibility(View.GONE);
        PartnersExpectation_subtitle_bar.setVisibility(View.GONE);
        layoutThumbnailContainer.setVisibility(View.GONE);
        layoutThumbnail.setVisibility(View.GONE);
        layoutInterestResponse.setVisibility(View.GONE);
        textViewInterestSentStatus.setVisibility(View.GONE);
        textViewInterestReceivedStatus.setVisibility(View.GONE);
        textViewChangeInterestResponse.setVisibility(View.GONE);
        textViewMessageTop.setVisibility(View.GONE);
        textViewMessageBottom.setVisibility(View.GONE);
        textViewConnections.setVisibility(View.GONE);
        textViewDirectoryEntryId.setVisibility(View.GONE);
        textViewDirectoryEntryGender.setVisibility(View.GONE);
        textViewFirstName.setVisibility(View.GONE);
        textViewLastName.setVisibility(View.GONE);
        textViewFathersName.setVisibility(View.GONE);
        textViewGrandfathersName.setVisibility(View.GONE);
        textViewHometown.setVisibility(View.GONE);
        textViewState.setVisibility(View.GONE);
        textViewResidingIn.setVisibility(View.GONE);
        textViewBirthPlace.setVisibility(View.GONE);
        textViewPaternalGotra.setVisibility(View.GONE);
        textViewMaternalGotra.setVisibility(View.GONE);
        textViewHeight.setVisibility(View.GONE);
        textViewComplexion.setVisibility(View.GONE);
        textViewWeight.setVisibility(View.GONE);
        textViewIncome.setVisibility(View.GONE);
        textViewOrganization.setVisibility(View.GONE);
        textViewDesignation.setVisibility(View.GONE);
        textViewContactDetailsMessage.setVisibility(View.GONE);
        textViewPhoneNo1.setVisibility(View.GONE);
        textViewPhoneNo2.setVisibility(View.GONE);
        textViewPhoneNo3.setVisibility(View.GONE);
        textViewPhoneNo4.setVisibility(View.GONE);
        textViewEmail.setVisibility(View.GONE);
        textViewNoOfBrothers.setVisibility(View.GONE);
        textViewNoOfSisters.setVisibility(View.GONE);
        textViewAbout.setVisibility(View.GONE);
        textViewPartnersExpectation.setVisibility(View.GONE);
        textViewNotes.setVisibility(View.GONE);
        textViewMaritalStatus.setVisibility(View.GONE);
        textViewHandicap.setVisibility(View.GONE);
        textViewManglik.setVisibility(View.GONE);
        textViewEducationLevel.setVisibility(View.GONE);
        textViewDesireToWork.setVisibility(View.GONE);
        textViewProfession.setVisibility(View.GONE);
        textViewFathersProfession.setVisibility(View.GONE);
        textViewFathersIncome.setVisibility(View.GONE);
        textViewPatrikaMilanEssential.setVisibility(View.GONE);
        textViewBirthDate.setVisibility(View.GONE);
        textViewBirthTime.setVisibility(View.GONE);
        textViewEducationField.setVisibility(View.GONE);
        textViewEducationQualification.setVisibility(View.GONE);
        labelDirectoryEntryId.setVisibility(View.GONE);
        labelDirectoryEntryGender.setVisibility(View.GONE);
        labelFirstName.setVisibility(View.GONE);
        labelLastName.setVisibility(View.GONE);
        labelFathersName.setVisibility(View.GONE);
        labelGrandfathersName.setVisibility(View.GONE);
        labelHometown.setVisibility(View.GONE);
        labelState.setVisibility(View.GONE);
        labelResidingIn.setVisibility(View.GONE);
        labelBirthPlace.setVisibility(View.GONE);
        labelPaternalGotra.setVisibility(View.GONE);
        labelMaternalGotra.setVisibility(View.GONE);
        labelHeight.setVisibility(View.GONE);
        labelComplexion.setVisibility(View.GONE);
        labelWeight.setVisibility(View.GONE);
        labelIncome.setVisibility(View.GONE);
        labelOrganization.setVisibility(View.GONE);
        labelDesignation.setVisibility(View.GONE);
        labelPhoneNo1.setVisibility(View.GONE);
        labelPhoneNo2.setVisibility(View.GONE);
        labelPhoneNo3.setVisibility(View.GONE);
        labelPhoneNo4.setVisibility(View.GONE);
        labelEmail.setVisibility(View.GONE);
        labelNoOfBrothers.setVisibility(View.GONE);
        labelNoOfSisters.setVisibility(View.GONE);
        labelAbout.setVisibility(View.GONE);
        labelMaritalStatus.setVisibility(View.GONE);
        labelHandicap.setVisibility(View.GONE);
        labelManglik.setVisibility(View.GONE);
        labelEducationLevel.setVisibility(View.GONE);
        labelDesireToWork.setVisibility(View.GONE);
        labelProfession.setVisibility(View.GONE);
        labelFathersProfession.setVisibility(View.GONE);
        labelFathersIncome.setVisibility(View.GONE);
        labelPatrikaMilanEssential.setVisibility(View.GONE);
        labelBirthDate.setVisibility(View.GONE);
        labelBirthTime.setVisibility(View.GONE);
        labelEducationField.setVisibility(View.GONE);
        labelEducationQualification.setVisibility(View.GONE);
        btnGetContactDetails.setVisibility(View.GONE);
        btnShare.setVisibility(View.GONE);
        btnUnlock.setVisibility(View.GONE);
        btnShowInterest.setVisibility(View.GONE);
    }

    /**
     * Expects both objects to be non-null and both messages to be non-null strings.
     * connectionDetail.connections and directoryEntry fields are dereferenced without checks, so
     * both result slots must be filled for either request type. Each field block reveals its value
     * and label, sets the text and marks its section. The headers are then shown from those
     * section flags, contact details are filled last, and shareText is stored.
     */
    private void prefillUI(String messageTop, String messageBottom, ConnectionDetail connectionDetail, DirectoryEntry directoryEntry) {
        boolean knownVia = false; boolean photos = false; boolean biodataInfo = false; boolean professionalInfo = false;
        boolean familyInfo = false; boolean patrikaInfo = false; boolean otherInfo = false; boolean partnersExpectation = false;

        // An empty message leaves its view hidden from hideUI.
        if (!messageTop.equals("")) {
            textViewMessageTop.setText(messageTop);
            textViewMessageTop.setVisibility(View.VISIBLE);
        }

        if (!messageBottom.equals("")) {
            textViewMessageBottom.setText(messageBottom);
            textViewMessageBottom.setVisibility(View.VISIBLE);
        }

        // Either object being locked is enough to offer the unlock button.
        if (connectionDetail.isLocked || directoryEntry.isLocked) {
            btnUnlock.setVisibility(View.VISIBLE);
        }

        // Let us get the connections text: how did we know about this biodata.
        String connectionsText = "";
        // Each connection is followed by a newline. For example, {"A","B"} builds "A\nB\n", which
        // has length 5.
        for (int i = 0; i < connectionDetail.connections.length; i++)
            connectionsText += connectionDetail.connections[i] + "\n";

        // The length test rejects both an empty array ("") and a single empty entry ("\n", length
        // 1). {"X"} gives "X\n", length 2, and is shown.
        if (connectionsText.length() > 1) {
            knownVia = true;
            textViewConnections.setVisibility(View.VISIBLE);
            // Cuts the last character. "A\nB\n" becomes "A\nB".
            textViewConnections.setText(connectionsText.substring(0, connectionsText.length() - 1)); // To remove trailing \n
        }

        // Prefill photos.
        if ((directoryEntry.thumbnail != null) && (directoryEntry.thumbnail.length > 0)) {
            // The photos header is only shown when the array has at least one thumbnail.
            photos = true;
            layoutThumbnailContainer.setVisibility(View.VISIBLE);
            layoutThumbnail.setVisibility(View.VISIBLE);

            // Each thumbnail is appended as a new ImageView. Nothing here removes views that were
            // added earlier.
            for (int i = 0; i < directoryEntry.thumbnail.length; i++) {
                // Final locals so the click listener can capture this thumbnail's id and picture.
                // The id later fetches the full image.
                final String id = directoryEntry.thumbnail[i].id;
                final Bitmap pic = directoryEntry.thumbnail[i].pic;

                // Width follows the image and height fills the strip. setAdjustViewBounds below
                // keeps the aspect ratio within that height.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ImageView imageViewThumbnail = new ImageView(context);
                imageViewThumbnail.setLayoutParams(layoutParams);
                imageViewThumbnail.setAdjustViewBounds(true);
                imageViewThumbnail.setImageBitmap(pic);

                // Image in thumbnail is clicked.
                imageViewThumbnail.setOnClickListener(new View.OnClickListener() {
                    // A thumbnail tap fetches the full image by id and only opens the viewer when
                    // a bitmap came back.
                    public void onClick(View v) {
                        GetDirectoryEntryImage getDirectoryEntryImage = new GetDirectoryEntryImage();
                        getDirectoryEntryImage.DoRequestAsync(context, id, "Loading...", new RequestCallback() {
                            @Override
                            public void RequestCompleted(Request request, Object inputObj, Object outputObj, Throwable error) {
                                if (outputObj != null) {
                                    // ImageViewActivity is started without extras, so these three
                                    // static fields are all this code hands it. They must be set
                                    // before startActivity. For example, id "42" gives the file
                                    // name "42.jpg".
                                    Common.photoTitle = directoryEntry.fullName;
                                    Common.photoFileName = id + ".jpg";
                                    Common.photoBitmap = (Bitmap) outputObj;
                                    startActivity(new Intent(context, ImageViewActivity.class));
                                }
                            }
                        }, true);
                    }
                });

                // Thumbnails appear in array order.
                layoutThumbnail.addView(imageViewThumbnail);
            }
        }

        // Interest status and actions are shown only for directory entries.
        if (directoryEntry.directoryEntryId != 0) {
            // Shown here and hidden again by prefillUIContactDetails at the end if any phone
            // number or email is already present.
            btnGetContactDetails.setVisibility(View.VISIBLE);
            // Only the four listed values show a text. null or any other string leaves the
            // sent-status view hidden.
            if (directoryEntry.interestSentStatus != null) {
                switch (directoryEntry.interestSentStatus) {
                    case "pending":
                        textViewInterestSentStatus.setVisibility(View.VISIBLE);
                        textViewInterestSentStatus.setText("You have shown interest in this biodata but they have not yet responded.");
                        break;
                    case "accept":
                        textViewInterestSentStatus.setVisibility(View.VISIBLE);
                        textViewInterestSentStatus.setText("You have shown interest in this biodata and they have accepted your interest. Please contact them.");
                        break;
                    case "decline":
                        textViewInterestSentStatus.setVisibility(View.VISIBLE);
                        textViewInterestSentStatus.setText("You have shown interest in this biodata but they have declined it.");
                        break;
                    case "ignore":
                        textViewInterestSentStatus.setVisibility(View.VISIBLE);
                        textViewInterestSentStatus.setText("You have shown interest in this biodata but they have ignored it.");
                        break;
                }
            }

            // Same four values as above. The accept, decline and ignore texts invite a tap, which
            // onClick turns into showing the response buttons.
            if (directoryEntry.interestReceivedStatus != null) {
                switch (directoryEntry.interestReceivedStatus) {
                    case "pending":
                        textViewInterestReceivedStatus.setVisibility(View.VISIBLE);
                        textViewInterestReceivedStatus.setText("They have shown interest in your biodata. Please respond.");
                        break;
                    case "accept":
                        textViewInterestReceivedStatus.setVisibility(View.VISIBLE);
                        textViewInterestReceivedStatus.setText("You have accepted their interest. If you want to change your response, you can click here.");
                        break;
                    case "decline":
                        textViewInterestReceivedStatus.setVisibility(View.VISIBLE);
                        textViewInterestReceivedStatus.setText("You have declined their interest. If you want to change your response, you can click here.");
                        break;
                    case "ignore":
                        textViewInterestReceivedStatus.setVisibility(View.VISIBLE);
                        textViewInterestReceivedStatus.setText("You have ignored their interest. If you want to change your response, you can click here.");
                        break;
                }
            }

            // The server flags decide which actions appear. None of these controls is revealed
            // when directoryEntryId is 0.
            if (directoryEntry.canShowInterest) btnShowInterest.setVisibility(View.VISIBLE);
            if (directoryEntry.canRespondToInterest) layoutInterestResponse.setVisibility(View.VISIBLE);
            if (directoryEntry.canChangeInterestResponse) textViewChangeInterestResponse.setVisibility(View.VISIBLE);
            // Sharing is offered only for an unlocked directory entry. The share menu item is not
            // affected by this.
            if (!directoryEntry.isLocked) btnShare.setVisibility(View.VISIBLE);

            textViewDirectoryEntryId.setVisibility(View.VISIBLE);
            labelDirectoryEntryId.setVisibility(View.VISIBLE);
            // The entry id is kept only as the text of this view. getContactDetails, showInterest
            // and UpdateInterestResponse read it back with Integer.parseInt, so it must hold the
            // plain decimal id. This is why those actions are reachable only from controls that
            // prefillUI reveals inside this branch, or from the show-interest menu item once this
            // text is set.
            textViewDirectoryEntryId.setText(String.valueOf(directoryEntry.directoryEntryId));
        }

        // String fields are shown when they are non-null. An empty string still reveals the label
        // with an empty value.
        if (directoryEntry.firstName != null) {
            textViewFirstName.setVisibility(View.VISIBLE);
            labelFirstName.setVisibility(View.VISIBLE);
            textViewFirstName.setText(directoryEntry.firstName);
            biodataInfo = true;
        }

        if (directoryEntry.lastName != null) {
            textViewLastName.setVisibility(View.VISIBLE);
            labelLastName.setVisibility(View.VISIBLE);
            textViewLastName.setText(directoryEntry.lastName);
            biodataInfo = true;
        }

        // Coded fields are turned into display text through Constants lookups. Gender is shown for
        // any nonzero code, while most codes below must be positive.
        if (directoryEntry.gender != 0) {
            textViewDirectoryEntryGender.setVisibility(View.VISIBLE);
            labelDirectoryEntryGender.setVisibility(View.VISIBLE);
            textViewDirectoryEntryGender.setText(Constants.Gender.toValue(directoryEntry.gender));
            biodataInfo = true;
        }

        if (directoryEntry.about != null) {
            labelAbout.setVisibility(View.VISIBLE);
            textViewAbout.setVisibility(View.VISIBLE);
            textViewAbout.setText(directoryEntry.about);
            biodataInfo = true;
        }

        // All three parts must be positive. The date is shown day-month-year without padding, so
        // 5, 3, 1990 becomes "5-3-1990".
        if ((directoryEntry.birthDayOfMonth > 0) && (directoryEntry.birthMonth > 0) && (directoryEntry.birthYear > 0)) {
            textViewBirthDate.setVisibility(View.VISIBLE);
            labelBirthDate.setVisibility(View.VISIBLE);
            textViewBirthDate.setText(String.valueOf(directoryEntry.birthDayOfMonth) + "-" + String.valueOf(directoryEntry.birthMonth) + "-" + String.valueOf(directoryEntry.birthYear));
            biodataInfo = true;
        }

        if (directoryEntry.height > 0) {
            textViewHeight.setVisibility(View.VISIBLE);
            labelHeight.setVisibility(View.VISIBLE);
            textViewHeight.setText(Constants.Height.toValue(directoryEntry.height));
            biodataInfo = true;
        }

        if (directoryEntry.complexion > 0) {
            textViewComplexion.setVisibility(View.VISIBLE);
            labelComplexion.setVisibility(View.VISIBLE);
            textViewComplexion.setText(Constants.Complexion.toValue(directoryEntry.complexion));
            biodataInfo = true;
        }

        if (directoryEntry.weight > 0) {
            textViewWeight.setVisibility(View.VISIBLE);
            labelWeight.setVisibility(View.VISIBLE);
            textViewWeight.setText(Constants.Weight.toValue(directoryEntry.weight));
            biodataInfo = true;
        }

        if (directoryEntry.maritalStatus > 0) {
            textViewMaritalStatus.setVisibility(View.VISIBLE);
            labelMaritalStatus.setVisibility(View.VISIBLE);
            textViewMaritalStatus.setText(Constants.MaritalStatus.toValue(directoryEntry.maritalStatus));
            biodataInfo = true;
        }

        if (directoryEntry.handicap > 0) {
            textViewHandicap.setVisibility(View.VISIBLE);
            labelHandicap.setVisibility(View.VISIBLE);
            textViewHandicap.setText(Constants.Handicap.toValue(directoryEntry.handicap));
            biodataInfo = true;
        }

        if (directoryEntry.hometown != null) {
            textViewHometown.setVisibility(View.VISIBLE);
            labelHometown.setVisibility(View.VISIBLE);
            textViewHometown.setText(directoryEntry.hometown);
            biodataInfo = true;
        }

        // State, profession, income and education codes are looked up in shared Constants tables
        // through StringIdValueToValue.
        if (directoryEntry.state > 0) {
            textViewState.setVisibility(View.VISIBLE);
            labelState.setVisibility(View.VISIBLE);
            textViewState.setText(Constants.StringIdValueToValue(Constants.state, directoryEntry.state));
            biodataInfo = true;
        }

        if (directoryEntry.residingIn != null) {
            textViewResidingIn.setVisibility(View.VISIBLE);
            labelResidingIn.setVisibility(View.VISIBLE);
            textViewResidingIn.setText(directoryEntry.residingIn);
            biodataInfo = true;
        }

        // The father's name counts toward the biodata header. The grandfather's name below counts
        // toward family information.
        if (directoryEntry.fathersName != null) {
            textViewFathersName.setVisibility(View.VISIBLE);
            labelFathersName.setVisibility(View.VISIBLE);
            textViewFathersName.setText(directoryEntry.fathersName);
            biodataInfo = true;
        }

        if (directoryEntry.grandfathersName != null) {
            textViewGrandfathersName.setVisibility(View.VISIBLE);
            labelGrandfathersName.setVisibility(View.VISIBLE);
            textViewGrandfathersName.setText(directoryEntry.grandfathersName);
            familyInfo = true;
        }

        if (directoryEntry.paternalGotra != null) {
            textViewPaternalGotra.setVisibility(View.VISIBLE);
            labelPaternalGotra.setVisibility(View.VISIBLE);
            textViewPaternalGotra.setText(directoryEntry.paternalGotra);
            familyInfo = true;
        }

        if (directoryEntry.maternalGotra != null) {
            textViewMaternalGotra.setVisibility(View.VISIBLE);
            labelMaternalGotra.setVisibility(View.VISIBLE);
            textViewMaternalGotra.setText(directoryEntry.maternalGotra);
            familyInfo = true;
        }

        if (directoryEntry.fathersProfession > 0) {
            textViewFathersProfession.setVisibility(View.VISIBLE);
            labelFathersProfession.setVisibility(View.VISIBLE);
            textViewFathersProfession.setText(Constants.StringIdValueToValue(Constants.professions, directoryEntry.fathersProfession));
            familyInfo = true;
        }

        if (directoryEntry.fathersIncome > 0) {
            textViewFathersIncome.setVisibility(View.VISIBLE);
            labelFathersIncome.setVisibility(View.VISIBLE);
            textViewFathersIncome.setText(Constants.StringIdValueToValue(Constants.income, directoryEntry.fathersIncome));
            familyInfo = true;
        }

        // Zero is a valid count and is shown as "0". Only negative values stay hidden. The same
        // holds for sisters below.
        if (directoryEntry.numberOfBrothers >= 0) {
            textViewNoOfBrothers.setVisibility(View.VISIBLE);
            labelNoOfBrothers.setVisibility(View.VISIBLE);
            textViewNoOfBrothers.setText(String.valueOf(directoryEntry.numberOfBrothers));
            familyInfo = true;
        }

        if (directoryEntry.numberOfSisters >= 0) {
            textViewNoOfSisters.setVisibility(View.VISIBLE);
            labelNoOfSisters.setVisibility(View.VISIBLE);
            textViewNoOfSisters.setText(String.valueOf(directoryEntry.numberOfSisters));
            familyInfo = true;
        }

        if (directoryEntry.patrikaMilanEssential > 0) {
            textViewPatrikaMilanEssential.setVisibility(View.VISIBLE);
            labelPatrikaMilanEssential.setVisibility(View.VISIBLE);
            textViewPatrikaMilanEssential.setText(Constants.PatrikaMilanEssential.toValue(directoryEntry.patrikaMilanEssential));
            patrikaInfo = true;
        }

        if (directoryEntry.birthPlace != null) {
            textViewBirthPlace.setVisibility(View.VISIBLE);
            labelBirthPlace.setVisibility(View.VISIBLE);
            textViewBirthPlace.setText(directoryEntry.birthPlace);
            patrikaInfo = true;
        }

        // Zero hour and minute pass, so midnight shows. Both parts are zero-padded: 7 and 5 become
        // "07:05".
        if ((directoryEntry.birthHour >= 0) && (directoryEntry.birthMinute >= 0)) {
            textViewBirthTime.setVisibility(View.VISIBLE);
            labelBirthTime.setVisibility(View.VISIBLE);
            textViewBirthTime.setText(String.format("%02d:%02d", directoryEntry.birthHour, directoryEntry.birthMinute));
            patrikaInfo = true;
        }

        if (directoryEntry.manglik > 0) {
            textViewManglik.setVisibility(View.VISIBLE);
            labelManglik.setVisibility(View.VISIBLE);
            textViewManglik.setText(Constants.Manglik.toValue(directoryEntry.manglik));
            patrikaInfo = true;
        }

        // A null or empty array stays hidden. Otherwise each code is looked up and the results are
        // joined with ", ", so two codes give "first, second".
        if ((directoryEntry.educationField != null) && (directoryEntry.educationField.length > 0)) {
            textViewEducationField.setVisibility(View.VISIBLE);
            labelEducationField.setVisibility(View.VISIBLE);
            String educationField = "";
            for (int i = 0; i < directoryEntry.educationField.length; i++) {
                // The separator is only added once the text is non-empty, so a first lookup that
                // yields "" is not followed by a comma.
                if (!educationField.equals("")) educationField += ", ";
                educationField += Constants.StringIdValueToValue(Constants.educationFields, directoryEntry.educationField[i]);
            }

            textViewEducationField.setText(educationField);
            professionalInfo = true;
        }

        if (directoryEntry.educationLevel > 0) {
            textViewEducationLevel.setVisibility(View.VISIBLE);
            labelEducationLevel.setVisibility(View.VISIBLE);
            textViewEducationLevel.setText(Constants.StringIdValueToValue(Constants.educationLevels, directoryEntry.educationLevel));
            professionalInfo = true;
        }

        if ((directoryEntry.educationQualification != null) && (directoryEntry.educationQualification.length > 0)) {
            textViewEducationQualification.setVisibility(View.VISIBLE);
            labelEducationQualification.setVisibility(View.VISIBLE);
            String educationQualification = "";
            for (int i = 0; i < directoryEntry.educationQualification.length; i++) {
                if (!educationQualification.equals("")) educationQualification += ", ";
                educationQualification += Constants.StringIdValueToValue(Constants.educationQualifications, directoryEntry.educationQualification[i]);
            }

            textViewEducationQualification.setText(educationQualification);
            professionalInfo = true;
        }

        if (directoryEntry.desireToWork > 0) {
            textViewDesireToWork.setVisibility(View.VISIBLE);
            labelDesireToWork.setVisibility(View.VISIBLE);
            textViewDesireToWork.setText(Constants.DesireToWork.toValue(directoryEntry.desireToWork));
            professionalInfo = true;
        }

        if (directoryEntry.profession > 0) {
            textViewProfession.setVisibility(View.VISIBLE);
            labelProfession.setVisibility(View.VISIBLE);
            textViewProfession.setText(Constants.StringIdValueToValue(Constants.professions, directoryEntry.profession));
            professionalInfo = true;
        }

        if (directoryEntry.organization != null) {
            textViewOrganization.setVisibility(View.VISIBLE);
            labelOrganization.setVisibility(View.VISIBLE);
            textViewOrganization.setText(directoryEntry.organization);
            professionalInfo = true;
        }

        if (directoryEntry.designation != null) {
            textViewDesignation.setVisibility(View.VISIBLE);
            labelDesignation.setVisibility(View.VISIBLE);
            textViewDesignation.setText(directoryEntry.designation);
            professionalInfo = true;
        }

        if (directoryEntry.income > 0) {
            textViewIncome.setVisibility(View.VISIBLE);
            labelIncome.setVisibility(View.VISIBLE);
            textViewIncome.setText(Constants.StringIdValueToValue(Constants.income, directoryEntry.income));
            professionalInfo = true;
        }

        // Notes and partner expectation have no label field. Their section headers are the only
        // title shown above them.
        if (directoryEntry.notes != null) {
            textViewNotes.setVisibility(View.VISIBLE);
            textViewNotes.setText(directoryEntry.notes);
            otherInfo = true;
        }

        if (directoryEntry.partnersExpectation != null) {
            textViewPartnersExpectation.setVisibility(View.VISIBLE);
            textViewPartnersExpectation.setText(directoryEntry.partnersExpectation);
            partnersExpectation = true;
        }

        // If connections exist, then show the label.
        if (knownVia) KnownVia_subtitle_bar.setVisibility(View.VISIBLE);

        // If some photo exists, then show the label.
        if (photos) Photos_subtitle_bar.setVisibility(View.VISIBLE);

        // Headers come after all the field blocks because each flag can be set by any of several
        // blocks.
        if (biodataInfo) Biodata_subtitle_bar.setVisibility(View.VISIBLE);
        if (familyInfo) FamilyInformation_subtitle_bar.setVisibility(View.VISIBLE);
        if (patrikaInfo) PatrikaInformation_subtitle_bar.setVisibility(View.VISIBLE);
        if (professionalInfo) ProfessionalInformation_subtitle_bar.setVisibility(View.VISIBLE);
        if (otherInfo) OtherInformation_subtitle_bar.setVisibility(View.VISIBLE);
        if (partnersExpectation) PartnersExpectation_subtitle_bar.setVisibility(View.VISIBLE);

        // Runs after btnGetContactDetails may have been shown above, so present contact data hides
        // the button again.
        prefillUIContactDetails(directoryEntry);

        // Stored last. Until then share() sends the empty initial value.
        shareText = directoryEntry.shareText;
    }

    /**
     * Called from prefillUI with the first load and from getContactDetails with the contact fetch.
     * Each non-null phone number or email reveals its view and label and hides the fetch button.
     * Nothing here hides a view, so a second call only adds to what is shown.
     */
    private void prefillUIContactDetails(DirectoryEntry directoryEntry)
    {
        boolean contactInfo = false;

        // Any one of the five contact values is enough to hide the fetch button.
        if (directoryEntry.phoneNumber1 != null) {
            btnGetContactDetails.setVisibility(View.GONE);
            textViewPhoneNo1.setVisibility(View.VISIBLE);
            labelPhoneNo1.setVisibility(View.VISIBLE);
            textViewPhoneNo1.setText(directoryEntry.phoneNumber1);
            contactInfo = true;
        }

        if (directoryEntry.phoneNumber2 != null) {
            btnGetContactDetails.setVisibility(View.GONE);
            textViewPhoneNo2.setVisibility(View.VISIBLE);
            labelPhoneNo2.setVisibility(View.VISIBLE);
            textViewPhoneNo2.setText(directoryEntry.phoneNumber2);
            contactInfo = true;
        }

        if (directoryEntry.phoneNumber3 != null) {
            btnGetContactDetails.setVisibility(View.GONE);
            textViewPhoneNo3.setVisibility(View.VISIBLE);
            labelPhoneNo3.setVisibility(View.VISIBLE);
            textViewPhoneNo3.setText(directoryEntry.phoneNumber3);
            contactInfo = true;
        }

        if (directoryEntry.phoneNumber4 != null) {
            btnGetContactDetails.setVisibility(View.GONE);
            textViewPhoneNo4.setVisibility(View.VISIBLE);
            labelPhoneNo4.setVisibility(View.VISIBLE);
            textViewPhoneNo4.setText(directoryEntry.phoneNumber4);
            contactInfo = true;
        }

        if (directoryEntry.email != null) {
            btnGetContactDetails.setVisibility(View.GONE);
            textViewEmail.setVisibility(View.VISIBLE);
            labelEmail.setVisibility(View.VISIBLE);
            textViewEmail.setText(directoryEntry.email);
            contactInfo = true;
        }

        // The contact header only appears when at least one contact value was shown in this call.
        if (contactInfo) {
            ContactInformation_subtitle_bar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Status is one of "accept", "decline" or "ignore", chosen by onClick from the button tapped.
     * Needs the entry id that prefillUI writes.
     */
    private void UpdateInterestResponse(final String status) {

        // The request takes a two-slot array: the parsed entry id, then the status string. For
        // example, id "57" with Decline gives {57, "decline"}.
        Object[] inputObj = new Object[2];
        inputObj[0] = Integer.parseInt(textViewDirectoryEntryId.getText().toString());
        inputObj[1] = status;
        com.lorvelio.server.UpdateInterestResponse updateInterestResponse = new com.lorvelio.server.UpdateInterestResponse();
        updateInterestResponse.DoRequestAsync(context, inputObj, "Saving...", new RequestCallback() {
            @Override
            public void RequestCompleted(Request request, Object inputObj, Object outputObj, Throwable error) {

                // On success the response buttons are hidden and the server reply is toasted
                // through toString. The received-status text set by prefillUI is left unchanged.
                if (outputObj != null) {
                    layoutInterestResponse.setVisibility(View.GONE);
                    Toast.makeText(context, outputObj.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }, true);

    }

    /**
     * Back goes through exit(), so a named gotoActivity switches screens instead of simply
     * finishing.
     */
    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * Handles both initial loads. A null outputObj leaves the screen through exit(). Otherwise
     * slot 0 is the ConnectionDetail and slot 1 the DirectoryEntry, whichever request ran.
     */
    @Override
    public void RequestCompleted(Request request, Object inputObj, Object outputObj, Throwable error) {
        if (outputObj != null) {
            Object[] objArr = (Object[]) outputObj;
            ConnectionDetail connectionDetail = (ConnectionDetail) objArr[0];
            DirectoryEntry directoryEntry = (DirectoryEntry) objArr[1];

            // Button captions and the two messages are properties of the request object, so they
            // are copied per request type before prefillUI uses them.
            String messageTop; String messageBottom;
            // Any request that is not a GetConnectionDetail is cast to GetDirectoryEntry. onCreate
            // only passes this activity as the callback to those two request types.
            if (request instanceof GetConnectionDetail) {
                GetConnectionDetail getConnectionDetail = (GetConnectionDetail) request;
                messageTop = getConnectionDetail.messageTop;
                messageBottom = getConnectionDetail.messageBottom;
                btnUnlock.setText(getConnectionDetail.textUnlock);
                btnShowInterest.setText(getConnectionDetail.textShowInterest);
                btnShare.setText(getConnectionDetail.textShare);
                textViewLine1.setText(connectionDetail.line1);
                textViewLine2.setText(connectionDetail.line2);

                // Kept for showInterest, which asks for SMS permission first only when this is
                // true.
                isSmsPermissionRequiredForSharing= getConnectionDetail.isSmsPermissionRequiredForSharing;
            } else {
                GetDirectoryEntry getDirectoryEntry = (GetDirectoryEntry) request;
                messageTop = getDirectoryEntry.messageTop;
                messageBottom = getDirectoryEntry.messageBottom;
                btnUnlock.setText(getDirectoryEntry.textUnlock);
                btnShowInterest.setText(getDirectoryEntry.textShowInterest);
                btnShare.setText(getDirectoryEntry.textShare);
                textViewLine1.setText(directoryEntry.line1);
                textViewLine2.setText(directoryEntry.line2);

                isSmsPermissionRequiredForSharing= getDirectoryEntry.isSmsPermissionRequiredForSharing;
            }

            // Runs after the captions and line texts are set. prefillUI only decides visibility
            // and field contents.
            prefillUI(messageTop, messageBottom, connectionDetail, directoryEntry);
        } else exit();
    }
}
