/*
 * Draws four wide strips with alpha blending, each with its own texture repeated along x. The
 * constructor builds the quads, and onSurfaceCreated fetches the textures and links the program,
 * so draw needs one onSurfaceCreated first. Strip i is index group i and is drawn with
 * textures[i], from index 3, the farthest, down to 0.
 */
package com.telteno.cheshire_lite.scene;

import android.opengl.GLES20;

import com.telteno.cheshire_lite.WallpaperScene;
import com.telteno.supreme3d.mesh.IndexedMesh;
import com.telteno.supreme3d.scene.Layer;
import com.telteno.supreme3d.shader.BasicShaderProgram;
import com.telteno.supreme3d.texture.Texture;

import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The ground: four grass strips across the scene's width, from the sky's lower edge (grass4, far)
 * to the front (grass1, near). Each strip's texture repeats along x.
 */
public class TerrainLayer extends Layer
{
    private BasicShaderProgram program;
    private IndexedMesh mesh;
    private Texture textures[];

    public TerrainLayer(WallpaperScene scene)
    {
        super(scene);
        mesh = new IndexedMesh();
        textures = new Texture[4];
        initGeometry();
    }

    @Override
    public void draw(GL10 gl)
    {
        program.useProgram();
        program.setUniformMVPMatrix(scene.getViewProjectionMatrix());
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // Back to front, as there is no depth test
        for (int i = 3; i >= 0; --i)
        {
            textures[i].bindToUnit(0);
            // Repeat rather than clamp, because the strips' s coordinates run past 1; it must
            // follow bindToUnit, since it changes the bound texture.
            textures[i].repeat();
            program.setUniformTexture(0);
            mesh.draw(i);
            textures[i].unbindFromUnit(0);
        }
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public void initGeometry()
    {
        // Every strip spans x -1024 to 2048, 3072 units. Farther strips sit deeper and taller:
        // grass1 runs from y -30 to 54 at z -30, and grass4 from y -240 to 267 at z -240.
        mesh.setVertices(new float[] {
            // grass1
            -1024.0f, -30.0f, -30.0f, -1024.0f, 54.0f, -30.0f, 2048.0f, -30.0f, -30.0f, 2048.0f, 54.0f, -30.0f,
            // grass2
            -1024.0f, -90.0f, -90.0f, -1024.0f, 98.0f, -90.0f, 2048.0f, -90.0f, -90.0f, 2048.0f, 98.0f, -90.0f,
            // grass3
            -1024.0f, -160.0f, -160.0f, -1024.0f, 163.0f, -160.0f, 2048.0f, -160.0f, -160.0f, 2048.0f, 163.0f, -160.0f,
            // grass4
            -1024.0f, -240.0f, -240.0f, -1024.0f, 267.0f, -240.0f, 2048.0f, -240.0f, -240.0f, 2048.0f, 267.0f, -240.0f
            });
        // 16 vertices times 4 RGBA values, all 1.0, so the textures keep their own colors.
        float[] colors = new float[16 * 4];
        Arrays.fill(colors, 1.0f);
        mesh.setColors(colors);
        // s runs from 0 to 24, 16, 12 and 8. Across 3072 units, a grass1 tile is 3072 / 24 = 128
        // units wide and a grass4 tile is 3072 / 8 = 384 units wide.
        mesh.setTexCoords(new float[] {
            0.0f, 1.0f, 0.0f, 0.0f, 24.0f, 1.0f, 24.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f, 16.0f, 1.0f, 16.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f, 12.0f, 1.0f, 12.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f, 8.0f, 1.0f, 8.0f, 0.0f
            });
        // Group i uses vertices 4i to 4i+3, matching textures[i] in draw.
        mesh.addIndices(0, new char[] { 0, 1, 2, 2, 1, 3 });
        mesh.addIndices(1, new char[] { 4, 5, 6, 6, 5, 7 });
        mesh.addIndices(2, new char[] { 8, 9, 10, 10, 9, 11 });
        mesh.addIndices(3, new char[] { 12, 13, 14, 14, 13, 15 });
    }

    public void initShaders()
    {
        program = new BasicShaderProgram();
        program.link();
    }

    public void initTextures()
    {
        // Each name must be registered with the scene's texture manager, or getTexture returns
        // null and draw fails.
        textures[0] = scene.textureManager.getTexture("grass1");
        textures[1] = scene.textureManager.getTexture("grass2");
        textures[2] = scene.textureManager.getTexture("grass3");
        textures[3] = scene.textureManager.getTexture("grass4");
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        initTextures();
        initShaders();
    }
}
