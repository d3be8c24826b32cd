package com.telteno.cheshire_lite;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * List of two menu rows. Clicks are passed to the host activity through
 * OnMenuItemSelectedListener.
 */
public class SetWallpaperHeadersFragment extends ListFragment {
    // Callback for when an item has been selected.
    OnMenuItemSelectedListener listener;

    ArrayList menuItems = new ArrayList();

    // LifeCycle

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host activity must implement the listener interface. Otherwise attaching fails with
        // a ClassCastException.
        try {
            // Set the listener in case the activity implements the interface
            listener = (OnMenuItemSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnMenuItemSelectedListener");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Clearing first stops a repeated onCreate from duplicating rows. Row ids 0 and 1 match
        // list positions, and the activity's switch depends on that.
        menuItems.clear();
        menuItems.add(new MenuItem(0, getString(R.string.inst_view_howto_title), getString(R.string.inst_view_howto_desc), android.R.drawable.ic_menu_manage, R.drawable.install_button));
        menuItems.add(new MenuItem(1, getString(R.string.inst_view_otherapps_title), getString(R.string.inst_view_otherapps_desc), android.R.drawable.ic_menu_search, R.drawable.install_button));

        setListAdapter(new HeadersAdapter(this, this.getActivity(), menuItems));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // For ListFragment, this layout must contain a ListView with id android.R.id.list.
        return inflater.inflate(R.layout.set_wallpaper_menu_view, container, false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        // Notify the parent activity of selected item
        listener.onMenuItemSelected(position);

        // Set the item as checked to be highlighted when in two-pane layout
        getListView().setItemChecked(position, true);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // When in two-pane layout, set the listview to highlight the selected list item
        // (We do this during onStart because at the point the listview is available.)
        if (getFragmentManager().findFragmentById(R.id.right_fragment) != null)
        {
            // Single choice mode is set only when the right pane exists. So setItemChecked
            // highlights a row only in the two-pane layout.
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
    }

}
