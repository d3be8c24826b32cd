/*
 * Fragment with two buttons. Install hands this package's EZWallpaperService to WallpaperLauncher
 * and closes the host activity, and the preferences button opens EZPreferencesActivity.
 * selectedPosition is restored from and saved to the instance-state bundle under "position", and
 * stays -1 when there is no saved state.
 */
package com.telteno.cheshire_lite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telteno.cheshire_lite.analytics.Analytics;
import com.telteno.launcher.WallpaperLauncher;

public class InstallFragment extends Fragment
{
    int selectedPosition = -1;

    public void onButtonClick(View view)
    {
        // The launcher's static fields must be set before Launch(), which reads them. The service
        // name is built from the runtime package name, so it follows whatever package this is
        // installed under.
        WallpaperLauncher.packageName = getActivity().getPackageName();
        WallpaperLauncher.serviceClassName = getActivity().getPackageName() + ".EZWallpaperService";
        WallpaperLauncher.context = getActivity();
        WallpaperLauncher.Launch();
        getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
            selectedPosition = savedInstanceState.getInt("position");

        View v = inflater.inflate(R.layout.install_view, container, false);

        Button button = (Button)v.findViewById(R.id.install_button);
        button.setOnClickListener(new InstallButtonListener(this));

        Button prefsButton = (Button)v.findViewById(R.id.prefs_button);
        prefsButton.setOnClickListener(new PrefsButtonListener(this));

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", selectedPosition);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Analytics.logEvent(getActivity(), "Install_frg_start");
    }
}
