/*
 * Does by hand what Android does when the user opens the app and then sets the live wallpaper,
 * printing each step. The launcher intent opens SetWallpaperActivity, and the menu rows are read
 * from its list. The wallpaper service is then created, and its engine is made visible. The
 * renderer's surface callbacks and frames are called directly, and two scroll positions are
 * applied. Everything is torn down in the system's order, and the requests the AlraNoServer
 * received are counted last.
 */
package com.telteno.cheshire_lite;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.alrano.android.util.Endpoints;
import com.alrano.stub.AlraNoServer;
import com.telteno.supreme3d.wallpaper.SupremeWallpaperEngine;
import com.telteno.supreme3d.wallpaper.WallpaperRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * README's start, under Robolectric: does what Android does when a user opens the app and picks
 * the wallpaper, and prints what happens. It asserts nothing and is no test.
 *   mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        AlraNoServer server = AlraNoServer.start(0);
        // The server is the only endpoint, so every analytics event from the screen and the
        // service lands there and is counted at the end.
        Endpoints.urls = new String[] { server.url() };
        System.out.println("AlraNo stand-in at " + server.url());

        Application app = RuntimeEnvironment.getApplication();
        // The intent comes from the manifest's launcher entry, and its component's short class
        // name is printed below.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SetWallpaperActivity> screen = Robolectric.buildActivity(SetWallpaperActivity.class, launcher).setup();
        ListView list = (ListView) screen.get().findViewById(android.R.id.list);
        System.out.println("Launcher opened " + launcher.getComponent().getShortClassName() + ", which lists:");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items are MenuItem objects, whose title and detail fields make up each
            // printed row.
            MenuItem item = (MenuItem) list.getAdapter().getItem(i);
            System.out.println("  " + item.title + ": " + item.detail);
        }

        EZWallpaperService service = Robolectric.setupService(EZWallpaperService.class);
        SupremeWallpaperEngine engine = (SupremeWallpaperEngine) service.onCreateEngine();
        // onCreate, then visibility, then the renderer callbacks, as the system orders them; the
        // scene is read only after the engine has been created.
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        WallpaperRenderer renderer = engine.getRenderer();
        WallpaperScene scene = (WallpaperScene) renderer.getCurrentScene();
        // No GL context exists under Robolectric, so the renderer's callbacks are called directly
        // with null GL arguments.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        System.out.println("Wallpaper surface 1080 x 1920; camera x range " + scene.minX + " to " + scene.maxX);
        for (int frame = 1; frame <= 3; frame++) {
            renderer.onDrawFrame(null);
            System.out.println("  frame " + frame + " drawn, camera at " + camera(scene));
        }
        for (float offset : new float[] { 0.0f, 1.0f }) {
            // An xOffsetStep of 0.25 gives five home screen pages; offset 0 is the leftmost page
            // at pixel 0 and offset 1 the rightmost at -1080, one screen width.
            engine.onOffsetsChanged(offset, 0.0f, 0.25f, 0.0f, (int) (-1080 * offset), 0);
            renderer.onDrawFrame(null);
            System.out.println("  scrolled to offset " + offset + ", camera at " + camera(scene));
        }
        // The engine is hidden and then destroyed before its service, in the order the system
        // tears a wallpaper down.
        engine.onVisibilityChanged(false);
        engine.onDestroy();
        service.onDestroy();

        // The screen is finished before it is paused, stopped and destroyed, which is when it
        // sends its close event.
        screen.get().finish();
        screen.pause().stop().destroy();

        // Six: the screen's open and close, plus the service's open, create, destroy and close
        // events.
        System.out.println("The stand-in received " + server.awaitRequests(6).size() + " requests");
        server.stop();
    }

    private static String camera(WallpaperScene scene) {
        return "(" + scene.eye.x + ", " + scene.eye.y + ", " + scene.eye.z + ") looking at (" + scene.target.x + ", " + scene.target.y + ", " + scene.target.z + ")";
    }
}
