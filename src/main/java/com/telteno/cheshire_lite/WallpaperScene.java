/*
 * Sets up and draws a layered 3D scene for the live wallpaper. It has five layers drawn over a
 * cleared frame, a table of named texture assets, and a camera that pans sideways as the home
 * screen scrolls. Scroll offsets arrive from LiveWallpaperRenderer through onOffsetsChanged. A
 * change in surface size recomputes the frustum and the horizontal pan limits, and each update
 * combines the two matrices before the base Scene updates. The field named viewMatrix receives the
 * perspective frustum and projectionMatrix receives the look-at camera transform, so the product
 * in update is frustum times camera.
 */
package com.telteno.cheshire_lite;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.MotionEvent;

import com.telteno.cheshire_lite.scene.CloudLayer;
import com.telteno.cheshire_lite.scene.CloudLayer2;
import com.telteno.cheshire_lite.scene.FlowerLayer;
import com.telteno.cheshire_lite.scene.FoliageLayer;
import com.telteno.cheshire_lite.scene.TerrainLayer;
import com.telteno.supreme3d.math.Vector3;
import com.telteno.supreme3d.scene.Scene;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WallpaperScene extends Scene
{
    Vector3 eye     = new Vector3(0.0f, 0.0f,   0.0f);
    Vector3 target  = new Vector3(0.0f, 0.0f,  -1.0f);
    Vector3 up      = new Vector3(0.0f, 1.0f,   0.0f);

    /**
     * minX and maxX bound the camera's horizontal pan. The defaults 0 and 1024 hold until the
     * first onSurfaceChanged derives them from the aspect ratio.
     */
    float aspect = 1.0f;
    public float xOffset = 0.5f;
    float minX = 0;
    float maxX = 1024.0f;

    public WallpaperScene(Context context)
    {
        super(context);
      
        addLayer(new CloudLayer2(this));
        addLayer(new CloudLayer(this));
        addLayer(new TerrainLayer(this));
        addLayer(new FoliageLayer(this));
        addLayer(new FlowerLayer(this));

        // The camera is placed at construction, so the look-at matrix is already set before any
        // surface callback arrives.
        initTextures();
        initCamera();
	}

    @Override public void draw(GL10 gl)
    {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        super.draw(gl);
    }

    public void initCamera()
    {
        // With the defaults, xOffset 0.5 gives sin(0.525), about 0.501, and times 1.15 times 1024
        // that puts dx at about 590.
        float dx = minX + (float)Math.sin(xOffset * 1.05) * 1.15f * (maxX - minX);
        eye.set(dx, 160.0f, 152.0f);
        // Eye and target share x and y, so the camera looks straight down the negative z axis from
        // z 152 toward z -8.
        target.set(dx, 160.0f, -8.0f);
        up.set(0.0f, 1.0f, 0.0f);
        updateViewMatrix();
    }

    public void initTextures()
    {
        textureManager.addTexture("grass1",  "graphics/textures/grass_h512_1.png");
        textureManager.addTexture("grass2",  "graphics/textures/grass_h512_2.png");
        textureManager.addTexture("grass3",  "graphics/textures/grass_h512_3.png");
        textureManager.addTexture("grass4",  "graphics/textures/grass_h512_4.png");
        textureManager.addTexture("moon",    "graphics/textures/moon_512.png");
        textureManager.addTexture("tree1",   "graphics/textures/tree_512_1.png");
        textureManager.addTexture("tree2",   "graphics/textures/tree_512_2.png");
        textureManager.addTexture("tree3",   "graphics/textures/tree_512_3.png");
        textureManager.addTexture("flower1", "graphics/textures/flower_1_128x256.png");
        textureManager.addTexture("flower2", "graphics/textures/flower_2_128x256.png");
        textureManager.addTexture("flower3", "graphics/textures/flower_3_128x256.png");
        textureManager.addTexture("flower4", "graphics/textures/flower_4_256x256.png");
        textureManager.addTexture("flower5", "graphics/textures/flower_5_128x128.png");
        textureManager.addTexture("flower61","graphics/textures/flower_61_128x256.png");
        textureManager.addTexture("flower62","graphics/textures/flower_62_128x256.png");
        textureManager.addTexture("sky",     "graphics/textures/back_sky_2048.png");
        textureManager.addTexture("clouds_far", "graphics/textures/clouds_far_1024.png");
        textureManager.addTexture("clouds_near","graphics/textures/clouds_near_1024.png");
        textureManager.addTexture("firefly64",  "graphics/textures/firefly_64.png");
        textureManager.addTexture("firefly32",  "graphics/textures/firefly_32.png");
        textureManager.addTexture("ant64",      "graphics/textures/ant_64.png");
        textureManager.addTexture("cat_head",   "graphics/textures/cat_head_512.png");
        textureManager.addTexture("cat_eyes",   "graphics/textures/cat_eyes_256.png");
        textureManager.addTexture("cat_body",   "graphics/textures/cat_body_512.png");
        textureManager.addTexture("cat_tail",   "graphics/textures/cat_tail_256.png");
    }

    public void onOffsetsChanged(float _xOffset, float _yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset)
    {
        // Only the horizontal offset is kept, and the vertical offset, step sizes and pixel
        // offsets are ignored.
        xOffset = _xOffset;
        updateCameraPosition();
    }

    @Override public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        GLES20.glViewport(0, 0, width, height);
        aspect = (float) width / height;

        // For example, a 720 by 1280 surface gives aspect 0.5625, minX about 115.3 and maxX about
        // 908.7. xOffset 0 then puts the camera at minX, and xOffset 1 puts it at about 906.8,
        // because sin(1.05) times 1.15 is just under 1.
        minX = 160.0f * aspect * (1.41f - 0.23f * aspect);
        maxX = 1024.0f - minX;

        // A vertical extent of -1 to 1 at near plane 1 gives a 90 degree vertical field of view,
        // widened horizontally by aspect. Geometry from 1 to 512 units in front of the eye is
        // kept.
        Matrix.frustumM(viewMatrix, 0, -aspect, aspect, -1, 1, 1.0f, 512.0f);

        // The pan limits have just changed, so the camera is moved to match the current xOffset
        // before the base surface handling runs.
        updateCameraPosition();

        super.onSurfaceChanged(gl, width, height);
    }

    @Override public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        // Sets the color that glClear fills the frame with in draw.
        GLES20.glClearColor(0.5f, 0.6f, 0.7f, 1.0f);
        super.onSurfaceCreated(gl, config);
    }

    public void onTouchEvent(MotionEvent event)
    {
    }

    public void updateCameraPosition()
    {
        // The camera pans horizontally with the wallpaper scroll offset
        float dx = minX + (float)Math.sin(xOffset * 1.05) * 1.15f * (maxX - minX);
        eye.set(dx, 160.0f, 152.0f);
        target.set(dx, 160.0f, -8.0f);
        // Unlike initCamera, this leaves up as it was already set.
        updateViewMatrix();
    }

    public void updateViewMatrix()
    {
        Matrix.setLookAtM(projectionMatrix, 0, eye.x, eye.y, eye.z, target.x, target.y, target.z, up.x, up.y, up.z);
    }

    @Override public void update(float totalTime, float deltaTime)
    {
        // The product is recomputed on every update so that scroll or resize changes since the
        // last frame take effect, and it is ready before super.update runs.
        Matrix.multiplyMM(viewProjectionMatrix, 0, viewMatrix, 0, projectionMatrix, 0);
        super.update(totalTime, deltaTime);
    }
}
