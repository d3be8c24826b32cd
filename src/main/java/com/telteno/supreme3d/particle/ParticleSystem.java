/*
 * Holds a fixed array of particles and one native float buffer for each attribute. initParticles
 * must run before update or draw, since the array's entries stay null until then. update hands
 * each particle to the subclass. draw copies every particle into the buffers, points the
 * attributes at them and draws one GL point for each particle.
 */
package com.telteno.supreme3d.particle;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A fixed number of particles, moved on the CPU by updateParticle and drawn as GL_POINTS. The
 * subclass sets up each particle in initParticle and uses its ParticleShader before draw.
 */
public abstract class ParticleSystem {
	/* Locations of BasicShaderProgram's attributes, as Mesh binds them */
	private static final int POSITION_LOCATION = 0;
	private static final int NORMAL_LOCATION = 1;
	private static final int COLOR_LOCATION = 2;
	private static final int TEXCOORD_LOCATION = 3;

	/**
	 * Fixed at construction and used for the array length, the size of every buffer and the number
	 * of points drawn.
	 */
	protected final int count;
	protected final Particle[] particles;

	/* Per-particle attribute arrays, refilled on every draw */
	private final FloatBuffer positions;
	private final FloatBuffer colors;
	private final FloatBuffer geomParams;
	private final FloatBuffer physParams;
	private final FloatBuffer pathParams;

	/**
	 * Example: 100 particles give buffers of 300, 400, 200, 300 and 300 floats.
	 */
	public ParticleSystem(int count) {
		this.count = count;
		particles = new Particle[count];
		positions = floatBuffer(count * 3);
		colors = floatBuffer(count * 4);
		geomParams = floatBuffer(count * 2);
		physParams = floatBuffer(count * 3);
		pathParams = floatBuffer(count * 3);
	}

	private static FloatBuffer floatBuffer(int floats) {
		// GL reads client-side vertex arrays from native memory, so the buffer is direct and in
		// the platform's byte order; Float.SIZE / 8 is 4 bytes per float.
		return ByteBuffer.allocateDirect(floats * (Float.SIZE / 8)).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/** Makes the particles and hands each to initParticle. */
	public void initParticles() {
		for (int i = 0; i < count; i++) {
			particles[i] = new Particle();
			initParticle(particles[i]);
		}
	}

	public abstract void initParticle(Particle particle);

	public abstract void updateParticle(float globalTime, float diffTime, Particle particle);

	public void update(float globalTime, float diffTime) {
		// A null entry, left when initParticles has not run, throws NullPointerException here.
		for (Particle particle : particles)
			updateParticle(globalTime, diffTime, particle);
	}

	/**
	 * Feeds a_Position (pos), a_Color (tint and alpha), a_GeomParams (fade, opacity), a_PhysParams
	 * (size, speed, life) and a_PathParams (pulse, wobble rate, delay as phase), then draws the
	 * points.
	 */
	public void draw() {
		// clear sets the position back to 0 and does not erase data, so each draw overwrites the
		// values from the last one.
		positions.clear();
		colors.clear();
		geomParams.clear();
		physParams.clear();
		pathParams.clear();
		// Point i takes entry i of every buffer, so all five puts must stay in this same particle
		// order.
		for (Particle p : particles) {
			positions.put(p.posX).put(p.posY).put(p.posZ);
			colors.put(p.red).put(p.green).put(p.blue).put(p.alpha);
			geomParams.put(p.fade).put(p.opacity);
			physParams.put(p.size).put(p.speed).put(p.life);
			pathParams.put(p.pulse).put(p.wobble).put(p.delay);
		}
		// Points have no normals or texture coordinates: arrays a mesh left there are turned off
		GLES20.glDisableVertexAttribArray(NORMAL_LOCATION);
		GLES20.glDisableVertexAttribArray(TEXCOORD_LOCATION);
		bind(POSITION_LOCATION, 3, positions);
		bind(COLOR_LOCATION, 4, colors);
		bind(ParticleShader.GEOM_PARAMS_LOCATION, 2, geomParams);
		bind(ParticleShader.PHYS_PARAMS_LOCATION, 3, physParams);
		bind(ParticleShader.PATH_PARAMS_LOCATION, 3, pathParams);

		// Draws count points, one vertex per particle, at the five bound attribute arrays.
		GLES20.glDrawArrays(GLES20.GL_POINTS, 0, count);

		// Meshes drawn next bind only their own locations
		GLES20.glDisableVertexAttribArray(ParticleShader.GEOM_PARAMS_LOCATION);
		GLES20.glDisableVertexAttribArray(ParticleShader.PHYS_PARAMS_LOCATION);
		GLES20.glDisableVertexAttribArray(ParticleShader.PATH_PARAMS_LOCATION);
	}

	private static void bind(int location, int size, FloatBuffer buffer) {
		// The puts above left the position at the end; glVertexAttribPointer reads from the
		// buffer's current position, so it is set back to 0.
		buffer.position(0);
		GLES20.glEnableVertexAttribArray(location);
		GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, 0, buffer);
	}
}
