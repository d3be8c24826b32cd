/*
 * Adds three per-particle attributes and two time uniforms to the base program. The attributes are
 * bound to fixed locations before linking, and ParticleSystem.draw feeds those same locations. The
 * uniform locations are looked up after linking and then set by setUniformTime.
 */
package com.telteno.supreme3d.particle;

import android.opengl.GLES20;

import com.telteno.supreme3d.shader.BasicShaderProgram;

/**
 * Program for a ParticleSystem. Besides BasicShaderProgram's attributes it binds the particle
 * parameters to the locations that ParticleSystem.draw feeds.
 */
public class ParticleShader extends BasicShaderProgram {
	/**
	 * Locations 0 to 3 are taken by the base program's position, normal, color and texture
	 * coordinates, so these follow at 4 to 6.
	 */
	public static final int GEOM_PARAMS_LOCATION = 4;
	public static final int PHYS_PARAMS_LOCATION = 5;
	public static final int PATH_PARAMS_LOCATION = 6;

	/**
	 * Stays -1 until onBindUniforms runs, and GL ignores a glUniform call at location -1.
	 */
	private int globalTimeLocation = -1;
	private int diffTimeLocation = -1;

	public ParticleShader(String vertexSource, String fragmentSource) {
		super(vertexSource, fragmentSource);
	}

	@Override
	protected void onBindAttributes() {
		// The base program's own attributes must be bound as well, or they would lose their fixed
		// locations.
		super.onBindAttributes();
		bindAttributeIndex(GEOM_PARAMS_LOCATION, "a_GeomParams");
		bindAttributeIndex(PHYS_PARAMS_LOCATION, "a_PhysParams");
		bindAttributeIndex(PATH_PARAMS_LOCATION, "a_PathParams");
	}

	@Override
	protected void onBindUniforms() {
		super.onBindUniforms();
		globalTimeLocation = getUniformIndex("u_GlobalTime");
		diffTimeLocation = getUniformIndex("u_DiffTime");
	}

	/** Seconds since start and since the last frame; a shader without u_DiffTime ignores it. */
	public void setUniformTime(float globalTime, float diffTime) {
		// glUniform sets values on the current program, so this program is made current first.
		useProgram();
		GLES20.glUniform1f(globalTimeLocation, globalTime);
		GLES20.glUniform1f(diffTimeLocation, diffTime);
	}
}
