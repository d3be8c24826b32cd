/*
 * Shows the preference screen built from the settings XML resource inside a fragment, which
 * EZPreferencesActivity uses on API 11 and above.
 */
package com.telteno.cheshire_lite;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.preference.PreferenceFragment;

@TargetApi(11)
public class EZPreferenceFragment  extends PreferenceFragment
                                                                        {
    /**
     * This is the same resource the activity's legacy path loads, so both paths show one screen.
     */
    private static int settingsResource = R.xml.settings;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(settingsResource);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
