/*
 * Draws one textured quad with alpha blending and makes it bob slowly. The constructor builds the
 * geometry, and onSurfaceCreated fetches the texture and links the program, so draw must not run
 * before the first onSurfaceCreated, while program and moonTexture are still null. Each update
 * rebuilds the quad's vertices with a new vertical offset.
 */
package com.telteno.cheshire_lite.scene;

import android.opengl.GLES20;

import com.telteno.cheshire_lite.WallpaperScene;
import com.telteno.supreme3d.mesh.IndexedMesh;
import com.telteno.supreme3d.scene.Layer;
import com.telteno.supreme3d.shader.BasicShaderProgram;
import com.telteno.supreme3d.texture.Texture;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The moon, in front of CloudLayer2's sky. It drifts slowly up and down.
 */
public class CloudLayer extends Layer
{
    private BasicShaderProgram program;
    private IndexedMesh mesh;
    private Texture moonTexture;

    public CloudLayer(WallpaperScene scene)
    {
        super(scene);
        mesh = new IndexedMesh();
        initGeometry();
    }

    @Override
    public void draw(GL10 gl)
    {
        program.useProgram();
        program.setUniformMVPMatrix(scene.getViewProjectionMatrix());
        // Blending by source alpha lets the transparent parts of the image show what was drawn
        // behind it.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        moonTexture.bindToUnit(0);
        // The wrap mode applies to the texture bound on the active unit, so it has to follow
        // bindToUnit.
        moonTexture.clamp();
        program.setUniformTexture(0);
        // Group 0 is the only index group, added in initGeometry.
        mesh.draw(0);
        moonTexture.unbindFromUnit(0);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public void initGeometry()
    {
        setMoonHeight(0.0f);
        // One white RGBA color for each of the four vertices, so the texture keeps its own colors.
        mesh.setColors(new float[] { 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f
                });
        // Vertex 1, the upper-left corner, gets t = 0, the bitmap's first row, so the image
        // appears upright.
        mesh.setTexCoords(new float[] { 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f});
        // Two triangles, (0,1,2) and (2,1,3), share the diagonal from vertex 1 to vertex 2 and
        // cover the quad.
        mesh.addIndices(0, new char[] { 0, 1, 2, 2, 1, 3 });
    }

    /** The moon's quad, raised by dy. */
    private void setMoonHeight(float dy)
    {
        // A 120 by 120 square from x 640 to 760 and y 380 to 500 at z -320; dy moves only the y
        // values.
        mesh.setVertices(new float[] { 640.0f, 380.0f + dy, -320.0f, 640.0f, 500.0f + dy, -320.0f, 760.0f, 380.0f + dy, -320.0f, 760.0f, 500.0f + dy, -320.0f
                });
    }

    public void initShaders()
    {
        program = new BasicShaderProgram();
        program.link();
    }

    public void initTextures()
    {
        moonTexture = scene.textureManager.getTexture("moon");
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        initTextures();
        initShaders();
    }

    @Override
    public void update(float time, float deltaTime)
    {
        // The offset swings between -6 and 6, and one full cycle takes 2π / 0.1, about 62.8 units
        // of time.
        setMoonHeight(6.0f * (float)Math.sin(time * 0.1f));
    }
}
