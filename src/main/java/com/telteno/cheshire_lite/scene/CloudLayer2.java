/*
 * Draws one large quad through a sky shader that samples a sky texture and two cloud textures, and
 * passes the scene time to that shader on each update. The quad is built in the constructor. The
 * program and textures are fetched only in onSurfaceCreated, so update and draw dereference null
 * if they run before that call.
 */
package com.telteno.cheshire_lite.scene;

import com.telteno.cheshire_lite.WallpaperScene;
import com.telteno.cheshire_lite.shaders.SkyProgram;
import com.telteno.supreme3d.scene.Layer;
import com.telteno.supreme3d.mesh.IndexedMesh;
import com.telteno.supreme3d.texture.Texture;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CloudLayer2 extends Layer
{
    private SkyProgram program;
    private IndexedMesh mesh;
    private Texture skyTexture;
    private Texture cloudNearTexture;
    private Texture cloudFarTexture;
    
    public CloudLayer2(WallpaperScene scene)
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
        // Units 0, 1 and 2 must match the sampler values set just below. The sky texture is
        // clamped, while both cloud textures repeat.
        skyTexture.bindToUnit(0);
        skyTexture.clamp();
        cloudNearTexture.bindToUnit(1);
        cloudNearTexture.repeat();
        cloudFarTexture.bindToUnit(2);
        cloudFarTexture.repeat();
        program.setUniformTexture(0);
        program.setUniformCloudNearTexture(1);
        program.setUniformCloudFarTexture(2);
        mesh.draw(0);
        skyTexture.unbindFromUnit(0);
        cloudNearTexture.unbindFromUnit(1);
        cloudFarTexture.unbindFromUnit(2);
    }
    
    public void initGeometry()
    {
        // The four corners lie at depth -328 and span x -1024 to 2048 and y 136 to 640. The
        // texture v coordinate is 1 on the lower edge (y 136) and 0 on the upper edge. Indices
        // 0,1,2 and 2,1,3 split the quad into two triangles stored as group 0, which is the group
        // draw renders.
        mesh.setVertices(new float[] { -1024.0f, 136.0f, -328.0f, -1024.0f, 640.0f, -328.0f, 2048.0f, 136.0f, -328.0f, 2048.0f, 640.0f, -328.0f
                });
        mesh.setColors(new float[] { 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f
                });
        mesh.setTexCoords(new float[] { 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f});
        mesh.addIndices(0, new char[] { 0, 1, 2, 2, 1, 3 });
    }
    
    public void initShaders()
    {
        program = new SkyProgram();
        program.link();
    }
    
    public void initTextures()
    {
        skyTexture = scene.textureManager.getTexture("sky");
        cloudNearTexture = scene.textureManager.getTexture("clouds_near");
        cloudFarTexture = scene.textureManager.getTexture("clouds_far");
    }
    
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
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
        program.setUniformTime(time, deltaTime);
    }
}
