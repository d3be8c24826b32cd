/*
 * Tests each job of Requests and its tasks against an AlraNoServer on a free loopback port. Each
 * test starts with Endpoints.urls pointing only at that server, and some tests put DEAD in front
 * of it, or in its place, to force a failover or a failure. Results are posted to the main looper,
 * so await idles it until a listener has recorded something in `heard`. `only` then checks that
 * exactly one request reached the server, at the expected path.
 */
package com.alrano.android.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alrano.android.callback.ModuleListener;
import com.alrano.android.callback.ServerSyncListener;
import com.alrano.android.module.ModuleManager;
import com.alrano.android.re.AdResultListener;
import com.alrano.android.track.ActionStore;
import com.alrano.android.util.Endpoints;
import com.alrano.stub.AlraNoServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The AlraNo client's jobs, through Requests and its tasks, against the stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {
    /* Nothing listens on port 1: a request there fails at once */
    private static final String DEAD = "http://127.0.0.1:1/";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Records every listener result in order; a null result is stored as the string "null", so
     * whole lists can be compared with assertEquals.
     */
    private final List<Object> heard = new ArrayList<>();
    private final ServerSyncListener listener = results -> heard.add(results == null ? "null" : results);
    private AlraNoServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; Endpoints.urls is static and some tests change
        // it, so it is set again before every test.
        server = AlraNoServer.start(0);
        Endpoints.urls = new String[] { server.url() };
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, where the tasks report, until done or ten seconds have passed. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after ten seconds without failing, so the assertions that follow report what
        // went wrong.
        for (long end = System.nanoTime() + 10_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private AlraNoServer.Request only(String path) throws Exception {
        // Asks for one request and then asserts that exactly one came, at the given path.
        List<AlraNoServer.Request> requests = server.awaitRequests(1);
        assertEquals(1, requests.size());
        assertEquals(path, requests.get(0).path);
        return requests.get(0);
    }

    @Test
    public void eventPixelCarriesTheEventAndDevice() throws Exception {
        // The long arguments 1000L and 250L come back as the strings "1000" and "250" in the
        // event's tso and tsl, and the "d" object carries the app's package.
        Requests.request(context, ActionType.EVENT, "key", "env", "tap", 2.5f, "game", 7, "reg", "web", "a@b.c", 1000L, 250L);

        JSONObject payload = new JSONObject(only("/key/event").payload);
        JSONObject event = payload.getJSONArray("e").getJSONObject(0);
        assertEquals("tap", event.getString("n"));
        assertEquals("1000", event.getString("tso"));
        assertEquals("250", event.getString("tsl"));
        assertEquals(context.getPackageName(), payload.getJSONObject("d").getString("package"));
    }

    @Test
    public void savedEventsGoToTheFirstEndpointThatAnswers() throws Exception {
        JSONArray saved = new JSONArray("[{\"n\":\"a\"},{\"n\":\"b\"}]");
        // DEAD comes first, so the install must move on to the second endpoint; the listener's
        // null result means the events were sent there.
        Endpoints.urls = new String[] { DEAD, server.url() };

        Requests.install(context, "key", saved, listener);
        await(() -> !heard.isEmpty());

        assertEquals(saved.toString(), new JSONObject(only("/key/install").payload).getJSONArray("e").toString());
        assertEquals(Arrays.asList("null"), heard);
    }

    @Test
    public void savedEventsReportTheResultCodeWhenNoEndpointAnswers() throws Exception {
        // With only DEAD, no endpoint answers, and the listener is handed a one-element list
        // holding "1", so the expected value is a list inside a list.
        Endpoints.urls = new String[] { DEAD };

        Requests.request(context, "key", new JSONArray("[{\"n\":\"a\"}]"), listener);
        await(() -> !heard.isEmpty());

        assertEquals(Arrays.asList(Arrays.asList("1")), heard);
    }

    @Test
    public void crashReportCarriesTheCrashes() throws Exception {
        JSONArray crashes = new JSONArray("[{\"trace\":\"NullPointerException\"}]");

        Requests.crashReport(context, "key", crashes, listener);
        await(() -> !heard.isEmpty());

        // The crashes go unchanged under "c", and a successful send hands the listener null.
        assertEquals(crashes.toString(), new JSONObject(only("/key/crash").payload).getJSONArray("c").toString());
        assertEquals(Arrays.asList("null"), heard);
    }

    @Test
    public void batchActionPostsToItsTrackingUrlAndStoresTheFailed() throws Exception {
        // Empties what earlier tests left in ActionStore, because the test expects exactly one
        // stored action.
        ActionStore.takeActions(0);
        // The part before =;+;= is the action's URL and the part after it is its timestamp; this
        // one points at DEAD, so its post fails.
        String old = DEAD + "old=;+;=123";

        assertTrue(Requests.requestBatchAction(context, server.url() + "track/new", new ArrayList<>(Arrays.asList(old)), "key", false, null));

        // The new action goes to its own tracking URL, with a "ts" inside "ma".
        assertTrue(new JSONObject(only("/track/new").payload).getJSONObject("ma").has("ts"));
        List<String> stored = new ArrayList<>();
        // addAll returns true only after adding something, so the wait ends once the failed action
        // is back in the store.
        await(() -> stored.addAll(ActionStore.takeActions(0)));
        assertEquals(Arrays.asList(old), stored);
    }

    @Test
    public void realTimeActionIsRetriedThenStoredWithTheOlderOnes() throws Exception {
        ActionStore.takeActions(0);
        // This older action points at the working server, so it can be sent once the new one has
        // gone.
        String old = server.url() + "old=;+;=123";
        // answers the first post 503 and every later one 200
        AtomicInteger posts = new AtomicInteger();
        HttpServer flaky = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        flaky.createContext("/", exchange -> {
            // The length -1 sends no body; the first post gets a 503 and every later one gets a
            // 200.
            exchange.sendResponseHeaders(posts.incrementAndGet() == 1 ? 503 : 200, -1);
            exchange.close();
        });
        flaky.start();

        // With real time set, the 503 is followed by a retry that gets a 200, so two posts arrive;
        // only then is the older action posted, to /old.
        Requests.requestBatchAction(context, "http://127.0.0.1:" + flaky.getAddress().getPort() + "/new", new ArrayList<>(Arrays.asList(old)), "key", true, null);
        only("/old");
        flaky.stop(0);
        assertEquals(2, posts.get());

        // With the new action failing, the store holds it first, with =;+;= and a timestamp
        // appended, and after it the older action unchanged rather than posted.
        Requests.requestBatchAction(context, DEAD + "new", new ArrayList<>(Arrays.asList(old)), "key", true, null);
        List<String> stored = new ArrayList<>();
        await(() -> stored.addAll(ActionStore.takeActions(0)));
        assertEquals(2, stored.size());
        assertTrue(stored.get(0).startsWith(DEAD + "new=;+;="));
        assertEquals(old, stored.get(1));
    }

    @Test
    public void eachStoredActionIsPostedWithItsOwnTimestamp() throws Exception {
        // With a null tracking URL, only the stored actions are posted: "a=;+;=1" goes to /a with
        // ts "1" and "b=;+;=2" to /b with ts "2".
        Requests.requestBatchAction(context, null, new ArrayList<>(Arrays.asList(server.url() + "a=;+;=1", server.url() + "b=;+;=2")), "key", false, null);

        List<AlraNoServer.Request> requests = server.awaitRequests(2);
        assertEquals(2, requests.size());
        for (AlraNoServer.Request request : requests)
            assertEquals(request.path, request.path.equals("/a") ? "1" : "2", new JSONObject(request.payload).getJSONObject("ma").getString("ts"));
    }

    @Test
    public void tasksBuiltBeforeAnEarlierOneRunsLeaveItsDataAlone() throws Exception {
        // Two more tasks are built before these two run; if building one overwrote an earlier
        // task's data, the payloads below would show "second".
        EventPixelTask events = new EventPixelTask(context, new JSONArray("[{\"n\":\"first\"}]"));
        ActionTrackTask actions = new ActionTrackTask(context, new ArrayList<>(Arrays.asList(server.url() + "first=;+;=1")), null);
        new EventPixelTask(context, new JSONArray("[{\"n\":\"second\"}]"));
        new ActionTrackTask(context, new ArrayList<>(Arrays.asList(server.url() + "second=;+;=2")), null);

        events.execute("event", "key", "event");
        actions.execute();

        List<AlraNoServer.Request> requests = server.awaitRequests(2);
        assertEquals("first", new JSONObject(requests.get(0).payload).getJSONArray("e").getJSONObject(0).getString("n"));
        assertEquals("/first", requests.get(1).path);
    }

    @Test
    public void moduleIsRequestedOnlyForTheModuleType() {
        // A module is requested only for the module type, so EVENT returns false and the server
        // receives nothing.
        assertFalse(Requests.requestModule(context, ActionType.EVENT, server.url(), "key", "welcome", listener));
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void moduleManagerLoadsTheModulePage() throws Exception {
        // The static listener must be set before the manager is constructed, because construction
        // starts the request.
        ModuleManager.listener = recordingModuleListener();

        new ModuleManager(context, "key");
        await(() -> !heard.isEmpty());

        assertEquals(Arrays.asList("loaded"), heard);
        // The page asked for is "welcome", under "m" and "p" in the payload.
        assertEquals("welcome", new JSONObject(only("/key/appmodule").payload).getJSONObject("m").getString("p"));
    }

    @Test
    public void moduleManagerClosesWhenTheModuleCantBeHad() throws Exception {
        // With no endpoint answering, the manager reports onModuleClosed instead of loaded.
        Endpoints.urls = new String[] { DEAD };
        ModuleManager.listener = recordingModuleListener();

        new ModuleManager(context, "key");
        await(() -> !heard.isEmpty());

        assertEquals(Arrays.asList("closed"), heard);
    }

    private ModuleListener recordingModuleListener() {
        return new ModuleListener() {
            @Override public void onModuleLoaded() { heard.add("loaded"); }
            @Override public void onModuleClosed() { heard.add("closed"); }
        };
    }

    @Test
    public void adRequestHandsTheListenerTheParsedReply() throws Exception {
        JSONObject reply = requestAd();

        // The parsed reply names this slot and this app's package, so the listener got the JSON
        // that answered this very request.
        assertEquals("slot", reply.getString("path"));
        assertEquals(context.getPackageName(), reply.getJSONObject("device").getString("package"));
        only("/slot/rg");
    }

    @Test
    public void adRequestHandsTheListenerNullWhenNoEndpointAnswers() throws Exception {
        Endpoints.urls = new String[] { DEAD };

        // When no endpoint answers, setResults gets null, and reEngagementInitialized is still
        // called, because requestAd waits for it.
        assertNull(requestAd());
    }

    private JSONObject requestAd() throws Exception {
        // A one-element array, because the anonymous listener can't assign a local variable.
        JSONObject[] results = new JSONObject[1];
        new AdRequestTask(new AdResultListener() {
            @Override public void setResults(JSONObject json) { results[0] = json; }
            @Override public void reEngagementInitialized() { heard.add("initialized"); }
        }, context, "slot").execute();
        // The wait is on the initialized callback, the only one that writes to heard; results[0]
        // is read after it has come.
        await(() -> !heard.isEmpty());
        assertEquals(Arrays.asList("initialized"), heard);
        return results[0];
    }
}
