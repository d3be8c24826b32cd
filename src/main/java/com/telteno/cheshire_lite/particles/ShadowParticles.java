/*
 * Runs a small particle effect whose sprites come out black with the texture's alpha, so they
 * darken whatever lies beneath them. The constructor builds the shader program from inline GLSL
 * and then seeds the particles. Linking is done separately, in initShaders. On each frame, update
 * advances the base system and then hands the clock to the shader. updateParticle moves each
 * particle in a straight line and bounces it inside a small box. draw binds the program, texture
 * and camera matrix, and lets the base class render with alpha blending. The vertex shader adds a
 * time-driven Lissajous wobble on top of the CPU position.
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
 * Each instance owns its camera, texture, shader and random source, while all instances share the
 * static ranges below, which are only ever read.
 */
public class ShadowParticles extends ParticleSystem
{
    /**
     * Per-particle ranges, each sampled once in initParticle through random(). Of the values they
     * produce, this class reads back only speed; the rest are just stored on the particle.
     */
    private static final Range tintRange   = new Range( 0.0f  , 1.0f   );
    private static final Range pulseRange  = new Range( 0.5f  ,  2.0f  );
    private static final Range wobbleRange = new Range( 0.5f  ,  2.0f  );
    private static final Range sizeRange   = new Range( 10.0f  , 20.0f  );
    private static final Range lifeRange   = new Range( 0.05f ,  1.0f  );
    /**
     * updateParticle multiplies speed by diffTime, so a particle with speed 30 moves 0.6 units in
     * a 0.02 step.
     */
    private static final Range speedRange  = new Range( 30.0f  , 100.0f  );
    private static final Range fadeRange   = new Range( 0.05f ,  0.1f  );
    private static final Range alphaRange  = new Range( 0.4f  ,  1.0f  );
    private static final Range delayRange  = new Range( 0.0f  ,  2.4f  );
    
    /**
     * The box that particles spawn in and are bounced back into. It is 44 wide (292..336), 68 tall
     * (40..108) and 16 deep.
     */
    private static final Vector3 boundsMin = new Vector3( 292.0f,  40.0f,  0.0f );
    private static final Vector3 boundsMax = new Vector3( 336.0f, 108.0f, 16.0f );
    
    /**
     * The start ranges reuse the box corners, so spawning and bouncing share one box and moving
     * the box moves both.
     */
    private static final Range startXRange = new Range( boundsMin.x, boundsMax.x );
    private static final Range startYRange = new Range( boundsMin.y, boundsMax.y );
    private static final Range startZRange = new Range( boundsMin.z, boundsMax.z );
    
    /**
     * These are direction components before normalisation. Both ends of the Y range are negative,
     * so every new particle starts with a negative Y heading. X and Z can take either sign.
     */
    private static final Range dirXRange   = new Range( -0.8f, 0.8f );
    private static final Range dirYRange   = new Range( -0.9f, -0.2f );
    private static final Range dirZRange   = new Range( -0.2f, 0.2f );
    
    /**
     * A scratch vector that initParticle overwrites for every particle, so no Vector3 is allocated
     * per spawn.
     */
    private Vector3 direction = new Vector3();
    
    protected Layer          camera;                                                                                  
    protected Texture      texture;                                                                                 
    protected ParticleShader program;
    
    /**
     * The single random source behind every random() call.
     */
    private Random rng = new Random();
    
    public ShadowParticles (Layer camera, Texture texture)
    {
        // The base class is given 64. Fields such as rng and direction are initialised only after
        // this call returns.
        super(64);
        
        this.camera = camera;
        this.texture= texture;
        
        // The vertex shader offsets each position by lissajous(τ, 48, 32, phase), with τ =
        // u_GlobalTime·a_PathParams.y and phase = a_PathParams.z. This gives x = 48·sin(3τ+phase)
        // and y = 32·sin(2τ), so the drawn point stays within ±48 by ±32 of the CPU position. At τ
        // = 0 with phase 0 the offset is (0,0). The shader also computes v_Intense =
        // 0.6+0.6·sin(2τ+phase), which ranges over 0..1.2, and takes the point size from
        // a_PhysParams.x. The fragment shader samples the sprite at gl_PointCoord and keeps only
        // the texel alpha, with rgb set to 0.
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
              
            "const float lis_a = 3.0;                                                         \n" +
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
            "                         48.0, 32.0, a_PathParams.z);                            \n" +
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
            "    dst.r = 0.0;                                           \n" +
            "    dst.g = 0.0;                                           \n" +
            "    dst.b = 0.0;                                           \n" +
            "    dst.a = src.a;                                                               \n" +
            "    return dst;                                                                  \n" +
            "}                                                                                \n" +
            
            "void main()                                                                      \n" +
            "{                                                                                \n" +
            "    vec4 texPixel = texture2D(u_Texture, gl_PointCoord);                         \n" +
            "    gl_FragColor = intense(texPixel, v_Intense);                                 \n" +
            "}                                                                                \n"
        );
            
