/*
 * Posts an encrypted event payload to the configured base URLs on a background thread and reports
 * the outcome to an optional listener. doInBackground reads its positional arguments and builds
 * the JSON payload through buildEventPayload. It encrypts that payload into a single "ref" form
 * field, then walks Endpoints.urls in order and stops at the first 200 answer. onPostExecute turns
 * the numeric result into a ServerSyncListener call: null for success, otherwise a one-element
 * list holding the code. Nothing is reported unless a listener has been set with setListener by
 * the time the result is delivered.
 */
package com.alrano.android.request;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.alrano.android.callback.ServerSyncListener;
import com.alrano.android.util.AppLogger;
import com.alrano.android.util.DeviceInfo;
import com.alrano.android.util.Encryptor;
import com.alrano.android.util.Endpoints;
import com.alrano.android.track.ActionStore;

/**
 * Sends one event, or a stored batch, to each base URL in turn until one answers 200. Result
 * codes: 0 sent, 1 no connection, no payload or every URL failed, 2 blank code.
 */
class EventPixelTask extends AsyncTask<String, Void, Integer> {

	/**
	 * Each instance keeps its own context and events; the one-argument constructor leaves events
	 * null.
	 */
	private Context context;
	/**
	 * Assigned only through setListener; while null, onPostExecute reports to no one.
	 */
	private ServerSyncListener listener;
	/**
	 * Sent under "e" when no event name argument is given.
	 */
	private JSONArray events;

	/**
	 * With this constructor the payload carries "e" only when an event name arrives as args[4].
	 */
	public EventPixelTask(Context context) {
		AppLogger.d("AlraNo", "AppRequestTask constructor1 called");
		this.context = context;
	}

	/**
	 * For batch sends: leaving args[4] out makes buildEventPayload put this array under "e".
	 */
	public EventPixelTask(Context context, JSONArray events) {
		AppLogger.d("AlraNo", "AppRequestTask constructor2 called");
		this.context = context;
		this.events = events;
	}

	/**
	 * A non-null name produces a one-element "e" array; a null name sends this task's events array
	 * instead.
	 */
	private JSONObject buildEventPayload(String name, String version,
			String cVersion, String group, String category,
			String contentType, String rating, String t_o, String t_l,
			String sessionId) {

		JSONObject refValues = new JSONObject();
		try {
			// A JSONException here is swallowed, and the payload is then sent without "d".
			refValues.put("d", DeviceInfo.appDeviceParameters(context));
		} catch (JSONException e2) {
		}
		JSONObject event = null;
		if (name != null) {
			try {
				event = new JSONObject();
				event.put("n", name);
				event.put("v", version);
				event.put("cv", cVersion);
				event.put("g", group);
				event.put("c", category);
				event.put("ct", contentType);
				event.put("r", rating);
				// Milliseconds divided by 1000 give whole epoch seconds, e.g. 1500123 ms becomes
				// 1500, and the value is cast to int.
				int timestamp = (int) (Calendar.getInstance()
						.getTimeInMillis() / 1000);
				event.put("ts", timestamp);
				event.put("tso", t_o);
				event.put("tsl", t_l);
				event.put("sid", sessionId);

				// A single event is still wrapped in a one-element array, so "e" has the same
				// shape as a batch.
				JSONArray eventsArray = new JSONArray();
				eventsArray.put(event);

				refValues.put("e", eventsArray);
				AppLogger.d("AlraNo", "Event = " + event.toString());

			} catch (Exception e1) {
			}
		} else {
			AppLogger.d("AlraNo", "Events = " + events);
			try {
				refValues.put("e", events);
			} catch (Exception e) {
			}
		}

		return refValues;
	}

