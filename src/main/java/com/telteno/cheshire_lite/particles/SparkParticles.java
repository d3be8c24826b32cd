/*
 * Runs a spark effect: textured point sprites that drift mainly along negative Y across a wide,
 * shallow box and are added onto the framebuffer. The constructor builds the shader program from
 * inline GLSL and then seeds the particles, while initShaders links the program on its own. On
 * each frame, update advances the base system and then passes the clock to the shader.
 * updateParticle steps each particle in a straight line and reflects it at the box faces. draw
 * binds program, texture and camera matrix, and has the base class render with additive blending.
 * The vertex shader adds a Lissajous wobble and a pulsing brightness that the fragment shader
 * applies.
 */
package com.telteno.cheshire_lite.particles;

import android.opengl.GLES20;

import com.telteno.supreme3d.scene.Layer;
import com.telteno.supreme3d.math.Range;
import com.telteno.supreme3d.math.Vector3;
import com.telteno.supreme3d.particle.Particle;
import com.telteno.supreme3d.particle.ParticleShader;
import com.telteno.supreme3d.particle.ParticleSystem;
import com.telteno.supreme3d.texture.Texture;

import java.util.Random;

/**
 * Each instance holds its own camera, texture, shader and random source. The static ranges are
 * shared by all instances and are only read.
 */
public class SparkParticles extends ParticleSystem
{
    /**
     * Per-particle ranges, each sampled once in initParticle via random(). Only speed is read back
     * by this class; the other values are just stored on the particle.
     */
    private static final Range tintRange   = new Range( 0.0f  , 1.0f   );
    private static final Range pulseRange  = new Range( 0.5f  ,  2.0f  );
    private static final Range wobbleRange = new Range( 0.5f  ,  2.0f  );
    private static final Range sizeRange   = new Range( 24.0f , 36.0f  );
    private static final Range lifeRange   = new Range( 0.05f ,  1.0f  );
    /**
     * A particle with speed 40 moving with dirY -0.9 covers 1.8 units of Y in a 0.05 step.
     */
    private static final Range speedRange  = new Range( 5.0f  , 40.0f  );
    private static final Range fadeRange   = new Range( 0.05f ,  0.1f  );
    private static final Range alphaRange  = new Range( 0.1f  ,  0.3f  );
    private static final Range delayRange  = new Range( 0.0f  ,  2.8f  );
    
    /**
     * The spawn-and-bounce box: 1024 wide, 198 tall and 16 deep, starting at the origin.
     */
    private static final Vector3 boundsMin = new Vector3(    0.0f   ,    0.0f ,   0.0f );
    private static final Vector3 boundsMax = new Vector3( 1024.0f   ,  198.0f ,  16.0f );
    
    /**
     * The start ranges are built from the box corners, so editing the box changes both where
     * particles spawn and where they bounce.
     */
    private static final Range startXRange = new Range( boundsMin.x, boundsMax.x );
    private static final Range startYRange = new Range( boundsMin.y, boundsMax.y );
    private static final Range startZRange = new Range( boundsMin.z, boundsMax.z );
    
    /**
     * Narrow X and Z ranges with an all-negative Y range make every new heading point mostly along
     * negative Y.
     */
    private static final Range dirXRange   = new Range( -0.2f,  0.2f );
    private static final Range dirYRange   = new Range( -0.9f, -0.6f );
    private static final Range dirZRange   = new Range( -0.2f,  0.2f );
    
    /**
     * A scratch vector that initParticle overwrites for every particle instead of allocating a new
     * one each time.
     */
    private Vector3 direction = new Vector3();
    
    protected Layer        camera;                                                                                  
    protected Texture      texture;                                                                                 
    protected ParticleShader program;
    
    /**
     * The one random source behind all random() calls.
     */
    private Random rng = new Random();
    
