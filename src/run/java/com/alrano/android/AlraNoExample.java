/*
 * Runs each job of the AlraNo client once under Robolectric against a local AlraNoServer and
 * prints what each listener reports. The jobs share one `heard` list: a job's listener appends to
 * it, `report` pumps the main looper until something has arrived, prints it and empties the list
 * for the next job. The batch action has no listener, so its wait is on the server's request count
 * and on `ActionStore` instead. `ModuleManager.listener` is a static field, so it is set before
 * the manager is built.
 */
package com.alrano.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alrano.android.callback.ModuleListener;
import com.alrano.android.callback.ServerSyncListener;
import com.alrano.android.module.ModuleManager;
import com.alrano.android.re.AdResultListener;
import com.alrano.android.request.AdRequestTask;
import com.alrano.android.request.Requests;
import com.alrano.android.track.ActionStore;
import com.alrano.android.util.Endpoints;
import com.alrano.stub.AlraNoServer;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * README's example of the AlraNo client, under Robolectric against the stand-in server: each of
 * the client's public jobs once, printing what comes back. It asserts nothing and is no test.
 *   mvn -q test -Dtest=AlraNoExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AlraNoExample {
    /**
     * Appended to by every listener below and emptied by report after each job, so each wait
     * starts from an empty list.
     */
    private final ArrayList<String> heard = new ArrayList<>();

    @Test
    public void example() throws Exception {
        AlraNoServer server = AlraNoServer.start(0);
        // A first endpoint that nothing answers, so each task moves on to the stand-in
        Endpoints.urls = new String[] { "http://127.0.0.1:1/", server.url() };
        Context context = RuntimeEnvironment.getApplication();
        // A null result means the events were sent; any other result is printed as a failure, so
        // both outcomes show in the output.
        ServerSyncListener listener = results -> heard.add(results == null ? "null (sent)" : "failed: " + results);
        JSONArray saved = new JSONArray("[{\"n\":\"level_up\",\"tso\":\"1000\",\"tsl\":\"60\"}]");

        Requests.install(context, "demo-key", saved, listener);
        report("Requests.install");
        Requests.request(context, "demo-key", saved, listener);
        report("Requests.request with saved events");
        Requests.crashReport(context, "demo-key", new JSONArray("[{\"trace\":\"java.lang.NullPointerException\"}]"), listener);
        report("Requests.crashReport");

        // The stored action's URL points at port 1, so its post fails and it should come back out
        // of ActionStore below.
        ArrayList<String> stored = new ArrayList<>(Arrays.asList("http://127.0.0.1:1/lost=;+;=1000"));
        Requests.requestBatchAction(context, server.url() + "track/42", stored, "demo-key", false, null);
        // Four requests reach the server: install, request, crash report and the new action to
        // track/42; the lost action never does.
        server.awaitRequests(4);
        ArrayList<String> kept = new ArrayList<>();
        // addAll returns true only once it has added something, so the wait ends as soon as the
        // failed action has been stored.
        await(() -> kept.addAll(ActionStore.takeActions(0)));
        System.out.println("Requests.requestBatchAction: stored for later " + kept);

        // Set before the constructor runs, because the constructor starts the module load that
        // reports to this static listener.
        ModuleManager.listener = new ModuleListener() {
            @Override public void onModuleLoaded() { heard.add("onModuleLoaded"); }
            @Override public void onModuleClosed() { heard.add("onModuleClosed"); }
        };
        new ModuleManager(context, "demo-key");
        report("ModuleManager");

        // This task reports through two callbacks; report waits only until the first of them has
        // landed in heard.
        new AdRequestTask(new AdResultListener() {
            @Override public void setResults(JSONObject results) { heard.add("setResults " + results); }
            @Override public void reEngagementInitialized() { heard.add("reEngagementInitialized"); }
        }, context, "demo-slot").execute();
        report("AdRequestTask");
        server.stop();
    }

    /** Waits for the job's listener and prints what it heard. */
    private void report(String job) throws InterruptedException {
        await(() -> !heard.isEmpty());
        System.out.println(job + ": listener heard " + heard);
        heard.clear();
    }

    /**
     * Task results are posted to the main looper, which Robolectric runs only when idled, so the
     * loop idles it every 20 ms until done. 10_000_000_000 ns is ten seconds; on timeout it
     * returns without error and report prints whatever was heard.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.nanoTime() + 10_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