	@Override
	protected Integer doInBackground(String... args) {
		AppLogger.d("AlraNo", "AppRequestTask doInBackground");
		// Positional arguments are 0 code, 1 path and 2 pixel name. These three are read without a
		// guard, and the pixel name is used only in logs.
		String code = args[0];
		String pathOrSlot = args[1];
		String pixelName = args[2];

		String sessionId = null;
		String event = null;
		String version = null;
		String client_version = null;
		String group = null;
		String category = null;
		String ct = null;
		String rating = null;
		String t_o = null;
		String t_l = null;

		// Optional arguments; missing ones stay null
		try {
			// The arguments are read in order until the first missing index throws. With five
			// arguments, sessionId and event are set and args[5] onward stay null. args[5] is the
			// client version and args[7] the version.
			sessionId = args[3];
			event = args[4];
			client_version = args[5];
			group = args[6];
			version = args[7];
			rating = args[8];
			category = args[9];
			ct = args[10];
			t_o = args[11];
			t_l = args[12];
		} catch (Exception ex) {
		}

		AppLogger.d("AlraNo", "going to fire pixel for " + pixelName
				+ " - " + code);
		// Starts at 1 and becomes 0 only after a 200 answer, so no network, a failed payload and
		// every URL failing all report 1.
		int returnCode = 1;
		if (!ActionStore.isInternetAvailable(context)) {
			AppLogger.d("AlraNo", "No Internet");
			returnCode = 1;
		} else {
			// A null or empty code skips sending and reports 2.
			if (code != null && !code.equals("")) {
				List<NameValuePair> code_values = new ArrayList<NameValuePair>(
						2);
				{
					try {
						JSONObject refJSON = buildEventPayload(event, version,
								client_version, group, category, ct, rating,
								t_o, t_l, sessionId);
						AppLogger.i("AlraNo",
								"Ref Values - " + refJSON.toString());
						// If building or encrypting the payload throws, nothing is sent and the
						// result is 1.
						code_values.add(new BasicNameValuePair("ref", Encryptor
								.encrypt(refJSON.toString())));
					} catch (Exception e) {
						AppLogger.printStackTrace("AlraNo", e);
						return returnCode;
					}

				}

				// The timeouts are 3000 ms to connect and 5000 ms to read, and the clients created
				// below are all built with these parameters.
				HttpParams httpParameters = new BasicHttpParams();
				httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
						HttpVersion.HTTP_1_1);
				HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
				HttpConnectionParams.setSoTimeout(httpParameters, 5000);

				AppLogger.d("AlraNo", "Going to make request now");

				// Stays true while no URL has answered 200. It is cleared only on success, which
				// ends the URL loop on its next pass.
				boolean retry = true;
				for (int i = 0; i < Endpoints.urls.length; i++) {
					if (!retry) {
						break;
					}

					String baseUrl = Endpoints.urls[i];

					// Example: base "B", path "/p" and code "c" give "B/p/c".
					String url = baseUrl + pathOrSlot + "/" + code;
					AppLogger.d("AlraNo", "URL - " + url);
					HttpPost httppost = new HttpPost(url);

					try {
						HttpEntity re = new UrlEncodedFormEntity(code_values);
						httppost.setEntity(re);
					} catch (Exception e) {
						AppLogger.printStackTrace("AlraNo", e);
					}

					// Non-200 answers are retried on the same URL; a connection error moves on to the next URL
					int attemptCount = 0;
					// Each URL gets at most 10 posts. After 10 non-200 answers the loop ends with
					// retry still true, and the next URL is tried.
					while (attemptCount < 10) {
						try {
							// A fresh client is built for each attempt.
							HttpClient httpclient = new DefaultHttpClient(
									httpParameters);
							HttpResponse response = httpclient.execute(httppost);
							AppLogger.i(
									"AlraNo",
									"Url executed ("
											+ url
											+ "), Response - "
											+ response.getStatusLine()
													.getStatusCode());
							if (response.getStatusLine().getStatusCode() == 200) {
								retry = false;
								returnCode = 0;
							} else {
								attemptCount++;
								continue;
							}
						} catch (Exception e) {
							AppLogger.e("AlraNo",
									"Could not connect to server - "+e.getMessage());
							// Keeps the outer loop going to the next URL; the break below leaves
							// the attempt loop.
							retry = true;
						}
						// Reached after a 200 answer or an exception; both end the attempts on
						// this URL.
						break;
					}
				}
			} else {
				AppLogger.d("AlraNo", "URL blank");
				returnCode = 2;
			}
		}
		return returnCode;
	}

	@Override
	protected void onPostExecute(Integer result) {
		AppLogger.d("AlraNo", "background Task completed - " + result);
		if (listener != null) {
			// Success is signalled by a null list; any other code arrives as its decimal string,
			// e.g. 2 becomes "2".
			if (result == 0) {
				listener.onServerSync(null);
			} else {
				ArrayList<String> response = new ArrayList<String>();
				response.add(result + "");
				listener.onServerSync(response);
			}
		}
	}

	/**
	 * A listener set after the task finishes is never called.
	 */
	public void setListener(ServerSyncListener listener) {
		this.listener = listener;
	}

}
