/*
 * Draws a sky layer with two time-driven scrolling cloud layers over it. The vertex shader turns
 * u_GlobalTime into horizontal texture offsets for a near and a far cloud texture. The fragment
 * shader adds the far clouds to the sky texel, blends the near clouds over that by their alpha,
 * and clamps the result at 1.0. onBindUniforms caches uniform locations, and the two cloud setters
 * choose the texture units sampled for each layer. setUniformTime has to be called as time
 * advances, or the clouds stay still.
 */
package com.telteno.cheshire_lite.shaders;

import android.opengl.GLES20;
import com.telteno.supreme3d.shader.BasicShaderProgram;

/**
 * The Cheshire Cat's sky program.
 */
public class SkyProgram extends BasicShaderProgram
{
	// Vertex Shader
	public static final String VERTEX_SHADER =
		"// ###### Starting Vertex Shader                                                          \n" +
		"precision mediump float;                                                        \n" +
		"uniform mat4  u_MVPMatrix;                                                      \n" +
		"uniform highp float u_GlobalTime;                                               \n" +
		"uniform highp float u_DiffTime;                                                 \n" +
		"attribute vec4 a_Position;                                                      \n" +
		"attribute vec3 a_Normal;                                                        \n" +
		"attribute vec4 a_Color;                                                         \n" +
		"attribute vec2 a_TexCoord;                                                      \n" +
		"varying vec4 v_Position;                                                        \n" +
		"varying vec3 v_Normal;                                                          \n" +
		"varying vec4 v_Color;                                                           \n" +
		"varying vec2 v_TexCoord;                                                        \n" +
		"varying vec2 v_CloudNearCoord;                                                  \n" +
		"varying vec2 v_CloudFarCoord;                                                   \n" +
		"const float cloudSpeed  = 0.04;                                                 \n" +
		"const float cloudNPeriod = 30.00; // Near cloud path period in seconds          \n" +
		"const float cloudFPeriod = 40.00; // Far cloud path period in seconds           \n" +
		"void main()                                                                     \n" +
		"{                                                                               \n" +
		"    v_Position = a_Position;                                                    \n" +
		"    v_Normal   = a_Normal;                                                      \n" +
		"    v_Color    = a_Color;                                                       \n" +
		"    v_TexCoord = a_TexCoord;                                                    \n" +
		"    // Calculate cloud coordinates;                                             \n" +
		"    float cloudOffsetN = mod(u_GlobalTime, cloudNPeriod) / cloudNPeriod;        \n" +
		"    float cloudOffsetF = mod(u_GlobalTime, cloudFPeriod) / cloudFPeriod;        \n" +
		"    v_CloudNearCoord = vec2(v_TexCoord.x + cloudOffsetN, v_TexCoord.y);         \n" +
		"    v_CloudFarCoord  = vec2(v_TexCoord.x + cloudOffsetF, v_TexCoord.y);         \n" +
		"    gl_Position = u_MVPMatrix * a_Position;                                     \n" +
		"}                                                                               \n";
	
	// Fragment Shader
	public static final String FRAGMENT_SHADER =
		"// ###### Starting Fragment Shader                                                        \n" +
		"precision mediump float;                                                        \n" +
		"uniform highp float u_GlobalTime;                                               \n" +
		"uniform highp float u_DiffTime;                                                 \n" +
		"uniform sampler2D u_Texture;                                                    \n" +
		"uniform sampler2D u_CloudNearTexture;                                           \n" +
		"uniform sampler2D u_CloudFarTexture;                                            \n" +
		"varying vec4 v_Position;                                                        \n" +
		"varying vec3 v_Normal;                                                          \n" +
		"varying vec4 v_Color;                                                           \n" +
		"varying vec2 v_TexCoord;                                                        \n" +
		"varying vec2 v_CloudNearCoord;                                                  \n" +
		"varying vec2 v_CloudFarCoord;                                                   \n" +
		"const float cloudSpeed  = 0.04;                                                 \n" +
		"const float cloudPeriod = 30.00; // Cloud path period in seconds                \n" +
		"void main()                                                                     \n" +
		"{                                                                               \n" +
		"    vec4 skyPixel = texture2D(u_Texture, v_TexCoord);                           \n" +
		"    vec4 cloudFarPixel  = texture2D(u_CloudFarTexture, v_CloudFarCoord);        \n" +
		"    vec4 cloudNearPixel = texture2D(u_CloudNearTexture, v_CloudNearCoord);      \n" +
		"    skyPixel = mix(skyPixel + cloudFarPixel, cloudNearPixel, cloudNearPixel.a); \n" +
		"    gl_FragColor = min(skyPixel, 1.0);                                          \n" +
		"}                                                                               \n";
	
	/** Default constructor. **/
	public SkyProgram()
	{
		// Passes the sky and cloud GLSL sources to the base class.
		super(VERTEX_SHADER, FRAGMENT_SHADER);
	}
	
	/**
	 * All locations start at -1, which glUniform calls ignore, until onBindUniforms looks them up.
	 */
	private int globalTimeLocation = -1;
	private int diffTimeLocation   = -1;
	private int screenSizeLocation = -1;
	private int cloudNearTextureLocation = -1;
	private int cloudFarTextureLocation  = -1;
	
	/** A method to bind the model uniforms. **/
	@Override protected void onBindUniforms()
	{
		// Base-class uniforms are bound first, then each name below is looked up and its location
		// cached in the matching field.
		super.onBindUniforms();
		globalTimeLocation = getUniformIndex("u_GlobalTime");
		diffTimeLocation   = getUniformIndex("u_DiffTime");
		screenSizeLocation = getUniformIndex("u_ScreenSize");
		cloudNearTextureLocation = getUniformIndex("u_CloudNearTexture");
		cloudFarTextureLocation  = getUniformIndex("u_CloudFarTexture");
	}
	
	/** A method to set the cloud far texture. **/
	public void setUniformCloudFarTexture(int textureUnit)
	{
		// The far layer is added to the sky texel before the near layer is mixed in. With sky 0.7,
		// far 0.5, near 0.8 and near alpha 0.25, a channel becomes 1.2 × 0.75 + 0.8 × 0.25 = 1.1,
		// which is then clamped to 1.0. The value set here is a texture unit index.
		useProgram();
		GLES20.glUniform1i(cloudFarTextureLocation, textureUnit);
	}
	
	/** A method to set the cloud near texture. **/
	public void setUniformCloudNearTexture(int textureUnit)
	{
		// The near layer's alpha decides the blend. Alpha 1 shows only the near cloud, and alpha 0
		// shows sky plus far cloud unchanged.
		useProgram();
		GLES20.glUniform1i(cloudNearTextureLocation, textureUnit);
	}

	/** A method to set the global time and the time difference. **/
	public void setUniformTime(float globalTime, float diffTime)
	{
		// Both writes need this program current, since glUniform calls target the program in use.
		useProgram();
		// Global time sets the scroll: the near offset is mod(t, 30) / 30 and the far one mod(t,
		// 40) / 40. At t = 75 seconds these are 0.5 and 0.875 of the texture width. Each offset
		// drops from just under 1 back to 0 every 30 or 40 seconds, which looks continuous only
		// when the cloud textures repeat horizontally.
		GLES20.glUniform1f(globalTimeLocation, globalTime);
		// Both values are plain floats. Passing the same global time on successive frames leaves
		// the clouds where they are.
		GLES20.glUniform1f(diffTimeLocation, diffTime);
	}	
}
