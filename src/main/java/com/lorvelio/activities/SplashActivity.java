/*
 * Runs app startup as a state machine in `changeState`: permissions, login check, device
 * registration, push setup, phone verification, then routing. Each state either calls
 * `changeState` again directly or starts an async request whose callback does so. A failure stores
 * a message in `Common.errorMessage` and moves to the cannot-use-app screen. Notification extras
 * from the launching intent are read first. A non-empty message is shown in a dialog before the
 * machine starts, and the notification type picks the final screen.
 */
package com.lorvelio.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.lorvelio.R;
import com.lorvelio.business.Common;
import com.lorvelio.business.DirectoryFilter;
import com.lorvelio.business.Persistent;
import com.lorvelio.general.GcmClient;
import com.lorvelio.general.GcmClientCallback;
import com.lorvelio.general.General;
import com.lorvelio.general.RequestPermissionsCallback;
import com.lorvelio.server.CheckLogin;
import com.lorvelio.server.Register;
import com.lorvelio.server.Request;
import com.lorvelio.server.RequestCallback;

public class SplashActivity extends Activity implements RequestPermissionsCallback {

	private Context context = this;
	/**
	 * Startup proceeds from `stateCheckPermission` (1) to `stateDone` (6);
	 * `stateErrorCannotUseApp` (0) can be entered from any step.
	 */
	private static final int stateErrorCannotUseApp = 0;
	private static final int stateCheckPermission = 1;
	private static final int stateCheckLogin = 2;
	private static final int stateRegister = 3;
	private static final int stateGcmRegister = 4;
	private static final int stateVerifyPhoneNumber = 5;
	private static final int stateDone = 6;
	/**
	 * Records the state last entered.
	 */
	private int currentState;
	private TextView textViewSplashMessage;
	private String notificationType;
	private String notificationMessage;
	private String notificationParam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		initUI();
		prefillUI();
		Bundle bundle = getIntent().getExtras();
		// Each missing extra becomes "" so the later `equals` calls never see null.
		if (bundle != null) {
			notificationType = bundle.getString("notificationType");
			if (notificationType == null)
				notificationType = "";
			notificationMessage = bundle.getString("notificationMessage");
			if (notificationMessage == null)
				notificationMessage = "";
			notificationParam = bundle.getString("notificationParam");
			if (notificationParam == null)
				notificationParam = "";
		} else {
			notificationType = "";
			notificationMessage = "";
			notificationParam = "";
		}
		if (notificationMessage.equals("")) {
			startStateMachine();
		} else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle("Parichay Mitra");
			alertDialogBuilder.setMessage(notificationMessage);
			notificationMessage = "";
			alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The state machine waits until the notification dialog is dismissed with OK.
					startStateMachine();
				}
			});
			alertDialogBuilder.show();
		}
	}

	private void initUI() {
		textViewSplashMessage = (TextView) findViewById(R.id.splash_message);
	}

	private void prefillUI() {
		textViewSplashMessage.setText("Starting...");
	}

	private void startStateMachine() {
		changeState(stateCheckPermission);
	}

	private void changeState(int nextState) {
		currentState = nextState;
		switch (currentState) {
		case stateErrorCannotUseApp:
			General.changeActivity(this, CannotUseAppActivity.class);
			break;
		case stateCheckPermission:
			// The result comes back through `onRequestPermissionsResult`, which hands it on with
			// this activity as the callback so that `PermissionsRequested` picks the next state.
			General.requestPermissions(1, this, permissionsRequired, this, permissionsRequiredMessage);
			break;
		case stateCheckLogin:
			// A stored user id means the device registered before, so the login is verified with
			// the server.
			if (!Persistent.getUserId(context).equals("")) {
				textViewSplashMessage.setText("Connecting to server...");
				new CheckLogin().DoRequestAsync(context, null, null, new RequestCallback() {
					@Override
					public void RequestCompleted(Request request, Object param, Object response, Throwable error) {
						// An error reported by the server ends startup with that error's text. A
						// null response without a server error is treated as having no internet.
						if (request.isServerResponded && error != null) {
							Common.errorMessage = error.getMessage();
							changeState(stateErrorCannotUseApp);
						} else if (response == null) {
							Common.errorMessage = "Unable to connect to internet. Please check internet connectivity.";
							changeState(stateErrorCannotUseApp);
						} else {
							changeState(stateRegister);
						}
					}
				}, false);
			} else {
				// With no user id, the login, info and phone flags are cleared so that every later
				// step runs again.
				Persistent.setIsLoginOkay(context, false);
				Persistent.setIsMyInfoOkay(context, false);
				Persistent.setIsPhoneNumberOkay(context, false);
				changeState(stateRegister);
			}
			break;
		case stateRegister:
			if (Persistent.getIsLoginOkay(context)) {
				changeState(stateGcmRegister);
			} else {
				textViewSplashMessage.setText("Registering your device...");
				new Register().DoRequestAsync(context, null, null, new RequestCallback() {
					@Override
					public void RequestCompleted(Request request, Object param, Object response, Throwable error) {
						if (request.isServerResponded && error != null) {
							Common.errorMessage = error.getMessage();
							changeState(stateErrorCannotUseApp);
						} else if (Persistent.getUserId(context).equals("")) {
							Common.errorMessage = "Unable to connect to internet. Please check internet connectivity.";
							changeState(stateErrorCannotUseApp);
						} else {
							changeState(stateGcmRegister);
						}
					}
				}, false);
			}
			break;
		case stateGcmRegister:
			// Without Play services, push setup is skipped.
			if (!General.checkPlayServices(context))
				changeState(stateVerifyPhoneNumber);
			else if (Persistent.getIsGcmRegistered(context))
				changeState(stateVerifyPhoneNumber);
			else {
				textViewSplashMessage.setText("Setting up push notification...");
				new GcmClient().DoRequestAsync(context, null, null, new GcmClientCallback() {
					@Override
					public void GcmRegistered(Throwable error) {
						// Startup continues whether or not push registration failed.
						changeState(stateVerifyPhoneNumber);
					}
				}, false);
			}
			break;
		case stateVerifyPhoneNumber:
			if (Persistent.getIsPhoneNumberOkay(context))
				changeState(stateDone);
			else
				General.changeActivity(this, PhoneNumberActivity.class);
			break;
		case stateDone:
			textViewSplashMessage.setText("Done");
			try {
				// An incomplete profile takes priority over any notification routing.
				if (!Persistent.getIsMyInfoOkay(context))
					General.changeActivity(this, MyInfoActivity.class);
				else if (notificationType.equals("2"))
					General.changeActivity(this, ConnectionListActivity.class);
				else if (notificationType.equals("4"))
					General.changeActivity(this, DirectoryEntryEditActivity.class);
				else if (notificationType.equals("7"))
					General.changeActivity(this, ConnectionDetailOrDirectoryEntryActivity.class, "gotoActivity", "HomeActivity", "DirectoryEntryId", Integer.parseInt(notificationParam));
				else if (notificationType.equals("8")) {
					Common.directoryFilter = new DirectoryFilter();
					// For type 8, `notificationParam` is a comma-separated id list, so "12,45"
					// becomes {12, 45} in the shared filter.
					String[] directoryEntryId = notificationParam.split(",");
					Common.directoryFilter.directoryEntryId = new int[directoryEntryId.length];
					for (int i = 0; i < directoryEntryId.length; ++i)
						Common.directoryFilter.directoryEntryId[i] = Integer.parseInt(directoryEntryId[i]);
					General.changeActivity(this, DirectorySearchResultActivity.class, "gotoActivity", "DirectoryActivity");
				} else if (notificationType.equals("9"))
					General.changeActivity(this, InterestSentActivity.class);
				else if (notificationType.equals("10"))
					General.changeActivity(this, InterestReceivedActivity.class);
				else
					General.changeActivity(this, HomeActivity.class);
			} finally {
				// The type is reset even if a branch throws, so a later pass through `stateDone`
				// takes the default route.
				notificationType = "";
			}
			break;
		}
	}

	private static final String permissionsRequiredMessage = "Please give internet access permissions to use Parichay Mitra.";
	/**
	 * These are the permissions requested in `stateCheckPermission`; any that are not granted end
	 * startup.
	 */
	private static final String[] permissionsRequired = new String[] {
		Manifest.permission.INTERNET,
		Manifest.permission.ACCESS_NETWORK_STATE, 
		Manifest.permission.RECEIVE_BOOT_COMPLETED, 
		Manifest.permission.WAKE_LOCK, 
		Manifest.permission.VIBRATE, 
		com.lorvelio.Manifest.permission.C2D_MESSAGE,
		"com.google.android.c2dm.permission.RECEIVE"
	};

	/**
	 * Back is ignored so the startup sequence cannot be left part-way.
	 */
	@Override
	public void onBackPressed() {
		// do nothing.
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		General.onRequestPermissionsResult(requestCode, this, permissions, this, grantResults);
	}

	@Override
	public void PermissionsRequested(int requestCode, boolean isAllPermissionsGranted) {
		if (!isAllPermissionsGranted) {
			Common.errorMessage = "To use Parichay Mitra, please grant permissions when requested.";
			changeState(stateErrorCannotUseApp);
		} else
			changeState(stateCheckLogin);
	}

}
