package com.alrano.android.request;

import android.content.Context;

import com.alrano.android.callback.ServerSyncListener;
import com.alrano.android.util.AppLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;

public class Requests {

	/**
	 * Builds the positional argument array for EventPixelTask: type comes before environment, and
	 * numbers are passed as strings, e.g. eventValue 2.5F becomes "2.5".
	 */
	private static void sendEvent(Context ctx, String action, String apikey, String environment, String type, String event, float eventValue, String category, int contentId, String registrationId, String referrer, String accountEmail, long sessionStart, long sessionDuration) {
		new EventPixelTask( ctx )
		.execute(new String[] { action, apikey, type, environment, event, eventValue + "", category, contentId + "", registrationId, referrer, accountEmail, sessionStart + "", sessionDuration + "" });
	}
	
	/**
	 * Reads the whole stream as text and always closes it. readLine strips line endings and each
	 * line gets "\n" back, so "a\r\nb" becomes "a\nb\n". On an IOException the text read so far is
	 * returned.
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
	
	    StringBuilder sb = new StringBuilder();
	
	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	            sb.append(line + "\n");
	        }
	    } catch (IOException e) {
	        // return what has been read so far
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) { }
	    }
	    return sb.toString();
	}
	
	/**
	 * Sends stored up crashes to the server.
	 * The stored up crashes are in the form of a JSONArray (crashData)
	 * @param ctx  	    		 - Context
	 * @param apiKey			 - passed to the crash reporting URL
	 * @param crashData			 - crash data to be sent
	 * @param listener           - server sync listener instance, if any. Can be null
	 */
	public static void crashReport(Context ctx, String apiKey, JSONArray crashData, ServerSyncListener listener) {
		// Task params hold only the api key; the crash data goes through the constructor.
		CrashReportTask task = new CrashReportTask(ctx, crashData);
		if(listener != null) task.setAppListener(listener);
		task.execute(new String[] {apiKey});
	}
	
	/**
	 * Sends the Tracker Pixels to the server
	 * @param ctx   	         - Context
	 * @param apikey      		 - Api Key for AlraNo account
	 * @param trackingInfo       - saved up list of install urls
	 * @param listener           - server sync listener instance, if any. Can be null
	 */ 
	public static void install(Context ctx, String apikey, JSONArray trackingInfo, ServerSyncListener listener) {
		AppLogger.d("AlraNo", "request, ctx, apikey, events, lis, install - called");
		// The saved tracking entries go through the constructor; the params only carry the action,
		// api key and type, all "install".
		EventPixelTask task = new EventPixelTask(ctx, trackingInfo);
		AppLogger.d("AlraNo", "after AppRequestTask initialize");
		if(listener != null) task.setListener(listener);
		
		AppLogger.d("AlraNo", "AppRequest obj initialized - going to execute now!!");
		task.execute(new String[] {"install", apikey, "install" });
	}
	
	/**
	 * Sends a simple action to the server. This will typically be used only for INSTALL / OPEN and CLOSE
	 * @param ctx   	         - Context
	 * @param type 		         - opcode for PIXELS, can be INSTALL / OPEN / CLOSE
	 * @param apikey      		 - Api Key for AlraNo account
	 * @param environment        - environment
	 * @param timeStart          - time of session start
	 * @param duration           - length of session
	 */ 
	public static void request(Context ctx, ActionType type, String apikey, String environment, long timeStart, long duration) {
		AppLogger.d("AlraNo", "request, ctx, type, apikey called");

		// INSTALL sends "install" as both action and type; every other type sends "event".
		String actionType = ( type == ActionType.INSTALL ) ? "install" : "event";
		String event = "";
		// Only OPEN and CLOSE name an event; INSTALL and any other type send an empty event name.
		switch( type ) {
			case OPEN:
				event = "open";
				break;
				
			case CLOSE:
				event = "close";
				break;
		}
		// Fields this action has no value for are sent as zero or empty strings.
		sendEvent( ctx, actionType, apikey, environment, actionType, event, 0.0F , "", 0, "", "", "", timeStart, duration);		
	}
	
	/**
	 * Sends an event pixel request to the server.
	 * @param ctx				 - Context
	 * @param type				 - event pixel opcode; INSTALL is sent as install, everything else as event
	 * @param apikey			 - the AlraNo api key	
	 * @param environment		 - environment
	 * @param eventName			 - name of the event
	 * @param eventValue		 - value of the event
	 * @param eventCategory		 - category of the event
	 * @param eventId			 - id of the event
	 * @param registrationId	 - registration ID for the device
	 * @param referrer			 - referrer
	 * @param email				 - email address for the event
	 * @param sessionStart       - timestamp of session start
	 * @param sessionDuration    - duration of session
	 */
	public static void request(Context ctx, ActionType type, String apikey, String environment, String eventName, float eventValue, String eventCategory, int eventId, String registrationId, String referrer, String email, long sessionStart, long sessionDuration) {
		// Action and type are always the same string here.
		String actionType = ( type == ActionType.INSTALL ) ? "install" : "event";
		sendEvent( ctx, actionType, apikey, environment, actionType, eventName, eventValue, eventCategory, eventId, registrationId, referrer, email, sessionStart, sessionDuration);
	}
	  
	/**
	 * Sends the saved up events to the server
	 * @param ctx          - Context
	 * @param apikey       - the AlraNo api key
	 * @param trackingInfo - the events to be sent out
	 * @param listener     - server sync listener instance, if any. Can be null
	 */
	public static void request(Context ctx, String apikey, JSONArray trackingInfo, ServerSyncListener listener) {
		AppLogger.d("AlraNo", "request, ctx, apikey, events, lis, request - called");
		EventPixelTask task = new EventPixelTask(ctx, trackingInfo);
		if(listener != null) task.setListener(listener);
		
		AppLogger.d("AlraNo", "AppRequest obj initialized - going to execute now!!");
		// Same as install() except the action and type are "event".
		task.execute(new String[] {"event", apikey, "event" });
	}
	
	/**
	 * Sends the new tracking url, if any, together with the given stored actions.
	 * @return always true
	 */
	public static boolean requestBatchAction(Context ctx, String url, ArrayList<String> tracking, String apikey, boolean sync, ServerSyncListener listener) {
		AppLogger.d("AlraNo", "ctx, type, url, apikey called");

		// The listener is handed to the task constructor whether or not it is null.
		ActionTrackTask task = new ActionTrackTask(ctx, tracking, listener);
		task.setRealTime(sync);
		// With no url the task only resends the stored actions; if there are none it sends
		// nothing.
		if(url == null) task.execute(new String[] {});
		else task.execute(new String[] {url});
		
		return true;
	}
	
	/**
	 * Requests an app module page; an empty page name falls back to "welcome".
	 * @return false if type is not MODULE
	 */
	public static boolean requestModule(Context ctx, ActionType type, String url, String apikey, String modulePage, ServerSyncListener listener) {
		AppLogger.d("AlraNo", "ctx, type, url, apikey called");

		if ( type == ActionType.MODULE ) {
			
			// Null and "" both fall back to "welcome".
			if( modulePage == null || modulePage.equals("") ) {
				modulePage = "welcome";
			}
			ModuleRequestTask task = new ModuleRequestTask(ctx);
			if(listener != null) task.setListener(listener);
			// "m" is used by the task as the key of the page object in the request payload.
			task.execute(new String[] {url, apikey, "m", modulePage });
		}
		else {
			AppLogger.d("AlraNo", "requestWidget called, but type is not widget!!!");
			return false;
		}
		
		return true;
	}
}
