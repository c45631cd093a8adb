/*
 * Fetches a response like its parent, but always passes true as the timeout flag and reports
 * failures through MetaDataApiErrorHandling. An empty body counts as a failure only on the first
 * load. On later loads an empty string goes on to the listener.
 */
package com.melnolio.networkhandler;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;

public class AsyncHttpsMetaDataRequest extends AsyncHttpsRequest {

	boolean isFirstLoad;
	MetaDataApiErrorHandling errorHandling;

	public AsyncHttpsMetaDataRequest(String dialogMessage, Context context,
			List<NameValuePair> listparam, Object listener, int response_code,
			MetaDataApiErrorHandling errorHandling, boolean isFirstLoad) {
		super(dialogMessage, context, listparam, listener, response_code);
		this.errorHandling = errorHandling;
		this.isFirstLoad = isFirstLoad;
	}

	@Override
	protected String doInBackground(String... params) {

		URL = params[0];

		try {
			String response = IOUtils.toString(request(params[0], listParams,
					true).getEntity().getContent());
			// Both failure paths call handleError and return null, so onPostExecute skips the
			// listener and the error is reported once.
			if (isFirstLoad) {
				if (response.equals("")) {
					handleError();
					return null;
				} else {
					return response;
				}
			}
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			handleError();
		}
		return null;
	}

	/**
	 * The work is posted to the UI thread because doInBackground runs on a worker thread, and the
	 * cast requires context to be an Activity.
	 */
	private void handleError() {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				errorHandling.catchMetaDataApiError(isFirstLoad);
				listenerMapType.setupScreenWhenAsyncNotComplete();
			}
		});
	}
}
