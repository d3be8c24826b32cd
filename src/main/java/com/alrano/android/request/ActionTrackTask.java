/*
 * Posts queued tracking actions, plus an optional new one, to the URLs each action carries, and
 * saves the ones it could not deliver. The constructor takes the pending list and setRealTime
 * decides whether the new action gets retries. doInBackground adds the new action, then posts
 * entries newest first, each with a body from buildActionPayload. onPostExecute hands the entries
 * that came back to ActionStore.
 */
package com.alrano.android.request;

import android.content.Context;
import android.os.AsyncTask;

import com.alrano.android.callback.ServerSyncListener;
import com.alrano.android.util.AppLogger;
import com.alrano.android.util.DeviceInfo;
import com.alrano.android.util.Encryptor;
import com.alrano.android.track.ActionStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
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
import org.json.JSONObject;

/**
 * Each instance keeps its own context, stored actions and real-time flag.
 */
class ActionTrackTask extends AsyncTask<String, Void, ArrayList<String>> {
	private Context context;
	/**
	 * A non-null list from the caller is kept as is, not copied, so the new action is appended to
	 * the caller's own list.
	 */
	private ArrayList<String> actions;
	/**
	 * True by default; when true, a new action whose first post fails gets up to 9 more attempts.
	 */
	private boolean realTime;
	
	public ActionTrackTask(Context ctx, ArrayList<String> actions, ServerSyncListener listener) {
		context = ctx;
		// A null list becomes empty so later size checks and add calls need no null checks.
		if(actions == null) this.actions = new ArrayList<String>();
		else this.actions = actions;
		this.realTime = true;
	}
	
	/**
	 * The action's URL is the post target, not part of the body; on a JSON error the payload is
	 * returned with whatever was put before it.
	 */
	private JSONObject buildActionPayload(String postTime) {
		JSONObject payload = new JSONObject();
		try {
			payload.put( "d", DeviceInfo.appDeviceParameters(context) );
			JSONObject ma = new JSONObject();
			ma.put("ts", postTime);
			payload.put("ma", ma);
			AppLogger.d("AlraNo", "wAction = " + actions.toString());
		} catch (Exception e) {
			AppLogger.printStackTrace("AlraNo", e);
		}
		return payload;
	}
	
