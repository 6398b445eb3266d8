package com.lorvelio.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvelio.activities.DirectorySearchResultActivity;
import com.lorvelio.general.General;
import com.lorvelio.general.SyncContactsService;

/**
 * State shared between screens for the life of the process, and two actions started from menus.
 */
public abstract class Common {
	
	// Shown once by CannotUseAppActivity, which then clears it.
	public static String errorMessage;
	// Set by SyncContactsService while it runs, on its own thread.
	public static volatile boolean isSyncContactsInProgress;
	// The search DirectorySearchResultActivity runs.
	public static DirectoryFilter directoryFilter;
	// The picture ImageViewActivity shows and shares.
	public static String photoTitle;
	public static String photoFileName;
	public static Bitmap photoBitmap;
	
	public static void StartSyncContactsService(Context context) {
		context.startService(new Intent(context, SyncContactsService.class));
	}
	
	/**
	 * Asks for a biodata id and shows that one entry as a search result, as a type 8 notification
	 * does. context must be an Activity, which is left for the result screen. An empty or
	 * non-numeric answer only shows a message.
	 */
	public static void searchById(final Context context) {
		final EditText editTextId = new EditText(context);
		editTextId.setInputType(InputType.TYPE_CLASS_NUMBER);
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle("Search By Id");
		alert.setMessage("Please enter the biodata id.");
		alert.setView(editTextId);
		alert.setPositiveButton("Search", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				int id = 0;
				try {
					id = Integer.parseInt(editTextId.getText().toString().trim());
				} catch (NumberFormatException e) {
				}
				if (id <= 0) {
					Toast.makeText(context, "Please enter a valid biodata id.", Toast.LENGTH_LONG).show();
				} else {
					directoryFilter = new DirectoryFilter();
					directoryFilter.directoryEntryId = new int[] {id};
					General.changeActivity((Activity) context, DirectorySearchResultActivity.class, "gotoActivity", "DirectoryActivity");
				}
			}
		});
		alert.setNegativeButton("Cancel", null);
		alert.show();
	}
	
}
