/*
 * Checks the open and close events that a session sends to /cheshirelite/event, for the set-up
 * screen and for the wallpaper service. Robolectric's clock moves only when advanced by hand, so
 * each session's tsl can be compared with a known number of seconds. The AlraNoServer collects the
 * requests, and `event` checks their path and pulls out the first event of each.
 */
package com.telteno.cheshire_lite;

import static org.junit.Assert.assertEquals;

import com.alrano.android.util.Endpoints;
import com.alrano.stub.AlraNoServer;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/** The analytics session that the set-up screen and the wallpaper service send to the server. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private AlraNoServer server;

    @Before
    public void startServer() throws Exception {
        server = AlraNoServer.start(0);
        Endpoints.urls = new String[] { server.url() };
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The event of each request: its name and the session's start and duration */
    private static JSONObject event(AlraNoServer.Request request) throws Exception {
        // Every analytics request goes to this path, and its event is the first entry of "e".
        assertEquals("/cheshirelite/event", request.path);
        return new JSONObject(request.payload).getJSONArray("e").getJSONObject(0);
    }

    @Test
    public void screenSessionCountsOnlyItsActiveTime() throws Exception {
        // setup takes the screen from create to resume, so these five seconds are active time.
        ActivityController<SetWallpaperActivity> screen = Robolectric.buildActivity(SetWallpaperActivity.class).setup();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        screen.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        // A minute passes while the screen is stopped; it is then brought back to resumed for two
        // more seconds.
        screen.restart().start().resume();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        screen.get().finish();
        screen.pause().stop().destroy();

        // Only two requests arrive: the pause and resume in the middle send nothing.
        List<AlraNoServer.Request> requests = server.awaitRequests(2);
        assertEquals(2, requests.size());
        JSONObject open = event(requests.get(0));
        JSONObject close = event(requests.get(1));
        assertEquals("open", open.getString("n"));
        // The open event's tsl is "0", and the close repeats the open's tso, which ties the two
        // events to one session.
        assertEquals("0", open.getString("tsl"));
        assertEquals("close", close.getString("n"));
        assertEquals(open.getString("tso"), close.getString("tso"));
        // 5 s and 2 s active; the minute in the background does not count
        assertEquals(7000, close.getLong("tsl"), 500);
    }

    @Test
    public void wallpaperServiceSendsItsSession() throws Exception {
        // setupService runs onCreate, which sends the first two events.
        EZWallpaperService service = Robolectric.setupService(EZWallpaperService.class);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        service.onDestroy();

        // Four events in order: open, LWP_service_create, LWP_service_destroy and close; the last
        // two each carry the three seconds, within half a second.
        List<AlraNoServer.Request> requests = server.awaitRequests(4);
        assertEquals(4, requests.size());
        assertEquals("open", event(requests.get(0)).getString("n"));
        assertEquals("LWP_service_create", event(requests.get(1)).getString("n"));
        assertEquals("LWP_service_destroy", event(requests.get(2)).getString("n"));
        assertEquals(3000, event(requests.get(2)).getLong("tsl"), 500);
        assertEquals("close", event(requests.get(3)).getString("n"));
        assertEquals(3000, event(requests.get(3)).getLong("tsl"), 500);
    }
}
