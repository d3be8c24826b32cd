/*
 * Draws three tree quads with alpha blending, then the ant, firefly and small firefly particle
 * systems. The constructor builds the quads. onSurfaceCreated fetches the tree textures, makes new
 * particle systems with their textures, and then links the programs. So both update and draw need
 * at least one onSurfaceCreated first, and every new surface replaces the particle systems,
 * restarting them. Quad i is index group i and is drawn with textures[i].
 */
package com.telteno.cheshire_lite.scene;

import android.opengl.GLES20;

import com.telteno.cheshire_lite.WallpaperScene;
import com.telteno.cheshire_lite.particles.ShadowParticles;
import com.telteno.cheshire_lite.particles.SparkParticles;
import com.telteno.supreme3d.mesh.IndexedMesh;
import com.telteno.supreme3d.scene.Layer;
import com.telteno.supreme3d.shader.BasicShaderProgram;
import com.telteno.supreme3d.texture.Texture;

import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Three trees in front of the grass, the ants crawling among them and the fireflies above. The
 * particle systems need their textures, so they are made with each new surface.
 */
public class FoliageLayer extends Layer
{
    private BasicShaderProgram program;
    private IndexedMesh mesh;
    private Texture textures[];
    private SparkParticles fireflies;
    private SparkParticles smallFireflies;
    private ShadowParticles ants;

    public FoliageLayer(WallpaperScene scene)
    {
        super(scene);
        mesh = new IndexedMesh();
        textures = new Texture[3];
        initGeometry();
    }

    @Override
    public void draw(GL10 gl)
    {
        program.useProgram();
        program.setUniformMVPMatrix(scene.getViewProjectionMatrix());
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // Each tree has its own index group, so each can be drawn with its own texture bound.
        for (int i = 0; i < 3; ++i)
        {
            textures[i].bindToUnit(0);
            // The wrap mode applies to the bound texture, so it is set after bindToUnit, on every
            // draw.
            textures[i].clamp();
            program.setUniformTexture(0);
            mesh.draw(i);
            textures[i].unbindFromUnit(0);
        }
        GLES20.glDisable(GLES20.GL_BLEND);

        // Drawn after the trees and in this order, the small fireflies end up over the fireflies,
        // the fireflies over the ants, and all of them over the trees where they overlap.
        ants.draw();
        fireflies.draw();
        smallFireflies.draw();
    }

    public void initGeometry()
    {
        // Tree 1 spans x 220 to 420 and y -10 to 290, tree 2 spans x 540 to 710 up to y 250, and
        // tree 3 spans x 840 to 1030 up to y 300, all at z -20; the quads do not overlap in x.
        mesh.setVertices(new float[] {
            // tree1
            220.0f, -10.0f, -20.0f, 220.0f, 290.0f, -20.0f, 420.0f, -10.0f, -20.0f, 420.0f, 290.0f, -20.0f,
            // tree2
            540.0f, -10.0f, -20.0f, 540.0f, 250.0f, -20.0f, 710.0f, -10.0f, -20.0f, 710.0f, 250.0f, -20.0f,
            // tree3
            840.0f, -10.0f, -20.0f, 840.0f, 300.0f, -20.0f, 1030.0f, -10.0f, -20.0f, 1030.0f, 300.0f, -20.0f
            });
        // 12 vertices times 4 RGBA values, all 1.0, give white vertices that leave the textures'
        // colors unchanged.
        float[] colors = new float[12 * 4];
        Arrays.fill(colors, 1.0f);
        mesh.setColors(colors);
        // Every quad maps the whole image once, with t = 0 at its upper edge, so the trees appear
        // upright.
        mesh.setTexCoords(new float[] {
            0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f
            });
        // Group i uses vertices 4i to 4i+3, the four corners of quad i.
        mesh.addIndices(0, new char[] { 0, 1, 2, 2, 1, 3 });
        mesh.addIndices(1, new char[] { 4, 5, 6, 6, 5, 7 });
        mesh.addIndices(2, new char[] { 8, 9, 10, 10, 9, 11 });
    }

    public void initShaders()
    {
        program = new BasicShaderProgram();
        program.link();
        fireflies.initShaders();
        smallFireflies.initShaders();
        ants.initShaders();
    }

    public void initTextures()
    {
        textures[0] = scene.textureManager.getTexture("tree1");
        textures[1] = scene.textureManager.getTexture("tree2");
        textures[2] = scene.textureManager.getTexture("tree3");
        // Made here, not in the constructor, because each system is given its texture, which is
        // only available once the textures have been loaded.
        fireflies = new SparkParticles(this, scene.textureManager.getTexture("firefly64"));
        smallFireflies = new SparkParticles(this, scene.textureManager.getTexture("firefly32"));
        ants = new ShadowParticles(this, scene.textureManager.getTexture("ant64"));
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        // The order matters: initShaders calls into the particle systems that initTextures
        // creates.
        initTextures();
        initShaders();
    }

    @Override
    public void update(float globalTime, float deltaTime)
    {
        // Only the particles move; the trees stay fixed.
        fireflies.update(globalTime, deltaTime);
        smallFireflies.update(globalTime, deltaTime);
        ants.update(globalTime, deltaTime);
    }
}
