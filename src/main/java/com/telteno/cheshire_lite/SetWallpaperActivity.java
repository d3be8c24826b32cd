/*
 * Host activity for the wallpaper setup flow, which shows SetWallpaperHeadersFragment. Each header
 * click arrives through onMenuItemSelected, which puts an InstallFragment in the right pane when
 * the layout has one and swaps it in for the list otherwise. An analytics session is started in
 * onCreate, paused and resumed with the activity, and closed in onDestroy. Launching the wallpaper
 * picker goes through WallpaperLauncher's shared static fields.
 */
package com.telteno.cheshire_lite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.telteno.cheshire_lite.analytics.Analytics;
import com.telteno.launcher.WallpaperLauncher;

public class SetWallpaperActivity extends FragmentActivity implements OnMenuItemSelectedListener {

    /**
     * This is copied from WallpaperLauncher when the activity is constructed, so onActivityResult
     * compares against the value current at that moment.
     */
    private int requestCode = WallpaperLauncher.requestCode;

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == this.requestCode)
        {
            Log.d("SetWallpaperActivity", "onActivityResult");
            // Any result carrying that code closes the activity, whatever resultCode says.
            finish();
        }
    }

    @Override public void onBackPressed()
    {
        super.onBackPressed();
    }

    public void onButtonClick(View view)
    {
        WallpaperLauncher.packageName = getPackageName();
        WallpaperLauncher.serviceClassName = getPackageName() + ".EZWallpaperService";
        WallpaperLauncher.context = this;
        WallpaperLauncher.Launch();
        finish();
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Analytics.startSession(this);

        setContentView(R.layout.set_wallpaper_activity);

        if (findViewById(R.id.fragment_container) != null)
        {
            if (savedInstanceState != null)
            {
                // After recreation the fragment manager restores the headers fragment itself, and
                // adding another here would stack a duplicate.
                return;
            }

            SetWallpaperHeadersFragment headersFragment = new SetWallpaperHeadersFragment();

            headersFragment.setArguments(getIntent().getExtras());

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            transaction.add(R.id.fragment_container, headersFragment);
            transaction.commit();
        }
    }

    @Override public void onDestroy()
    {
        super.onDestroy();
        Analytics.closeSession(this);
    }

    // The method that handles the menu selection
    @Override
    public void onMenuItemSelected(int position)
    {
        // Create a new fragment based on position
        Fragment newFragment;
        switch (position)
        {
            case 0:
                newFragment = new InstallFragment();
                break;

            case 1:
                newFragment = new InstallFragment();
                break;

            default:
                // Any position other than 0 or 1 leaves the current fragments untouched.
                return;
        }

        Bundle args = new Bundle();

        // Both cases build the same fragment type, so the arguments are what record which header
        // was chosen.
        args.putInt("position", position);

        newFragment.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // If the frag is not available, we're in the one-pane layout and must swap frags

        // Check if a right fragment is available in this activity
        ViewGroup v = (ViewGroup)findViewById(R.id.right_fragment);

        if (v != null )
        {
            // In the two-pane layout only the detail pane changes and no back-stack entry is
            // added, so Back does not undo the selection.
            transaction.replace(R.id.right_fragment, newFragment);
        } else
        {
            // Replace the left fragment
            transaction.replace(R.id.fragment_container, newFragment);

            // Add this transaction to the back stack for Back navigation
            transaction.addToBackStack(null);
        }
        // Commit the transaction
        transaction.commit();
    }

    @Override public void onPause()
    {
        super.onPause();
        // Skipping the pause while finishing leaves it to closeSession in onDestroy to end the
        // session.
        if (!this.isFinishing()) Analytics.pauseSession(this);
    }

    @Override protected void onResume()
    {
        super.onResume();
        Analytics.resumeSession(this);
    }
}
