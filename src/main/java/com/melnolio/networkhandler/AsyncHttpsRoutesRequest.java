/*
 * Fetches a response like its parent, but treats an empty body as an error on every load, not only
 * the first, and reports failures through RoteApiErrorHandling. It uses the inherited setTimeout
 * field, which these constructors leave false.
 */
package com.melnolio.networkhandler;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;

public class AsyncHttpsRoutesRequest extends AsyncHttpsRequest {

	boolean isFirstLoad;
	RoteApiErrorHandling errorHandling;

	public AsyncHttpsRoutesRequest(String dialogMessage, Context context,
			List<NameValuePair> listparam, Object listener, int response_code,
			RoteApiErrorHandling errorHandling, boolean isFirstLoad) {
		super(dialogMessage, context, listparam, listener, response_code);
		this.errorHandling = errorHandling;
		this.isFirstLoad = isFirstLoad;
	}

	public AsyncHttpsRoutesRequest(String dialogMessage, Context context,
			List<NameValuePair> listparam, Object listener, int response_code,
			String fileName, RoteApiErrorHandling errorHandling,
			boolean isFirstLoad) {
		super(dialogMessage, context, listparam, listener, response_code);
		this.errorHandling = errorHandling;
		this.isFirstLoad = isFirstLoad;
	}

	@Override
	protected String doInBackground(String... params) {

		URL = params[0];

		try {
			String response = IOUtils.toString(request(params[0], listParams)
					.getEntity().getContent());
			// For example, an empty body with isFirstLoad false still calls handleError and
			// returns null, so completeTask never receives an empty string.
			if (response.equals("")) {
				handleError();
				return null;
			} else {
				return response;
			}
		} catch (Exception e) {
			e.printStackTrace();
			handleError();
		}
		return null;
	}

	/**
	 * On the UI thread, this notifies errorHandling with isFirstLoad first and then calls
	 * setupScreenWhenAsyncNotComplete. It requires context to be an Activity.
	 */
	private void handleError() {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				errorHandling.catchRoteApiError(isFirstLoad);
				listenerMapType.setupScreenWhenAsyncNotComplete();
			}
		});
	}
}