    public SparkParticles (Layer camera, Texture texture)
    {
        // The base class is given 196. Field initialisers such as rng and direction run only after
        // this call returns.
        super(196);
        
        this.camera = camera;
        this.texture= texture;
        
        // The vertex shader adds lissajous(τ, 48, 36, phase), with τ = u_GlobalTime·a_PathParams.y
        // and phase = a_PathParams.z. This gives x = 48·sin(3τ+phase) and y = 36·sin(2τ), so the
        // sprite wanders within ±48 by ±36 of its CPU position. v_Intense = 0.6+0.6·sin(2τ+phase)
        // ranges over 0..1.2. The fragment shader multiplies each texel rgb by v_Intense and
        // clamps at 1, keeping the texel alpha. A texel red of 0.9 at intensity 1.2 gives 1.08,
        // which is clamped to 1.0. Point size comes from a_PhysParams.x.
        this.program = new ParticleShader
        (
            "// ###### Starting Vertex Shader                                                           \n" +
            "precision mediump float;                                                         \n" +
            "uniform mat4 u_MVPMatrix;                                                        \n" +
            "uniform highp float u_GlobalTime;                                                \n" +
              
            "attribute vec4 a_Position;                                                       \n" +
            "attribute vec3 a_Normal;                                                         \n" +
            "attribute vec4 a_Color;                                                          \n" +
            "attribute vec2 a_GeomParams;                                                     \n" +
            "attribute vec3 a_PhysParams;                                                     \n" +
            "attribute vec3 a_PathParams;                                                     \n" +
              
            "varying vec4 v_Position;                                                         \n" +
            "varying vec3 v_Normal;                                                           \n" +
            "varying vec4 v_Color;                                                            \n" +
            "varying vec3 v_PathParams;                                                       \n" +
            "varying float v_Intense;                                                         \n" +
              
            "vec4 position;                                                                   \n" +
              
            "const float lis_a = 3.0; // 3.0                                                  \n" +
            "const float lis_b = 2.0;                                                         \n" +

            "vec4 lissajous(float t, float A, float B, float delta)                           \n" +
            "{                                                                                \n" +
            "    vec4 pos;                                                                    \n" +
            "    pos.x = A * sin(lis_a * t + delta);                                          \n" +
            "    pos.y = B * sin(lis_b * t);                                                  \n" +
            "    pos.z = 0.0;                                                                 \n" +
            "    pos.w = 0.0;                                                                 \n" +
            "    return pos;                                                                  \n" +
            "}                                                                                \n" +
              
            "void main()                                                                      \n" +
            "{                                                                                \n" +
            "    v_Position = a_Position;                                                     \n" +
            "    v_Normal   = a_Normal;                                                       \n" +
            "    v_Color    = a_Color;                                                        \n" +
            "    v_PathParams = a_PathParams;                                                 \n" +
            "    v_Intense = 0.6                                                              \n" +
            "              + 0.6 * sin(2.0 * u_GlobalTime * a_PathParams.y + a_PathParams.z); \n" +
            "    position = a_Position                                                        \n" +
            "             + lissajous(u_GlobalTime * a_PathParams.y,                          \n" +
            "                         48.0, 36.0, a_PathParams.z);                            \n" +
            "    gl_Position  = u_MVPMatrix * position;                                       \n" +
            "    gl_PointSize = a_PhysParams.x;                                               \n" +
            "}                                                                                \n"
        ,
            "// ###### Starting Fragment Shader                                                         \n" +
            "precision mediump float;                                                         \n" +
            "uniform highp float u_GlobalTime;                                                \n" +
            "uniform sampler2D u_Texture;                                                     \n" +
              
            "varying vec4 v_Position;                                                         \n" +
            "varying vec3 v_Normal;                                                           \n" +
            "varying vec4 v_Color;                                                            \n" +
            "varying vec3 v_PathParams;                                                       \n" +
            "varying float v_Intense;                                                         \n" +
              
            "vec4 intense(vec4 src, float intense)                                            \n" +
            "{                                                                                \n" +
            "    vec4 dst;                                                                    \n" +
            "    dst.r = min(src.r * intense, 1.0);                                           \n" +
            "    dst.g = min(src.g * intense, 1.0);                                           \n" +
            "    dst.b = min(src.b * intense, 1.0);                                           \n" +
            "    dst.a = src.a;                                                               \n" +
            "    return dst;                                                                  \n" +
            "}                                                                                \n" +
            
            "void main()                                                                      \n" +
            "{                                                                                \n" +
            "    vec4 texPixel = texture2D(u_Texture, gl_PointCoord);                         \n" +
            "    gl_FragColor = intense(texPixel, v_Intense);                                 \n" +
            "}                                                                                \n"
        );
            
        // Called last, once the field initialisers have run, so the rng and direction that
        // initParticle relies on are in place.
        initParticles();
    }

