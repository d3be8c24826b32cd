/*
 * Opens SetWallpaperActivity as the launcher opens it and drives its menu rows, its buttons and
 * the pages they open. Row clicks go through the list's click handler, and the main looper is then
 * idled so the resulting fragment changes are applied before the checks. Starting the live
 * wallpaper picker is checked by reading the next started intent from Robolectric. Separate tests
 * cover the large-screen two-pane layout and a device with no picker.
 */
package com.telteno.cheshire_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The set-up screen, opened as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class SetWallpaperActivityTest {

    /**
     * The intent comes from the package manager's launcher entry; setup takes the activity through
     * create, start and resume.
     */
    private static SetWallpaperActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SetWallpaperActivity.class, launcher).setup().get();
    }

    private static void select(SetWallpaperActivity activity, int row) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Clicks through a fresh row view, using the row as both position and id, as the list does
        // for a tap.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Idles the main looper, so the fragment change posted by the click is applied before the
        // caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertPickerStartedFor(SetWallpaperActivity activity) {
        // getNextStartedActivity removes the intent it returns, so each started activity is read
        // only once.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        ComponentName wallpaper = picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(new ComponentName(activity, EZWallpaperService.class), wallpaper);
        // After starting the picker, the screen finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launcherOpensTheMenu() {
        SetWallpaperActivity activity = launch();

        ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        // Row 1's title and detail come from the "other apps" strings.
        assertEquals(activity.getString(R.string.inst_view_otherapps_title), ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals(activity.getString(R.string.inst_view_otherapps_desc), ((TextView) row.findViewById(R.id.detail)).getText().toString());
    }

    @Test
    public void screenButtonOpensThePickerWithTheWallpaperChosen() {
        SetWallpaperActivity activity = launch();
        // The content view's first child is the layout's root, and the test clicks that root's
        // second child; this depends on the layout's child order.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        root.getChildAt(1).performClick();

        assertPickerStartedFor(activity);
    }

    @Test
    public void rowOpensTheInstallPageWhoseButtonOpensThePicker() {
        SetWallpaperActivity activity = launch();
        select(activity, 0);

        // On a normal screen, row 0's InstallFragment takes the menu's place in
        // fragment_container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof InstallFragment);
        activity.findViewById(R.id.install_button).performClick();

        assertPickerStartedFor(activity);
    }

    @Test
    public void settingsButtonOpensTheSettingsScreen() {
        SetWallpaperActivity activity = launch();
        select(activity, 1);
        activity.findViewById(R.id.prefs_button).performClick();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(EZPreferencesActivity.class.getName(), settings.getComponent().getClassName());
        // Builds the settings screen from the intent just started; its fragment sits in
        // android.R.id.content under the platform fragment manager, not the support one.
        EZPreferencesActivity screen = Robolectric.buildActivity(EZPreferencesActivity.class, settings).setup().get();
        EZPreferenceFragment fragment = (EZPreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
        assertNotNull(fragment.getPreferenceScreen());
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenShowsThePageBesideTheMenu() {
        SetWallpaperActivity activity = launch();
        select(activity, 0);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.right_fragment) instanceof InstallFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SetWallpaperHeadersFragment);
    }

    @Test
    public void deviceWithoutAPickerIsTold() {
        SetWallpaperActivity activity = launch();
        // checkActivities(true) makes startActivity throw ActivityNotFoundException when nothing
        // handles the intent, as on a device with no picker.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        // Calls the button handler directly with a null view, and the toast then reports the
        // missing picker.
        activity.onButtonClick(null);

        assertEquals("No live wallpaper picker was found", ShadowToast.getTextOfLatestToast());
    }
}
