/*
 * Builds each particle system with null arguments, calls update(time, frame) with a fixed FRAME
 * step, and checks the positions it leaves in the particles array. One test needs every particle
 * to move in a single update. The other runs 4000 updates and keeps each particle in a box widened
 * by one step, so overshooting a wall by one step still passes.
 */
package com.telteno.supreme3d.particle;

import static org.junit.Assert.assertTrue;

import com.telteno.cheshire_lite.particles.ShadowParticles;
import com.telteno.cheshire_lite.particles.SparkParticles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wallpaper's particle systems, fireflies and ants, as FoliageLayer runs them. */
@RunWith(RobolectricTestRunner.class)
public class ParticleSystemTest {
    private static final float FRAME = 0.05f;

    @Test
    public void updateMovesEveryParticle() {
        ParticleSystem fireflies = new SparkParticles(null, null);
        // The positions are copied first because the test reads the same particles array after
        // update to compare them.
        float[] x = new float[fireflies.count];
        float[] y = new float[fireflies.count];
        for (int i = 0; i < fireflies.count; i++) {
            x[i] = fireflies.particles[i].posX;
            y[i] = fireflies.particles[i].posY;
        }

        fireflies.update(1.0f, FRAME);

        for (int i = 0; i < fireflies.count; i++)
            assertTrue("particle " + i + " stands still",
                    x[i] != fireflies.particles[i].posX || y[i] != fireflies.particles[i].posY);
    }

    @Test
    public void firefliesAndAntsStayNearTheirBounds() {
        // Each may overshoot a wall by one step (top speed times the frame) before it turns back
        assertStaysWithin(new SparkParticles(null, null), 0, 1024, 0, 198, 40 * FRAME);
        // Here step is 100 * 0.05 = 5, so ants may range over x 287 to 341, y 35 to 113, and z -5
        // to 21.
        assertStaysWithin(new ShadowParticles(null, null), 292, 336, 40, 108, 100 * FRAME);
    }

    private static void assertStaysWithin(ParticleSystem system, float minX, float maxX, float minY, float maxY, float step) {
        float startX = system.particles[0].posX;
        boolean moved = false;
        // The time passed to update is frame * FRAME, so it runs from 0 up to 3999 * 0.05 = 199.95
        // while the step stays 0.05.
        for (int frame = 0; frame < 4000; frame++) {
            system.update(frame * FRAME, FRAME);
            // Only particle 0's x is tracked. Without this check, a system whose update never
            // moved anything would pass every bound check.
            moved |= system.particles[0].posX != startX;
            for (Particle p : system.particles) {
                assertTrue(p.posX >= minX - step && p.posX <= maxX + step);
                assertTrue(p.posY >= minY - step && p.posY <= maxY + step);
                // Both systems share the same depth range of 0 to 16, widened by their own step.
                assertTrue(p.posZ >= -step && p.posZ <= 16 + step);
            }
        }
        assertTrue("particle 0 stands still", moved);
    }
}
