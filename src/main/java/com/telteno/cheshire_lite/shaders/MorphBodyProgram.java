/*
 * Draws a textured mesh whose shape blends toward two target meshes. Each vertex carries a base
 * a_Position plus a_TargetPosition1 and a_TargetPosition2. The vertex shader adds each target's
 * difference from the base, scaled by u_Morph1 and u_Morph2, before the u_MVPMatrix transform. The
 * normal passes through from the base mesh without blending, and the fragment shader outputs the
 * u_CatBodyTexture texel unchanged. onBindAttributes ties the two target names to slots 4 and 5
 * and onBindUniforms caches uniform locations; setMorphs and setUniformCatBodyTexture then write
 * through those locations.
 */
package com.telteno.cheshire_lite.shaders;

import android.opengl.GLES20;
import com.telteno.supreme3d.shader.BasicShaderProgram;

/**
 * Cat's body shader program.
 */
public class MorphBodyProgram extends BasicShaderProgram
{
	// Vertex Shader
	public static final String VERTEX_SHADER =
		"// ###### Starting Vertex Shader                                                          \n" +
		"precision mediump float;                                                        \n" +
		"uniform mat4  u_MVPMatrix;                                                      \n" +
		"uniform highp float u_GlobalTime;                                               \n" +
		"uniform highp float u_DiffTime;                                                 \n" +
		"uniform float u_Morph1;                                                         \n" +
		"uniform float u_Morph2;                                                         \n" +
		"attribute vec4 a_Position;                                                      \n" +
		"attribute vec4 a_TargetPosition1;                                               \n" +
		"attribute vec4 a_TargetPosition2;                                               \n" +
		"attribute vec3 a_Normal;                                                        \n" +
		"attribute vec2 a_TexCoord;                                                      \n" +
		"varying vec4 v_Position;                                                        \n" +
		"varying vec3 v_Normal;                                                          \n" +
		"varying vec2 v_TexCoord;                                                        \n" +
		"void main()                                                                     \n" +
		"{                                                                               \n" +
		"    vec4 vmorph1 = a_TargetPosition1 - a_Position;                              \n" +
		"    vec4 vmorph2 = a_TargetPosition2 - a_Position;                              \n" +
		"    v_Position = a_Position + (vmorph1 * u_Morph1) + (vmorph2 * u_Morph2);      \n" +
		"    v_Normal   = a_Normal;                                                      \n" +
		"    v_TexCoord = a_TexCoord;                                                    \n" +
		"    gl_Position = u_MVPMatrix * v_Position;                                     \n" +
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
	public MorphBodyProgram()
	{
		// Passes the morphing vertex shader and the plain texturing fragment shader to the base
		// class.
		super(VERTEX_SHADER, FRAGMENT_SHADER);
	}
	
	/**
	 * These are the attribute slots bound to a_TargetPosition1 and a_TargetPosition2. Data for the
	 * two target meshes must be supplied at these indices, in the same vertex order as a_Position,
	 * because the shader pairs them vertex by vertex.
	 */
	private int targetAttrIndex1 = 4;
	private int targetAttrIndex2 = 5;
	
	/**
	 * All locations stay -1, which glUniform calls ignore, until onBindUniforms runs.
	 */
	private int globalTimeLocation = -1;
	private int diffTimeLocation   = -1;
	private int catBodyTextureLocation = -1;
	private int morph1Location = -1;
	private int morph2Location = -1;
	
	/** A method to bind the model attributes. **/
	@Override protected void onBindAttributes() 
	{
		// The base class binds its own attributes first, then the two target names go to the slots
		// held in the fields above.
		super.onBindAttributes();
		bindAttributeIndex(targetAttrIndex1, "a_TargetPosition1");
		bindAttributeIndex(targetAttrIndex2, "a_TargetPosition2");
	}
	
	/** A method to bind the model uniforms. **/
	@Override protected void onBindUniforms()
	{
		// Looks up each uniform by its GLSL name after the base class has bound its own.
		super.onBindUniforms();
		globalTimeLocation = getUniformIndex("u_GlobalTime");
		diffTimeLocation   = getUniformIndex("u_DiffTime");
		catBodyTextureLocation    = getUniformIndex("u_CatBodyTexture");
		morph1Location = getUniformIndex("u_Morph1");
		morph2Location = getUniformIndex("u_Morph2");
	}
	
	/** A method to set the weights of the two morph targets. **/
	public void setMorphs(float morph1, float morph2)
	{
		// glUniform calls apply to the program currently in use, so the program is selected before
		// both weights are written.
		useProgram();
		// Each weight scales that target's offset from the base vertex. With base x 0, target1 x
		// 2, target2 x 4 and weights 0.5 and 0.25, the vertex ends at 0 + 1 + 1 = 2. Weights 0 and
		// 0 give the base mesh, and 1 and 0 give target 1 exactly. If every w is 1, the w
		// differences are 0, so w stays 1 whatever the weights. Weights outside 0 to 1 extrapolate
		// rather than clamp.
		GLES20.glUniform1f(morph1Location, morph1);
		GLES20.glUniform1f(morph2Location, morph2);
	}
	
	/** A method to set the cat body texture. **/
	public void setUniformCatBodyTexture(int unit)
	{
		// Same sampler setup as the plain body program: the value is a texture unit index, not a
		// texture name.
		useProgram();
		GLES20.glUniform1i(catBodyTextureLocation, unit);
	}
}
