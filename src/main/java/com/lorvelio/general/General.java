package com.lorvelio.general;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.telephony.SmsManager;
import android.widget.Adapter;
import android.widget.Spinner;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lorvelio.BuildConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Static helpers shared by the activities, the requests and the background components.
 */
public abstract class General {

	/**
	 * kv holds name/value pairs for the extras: a String value is put as a String extra, an Integer
	 * as an int extra. The calling activity is finished.
	 */
	public static void changeActivity(Activity activity, Class<?> cls, Object... kv) {
		Intent intent = new Intent(activity, cls);
		for (int i = 0; i + 1 < kv.length; i += 2) {
			if (kv[i + 1] instanceof Integer)
				intent.putExtra((String) kv[i], ((Integer) kv[i + 1]).intValue());
			else
				intent.putExtra((String) kv[i], (String) kv[i + 1]);
		}
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * The callback comes at once when nothing needs asking; otherwise after the user answers, when
	 * the activity hands its result to onRequestPermissionsResult below. A non-null message is shown
	 * first and the system prompt follows its OK.
	 */
	public static void requestPermissions(final int requestCode, final Activity activity, final String[] permissions, RequestPermissionsCallback callback, String message) {
		boolean isAllGranted = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (String permission : permissions)
				if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
					isAllGranted = false;
		}
		if (isAllGranted)
			callback.PermissionsRequested(requestCode, true);
		else if (message != null) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
			alertDialogBuilder.setMessage(message);
			// Not cancelable: the caller waits for PermissionsRequested, which only the prompt gives.
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					activity.requestPermissions(permissions, requestCode);
				}
			});
			alertDialogBuilder.show();
		} else
			activity.requestPermissions(permissions, requestCode);
	}

	public static void onRequestPermissionsResult(int requestCode, Activity activity, String[] permissions, RequestPermissionsCallback callback, int[] grantResults) {
		// An empty result means the prompt was interrupted, which counts as not granted.
		boolean isAllGranted = grantResults.length > 0;
		for (int grantResult : grantResults)
			if (grantResult != PackageManager.PERMISSION_GRANTED)
				isAllGranted = false;
		callback.PermissionsRequested(requestCode, isAllGranted);
	}

	public static boolean checkPlayServices(Context context) {
		return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
	}

	public static String getAppVersionString(Context context) {
		String versionName = null;
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Throwable th) {
		}
		return versionName != null ? versionName : BuildConfig.VERSION_NAME;
	}

	public static String getDeviceSoftwareVersionString(Context context) {
		return "Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ", " + Build.VERSION.INCREMENTAL + ")";
	}

	public static JSONObject streamToJson(InputStream inputStream) throws Throwable {
		StringBuilder stringBuilder = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		try {
			char[] buffer = new char[4096];
			int count;
			while ((count = reader.read(buffer)) != -1)
				stringBuilder.append(buffer, 0, count);
		} finally {
			reader.close();
		}
		return new JSONObject(stringBuilder.toString());
	}

	public static void share(Context context, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(intent, "Share via"));
	}

	/**
	 * The picture is written as a JPEG into the app's own cache directory, which needs no storage
	 * permission, and handed out read-only through SharedFileProvider.
	 */
	public static void share(Context context, String fileName, Bitmap bitmap) throws Throwable {
		File file = new File(context.getCacheDir(), fileName);
		FileOutputStream outputStream = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
		} finally {
			outputStream.close();
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_STREAM, SharedFileProvider.uriFor(file));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(Intent.createChooser(intent, "Share via"));
	}

	public static void openUrl(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static String millisToString(long millis) {
		return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(new Date(millis));
	}

	/**
	 * Selects the item whose adapter item id equals id; the selection stays as it was if none does.
	 */
	public static void setSpinnerSelectedItemId(Spinner spinner, int id) {
		Adapter adapter = spinner.getAdapter();
		for (int i = 0; i < adapter.getCount(); ++i) {
			if (adapter.getItemId(i) == id) {
				spinner.setSelection(i);
				return;
			}
		}
	}

	public static void sendSMS(Context context, String to, String content) {
		SmsManager smsManager = SmsManager.getDefault();
		ArrayList<String> parts = smsManager.divideMessage(content);
		smsManager.sendMultipartTextMessage(to, null, parts, null, null);
	}
}
