/*
 * Opens the app's settings screen and picks how to build it from the platform level at creation.
 * From API 11 an EZPreferenceFragment is placed over the whole content view. Below that, the same
 * settings XML is added to the activity directly. onDestroy makes the same check and calls the
 * matching cleanup hook, and both hooks do nothing.
 */
package com.telteno.cheshire_lite;

import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class EZPreferencesActivity extends PreferenceActivity
{
    private static int settingsResource = R.xml.settings;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void InitPreferencesAPI11()
    {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        EZPreferenceFragment preferenceFragment = new EZPreferenceFragment();
        // Replacing android.R.id.content makes the fragment fill the activity window without any
        // layout file.
        fragmentTransaction.replace(android.R.id.content, preferenceFragment);
        fragmentTransaction.commit();

    }

    protected void InitPreferencesLegacy()
    {
        addPreferencesFromResource(settingsResource);
    }

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            InitPreferencesAPI11();
        else
            InitPreferencesLegacy();
    }

    protected void FreePreferencesLegacy()
    {
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void FreePreferencesAPI11()
    {
    }

    @Override public void onDestroy()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            FreePreferencesAPI11();
        else
            FreePreferencesLegacy();

        // The cleanup hook runs before super.onDestroy(), while the activity is still intact.
        super.onDestroy();
    }
}
