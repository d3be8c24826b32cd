/*
 * Click listener that starts EZPreferencesActivity from the activity hosting the given
 * InstallFragment, keeping no state beyond that fragment reference.
 */
package com.telteno.cheshire_lite;

import android.content.Intent;
import android.view.View;

class PrefsButtonListener implements View.OnClickListener
{
    final InstallFragment fragment;

    PrefsButtonListener(InstallFragment f)
    {
        fragment = f;
    }

    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent(fragment.getActivity(), EZPreferencesActivity.class);
        fragment.getActivity().startActivity(intent);
    }

}
