/*
 * Fetches an app module as JSON. It posts an encrypted payload to the appmodule endpoint of each
 * base URL in Endpoints in turn, stops at the first 200 reply, and parses that reply's body.
 * buildModulePayload assembles the body from the context the constructor stored. onPostExecute
 * passes the parsed reply, as a string, to the listener set through setListener.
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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Result is the server's JSON reply, or null when there is no internet, the payload can't be built,
 * every endpoint failed, or the reply had no body.
 */
class ModuleRequestTask extends AsyncTask<String, Void, JSONObject> {
	/**
	 * Static, so it is set by the constructor and read by the static buildModulePayload.
	 */
	private static Context context;
	/**
	 * Stays null until a 200 reply whose body parses as JSON.
	 */
	private JSONObject retVal;
	private ServerSyncListener listener;

	public ModuleRequestTask(Context ctx) {
		context = ctx;
		// retVal is this task's own; it is cleared here and again before the request loop.
		retVal = null;
	}
	
	/**
	 * Example: ("m", "welcome") gives {"d": device parameters, "m": {"p": "welcome"}}. A null
	 * value makes org.json's put leave out "p", so the inner object is empty.
	 */
	private static JSONObject buildModulePayload(String attribute, String value ) {
		JSONObject payload = new JSONObject();
		try {
			payload.put( "d", DeviceInfo.appDeviceParameters(context) );
			JSONObject m = new JSONObject();
			m.put("p", value);
			payload.put(attribute, m);
			AppLogger.d("AlraNo", "App Module = " + m.toString());
		} catch (Exception e) {
			AppLogger.printStackTrace( "AlraNo", e );
		}
		return payload;
	}
	
	@Override
	protected JSONObject doInBackground(String... params) {
		// Params are the base request URL, API key, method and an optional attribute; with fewer
		// than three, these lines throw.
		String baseRequestUrl = params[0];
		String apiKey = params[1];
		String method = params[2];
		String attribute = null;
		// A missing fourth param leaves attribute null.
		try { attribute = params[3]; } catch (Exception e) {}

		AppLogger.d("AlraNo", "connecting to widget server - " + baseRequestUrl);
		
		if(!ActionStore.isInternetAvailable(context)) {
			AppLogger.d("AlraNo", "No Internet");
			return retVal;
		}
		HttpResponse response = null;
		
		HttpParams httpParams = new BasicHttpParams();
		httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpConnectionParams.setConnectionTimeout(httpParams, 3*1000);
		HttpConnectionParams.setSoTimeout(httpParams, 5*1000);
		
		String url = "";
		int tries = 0;
		boolean requestDone = false;
		HttpPost httpPost = null;
		List<NameValuePair> pairs = new ArrayList<NameValuePair>(2);
		try{
			// The method becomes the payload key and the attribute goes under it as "p".
			JSONObject data = buildModulePayload(method, attribute);
			AppLogger.d("AlraNo", data.toString());
			pairs.add(new BasicNameValuePair("ref", Encryptor.encrypt(data.toString())));
		} catch(Exception e) { AppLogger.printStackTrace("AlraNo", e); return retVal; }
		
		AppLogger.d("AlraNo", "Going to make request now");
		retVal = null;
		for(int i=0;i<Endpoints.urls.length;i++) {
			String baseUrl = Endpoints.urls[i];
			// Example: base "B" and key "K" give "BK/appmodule".
			url = baseUrl + apiKey + "/" + "appmodule";
			AppLogger.d("AlraNo", "URL - " + url);

			try{
				httpPost = new HttpPost(url);
				httpPost.setEntity(new UrlEncodedFormEntity(pairs));
			} catch(Exception e){ e.printStackTrace(); }

			// retries only on non-200 responses; a connection error moves on to the next url
			tries = 0;
			// Post-increment lets tries 0 to 9 pass, so there are up to 10 attempts per URL.
			while(tries++<10) {
				try {
					HttpClient client = new DefaultHttpClient(httpParams);

					response = client.execute(httpPost);
					AppLogger.i("AlraNo", "Url executed (" + url + "), Response - " + response.getStatusLine().getStatusCode());
					int statusCode = response.getStatusLine().getStatusCode();
					// A non-200 reply retries the same URL at once, with no delay.
					if(statusCode != 200) continue;
					
					HttpEntity entity = response.getEntity();
					if( entity != null ) {
						InputStream inputStream = entity.getContent();
		
						String result = Requests.convertStreamToString(inputStream);
						AppLogger.d("AlraNo", "server response - " + result);
						// A body that isn't valid JSON throws here; the catch moves on to the next
						// URL with retVal still null.
						retVal = new JSONObject(result);

						//close the connection - cleanup
						inputStream.close();
					}
					// Also set when there is no entity, so a 200 with no body ends the walk and
					// null is returned.
					requestDone = true;
					break;
				}
				catch (Exception e) {
					AppLogger.e("AlraNo", "Could not connect to server - " + e.getMessage());	
					break;
				}
			} // while

			if(requestDone) break;
		} // for(int i=0;...
		
		return retVal;
	}

	protected void onPostExecute(JSONObject result){
		AppLogger.d("AlraNo", "*** background Widget Task completed ***");
		if(this.listener != null) {
			AppLogger.d("AlraNo", "got listener");
			// Null here stands for every failure case, no internet included.
			if(result == null) listener.onServerSync(null);
			else {
				ArrayList<String> response = new ArrayList<String>();
				// The listener gets the reply as one JSON string, which it has to parse again.
				response.add(result.toString());
				listener.onServerSync(response);
			}
		}
		else AppLogger.d("AlraNo", "onPostExecute, but no listener");
	}
	
	/**
	 * Must be called before execute for onPostExecute to see it.
	 */
	public void setListener(ServerSyncListener listener) {
		this.listener = listener;
	}
}
