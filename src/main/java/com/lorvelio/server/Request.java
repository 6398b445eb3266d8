/*
 * Sends one JSON request to a fixed server endpoint and returns the parsed result, either on the
 * calling thread or through an AsyncTask with an optional progress dialog. Each subclass sets id
 * in its constructor, builds the body from param in PrepareRequest, and stores its result in
 * response during ParseResponse. DoRequestSync calls PrepareRequest once, posts the body in up to
 * three attempts, checks the "Result" field, saves any "Counts" object, and then calls
 * ParseResponse. DoRequestAsync runs the same path in the background. The dialog and the retry
 * loop share the isCancelled flag and the current connection, and the callback then receives
 * param, response and any failure.
 */
package com.lorvelio.server;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lorvelio.business.Persistent;
import com.lorvelio.general.General;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public abstract class Request
{
	/**
	 * Sent as header id0 on every request.
	 */
	public static final int version = 28;
	
	public static final String requestUrl = "http://server.app.example/request.php";
			
	// List of all request ids of System, Error category
	
	public static final int idReportSyncContactsError = 8;
	
	// List of all request ids of communications-management category
	
	public static final int idRegister = 2;
	public static final int idCheckLogin = 1;
	public static final int idGcmRegister = 3;
	public static final int idSendVerificationSms = 23;
	public static final int idVerificationSmsReceived = 24;	
	public static final int idSyncContacts = 7;
	public static final int idGetConnectionList = 14;
	public static final int idGetConnectionDetail = 15;
	
	// List of all request ids of mydirectory category
	
	public static final int idGetMyInfo = 5;
	public static final int idSaveMyInfo = 6;
	public static final int idGetDirectoryEntryImage = 22;
	public static final int idGetDirectoryEntryThumbnail = 29;
		
	// List of all request ids of Utility category
	
	public static final int idGetAboutMeSuggestions = 35;
		
	
	// List of all request ids of public-directory category
	
	public static final int idGetDirectoryEntry = 9;
	public static final int idSaveDirectoryEntry = 10;	
	public static final int idDeleteDirectoryEntry = 11;
	public static final int idSearchDirectory = 12;
	public static final int idGetRecentlyViewedDirectoryEntry = 13;
	public static final int idGetEventList = 16;
	
	
	// List of all request ids of Organization category
	public static final int idGetEventThumbnail = 30;
	
	
	//List of all request id of Express Interest category.
	public static final int idShowInterest = 28;
	public static final int idGetInterestSent = 31;
	public static final int idGetInterestReceived = 32;
	public static final int idUpdateInterestResponse = 37;
	
	//List of all request id of Merchandise category.
	public static final int idGetProductList = 26;
	public static final int idInformProductPurchased = 27;
	
	
	/**
	 * Holds the connection of the current attempt, so that the dialog's cancel listener can
	 * disconnect it from the UI thread.
	 */
	protected HttpURLConnection httpUrlConnection;
	protected RequestCallback requestCallback;	
	/**
	 * param is set before PrepareRequest reads it, and response is filled by ParseResponse and
	 * later handed to the callback.
	 */
	protected Object param;
	protected Object response;
	/**
	 * Set by each subclass constructor and sent as header id2, so it selects the server operation.
	 */
	protected int id;
	protected boolean doToastErrorMessage;
	
	/**
	 * Becomes true once an HTTP 200 reply has been parsed as JSON, even if its Result then reports
	 * a failure.
	 */
	public boolean isServerResponded = false;
	
	
	
	/**
	 * Blocks for network I/O and retry sleeps. It throws after three failed attempts, throws with
	 * the server's Message when Result is not "success", and passes on anything the subclass
	 * throws.
	 */
	public void DoRequestSync(Context context, Object param) throws Throwable
	{		
		this.param = param;
		
		//**Start : Prepare Request
		
		JSONObject requestJson = new JSONObject();
		JSONObject responseJson = null;
		
		PrepareRequest(context, requestJson);			
		// The body is built once and reused on every attempt, and fixed-length streaming needs
		// this exact byte count.
		byte[] bytes = requestJson.toString().getBytes();
				
		int responseCode = 0;
		int retry = 0;
		
		// At most three attempts, about two seconds apart. The flag is checked again after the
		// pause, so a cancel made during the sleep skips the next attempt.
		while (retry < 3 && isCancelled == false)
		{			
			if (retry > 0)
			{				
				Thread.sleep(2000);
			}
			
			if (isCancelled)
			{
				break;
			}
			
			try
			{
				URL httpUrl = new URL(requestUrl);
				httpUrlConnection = (HttpURLConnection)httpUrl.openConnection();
				httpUrlConnection.setRequestMethod("POST");
				
				httpUrlConnection.setDoInput(true);
				httpUrlConnection.setDoOutput(true);				
				httpUrlConnection.setUseCaches(false);
				httpUrlConnection.setFixedLengthStreamingMode(bytes.length);
				// Only the connect phase has a timeout here, and reading the reply is not limited.
				httpUrlConnection.setConnectTimeout(10000);
				
				httpUrlConnection.setRequestProperty("Content-Type", "application/json");				
				httpUrlConnection.setRequestProperty("id0", Integer.toString(version));
				httpUrlConnection.setRequestProperty("id1", General.getAppVersionString(context));
				httpUrlConnection.setRequestProperty("id2", Integer.toString(id));
				httpUrlConnection.setRequestProperty("id3", Persistent.getUserId(context));
				httpUrlConnection.setRequestProperty("id4", Persistent.getPassword(context));
				httpUrlConnection.setRequestProperty("id5", String.valueOf(116));
				
				
				OutputStream stream = httpUrlConnection.getOutputStream();
				stream.write(bytes);
				
			    //**Start : Fetch Response
				
				responseCode = httpUrlConnection.getResponseCode();
				
				// A non-200 code goes to the catch and counts as a failed attempt. responseCode
				// keeps the last code, so the final error reads for example "Internet error 500",
				// or 0 if no code was ever received.
				if (responseCode != HttpURLConnection.HTTP_OK)
				{
					throw new Exception();
				}
				
				InputStream inputStream = httpUrlConnection.getInputStream();
				
				responseJson = General.streamToJson(inputStream);
				
				//**End : Fetch Response
				
				break;
				
			}
			catch (Throwable th)
			{
				// Any failure, including a body that does not parse, uses up one attempt.
				retry++;
			}
		}
		
		// Null means every attempt failed or a cancel came before any reply.
		if (responseJson == null)
		{
			throw new Exception("Internet error " + responseCode);
		}
		
		isServerResponded = true;
		
		//**Start : Parse Response
		
		if (responseJson.getString("Result").equals("success") == false)
		{
			throw new Exception(responseJson.getString("Message"));
		}
		
		// Counts are saved for every request type before subclass parsing, so they are kept even
		// if ParseResponse later throws.
		if (responseJson.has("Counts"))
		{
			JSONObject json = responseJson.getJSONObject("Counts");		
			Persistent.setCounts(context, json); // save counts
		}
		
		ParseResponse(context, responseJson);
		
		//**End : Parse Response
	}
	
	protected abstract void PrepareRequest(Context context, JSONObject requestJson) throws Throwable;
	
	protected abstract void ParseResponse(Context context, JSONObject responseJson) throws Throwable;
	
	
	//**Start : Async Request
	
	public void DoRequestAsync(Context context, Object param, String progressDialogBoxMessage, RequestCallback requestCallback, boolean doToastErrorMessage)
	{
		this.requestCallback = requestCallback;
		this.param = param;	
		this.doToastErrorMessage = doToastErrorMessage;
		
		AsyncRequest asyncRequest = new AsyncRequest(context, progressDialogBoxMessage);
		asyncRequest.execute();
	}
	
	/**
	 * Volatile because the dialog writes it on the UI thread and the background loop reads it. It
	 * is never reset, so after a cancel this instance makes no further attempts.
	 */
	public volatile boolean isCancelled = false;	
	
	class AsyncRequest extends AsyncTask<Void, Void, Void>
	{
		private Context context;
		private ProgressDialog progressDialog;
		private String progressDialogBoxMessage;		
		/**
		 * Carries the background failure over to onPostExecute, which reports it on the UI thread.
		 */
		private Throwable th;
		
		AsyncRequest(Context context, String progressDialogBoxMessage)
		{
			this.context = context;
			this.progressDialogBoxMessage = progressDialogBoxMessage;
		}
		
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			if (progressDialogBoxMessage != null)
			{
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage(progressDialogBoxMessage);
				progressDialog.setCancelable(true);

				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setIndeterminate(true);					
				// Cancelling sets the flag and disconnects the live connection so blocked I/O
				// fails and the loop ends. Errors from disconnect are swallowed, including a null
				// connection when no attempt has started yet.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						isCancelled = true;
					
						try
						{
							httpUrlConnection.disconnect();
						}
						catch (Throwable th)
						{	
						}
					}
				});
				
				progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			    {
			        @Override
			        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) 
			        {
			            boolean result = false;
			            
			            // Back calls cancel, which fires the listener above. Other keys return
			            // false and are handled normally.
			            if (keyCode == KeyEvent.KEYCODE_BACK)
			            {
			                progressDialog.cancel();
			                result = true;
			            }
			            
			            return result;
			        }
			    });
				
				progressDialog.show();
			}
		}
		
		protected Void doInBackground(Void... params)
		{
			try
			{
				DoRequestSync(context, Request.this.param);
			}
			catch (Throwable th)
			{
				this.th = th;
			}
			
			return null;
		}
		
		protected void onPostExecute(Void param)
		{
			super.onPostExecute(param);
			
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
			
			// A cancel replaces any earlier outcome, even a success, with a "Cancelled" error.
			if (isCancelled)
			{
				th = new Exception("Cancelled");
			}
			
			if (doToastErrorMessage && th != null)
			{
				// The toast shows the throwable's message, which may be null for exceptions made
				// without one.
				Toast.makeText(context, th.getMessage(), Toast.LENGTH_LONG).show();
			}
			
			if (Request.this.requestCallback != null)
			{
				Request.this.requestCallback.RequestCompleted(Request.this, Request.this.param, Request.this.response, th);
			}
		}
	}
	
	//**End : Async Request	
}
