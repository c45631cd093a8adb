/*
 * Creates Apache HTTP clients and rewrites URLs so that API traffic can go to a server named in a
 * system property. getNewHttpClient replaces the route planner of the client, and serverUrl
 * rewrites plain URL strings for callers such as web views. Both read the property on each call,
 * so changing it affects only clients and URLs made later.
 */
package com.melnolio.networkhandler;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

import java.net.URI;

/**
 * Builds the HTTP client of every API request. When the system property SERVER_SETTING holds a
 * server address such as "http://127.0.0.1:8080", every request is sent to that server instead of
 * the host in its URL (the path and query stay): this points the app at the replacement API server
 * on this machine. Without the setting the URL's own host is called.
 */
public class WebClientDevWrapper {

	public static final String SERVER_SETTING = "melnolio.server";
	private static final int TIMEOUT_MILLIS = 30000;

	/**
	 * @param setTimeout true gives the client connect and read timeouts
	 */
	public static HttpClient getNewHttpClient(boolean setTimeout) {
		HttpParams params = new BasicHttpParams();
		if (setTimeout) {
			// 30000 ms gives 30 seconds to connect and 30 seconds of silence while reading;
			// without setTimeout the library defaults apply.
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLIS);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLIS);
		}
		DefaultHttpClient client = new DefaultHttpClient(params);
		// The empty default means the setting is unset; a property set to an empty string is
		// treated the same way.
		String server = System.getProperty(SERVER_SETTING, "");
		if (!server.equals("")) {
			final HttpHost host = HttpHost.create(server);
			client.setRoutePlanner(new HttpRoutePlanner() {
				@Override
				public HttpRoute determineRoute(HttpHost target, HttpRequest request, HttpContext context) {
					// Every request takes a direct route to the fixed host, whatever host its URL
					// named.
					return new HttpRoute(host);
				}
			});
		}
		return client;
	}

	/**
	 * For URLs that are not fetched through getNewHttpClient: with the setting, the URL's scheme,
	 * host and port become the setting's; without it the URL is given back as it is.
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty(SERVER_SETTING, "");
		if (server.equals("")) {
			return url;
		}
		URI uri = URI.create(url);
		// Example: with the setting pointing at a local server on port 8080, a URL with path
		// /api/list and query id=3 becomes that server's scheme, host and port followed by
		// /api/list?id=3. The fragment is dropped, and no "?" is added when there is no query.
		return HttpHost.create(server).toURI() + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
	}
}
