/*
 * Maps names to textures that share one Context for their assets. addTexture only registers a
 * texture, loadTextures uploads all of them into the current GL context, and getTexture looks one
 * up by name.
 */
package com.telteno.supreme3d.texture;

import android.content.Context;

import java.util.HashMap;

/** The textures of a scene by name. */
public class TextureManager {
	protected final Context context;
	protected final HashMap<String, Texture> textures = new HashMap<String, Texture>();

	public TextureManager(Context context) {
		this.context = context;
	}

	/** Registers the asset image at assetPath under name; it is loaded by loadTextures. */
	public void addTexture(String name, String assetPath) {
		// A name that is already registered is replaced, and the old texture is dropped.
		textures.put(name, new Texture(context.getAssets(), assetPath));
	}

	/** The texture registered under name, or null. */
	public Texture getTexture(String name) {
		return textures.get(name);
	}

	/** Loads every registered texture into the current GL context. */
	public void loadTextures() {
		// HashMap order is not the order of registration. One failed load throws, and the textures
		// after it stay unloaded.
		for (Texture texture : textures.values())
			texture.load();
	}
}
