/*
 * Draws a textured mesh that can be moved and re-textured without changing its vertex data. The
 * vertex shader adds u_CatHeadOffset to every a_Position before the u_MVPMatrix transform, and
 * adds u_CatUVOffset to every texture coordinate. The fragment shader outputs the sampled
 * u_CatTexture texel with each channel clamped at 1.0. onBindUniforms caches the uniform locations
 * by name, and the three setters write through those locations after making the program current.
 * Uniform values stay in the GL program until set again, so an offset applies to every later draw
 * with this program.
 */
package com.telteno.cheshire_lite.shaders;

import android.opengl.GLES20;
import com.telteno.supreme3d.shader.BasicShaderProgram;

/**
 * Cat's head shader program.
 */
public class CatHeadProgram extends BasicShaderProgram
{
	// Vertex Shader
	public static final String VERTEX_SHADER =
		"// ###### Starting Vertex Shader                                                          \n" +
		"precision mediump float;                                                        \n" +
		"uniform mat4  u_MVPMatrix;                                                      \n" +
		"uniform highp float u_GlobalTime;                                               \n" +
		"uniform highp float u_DiffTime;                                                 \n" +
		"uniform vec4 u_CatHeadOffset;                                                   \n" +
		"uniform vec2 u_CatUVOffset;                                                     \n" +
		"attribute vec4 a_Position;                                                      \n" +
		"attribute vec3 a_Normal;                                                        \n" +
		"attribute vec2 a_TexCoord;                                                      \n" +
		"varying vec4 v_Position;                                                        \n" +
		"varying vec3 v_Normal;                                                          \n" +
		"varying vec2 v_TexCoord;                                                        \n" +
		"void main()                                                                     \n" +
		"{                                                                               \n" +
		"    v_Position = a_Position;                                                    \n" +
		"    v_Normal   = a_Normal;                                                      \n" +
		"    v_TexCoord = a_TexCoord + u_CatUVOffset;                                    \n" +
		"    gl_Position = u_MVPMatrix * (a_Position + u_CatHeadOffset);                 \n" +
		"}                                                                               \n";
	
	// Fragment Shader
	public static final String FRAGMENT_SHADER =
		"// ###### Starting Fragment Shader                                                        \n" +
		"precision mediump float;                                                        \n" +
		"uniform highp float u_GlobalTime;                                               \n" +
		"uniform highp float u_DiffTime;                                                 \n" +
		"uniform sampler2D u_CatTexture;                                                 \n" +
		"varying vec4 v_Position;                                                        \n" +
		"varying vec3 v_Normal;                                                          \n" +
		"varying vec2 v_TexCoord;                                                        \n" +
		"void main()                                                                     \n" +
		"{                                                                               \n" +
		"    vec4 headPixel = texture2D(u_CatTexture, v_TexCoord);                       \n" +
		"    gl_FragColor = min(headPixel, 1.0);                                         \n" +
		"}                                                                               \n";
	
	/** Default constructor. **/
	public CatHeadProgram()
	{
		// Hands the two GLSL sources above to the base class; attribute binding is left entirely
		// to the base class.
		super(VERTEX_SHADER, FRAGMENT_SHADER);
	}
	
	/**
	 * Each location stays -1, a value glUniform calls ignore, until onBindUniforms looks it up.
	 */
	private int globalTimeLocation = -1;
	private int diffTimeLocation   = -1;
	private int catHeadOffsetLocation = -1;
	private int catUVOffsetLocation = -1;
	private int catTextureLocation = -1;
	
	/** A method to bind the program uniforms. **/
	@Override protected void onBindUniforms() 
	{
		// Base-class uniforms are bound first, then this shader's own names. Each string has to
		// match its GLSL declaration exactly.
		super.onBindUniforms();
		globalTimeLocation = getUniformIndex("u_GlobalTime");
		diffTimeLocation   = getUniformIndex("u_DiffTime");
		catHeadOffsetLocation = getUniformIndex("u_CatHeadOffset");
		catUVOffsetLocation = getUniformIndex("u_CatUVOffset");
		catTextureLocation = getUniformIndex("u_CatTexture");
	}
	
	/** A method to set the cat's head offset. **/
	public void setUniformCatHeadOffset(float x, float y, float z, float w)
	{
		// The offset is added in model space before u_MVPMatrix is applied. With a_Position (1, 2,
		// 0, 1) and offset (0.5, 0, 0, 0), the vertex is transformed as (1.5, 2, 0, 1). A non-zero
		// w would change the homogeneous divide, so w = 0 gives a plain translation.
		useProgram();
		GLES20.glUniform4f(catHeadOffsetLocation, x, y, z, w);
	}
	
	public void setUniformCatTexture(int textureUnit)
	{
		// Takes a texture unit index; u_CatTexture samples whatever texture is bound to that unit
		// at draw time.
		useProgram();
		GLES20.glUniform1i(catTextureLocation, textureUnit);
	}
	
	/** A method to set the cat's UV offset. **/
	public void setUniformCatUVOffset(float x, float y)
	{
		// The offset is added to every texture coordinate in the vertex shader, so (0.25, 0)
		// shifts sampling a quarter of the texture's width along u. How coordinates past 1.0 are
		// read depends on the texture's wrap mode.
		useProgram();
		GLES20.glUniform2f(catUVOffsetLocation, x, y);		
	}
}
