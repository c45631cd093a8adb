/*
 * Runs a form-encoded HTTP POST off the UI thread and hands the response body back on the UI
 * thread. onPreExecute checks connectivity and either shows a progress dialog or cancels the task.
 * doInBackground takes the URL from params[0], posts listParams through request and reads the
 * whole body as a string. onPostExecute dismisses the dialog and calls completeTaskFile when
 * fileName is set, or completeTask otherwise. Failures return null, so listeners hear only about
 * successes, and errors surface as toasts or as setupScreenWhenAsyncNotComplete. Subclasses
 * override doInBackground and reuse these fields and request.
 */
package com.melnolio.networkhandler;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import com.melnolio.R;
import com.melnolio.utils.BMACUtils;
import com.melnolio.utils.MapTypeListener;

import java.io.IOException;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

public class AsyncHttpsRequest extends AsyncTask<String, Void, String> {
	ProgressDialog dialog;
	CompleteTaskListner listener;
	MapTypeListener listenerMapType;
	Context context;
	String dialogMessage;
	int response_code;
	List<NameValuePair> listParams;
	String URL;
	/**
	 * An empty value routes results to completeTask. Any other value selects completeTaskFile with
	 * this name.
	 */
	String fileName = "";
	/**
	 * The two-argument request passes this to the client factory. Only the boolean constructor
	 * sets it to true.
	 */
	boolean setTimeout = false;

	public AsyncHttpsRequest(String strMessage, Context context,
			List<NameValuePair> listparam, Object listener, int response_code) {
		this.dialogMessage = strMessage;
		this.context = context;
		// The same object is cast to both interfaces, so it must implement CompleteTaskListner and
		// MapTypeListener or construction throws ClassCastException. A null listener passes both
		// casts.
		this.listener = (CompleteTaskListner) listener;
		this.listenerMapType = (MapTypeListener) listener;
		this.response_code = response_code;
		this.listParams = listparam;
	}

	public AsyncHttpsRequest(String strMessage, Context context,
			List<NameValuePair> listparam, Object listener, int response_code,
			String fileName) {
		this.dialogMessage = strMessage;
		this.context = context;
		this.listener = (CompleteTaskListner) listener;
		this.listenerMapType = (MapTypeListener) listener;
		this.response_code = response_code;
		this.listParams = listparam;
		this.fileName = fileName;
	}

	public AsyncHttpsRequest(String strMessage, Context context,
			List<NameValuePair> listparam, Object listener, int response_code,
			boolean setTimeout) {
		this.dialogMessage = strMessage;
		this.context = context;
		this.listener = (CompleteTaskListner) listener;
		this.listenerMapType = (MapTypeListener) listener;
		this.response_code = response_code;
		this.listParams = listparam;
		this.setTimeout = setTimeout;
	}

	protected void onPreExecute() {
		// With no wifi, mobile or other active connection, the task is cancelled before it starts.
		// AsyncTask then skips doInBackground and onPostExecute, so no listener is called and the
		// dialog stays null.
		if (hasConnection(context)) {
			dialog = new ProgressDialog(context);
			dialog.setMessage(dialogMessage);
			if (dialogMessage
					.equalsIgnoreCase(BMACUtils.MSG_ROUTE_DATA)
					|| dialogMessage
							.equalsIgnoreCase(BMACUtils.MSG_ADDING_ROUTES)) {
				dialog.setCancelable(false);
			}
			dialog.setCancelable(false);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					AsyncHttpsRequest.this.cancel(true);
					if (dialogMessage.equals(AsyncHttpsRequest.this.context
							.getString(R.string.msg_register))) {
						listenerMapType.setupScreenWhenAsyncNotComplete();
					}
					Toast.makeText(context, "request cancelled by user!",
							Toast.LENGTH_LONG).show();
				}
			});
			// The message "show" gives a blank dialog that is still shown. An empty message
			// creates the dialog but never shows it, which onPostExecute tolerates through its
			// isShowing check.
			if (dialogMessage.equalsIgnoreCase("show")) {
				dialog.setMessage("");
			}
			if (!dialogMessage.equalsIgnoreCase("")) {
				dialog.show();
			}
		} else {
			cancel(true);
			Toast.makeText(context,
					context.getString(R.string.check_internet_connection),
					Toast.LENGTH_LONG).show();
		}

		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		URL = params[0];
		try {
			return IOUtils.toString(request(params[0], listParams)
					.getEntity().getContent());
		} catch (ConnectTimeoutException e) {
			// This catch must come before the general one because ConnectTimeoutException is an
			// IOException. A timeout only shows a toast and does not call
			// setupScreenWhenAsyncNotComplete.
			e.printStackTrace();
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(AsyncHttpsRequest.this.context,
							"Connection timeout. Please check your internet connection.",
							Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			// Any other failure asks the map listener to set up the screen. The call is posted to
			// the UI thread because this method runs on a worker thread.
			e.printStackTrace();
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					listenerMapType.setupScreenWhenAsyncNotComplete();
				}
			});
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// The dismiss is skipped while the activity is finishing. An IllegalArgumentException
			// from dismiss is logged, so the result still reaches the listener.
			if (!((Activity) context).isFinishing()) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		// Null marks a failure, so no listener is called. For example, with fileName "" and a body
		// of "{}", the result is completeTask("{}", response_code).
		if (result != null) {
			if (!fileName.equalsIgnoreCase("")) {
				listener.completeTaskFile(result, response_code, fileName);
			} else {
				listener.completeTask(result, response_code);
			}
		}
		super.onPostExecute(result);
	}

	/**
	 * Checks wifi, then mobile, then the active network, and returns true at the first connected
	 * one. With none connected it returns false.
	 */
	public static boolean hasConnection(final Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetwork != null && wifiNetwork.isConnected()) {
			return true;
		}

		NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileNetwork != null && mobileNetwork.isConnected()) {
			return true;
		}

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * @throws JSONException
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws ClientProtocolException 
	 */
	public HttpResponse request(String URL, List<NameValuePair> listParams) throws ClientProtocolException, IOException, IllegalStateException, JSONException {
		// Uses the instance's setTimeout field. Callers that need a fixed value call the
		// three-argument form instead.
		return request(URL, listParams, setTimeout);
	}

	public HttpResponse request(String URL, List<NameValuePair> listParams, boolean setTimeout)
			throws ClientProtocolException, IOException, IllegalStateException, JSONException {
		DefaultHttpClient client;
		// A new client is obtained for each call. listParams become a URL-encoded POST body, and
		// the response is returned unread, so the caller must consume its entity.
		client = (DefaultHttpClient) WebClientDevWrapper.getNewHttpClient(setTimeout);
		HttpPost post = new HttpPost(URL);
		post.setEntity(new UrlEncodedFormEntity(listParams));
		return client.execute(post);
	}
}
