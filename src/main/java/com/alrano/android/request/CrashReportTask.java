/*
 * Sends a batch of crash records, with device parameters, to the crash endpoint of each base URL
 * in Endpoints in turn until one answers 200, and reports the outcome to an optional listener.
 * doInBackground builds and encrypts a single form body, makes up to 10 attempts per endpoint, and
 * returns 0 on success or 1 otherwise. onPostExecute turns that code into the listener call.
 */
package com.alrano.android.request;

import android.content.Context;
import android.os.AsyncTask;

import com.alrano.android.callback.ServerSyncListener;
import com.alrano.android.util.AppLogger;
import com.alrano.android.util.DeviceInfo;
import com.alrano.android.util.Encryptor;
import com.alrano.android.util.Endpoints;
import com.alrano.android.track.ActionStore;

import java.util.ArrayList;
import java.util.List;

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
import org.json.JSONObject;

class CrashReportTask extends AsyncTask<String, Void, Integer> {
	
	private Context context;
	private JSONArray crashData;
	/**
	 * Set only through setAppListener; while null, onPostExecute makes no callback.
	 */
	private ServerSyncListener listener;
	
	public CrashReportTask( Context ctx, JSONArray data ) {
		context = ctx;
		crashData = data;
	}
	
	protected Integer doInBackground(String... params) {
		// The API key is required; with no params this throws.
		String apiKey = params[0];
		boolean crashReported = false;
		// Stays 1 unless some post gets a 200, which sets it to 0.
		int failedCrashReporting = 1;
		
		if(!ActionStore.isInternetAvailable(context)) {
			AppLogger.d("AlraNo", "No Internet");
			return failedCrashReporting;
		}
		JSONObject reqObj = new JSONObject();
		
		List<NameValuePair> pairs = new ArrayList<NameValuePair>(2);
		try{
			// The body is encrypted once and reused for every endpoint. If building it throws, nothing
			// is sent and the result is 1.
			JSONObject dev = DeviceInfo.appDeviceParameters(context);
			AppLogger.d("AlraNo", "Crash D = " + dev);
			AppLogger.d("AlraNo", "Crash C = " + crashData);
			reqObj.put("d", dev);
			reqObj.put("c", crashData);
			String data = Encryptor.encrypt(reqObj.toString());
			pairs.add(new BasicNameValuePair("ref", data));
		}
		catch(Exception e){
			AppLogger.printStackTrace("AlraNo", e);
			return failedCrashReporting;
		}
		
		HttpParams httpParams = new BasicHttpParams();
		httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpConnectionParams.setConnectionTimeout(httpParams, 3*1000);
		HttpConnectionParams.setSoTimeout(httpParams, 5*1000);
		
		for(int i=0;i<Endpoints.urls.length;i++) {
			String baseUrl = Endpoints.urls[i];
			// The key is appended directly to the base and then "/crash" follows. Example: base
			// "B" and key "K" give "BK/crash".
			String finalUrl = baseUrl + apiKey + "/" + "crash";
			HttpPost post = new HttpPost(finalUrl);
			try{
				post.setEntity(new UrlEncodedFormEntity(pairs));
			} catch(Exception e){}
			
			// retries only on non-200 responses; a connection error moves on to the next url
			for(int j=0;j<10;j++) {
				try {
					// A new client for each attempt, all with the same 3 s connect and 5 s read
					// timeouts.
					HttpClient client = new DefaultHttpClient(httpParams);
					HttpResponse response = client.execute(post);
					AppLogger.i("AlraNo", "Crash Report executed, URL - " + finalUrl + ", Response - " + response.getStatusLine().getStatusCode());
					int statusCode = response.getStatusLine().getStatusCode();
					if(statusCode != 200) {
						continue;
					}
					crashReported = true;
					failedCrashReporting = 0;
					break;
				}
				catch (Exception e) {
					AppLogger.e("AlraNo", "Could not connect to server - " + e.getMessage());
					break;
				}
			} // for(int j = 0...

			// The first endpoint to accept ends the walk; later endpoints are not contacted.
			if(crashReported) break;
		} // for (int i=0...
		
		// Still 1 if every endpoint and attempt failed or there was no internet.
		return failedCrashReporting;
	}
	
	protected void onPostExecute(Integer result){
		if(listener != null) {
			// Success passes null; failure passes a one-element list holding "1".
			if(result == 0) listener.onServerSync(null);
			else {
				ArrayList<String> errors = new ArrayList<String>();
				errors.add("" + result);
				listener.onServerSync(errors);
			}
		}
		AppLogger.d("AlraNo", "background Crash Report Task completed - " + result);
	}
	
	/**
	 * Must be called before execute for onPostExecute to see it.
	 */
	public void setAppListener(ServerSyncListener listener) {
		this.listener = listener;
	}
}
