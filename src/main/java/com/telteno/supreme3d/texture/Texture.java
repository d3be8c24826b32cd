/*
 * Keeps an asset path and, once load has run, a GL texture name. load decodes the image and
 * uploads it into the current context with linear filtering. bindToUnit and unbindFromUnit attach
 * and detach it on a texture unit. clamp and repeat set the wrap mode of whatever texture is bound
 * on the active unit, so they belong between bind and unbind.
 */
package com.telteno.supreme3d.texture;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.telteno.supreme3d.scene.exception.RenderException;

import java.io.IOException;
import java.io.InputStream;

/** An image from the app's assets, loaded into a GL texture. */
public class Texture {
	protected final AssetManager assets;
	protected final String path;

	/* GL name of the texture once loaded, 0 before */
	protected int handle = 0;

	public Texture(AssetManager assets, String path) {
		this.assets = assets;
		this.path = path;
	}

	/**
	 * Decodes the asset and uploads it into the current GL context. Each new context needs its own
	 * upload, so this runs again for every created surface.
	 */
	public void load() {
		Bitmap bitmap;
		try {
			InputStream in = assets.open(path);
			// The stream is closed even when decoding throws.
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A missing asset becomes a RenderException that names the path.
			throw new RenderException("Can't read texture " + path + ": " + e.getMessage());
		}
		// BitmapFactory returns null for data it can't decode, which is reported here and not left
		// to fail in GL.
		if (bitmap == null)
			throw new RenderException("Can't decode texture " + path);

		int[] names = new int[1];
		// Every load takes a new GL name, and handle always holds the newest one.
		GLES20.glGenTextures(1, names, 0);
		handle = names[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle);
		// Linear filtering for both minifying and magnifying, so no mipmaps are needed.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		// Uploads the bitmap as level 0 in the bitmap's own format.
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		// Unbinding keeps later texture calls from changing this texture by accident.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		// GL now holds its own copy of the pixels, so the bitmap's memory is freed at once.
		bitmap.recycle();
	}

	public void bindToUnit(int unit) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
		// Before load, handle is 0 and this binds no texture.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle);
	}

	public void unbindFromUnit(int unit) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}

	/** Clamps the bound texture's coordinates to its edges. */
	public void clamp() {
		setWrap(GLES20.GL_CLAMP_TO_EDGE);
	}

	/** Repeats the bound texture past coordinate 1.0. */
	public void repeat() {
		setWrap(GLES20.GL_REPEAT);
	}

	private void setWrap(int mode) {
		// S and T get the same mode.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, mode);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, mode);
	}
}
