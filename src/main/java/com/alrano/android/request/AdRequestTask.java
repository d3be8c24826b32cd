/*
 * Fetches a JSON object from the configured base URLs on a background thread and hands it to an
 * AdResultListener. doInBackground checks for an active network and encrypts the device parameters
 * into one "ref" form field. It then posts that field to each base URL followed by the path and
 * "/rg", with two attempts per URL, until a 200 answer yields a parseable body. The parsed object
 * is kept in the result field between attempts and is returned as soon as it is set; otherwise
 * null comes back. onPostExecute passes that value, null included, to the listener on the main
 * thread.
 */
package com.alrano.android.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

import com.alrano.android.util.AppLogger;
import com.alrano.android.util.DeviceInfo;
import com.alrano.android.util.Encryptor;
import com.alrano.android.util.Endpoints;
import com.alrano.android.re.AdResultListener;

public class AdRequestTask extends AsyncTask<String, Void, JSONObject> {
	/**
	 * Base URL of the current loop pass; it is read only when building the request URL.
	 */
	private String currentUrl;
	private Context context = null;
	private String path;
	/**
	 * Parsed response shared across attempts and URLs; null means no usable answer yet, and every
	 * exception resets it to null.
	 */
	private JSONObject result;
	private AdResultListener listener;

	/**
	 * pathOrSlot is appended right after each base URL and before "/rg".
	 */
	public AdRequestTask(AdResultListener listener, Context context,
			String pathOrSlot) {
		this.context = context;
		this.path = pathOrSlot;
		this.listener = listener;
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = connManager.getActiveNetworkInfo();

		// With no active network nothing is sent and null is returned, which still reaches the
		// listener.
		if (net != null) {
			
			HttpParams httpParameters = new BasicHttpParams();
			httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);

			HttpClient httpclient = new DefaultHttpClient(httpParameters);

			// The client waits 3000 ms to connect and 5000 ms for data.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
			HttpConnectionParams.setSoTimeout(httpParameters, 5000);
			
			String urls[] = Endpoints.urls;
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
    			// System.setProperty is process-wide, so this value stays set after the task ends.
    			System.setProperty("http.keepAlive", "false");
    		}  
			
			AppLogger.d("AlraNo", "Debug Line before adRefValues");
			List<NameValuePair> adRefValues = new ArrayList<NameValuePair>(2);
			JSONObject adRefJSON = new JSONObject();
			try {
				adRefJSON.put("d",
						DeviceInfo.appDeviceParameters(context));
			} catch (Exception e) {
				AppLogger.printStackTrace("AlraNo", e);
			}
			// If collecting device parameters fails, "d" is missing and an empty JSON object is
			// encrypted instead.
			adRefValues.add(new BasicNameValuePair("ref", Encryptor
					.encrypt(adRefJSON.toString())));
			AppLogger.d("AlraNo", "Debug Line after adRefValues");
			for (int i = 0; i < urls.length; i++) {
				if (result != null) {
					break;
				} else {
					currentUrl = urls[i];
					StringBuilder url = new StringBuilder();

					// Example: base "B" and path "/x" give "B/x/rg".
					url.append(currentUrl).append(path).append("/").append("rg");
					AppLogger.d("AlraNo", "URL = " + url.toString());

					HttpPost httppost = new HttpPost(url.toString());
					
					try {
						httppost.setEntity(new UrlEncodedFormEntity(adRefValues));
					} catch (Exception e) {
						AppLogger.printStackTrace("AlraNo", e);
					}

					// Each URL gets two attempts. A non-200 answer or an exception uses one
					// attempt. A 200 answer ends them even if result is still null, and the next
					// URL is then tried.
					int attemptCount = 0;
					while (attemptCount < 2) {
						try {
							AppLogger.i("AlraNo", "before execute");
							HttpResponse response = httpclient
									.execute(httppost);
							AppLogger.i("AlraNo", "after execute");
							AppLogger.i(
									"AlraNo",
									"url executed, Response - "
											+ response.getStatusLine()
													.getStatusCode());

							if (response.getStatusLine().getStatusCode() == 200) {
								AppLogger.i("AlraNo",
										"Status 200 received");
								HttpEntity entity = response.getEntity();
								if (entity != null) {
									AppLogger.i("AlraNo",
											"Entity not null");
									InputStream instream = entity.getContent();
									String resultString = Requests
											.convertStreamToString(instream);
									AppLogger.d("AlraNo",
											"Response String - "
													+ resultString);
									// A body that isn't valid JSON throws here, is caught below
									// and counts as a failed attempt.
									result = new JSONObject(resultString);
									instream.close();
								}
								// A 200 answer ends the attempts, even without a body
								break;
							}

						} catch (ConnectTimeoutException e) {
							AppLogger.e("AlraNo", "Connection Timed out - "+e.getMessage());
							result = null;
						} catch (Exception e) {
							AppLogger.e("AlraNo", "Issue with connection - "+e.getMessage());
							AppLogger.printStackTrace("AlraNo", e);
							result = null;
						} finally {
							if (result != null)
							AppLogger.i("AlraNo", "Results = "+result.toString());
						}
						attemptCount++;
					}

					// Returns the first parsed object instead of trying the later URLs.
					if (result != null) {
						return result;
					}
				}
			}

			
		}

		// Reached when there is no network or no URL gave a parsed 200 body.
		return null;
	}

	@Override
	protected void onCancelled() {
		AppLogger.i("AlraNo", "AdTask cancelled");
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		AppLogger.d("AlraNo", "AppRequest.onPostExecute");
		// setResults runs before reEngagementInitialized, so the listener already holds the
		// results, possibly null, when the second call runs.
		if (listener != null) {
			listener.setResults(result);
			listener.reEngagementInitialized();
		}

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
