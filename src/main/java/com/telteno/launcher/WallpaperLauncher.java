/*
 * Static helper that opens the system live wallpaper UI for the component named by packageName and
 * serviceClassName, using the shared context. From API 16 it asks the system to preselect that
 * component. If no activity handles that request, or on older releases, it opens the general live
 * wallpaper chooser, then tries a device-specific wallpaper action, and shows a toast only when
 * neither is found. Callers must assign context and both names before calling Launch.
 */
package com.telteno.launcher;

import android.annotation.TargetApi;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

public class WallpaperLauncher
{
	public static int requestCode = 1;
	public static Context context = null;
	/**
	 * These defaults name a different package, and both callers shown overwrite them before
	 * launching.
	 */
	public static String packageName = "com.telteno.sochiolympicbear";
	public static String serviceClassName = "com.telteno.sochiolympicbear.livewallpaper";

	public static void Launch()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			PreselectLiveWallpaper();
		else
			OpenLiveWallpaperSelector();
	}

	public static void OpenLiveWallpaperSelector()
	{
		try
		{
			Intent i = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			context.startActivity(i);
		}
		catch (ActivityNotFoundException e)
		{
			try
			{
				Intent intent = new Intent();
				intent.setAction("com.bn.nook.CHANGE_WALLPAPER");
				context.startActivity(intent);
			}
			catch (ActivityNotFoundException ex)
			{
				ShowWallpaperPickerError();
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void PreselectLiveWallpaper()
	{
		try
		{
			ComponentName component = new ComponentName(packageName, serviceClassName);
			Intent i = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			i.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component);
			context.startActivity(i);
		}
		catch (ActivityNotFoundException e)
		{
			OpenLiveWallpaperSelector();
		}
	}

	public static void ShowWallpaperPickerError()
	{
		Toast.makeText(context, "No live wallpaper picker was found", Toast.LENGTH_LONG).show();
	}
}
