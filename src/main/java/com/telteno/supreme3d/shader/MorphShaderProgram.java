/*
 * Extends the basic shader with two morph targets that are blended into the base position on the
 * GPU. For each target the vertex shader adds (target − base) × weight. With weights 0 and 0 the
 * base shape is drawn. With base x 1.0, target 1 x 3.0 and u_Morph1 0.5, the vertex lands at x
 * 2.0. onBindAttributes runs inside link() before glLinkProgram, and onBindUniforms runs after it,
 * so setMorphs only has valid locations once link() has succeeded.
 */
package com.telteno.supreme3d.shader;

import android.opengl.GLES20;

public class MorphShaderProgram
	extends BasicShaderProgram {

    // Shaders used by this ShaderProgram
    static final String vertexShader =
            "// ###### Starting Vertex Shader                                                          \n"+
            "precision mediump float;                                                        \n"+
            "uniform mat4  u_MVPMatrix;                                                      \n"+
            "uniform highp float u_GlobalTime;                                               \n"+
            "uniform highp float u_DiffTime;                                                 \n"+
            "uniform float u_Morph1;                                                         \n"+
            "uniform float u_Morph2;                                                         \n"+
            "attribute vec4 a_Position;                                                      \n"+
            "attribute vec4 a_TargetPosition1;                                               \n"+
            "attribute vec4 a_TargetPosition2;                                               \n"+
            "attribute vec3 a_Normal;                                                        \n"+
            "attribute vec2 a_TexCoord;                                                      \n"+
            "varying vec4 v_Position;                                                        \n"+
            "varying vec3 v_Normal;                                                          \n"+
            "varying vec2 v_TexCoord;                                                        \n"+
            "void main()                                                                     \n"+
            "{                                                                               \n"+
            "    vec4 vMorph1 = a_TargetPosition1 - a_Position;                              \n"+
            "    vec4 vMorph2 = a_TargetPosition2 - a_Position;                              \n"+
            "    v_Position = a_Position + (vMorph1 * u_Morph1) + (vMorph2 * u_Morph2);      \n"+
            "    v_Normal   = a_Normal;                                                      \n"+
            "    v_TexCoord = a_TexCoord;                                                    \n"+
            "    gl_Position = u_MVPMatrix * v_Position;                                     \n"+
            "}                                                                               \n";

    /**
     * Colors come only from the texture sample at v_TexCoord. Unlike the basic fragment shader,
     * there is no vertex color factor.
     */
    static final String fragmentShader =
        "// ###### Starting Fragment Shader                                                        \n"+
        "precision mediump float;                                                        \n"+
        "uniform highp float u_GlobalTime;                                               \n"+
        "uniform highp float u_DiffTime;                                                 \n"+
        "uniform sampler2D u_Texture;                                                    \n"+
        "varying vec4 v_Position;                                                        \n"+
        "varying vec3 v_Normal;                                                          \n"+
        "varying vec2 v_TexCoord;                                                        \n"+
        "void main()                                                                     \n"+
        "{                                                                               \n"+
        "    vec4 bodyPixel = texture2D(u_Texture, v_TexCoord);                          \n"+
        "    gl_FragColor = bodyPixel;                                                   \n"+
        "}                                                                               \n";
	
    // Attribute locations
    private int targetPosition1Location = 4;
    /**
     * Locations 4 and 5 match target1Location and target2Location in MorphMesh, whose
     * bindVertexAttribs feeds the target position buffers at these indices.
     */
    private int targetPosition2Location = 5;

    // Uniform locations
    private int globalTimeLocation = -1;
    /**
     * Uniform locations stay -1 until onBindUniforms runs. GL ignores glUniform calls made with
     * location -1.
     */
    private int diffTimeLocation = -1;
    
    private int morph1Location = -1;
    private int morph2Location = -1;
    

    /**
     * Hands this class's sources to BasicShaderProgram. These static fields hide the same-named
     * fields of the parent.
     */
    public MorphShaderProgram()
	{
        // Create a single vertex and fragment shader for this material
    	
        super(vertexShader, fragmentShader);
	}

	@Override
    protected void onBindAttributes() {
        
		// The parent binds position, normal, color and texture coordinates at 0 to 3 first. Every
		// binding must happen before glLinkProgram to take effect.
		super.onBindAttributes();
		
		// Bind attributes
        bindAttributeIndex(targetPosition1Location, "a_TargetPosition1");
        bindAttributeIndex(targetPosition2Location, "a_TargetPosition2");
    }

	@Override
    protected void onBindUniforms() {
        // Get the uniform locations to be used when the material is bound
        super.onBindUniforms();
        // These are queried after linking, since a program has no uniform locations before it is
        // linked.
        globalTimeLocation = getUniformIndex("u_GlobalTime");
        diffTimeLocation = getUniformIndex("u_DiffTime");
        
        morph1Location = getUniformIndex("u_Morph1");
        morph2Location = getUniformIndex("u_Morph2");
    }
    
    /**
     * The weights are blend factors. For example, 0.25 and 0 move each vertex a quarter of the way
     * toward target 1, and values outside 0 to 1 push the shape past the base or the target.
     */
    public void setMorphs(float morph1, float morph2) {
    	// glUniform writes to the program that is current, so this program is made current first.
    	useProgram();
    	GLES20.glUniform1f(morph1Location, morph1);
    	GLES20.glUniform1f(morph2Location, morph2);
    	
    }
}
