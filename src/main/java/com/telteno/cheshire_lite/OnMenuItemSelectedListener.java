/*
 * Callback through which the headers list reports the position of the clicked row.
 */
package com.telteno.cheshire_lite;

public interface OnMenuItemSelectedListener {
    void onMenuItemSelected(int id);
}
