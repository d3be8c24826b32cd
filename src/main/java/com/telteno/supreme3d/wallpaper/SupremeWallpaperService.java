package com.telteno.supreme3d.wallpaper;

import android.service.wallpaper.WallpaperService;

/**
 * Live wallpaper service of the engine: a subclass returns a SupremeWallpaperEngine from
 * onCreateEngine.
 */
public abstract class SupremeWallpaperService extends WallpaperService {
}
