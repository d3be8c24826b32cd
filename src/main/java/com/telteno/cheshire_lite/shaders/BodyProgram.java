/*
 * Draws a textured mesh. The vertex shader transforms each a_Position by u_MVPMatrix and passes
 * the position, normal and texture coordinate through. The fragment shader outputs the texel
 * sampled from u_CatBodyTexture at that coordinate, with no lighting or blending. The GLSL sources
 * go to BasicShaderProgram in the constructor, and the onBindAttributes and onBindUniforms hooks
 * extend the base-class binding. onBindUniforms fills the location fields that
 * setUniformCatBodyTexture later writes through, so the setter has no effect until that hook has
 * run.
 */
package com.telteno.cheshire_lite.shaders;

import android.opengl.GLES20;
import com.telteno.supreme3d.shader.BasicShaderProgram;

/**
 * Cat's body shader program.
 */
public class BodyProgram extends BasicShaderProgram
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
		"attribute vec2 a_TexCoord;                                                      \n" +
		"varying vec4 v_Position;                                                        \n" +
		"varying vec3 v_Normal;                                                          \n" +
		"varying vec2 v_TexCoord;                                                        \n" +
		"void main()                                                                     \n" +
		"{                                                                               \n" +
		"    v_Position = a_Position;                                                    \n" +
		"    v_Normal   = a_Normal;                                                      \n" +
		"    v_TexCoord = a_TexCoord;                                                    \n" +
		"    gl_Position = u_MVPMatrix * a_Position;                                     \n" +
		"}                                                                               \n";
	
	// Fragment Shader
	public static final String FRAGMENT_SHADER =
		"// ###### Starting Fragment Shader                                                        \n" +
		"precision mediump float;                                                        \n" +
		"uniform highp float u_GlobalTime;                                               \n" +
		"uniform highp float u_DiffTime;                                                 \n" +
		"uniform sampler2D u_CatBodyTexture;                                             \n" +
		"varying vec4 v_Position;                                                        \n" +
		"varying vec3 v_Normal;                                                          \n" +
		"varying vec2 v_TexCoord;                                                        \n" +
		"void main()                                                                     \n" +
		"{                                                                               \n" +
		"    vec4 bodyPixel = texture2D(u_CatBodyTexture, v_TexCoord);                   \n" +
		"    gl_FragColor = bodyPixel;                                                   \n" +
		"}                                                                               \n";
	
	/** Default constructor. **/
	public BodyProgram()
	{
		// Passes the two GLSL sources above to the base class; the class adds no other
		// construction state.
		super(VERTEX_SHADER, FRAGMENT_SHADER);
	}
	
	/**
	 * Attribute slots 4 and 5 are the indices given to bindAttributeIndex in onBindAttributes. Any
	 * per-vertex data fed for those names must use these same indices.
	 */
	private int targetAttrIndex1 = 4;
	private int targetAttrIndex2 = 5;
	
	/**
	 * Uniform locations start at -1, which OpenGL ES treats as no location. glUniform calls with
	 * -1 are ignored, so a setter called before onBindUniforms does nothing.
	 */
	private int globalTimeLocation = -1;
	private int diffTimeLocation   = -1;
	private int catBodyTextureLocation = -1;
	private int morph1Location = -1;
	private int morph2Location = -1;
	
	/** A method to bind the model attributes. **/
	@Override protected void onBindAttributes() 
	{
		// The base class binds its own attributes first, and the extra bindings then use the slots
		// held in the fields above.
		super.onBindAttributes();
		bindAttributeIndex(targetAttrIndex1, "a_TargetPosition");
		bindAttributeIndex(targetAttrIndex2, "a_TargetPosition");
	}
	
	/** A method to bind the model uniforms. **/
	@Override protected void onBindUniforms()
	{
		// Lets the base class look up its uniforms before this class caches its own locations by
		// name.
		super.onBindUniforms();
		globalTimeLocation = getUniformIndex("u_GlobalTime");
		diffTimeLocation   = getUniformIndex("u_DiffTime");
		catBodyTextureLocation    = getUniformIndex("u_CatBodyTexture");
		morph1Location = getUniformIndex("u_Morph1");
		morph2Location = getUniformIndex("u_Morph2");
	}
	
	/** A method to set the cat body texture. **/
	public void setUniformCatBodyTexture(int unit)
	{
		// glUniform calls act on the program currently in use, which is why useProgram comes
		// before the write.
		useProgram();
		// The sampler takes a texture unit index, not a texture name. Passing 0 makes the shader
		// read whatever texture is bound to GL_TEXTURE0 at draw time.
		GLES20.glUniform1i(catBodyTextureLocation, unit);
	}
}
