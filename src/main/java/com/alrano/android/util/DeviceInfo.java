/*
 * Builds a JSON object with the package name, the app's version name, the OS release, the device
 * model and the default locale for the library's requests.
 */
package com.alrano.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app and device description that every request carries as "d".
 */
public class DeviceInfo {

	public static JSONObject appDeviceParameters(Context context) throws JSONException {
		JSONObject device = new JSONObject();
		device.put("package", context.getPackageName());
		String version = null;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// An unknown package or a missing versionName both leave version null, and both are sent
		// as an empty string, so the key is always present.
		device.put("app_version", version == null ? "" : version);
		device.put("os_version", Build.VERSION.RELEASE);
		device.put("model", Build.MODEL);
		// Locale.toString gives language and country joined by an underscore, such as en_US.
		device.put("locale", Locale.getDefault().toString());
		return device;
	}
}
