/*
 * Holds one list row's id, title, detail text, icon and background values; all fields are final
 * and are set only by the constructor.
 */
package com.telteno.cheshire_lite;

/**
 * One row of SetWallpaperHeadersFragment's list, as HeadersAdapter shows it.
 */
class MenuItem
{
	final int id;
	final String title;
	final String detail;
	final int icon;
	final int background;

	MenuItem(int id, String title, String detail, int icon, int background)
	{
		this.id = id;
		this.title = title;
		this.detail = detail;
		this.icon = icon;
		this.background = background;
	}
}
