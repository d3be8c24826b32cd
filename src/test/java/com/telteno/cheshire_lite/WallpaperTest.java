/*
 * Runs the live wallpaper as the system runs it: with GL calls recorded by RecordingGLES20,
 * EZWallpaperService's engine is created and made visible, then its renderer gets the surface
 * callbacks for a 1080 x 1920 surface. The tests then draw frames, change offsets or destroy the
 * service. They check the recorded GL calls, the scene's camera and matrix, and the service's
 * background thread.
 */
package com.telteno.cheshire_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.HandlerThread;

import com.telteno.supreme3d.wallpaper.SupremeWallpaperEngine;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The live wallpaper as the system runs it: EZWallpaperService's engine, renderer and scene. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class WallpaperTest {
    private EZWallpaperService service;
    private SupremeWallpaperEngine engine;
    private LiveWallpaperRenderer renderer;
    private WallpaperScene scene;

    @Before
    public void startWallpaper() {
        service = Robolectric.setupService(EZWallpaperService.class);
        engine = (SupremeWallpaperEngine) service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        renderer = (LiveWallpaperRenderer) engine.getRenderer();
        scene = (WallpaperScene) renderer.getCurrentScene();
        // Reset after the engine is created and before the surface callbacks, so the counters hold
        // only what surface creation and later frames do.
        RecordingGLES20.reset();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
    }

    @Test
    public void surfaceCreationLinksEveryProgramAndLoadsEveryTexture() {
        // sky, moon, grass, trees, 2 x fireflies, ants, flowers
        assertEquals(8, RecordingGLES20.links);
        assertEquals(25, RecordingGLES20.textures);
    }

    @Test
    public void everyProgramLinksUnderTheReferenceCompiler() throws Exception {
        // 16 sources are eight programs, each a vertex shader followed by its fragment shader,
        // which the loop below takes in pairs.
        assertEquals(16, RecordingGLES20.shaderSources.size());
        Path dir = Files.createTempDirectory("shaders");
        for (int i = 0; i < RecordingGLES20.shaderSources.size(); i += 2) {
            Path vertex = Files.write(dir.resolve(i + ".vert"), RecordingGLES20.shaderSources.get(i).getBytes());
            Path fragment = Files.write(dir.resolve(i + ".frag"), RecordingGLES20.shaderSources.get(i + 1).getBytes());
            // glslangValidator must be on the PATH; -l links the pair, and an exit code of 0 means
            // the program linked. Inherited IO puts its messages in the test output.
            Process link = new ProcessBuilder("glslangValidator", "-l", vertex.toString(), fragment.toString()).inheritIO().start();
            assertEquals("program " + i / 2 + " links", 0, link.waitFor());
        }
    }

    @Test
    public void everyFrameDrawsEveryLayerPart() {
        // The first frame's calls are discarded, so what it does only once isn't counted.
        renderer.onDrawFrame(null);
        RecordingGLES20.elementDraws.clear();
        RecordingGLES20.pointDraws.clear();
        renderer.onDrawFrame(null);

        // sky 1, moon 1, grass 4, trees 3, flowers 7; then the three particle systems
        assertEquals(16, RecordingGLES20.elementDraws.size());
        for (char[] indices : RecordingGLES20.elementDraws)
            assertTrue(indices.length > 0 && indices.length % 3 == 0);
        // The three particle systems draw points with these counts, in this order.
        assertEquals(Arrays.asList(64, 196, 196), RecordingGLES20.pointDraws);
    }

    @Test
    public void flowerPartsIndexOnlyTheirOwnVertexGroup() {
        renderer.onDrawFrame(null);
        // Part p owns the vertices from groupStart[p] up to, but not including, groupStart[p + 1],
        // so part 0 has vertices 0 to 14; 69 is the end of the last group.
        int[] groupStart = { 0, 15, 23, 31, 47, 53, 61, 69 };
        for (int part = 0; part < 7; part++) {
            // The flower draws start at 9, after sky 1, moon 1, grass 4 and trees 3.
            char[] indices = RecordingGLES20.elementDraws.get(9 + part);
            boolean[] used = new boolean[69];
            for (char index : indices) {
                assertTrue("part " + part + " index " + (int) index,
                        index >= groupStart[part] && index < groupStart[part + 1]);
                // The range check above runs first, so an index of 69 or more fails before it
                // could overflow the array.
                used[index] = true;
            }
            for (int v = groupStart[part]; v < groupStart[part + 1]; v++)
                assertTrue("part " + part + " leaves vertex " + v + " out", used[v]);
        }
    }

    @Test
    public void offsetChangePansTheCamera() {
        // Offset 0 with a pixel offset of 0 is the leftmost page; offset 1 with -1080 below is the
        // rightmost.
        engine.onOffsetsChanged(0.0f, 0.0f, 0.25f, 0.0f, 0, 0);
        renderer.onDrawFrame(null);
        float left = scene.eye.x;
        // Cloned, so the later frame can't change the saved values if the scene hands back the
        // same array.
        float[] leftViewProjection = scene.getViewProjectionMatrix().clone();

        engine.onOffsetsChanged(1.0f, 0.0f, 0.25f, 0.0f, -1080, 0);
        renderer.onDrawFrame(null);

        assertTrue(scene.eye.x > left);
        // the frame's view-projection follows the camera
        assertNotEquals(leftViewProjection[12], scene.getViewProjectionMatrix()[12], 1e-3f);
    }

    @Test
    public void destroyingTheServiceStopsTheBaseServiceThread() throws Exception {
        // The thread is read by reflection from the private mBackgroundThread field.
        HandlerThread background = ReflectionHelpers.getField(service, "mBackgroundThread");

        service.onDestroy();

        // Waits at most five seconds for the thread to end, after which it must no longer be
        // alive.
        background.join(5000);
        assertFalse(background.isAlive());
    }
}
