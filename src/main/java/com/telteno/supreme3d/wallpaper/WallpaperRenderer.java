package com.telteno.supreme3d.wallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.telteno.supreme3d.scene.Scene;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of a live wallpaper running a scene. Connects all possible events with its wallpaper
 * engine and holds place for scenes to be swapped
 *
 */
public class WallpaperRenderer implements GLSurfaceView.Renderer {
	public static String appName = "supreme3d";
	
	/** The current scene */
	protected Scene scene;
	/** The engine of the wallpaper */
	protected WallpaperService.Engine engine;
	
	/** The screen width and height */
	protected int width;
	protected int height;

	/** Time of the frame currently drawing and the previous frame */
	protected long lastFrameTime;
	protected long previousFrameTime;
	
	/** The frame time */
	protected long frameTime;
	
	/** The delay between two frames to sustain FPS */
	protected int frameDelay;
	
	/** The counter for the skipped frames because of FPS sustaining */
	protected int skippedFrames;
	
	/** The context reference for the android process */
	protected final Context context;
	
	/** Create the renderer to be run in the given context
	 * @param context The context of the service
	 */
	public WallpaperRenderer(Context context) {
		this.context = context;
	}

	/**
	 * The scene gets total uptime and the time since the last frame, both in seconds. Frames at
	 * 5000 and 5020 ms give 5.0 and 0.02.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {

		// Must be copied before lastFrameTime is overwritten, or the delta would be zero.
		previousFrameTime = lastFrameTime;
		lastFrameTime = SystemClock.uptimeMillis();

		// Update the scene if it is there for this frame
		if(scene != null)
		{
			scene.update((float)lastFrameTime/1000.0f, (float)(lastFrameTime-previousFrameTime)/1000.0f);
			scene.draw(gl);
		}
		
		// #######################
		// Sustain FPS (20 ms per frame, at most 5 skipped frames)
		// #######################
		frameTime = SystemClock.uptimeMillis() - lastFrameTime;
		
		// Budget of 20 ms per frame. A frame that took 8 ms sleeps for 12 ms.
		frameDelay = (int) (20L - frameTime);
		if (frameDelay > 0) {
			try {
				Thread.sleep(frameDelay);
			} catch (InterruptedException e) {
			}
		}
		
		// Counts overrun slots, capped at 5 skipped frames. A 45 ms frame gives -25, then -5, then
		// 15, which counts 2.
		while(frameDelay < 0 && skippedFrames < 5) {
			frameDelay += 20;
			skippedFrames++;
		}
	}

	public void onOffsetsChanged(float xOffset, float yOffset,
			float xOffsetStep, float yOffsetStep, int xPixelOffset,
			int yPixelOffset) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		
		this.width = width;
		this.height = height;
		
		if(scene != null)
			scene.onSurfaceChanged(gl, width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		if(scene != null)
			scene.onSurfaceCreated(gl, config);
		
		// Starts the frame clock at surface creation, so the first frame's delta is not the whole
		// uptime since boot.
		lastFrameTime = SystemClock.uptimeMillis();
	}
	
	public void onSurfaceDestroyed()
	{
	}
	

	/** Handles a touch event
	 * @param event The touch event
	 */
	public void onTouchEvent(MotionEvent event)
	{
		
	}
	
	/** Set the given scene as the current one on the renderer
	 * @param scene The scene to get to use in rendering
	 */
	public void setCurrentScene(Scene scene) {
		// Takes effect from the next drawn frame. This call does not pass onSurfaceCreated or
		// onSurfaceChanged to the scene.
		this.scene = scene;
	}

	public Scene getCurrentScene() {
		return scene;
	}

	public void setEngine(WallpaperService.Engine engine) {
		this.engine = engine;
	}
}
