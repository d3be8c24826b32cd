/*
 * A Robolectric shadow for GLES20 that keeps the base shadow's behaviour but also records the
 * calls that the wallpaper tests check. Each intercepted static GL call appends to, or increments,
 * a static field. The fields outlive a single test, so a test calls reset just before the GL work
 * it means to count, then reads the fields directly. A test class enables it with @Config(shadows
 * = RecordingGLES20.class).
 */
package com.telteno.cheshire_lite;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.List;

/** Robolectric's GLES20, which also records the draws, links and uploads that the tests check. */
@Implements(GLES20.class)
public class RecordingGLES20 extends ShadowGLES20 {
    /** The indices of each glDrawElements call, in order */
    static final List<char[]> elementDraws = new ArrayList<>();
    /** The count of each glDrawArrays call, in order */
    static final List<Integer> pointDraws = new ArrayList<>();
    /**
     * links counts glLinkProgram calls; textures counts texture names generated, n per call.
     */
    static int links;
    static int textures;
    /** The source of each shader, in the order given: a program's vertex, then its fragment shader */
    static final List<String> shaderSources = new ArrayList<>();

    /**
     * The fields are static and keep their values from test to test, so each test resets them
     * before the calls it counts.
     */
    static void reset() {
        elementDraws.clear();
        pointDraws.clear();
        links = 0;
        textures = 0;
        shaderSources.clear();
    }

    @Implementation
    protected static void glDrawElements(int mode, int count, int type, Buffer indices) {
        // Copies count indices. The buffer must be a CharBuffer of 16-bit indices or the cast
        // throws; duplicate leaves the caller's buffer position unmoved.
        char[] copy = new char[count];
        ((CharBuffer) indices).duplicate().get(copy);
        elementDraws.add(copy);
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        pointDraws.add(count);
    }

    @Implementation
    protected static void glShaderSource(int shader, String source) {
        shaderSources.add(source);
    }

    @Implementation
    protected static void glLinkProgram(int program) {
        // Only counts the call; no program is actually linked.
        links++;
    }

    @Implementation
    protected static void glGenTextures(int n, int[] names, int offset) {
        // Delegates first, so the names array is still filled in for the renderer, then counts the
        // n names generated.
        ShadowGLES20.glGenTextures(n, names, offset);
        textures += n;
    }
}
