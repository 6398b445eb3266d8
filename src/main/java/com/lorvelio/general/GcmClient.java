package com.lorvelio.general;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.lorvelio.business.Persistent;
import com.lorvelio.server.GcmRegister;

/**
 * Gets this install's push token and registers it with the server, in the background like
 * Request.DoRequestAsync. The callback runs on the main thread.
 */
public class GcmClient
{
	// Sender id of the app's push project; no configuration resource carries it.
	private static final String SENDER_ID = "100000000073";
	
	/**
	 * Same shape as Request.DoRequestAsync; param is not used, the token is all that is sent.
	 */
	public void DoRequestAsync(Context context, Object param, String progressDialogBoxMessage, GcmClientCallback gcmClientCallback, boolean doToastErrorMessage)
	{
		new AsyncGcmRequest(context, progressDialogBoxMessage, gcmClientCallback, doToastErrorMessage).execute();
	}
	
	class AsyncGcmRequest extends AsyncTask<Void, Void, Void>
	{
		private Context context;
		private ProgressDialog progressDialog;
		private String progressDialogBoxMessage;
		private GcmClientCallback gcmClientCallback;
		private boolean doToastErrorMessage;
		private Throwable th;
		
		AsyncGcmRequest(Context context, String progressDialogBoxMessage, GcmClientCallback gcmClientCallback, boolean doToastErrorMessage)
		{
			this.context = context;
			this.progressDialogBoxMessage = progressDialogBoxMessage;
			this.gcmClientCallback = gcmClientCallback;
			this.doToastErrorMessage = doToastErrorMessage;
		}
		
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			if (progressDialogBoxMessage != null)
			{
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage(progressDialogBoxMessage);
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
				progressDialog.show();
			}
		}
		
		protected Void doInBackground(Void... params)
		{
			try
			{
				String token = InstanceID.getInstance(context).getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
				// Storing the id clears isGcmRegistered, so the flag is set only after the server has it.
				Persistent.setGcmRegistrationId(context, token);
				new GcmRegister().DoRequestSync(context, token);
				Persistent.setIsGcmRegistered(context, true);
			}
			catch (Throwable th)
			{
				this.th = th;
			}
			
			return null;
		}
		
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
			
			if (doToastErrorMessage && th != null)
			{
				Toast.makeText(context, th.getMessage(), Toast.LENGTH_LONG).show();
			}
			
			if (gcmClientCallback != null)
			{
				gcmClientCallback.GcmRegistered(th);
			}
		}
	}
}
