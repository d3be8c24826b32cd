/*
 * Runs a GLSurfaceView inside a wallpaper engine. The view is made in onCreate and renders into
 * the engine's surface holder. The engine passes on the surface, visibility and destroy callbacks
 * to the view, and offsets and touches to the renderer. Every callback after onCreate uses
 * glSurfaceView, so onCreate has to run first.
 */
package com.telteno.supreme3d.wallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * Wallpaper engine that renders a WallpaperRenderer into the wallpaper's surface in an OpenGL ES 2
 * context, and passes the wallpaper's events on to the renderer.
 */
public class SupremeWallpaperEngine extends WallpaperService.Engine {
	protected final Context context;
	protected final WallpaperRenderer renderer;
	protected final boolean touchEvents;
	protected WallpaperGLSurfaceView glSurfaceView;

	public SupremeWallpaperEngine(WallpaperService service, Context context, WallpaperRenderer renderer, boolean touchEvents) {
		// Engine is an inner class of WallpaperService, so it must be built with the service as
		// its outer instance.
		service.super();
		this.context = context;
		this.renderer = renderer;
		this.touchEvents = touchEvents;
	}

	public WallpaperRenderer getRenderer() {
		return renderer;
	}

	@Override
	public void onCreate(SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);
		// Only when this is true does the system deliver onTouchEvent.
		setTouchEventsEnabled(touchEvents);
		glSurfaceView = new WallpaperGLSurfaceView(context);
		// The view hears of the surface from this engine alone, not also through the holder
		surfaceHolder.removeCallback(glSurfaceView);
		// The client version has to be set before setRenderer, because setRenderer starts the
		// render thread.
		glSurfaceView.setEGLContextClientVersion(2);
		glSurfaceView.setRenderer(renderer);
		// The renderer learns of the engine only once the view is ready.
		renderer.setEngine(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the view's render thread when the engine goes away.
		glSurfaceView.onDestroy();
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		// Pausing releases the GL context on the render thread, and resuming brings it back.
		super.onVisibilityChanged(visible);
		// Nothing is rendered while the wallpaper can't be seen
		if (visible)
			glSurfaceView.onResume();
		else
			glSurfaceView.onPause();
	}

	@Override
	public void onSurfaceCreated(SurfaceHolder holder) {
		super.onSurfaceCreated(holder);
		glSurfaceView.surfaceCreated(holder);
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		super.onSurfaceChanged(holder, format, width, height);
		glSurfaceView.surfaceChanged(holder, format, width, height);
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {
		super.onSurfaceDestroyed(holder);
		glSurfaceView.surfaceDestroyed(holder);
		// The renderer is told only after the view has handled the loss of the surface.
		renderer.onSurfaceDestroyed();
	}

	@Override
	public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
		super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
		// Passes on the home-screen scroll offsets unchanged.
		renderer.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Reaches the renderer only if touch events were enabled in onCreate.
		renderer.onTouchEvent(event);
	}

	/** A GLSurfaceView that draws into the wallpaper's surface instead of a window's. */
	protected class WallpaperGLSurfaceView extends GLSurfaceView {
		WallpaperGLSurfaceView(Context context) {
			super(context);
		}

		@Override
		public SurfaceHolder getHolder() {
			// GLSurfaceView makes its EGL surface from getHolder(), so returning the engine's
			// holder makes it draw into the wallpaper.
			return getSurfaceHolder();
		}

		/** Stops the rendering thread, as detaching a view from its window does. */
		void onDestroy() {
			// The view is never attached to a window, so the detach hook is called directly.
			super.onDetachedFromWindow();
		}
	}
}
