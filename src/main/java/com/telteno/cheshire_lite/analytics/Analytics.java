/*
 * Keeps one app-wide session in static fields and reports it through Requests. startSession resets
 * the clocks and sends an open request; logEvent and closeSession send the start time and
 * duration(). pauseSession folds the running time into activeTime and stops the clock;
 * resumeSession restarts it. duration() is the stored active time plus the time since activeSince,
 * or the stored time alone while activeSince is 0.
 */
package com.telteno.cheshire_lite.analytics;

import android.content.Context;
import android.os.SystemClock;

import com.alrano.android.request.ActionType;
import com.alrano.android.request.Requests;

/**
 * The app's analytics session, sent through the AlraNo client: an open request when it starts,
 * events with its start and active time so far, and a close request with its active duration.
 * Times are in milliseconds, the start on the wall clock and the active time on the elapsed-time
 * clock; paused time does not count.
 */
public class Analytics
{
    private static final String API_KEY = "cheshirelite";
    private static final String ENVIRONMENT = "production";

    private static long sessionStart;
    /** Active time before activeSince */
    private static long activeTime;
    /** When the session's clock last started, or 0 while it is stopped */
    private static long activeSince;

    public static void startSession(Context context)
    {
        sessionStart = System.currentTimeMillis();
        // The elapsed-time clock keeps counting across changes to the wall clock, so durations
        // stay correct when the user changes the time.
        activeSince = SystemClock.elapsedRealtime();
        activeTime = 0;
        Requests.request(context, ActionType.OPEN, API_KEY, ENVIRONMENT, sessionStart, 0);
    }

    public static void logEvent(Context context, String name)
    {
        Requests.request(context, ActionType.EVENT, API_KEY, ENVIRONMENT, name, 0.0f, "", 0, "", "", "", sessionStart, duration());
    }

    public static void pauseSession(Context context)
    {
        // A second pause in a row changes nothing: with activeSince already 0, duration() returns
        // activeTime unchanged.
        activeTime = duration();
        activeSince = 0;
    }

    public static void resumeSession(Context context)
    {
        // The guard keeps a second resume from moving the clock's start, which would lose the time
        // since the first resume.
        if (activeSince == 0)
            activeSince = SystemClock.elapsedRealtime();
    }

    public static void closeSession(Context context)
    {
        Requests.request(context, ActionType.CLOSE, API_KEY, ENVIRONMENT, sessionStart, duration());
    }

    private static long duration()
    {
        // Example: started at elapsed time 1000, paused at 4000 (activeTime 3000), resumed at
        // 10000 and closed at 12000, this gives 3000 + 12000 - 10000 = 5000 ms.
        return activeSince == 0 ? activeTime : activeTime + SystemClock.elapsedRealtime() - activeSince;
    }
}
