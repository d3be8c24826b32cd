/*
 * Owns the camera matrices, the texture manager and an ordered list of layers. It fans out each
 * draw, update and surface event to every layer. On a new surface it loads the textures first,
 * then lets each layer fetch them and build its programs.
 */
package com.telteno.supreme3d.scene;

import android.content.Context;

import com.telteno.supreme3d.texture.TextureManager;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A scene is a list of layers sharing one camera and one set of textures. Each event reaches the
 * layers in the order they were added.
 */
public class Scene {
	/** The scene's textures, registered up front and loaded when a surface is created */
	public final TextureManager textureManager;

	/** Camera matrices, 16 floats each, in column-major order */
	protected float[] viewMatrix = new float[16];
	protected float[] projectionMatrix = new float[16];
	protected float[] viewProjectionMatrix = new float[16];

	protected final ArrayList<Layer> layers = new ArrayList<Layer>();

	public Scene(Context context) {
		textureManager = new TextureManager(context);
	}

	public void addLayer(Layer layer) {
		// A layer added twice gets every event twice. Layers added later draw over earlier ones.
		layers.add(layer);
	}

	public void draw(GL10 gl) {
		for (Layer layer : layers)
			layer.draw(gl);
	}

	public float[] getViewProjectionMatrix() {
		// Returns the array itself rather than a copy, so callers see later changes and must not
		// write into it.
		return viewProjectionMatrix;
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		for (Layer layer : layers)
			layer.onSurfaceChanged(gl, width, height);
	}

	/**
	 * A new surface has a new GL context: the textures are loaded into it before the layers fetch
	 * them and build their programs.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// A texture that fails to load throws RenderException, and the layers after it are not set
		// up.
		textureManager.loadTextures();
		for (Layer layer : layers)
			layer.onSurfaceCreated(gl, config);
	}

	public void update(float totalTime, float deltaTime) {
		for (Layer layer : layers)
			layer.update(totalTime, deltaTime);
	}
}
