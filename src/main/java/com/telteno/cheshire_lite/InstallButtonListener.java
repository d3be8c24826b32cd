/*
 * Click listener that forwards each click to its InstallFragment's onButtonClick.
 */
package com.telteno.cheshire_lite;

import android.view.View;

class InstallButtonListener implements View.OnClickListener
{
    final InstallFragment fragment;

    InstallButtonListener(InstallFragment f)
    {
        fragment = f;
    }

    @Override
    public void onClick(View v)
    {
        fragment.onButtonClick(v);
    }

}