    /**
     * Binds program, texture and uniforms, then brackets the base draw with blending.
     */
    @Override
    public void draw() 
    {
        // начать привязывать шейдерную программу 
        program.useProgram();
        
        // привязать текстуру к юниту 0
        texture.bindToUnit(0);
        // Sampler unit 0 must match the bindToUnit(0) call just above.
        program.setUniformTexture(0);

        // установить матрицу  MVP
        program.setUniformMVPMatrix(camera.getViewProjectionMatrix());
        
        GLES20.glEnable(GLES20.GL_BLEND);    
        // Additive blending: each fragment adds its rgb times alpha to the pixel below.
        // Overlapping sparks brighten towards white, and a fragment whose intensity has pulsed
        // down to 0 adds nothing.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        
        super.draw();
        
        // Turning blending off again keeps the additive mode from reaching later draws.
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    
    /**
     * Gives a particle a new spawn point, unit heading, tint and timing values.
     */
    @Override
    public void initParticle(Particle particle) 
    {
        // The chained assignment starts each particle with equal start and current positions.
        particle.startX = particle.posX = random(startXRange);
        particle.startY = particle.posY = random(startYRange);
        particle.startZ = particle.posZ = random(startZRange);
        
        direction.x = random(dirXRange);
        direction.y = random(dirYRange);
        direction.z = random(dirZRange);

        // For example, (0.2, -0.6, 0.2) has length about 0.663 and becomes about (0.30, -0.90,
        // 0.30). The result is a unit heading, so speed alone sets the distance travelled.
        direction.normalize();
        
        particle.dirX = direction.x;
        particle.dirY = direction.y;
        particle.dirZ = direction.z;

        // Maps a sample t to 0.5t+0.5 per channel, so 0.4 gives 0.7. The fragment shader does not
        // read v_Color, so the tint does not reach the output colour.
        particle.red = random(tintRange) * 0.5f + 0.5f;
        particle.green = random(tintRange) * 0.5f + 0.5f;
        particle.blue = random(tintRange) * 0.5f + 0.5f;
        
        // alpha is pinned at 1, while opacity is drawn separately below.
        particle.alpha  = 1.0f;

        particle.pulse = random(pulseRange);
        particle.wobble = random(wobbleRange);
        particle.size  = random(sizeRange);
        
        particle.life = random(lifeRange);
        particle.speed = random(speedRange);
        particle.fade  = random(fadeRange);
        particle.opacity = random(alphaRange);
        
        particle.delay = random(delayRange);
    }
    
    /**
     * Links the program built in the constructor, which does not link it itself.
     */
    public void initShaders()
    {
        program.link();
    }

    
    /**
     * Feeds a uniform sample in [0,1) from rng into Range.getValue.
     */
    public  float random(Range range) 
    {
        return range.getValue(rng.nextFloat());
    }
      

    /**
     * Updates the base system first, then sends globalTime and diffTime to the shader, which
     * drives the wobble and the pulse.
     */
    @Override
    public void update(float globalTime, float diffTime) 
    {
        super.update(globalTime, diffTime);
        
        program.setUniformTime(globalTime, diffTime);
    }

    /**
     * Reflects a heading only when the particle is outside the box and still moving further out. A
     * spark falling below posY 0 with dirY -0.9 flips to +0.9 and climbs until it passes 198,
     * where it flips back. Because an outside particle that is already heading in is left alone,
     * it cannot flip back and forth at a face.
     */
    @Override
    public void updateParticle(float globalTime, float diffTime, Particle particle) 
    {
        // reverse direction on leaving the bounding box, unless already heading back in
        if(particle.posX < boundsMin.x && particle.dirX < 0 || particle.posX > boundsMax.x && particle.dirX > 0) particle.dirX = -particle.dirX;
        if(particle.posY < boundsMin.y && particle.dirY < 0 || particle.posY > boundsMax.y && particle.dirY > 0) particle.dirY = -particle.dirY;
        if(particle.posZ < boundsMin.z && particle.dirZ < 0 || particle.posZ > boundsMax.z && particle.dirZ > 0) particle.dirZ = -particle.dirZ;

        // An explicit Euler step scaled by diffTime. Only this CPU position is kept inside the
        // box; the shader wobble can carry the drawn sprite up to 48 units past it.
        particle.posX += particle.dirX * particle.speed * diffTime;
        particle.posY += particle.dirY * particle.speed * diffTime;
        particle.posZ += particle.dirZ * particle.speed * diffTime;
    }
}
