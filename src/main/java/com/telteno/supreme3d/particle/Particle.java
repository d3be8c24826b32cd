/*
 * Holds one particle's state in public fields, with no behavior of its own. ParticleSystem.draw
 * sends every field except the start and dir values to the GPU.
 */
package com.telteno.supreme3d.particle;

/** One particle of a ParticleSystem. */
public class Particle {
	public float startX, startY, startZ;
	public float posX, posY, posZ;
	public float dirX, dirY, dirZ;
	public float red, green, blue, alpha;
	public float pulse, wobble, size;
	public float life, speed, fade, opacity, delay;
}