	@Override
	protected ArrayList<String> doInBackground(String... params) {
		String postURL = null;
		String timestamp = null;
		HttpResponse response = null;
		
		boolean newAction = false;
		boolean internetAvailable = true;
		
		ArrayList<String> newActions = new ArrayList<String>();

		// With no params, as requestBatchAction passes for a null url, params[0] throws and is
		// ignored, leaving postURL null so only stored actions are sent.
		try{ postURL = params[0]; } catch (Exception e) {}
		if(postURL == null || postURL.equals("")) {
			AppLogger.d("AlraNo", "No postURL in WidgetRequestTask for w action");
			if(actions.size() < 1) {
				AppLogger.d("AlraNo", "No action to send at all");
				// Returns null rather than an empty list; onPostExecute then stores nothing.
				return null;
			}
			AppLogger.d("AlraNo", "sending old actions - there are: " + actions.size());
		}
		else {
			AppLogger.d("AlraNo", "New postURL in WidgetRequestTask: " + postURL);
			newAction = true;
			long timenow = Calendar.getInstance().getTimeInMillis();
			// stored actions are "<url>=;+;=<timestamp>"
			String s = postURL + "=;+;=" + timenow;
			actions.add(s);
		}

		// With no internet nothing is posted, and every entry falls through to be stored again.
		if(!ActionStore.isInternetAvailable(context)) {
			AppLogger.d("AlraNo", "No Internet");
			internetAvailable = false;
		}
		
		HttpPost post = null;
		
		HttpParams httpParams = new BasicHttpParams();
		httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		// Timeouts are 3 s to connect and 5 s per read; one client serves every post of this run.
		HttpConnectionParams.setConnectionTimeout(httpParams, 3*1000);
		HttpConnectionParams.setSoTimeout(httpParams, 5*1000);	
		HttpClient client = new DefaultHttpClient(httpParams);
		int actionSent = 0;
		// Walks from newest to oldest. After the first failure internetAvailable is false, so the
		// older entries are not posted and are kept for later.
		for(int i=actions.size()-1; i>=0; i--) {
			String reqStr = null;
			List<NameValuePair> pairs = new ArrayList<NameValuePair>(2);
			response = null;
			try{
				reqStr = actions.get(i);
				// lastIndexOf splits at the final separator; pos > 0 skips entries with no URL
				// part or no separator, which then fall through to be stored again.
				int pos = reqStr.lastIndexOf("=;+;=");
				if(pos > 0 && pos < reqStr.length()) {
					postURL = reqStr.substring(0, pos);
					timestamp = reqStr.substring(pos+"=;+;=".length());
					if(internetAvailable) {
						try {
							JSONObject data = buildActionPayload(timestamp);
							// If building or encrypting throws, the form is still posted but
							// without a "ref" field.
							pairs.add(new BasicNameValuePair("ref", Encryptor.encrypt(data.toString())));
						} catch(Exception e){}
						
						AppLogger.d("AlraNo", "posting widget action to trackUrl: " + postURL);
						post = new HttpPost(postURL);
						post.setEntity(new UrlEncodedFormEntity(pairs));
						response = client.execute(post);
					}
				}
			} catch (Exception e) {
				AppLogger.e("AlraNo", e.getMessage());
				response = null;
				// One failed post stops posting for every older entry.
				internetAvailable = false;
			} finally{
				try {if (response != null) response.getEntity().consumeContent();} catch (IOException eg) {}
			}
			
			// Only status 200 counts as sent; any other code leads to a retry or to storage.
			if( (response != null) && (response.getStatusLine().getStatusCode() == 200) ) {
				AppLogger.d("AlraNo", postURL + " tracking URL sent successfully");
				actionSent++;
			}
			else if(this.realTime && i == (newAction ? actions.size() : 0) - 1) {
				AppLogger.d("AlraNo", "Re-trying real-time tracking URL");
				int sentBefore = actionSent;
				// Up to 9 more attempts at the new action, the first one built above.
				for(int j=1;j<10;j++) {
					try {
						// Resends the same HttpPost built for this entry's first attempt.
						response = client.execute(post);
						AppLogger.i("AlraNo", "Url executed, Response - " + response.getStatusLine().getStatusCode());
						int statusCode = response.getStatusLine().getStatusCode();
						if(statusCode != 200) {
							continue;
						}
						actionSent++;
						break;
					}
					catch (Exception e) {
						AppLogger.e("AlraNo", "Could not connect to server - " + e.getMessage());
					} finally{
						try {if (response != null) response.getEntity().consumeContent();} catch (IOException eg) {}
					}
				} // for (int j...
				AppLogger.d("AlraNo", "Sent off " + actionSent + " actions");
				// All retries failed, so the action is kept and older entries are not posted.
				if(actionSent == sentBefore) {
					internetAvailable = false;
					newActions.add(reqStr);
				}
			}
			else {
				AppLogger.d("AlraNo", "storing tracking URL");
				internetAvailable = false;
				newActions.add(reqStr);
			}
		}
		AppLogger.d("AlraNo", "Sent off " + actionSent + "/" + actions.size() + " actions");
		// Undelivered entries come back newest first. Example: actions [a, b, c] with c failing
		// gives [c, b, a].
		return newActions;
	}
	protected void onPostExecute(ArrayList<String> failedActions) {
		AppLogger.d("AlraNo", "background Action Task completed ");
		if ( failedActions != null && failedActions.size() > 0) {
			AppLogger.d("AlraNo", "saving " + failedActions.size() + " action entries");
			// Neither the null early return nor a run that sent everything reaches storeActions.
			ActionStore.storeActions(failedActions, 0);
		}
	}

	/**
	 * doInBackground reads this flag, so it should be set before execute.
	 */
	public void setRealTime(boolean realTime) {
		this.realTime = realTime;
	}
}
