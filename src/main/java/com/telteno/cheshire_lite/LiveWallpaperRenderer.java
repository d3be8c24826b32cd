/*
 * Renderer that owns one WallpaperScene and registers it as the base renderer's current scene at
 * construction. Drawing and surface callbacks pass straight to WallpaperRenderer, while scroll
 * offsets and touch events go directly to the scene.
 */
package com.telteno.cheshire_lite;

import android.content.Context;
import android.view.MotionEvent;

import com.telteno.supreme3d.wallpaper.WallpaperRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class LiveWallpaperRenderer extends WallpaperRenderer
{
	private WallpaperScene wallpaperScene;

    public LiveWallpaperRenderer(Context context)
    {
		super(context);
		wallpaperScene = new WallpaperScene(context);
		setCurrentScene(wallpaperScene);
	}

	@Override public void onDrawFrame(GL10 gl)
    {
		super.onDrawFrame(gl);
	}

	@Override public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
										   int xPixelOffset, int yPixelOffset)
    {
		// The scene uses only xOffset, to pan its camera, and the other values are passed along
		// unchanged.
		wallpaperScene.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
	}

	@Override public void onSurfaceChanged(GL10 gl, int width, int height)
    {
		super.onSurfaceChanged(gl, width, height);
	}

	@Override public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
		super.onSurfaceCreated(gl, config);
	}

	@Override public void onTouchEvent(MotionEvent event)
    {
		wallpaperScene.onTouchEvent(event);
	}
}
