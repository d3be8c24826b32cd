/*
 * Live wallpaper service that gives each new engine a fresh LiveWallpaperRenderer wrapped in a
 * SupremeWallpaperEngine. It brackets the service's lifetime with an analytics session, which is
 * started and logged in onCreate and logged and closed in onDestroy.
 */
package com.telteno.cheshire_lite;

import android.service.wallpaper.WallpaperService;

import com.telteno.cheshire_lite.analytics.Analytics;
import com.telteno.supreme3d.wallpaper.SupremeWallpaperEngine;
import com.telteno.supreme3d.wallpaper.SupremeWallpaperService;

public class EZWallpaperService extends SupremeWallpaperService
{
    private LiveWallpaperRenderer renderer;

    public void exitAnalytics()
    {
        Analytics.logEvent(getApplicationContext(), "LWP_service_destroy");
        Analytics.closeSession(this);
    }

    @Override public WallpaperService.Engine onCreateEngine()
    {
        // The field is overwritten on every engine request, so it refers only to the most recently
        // created renderer.
        renderer = new LiveWallpaperRenderer(this);
        return new SupremeWallpaperEngine(this, getBaseContext(), renderer, true);
    }

    public void initAnalytics()
    {
        Analytics.startSession(this);
        Analytics.logEvent(getApplicationContext(), "LWP_service_create");
    }

    @Override public void onCreate() {
        super.onCreate();
        initAnalytics();
    }

    @Override public void onDestroy() {
        exitAnalytics();
        super.onDestroy();
    }
}
