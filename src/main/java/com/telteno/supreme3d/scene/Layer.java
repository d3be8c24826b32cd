/*
 * Gives a scene part no-op hooks for drawing, per-frame updates and surface events, which
 * subclasses override as needed. The scene passes itself in, and the layer keeps it for its
 * textures and camera.
 */
package com.telteno.supreme3d.scene;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * One part of a scene with its own geometry and programs. It sees the scene's textures and
 * camera through the field scene.
 */
public class Layer {
	protected final Scene scene;

	public Layer(Scene scene) {
		this.scene = scene;
	}

	public void draw(GL10 gl) {
	}

	public float[] getViewProjectionMatrix() {
		// Returns the scene's own array, so later camera changes show through it.
		return scene.getViewProjectionMatrix();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	public void update(float totalTime, float deltaTime) {
	}
}