        // This runs last, after the field initialisers, so the rng and direction that initParticle
        // uses already exist.
        initParticles();
    }

    /**
     * The state is set in order: program, then texture, then uniforms, then blending. After that
     * the base class draws the particles.
     */
    @Override
    public void draw() 
    {
        // начать привязывать шейдерную программу 
        program.useProgram();
        
        // привязать текстуру к юниту 0
        texture.bindToUnit(0);
        // The sampler uniform must name unit 0 to match the bindToUnit(0) call above. Changing one
        // without the other makes the shader sample the wrong texture.
        program.setUniformTexture(0);

        // установить матрицу  MVP
        program.setUniformMVPMatrix(camera.getViewProjectionMatrix());
        
        // Blending is switched on only around the base draw. Disabling it afterwards leaves later
        // drawing unblended.
        GLES20.glEnable(GLES20.GL_BLEND);    
        // Standard alpha blending: since the fragment colour is black, a texel with alpha 0.6
        // darkens the pixel under it to 40% of its value.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        
        super.draw();
        
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    
    /**
     * Gives a particle a fresh spawn point, unit heading, tint and timing values.
     */
    @Override
    public void initParticle(Particle particle) 
    {
        // The chained assignment makes the start and current positions equal at spawn.
        particle.startX = particle.posX = random(startXRange);
        particle.startY = particle.posY = random(startYRange);
        particle.startZ = particle.posZ = random(startZRange);
        
        direction.x = random(dirXRange);
        direction.y = random(dirYRange);
        direction.z = random(dirZRange);

        // After normalisation, speed alone sets how far a particle moves per unit of time. For
        // example, (0.3, -0.4, 0) has length 0.5 and becomes (0.6, -0.8, 0).
        direction.normalize();
        
        particle.dirX = direction.x;
        particle.dirY = direction.y;
        particle.dirZ = direction.z;

        // Each channel maps a sample t to 0.5t+0.5, so t = 0.2 gives 0.6 and a sample in 0..1
        // lands in 0.5..1. The fragment shader here does not read v_Color.
        particle.red = random(tintRange) * 0.5f + 0.5f;
        particle.green = random(tintRange) * 0.5f + 0.5f;
        particle.blue = random(tintRange) * 0.5f + 0.5f;
        
        // alpha is fixed at 1, while opacity below gets its own random value.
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
     * Links the program that the constructor built. The constructor itself never calls link.
     */
    public void initShaders()
    {
        program.link();
    }

    /**
     * Passes a uniform sample in [0,1) from rng to Range.getValue.
     */
    public  float random(Range range) 
    {
        return range.getValue(rng.nextFloat());
    }
      

    /**
     * Advances the base system first, then sends the same globalTime and diffTime to the shader
     * for its Lissajous and intensity terms.
     */
    @Override
    public void update(float globalTime, float diffTime) 
    {
        super.update(globalTime, diffTime);
        
        program.setUniformTime(globalTime, diffTime);
    }

    /**
     * A bounce test followed by a linear step. A particle at posX 340 heading +0.3 is past 336, so
     * its heading becomes -0.3. On the next call it is still outside but heading back in, so it
     * does not flip again, which stops it jittering at the edge.
     */
    @Override
    public void updateParticle(float globalTime, float diffTime, Particle particle) 
    {
        // reverse direction on leaving the bounding box, unless already heading back in
        if(particle.posX < boundsMin.x && particle.dirX < 0 || particle.posX > boundsMax.x && particle.dirX > 0) particle.dirX = -particle.dirX;
        if(particle.posY < boundsMin.y && particle.dirY < 0 || particle.posY > boundsMax.y && particle.dirY > 0) particle.dirY = -particle.dirY;
        if(particle.posZ < boundsMin.z && particle.dirZ < 0 || particle.posZ > boundsMax.z && particle.dirZ > 0) particle.dirZ = -particle.dirZ;

        // An explicit Euler step: with speed 50, dirY -0.6 and diffTime 0.016, posY drops by 0.48.
        // The shader adds the wobble afterwards, so only this position is bounded by the box.
        particle.posX += particle.dirX * particle.speed * diffTime;
        particle.posY += particle.dirY * particle.speed * diffTime;
        particle.posZ += particle.dirZ * particle.speed * diffTime;
    }
}
