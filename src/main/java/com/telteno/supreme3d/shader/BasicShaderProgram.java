package com.telteno.supreme3d.shader;

import android.opengl.GLES20;

/** Basic vertex and fragment shader pair that can be used to render objects with color and/or texture.
 * Vertex attributes are:
 *  * {@code a_Position} for the position values
 * Uniforms are:
 *  * {@code u_MVPMatrix} for the model view projection matrix
 *  * {@code u_Texture} for the texture unit
 */
public class BasicShaderProgram
	extends  ShaderProgram {

    // Shaders used by this ShaderProgram
    static final String vertexShader =
            "// ###### Starting Vertex Shader         \n"+
            "uniform mat4 u_MVPMatrix;      \n"+
            "attribute vec4 a_Position;     \n"+
            "attribute vec3 a_Normal;       \n"+
            "attribute vec4 a_Color;        \n"+
            "attribute vec2 a_TexCoord;     \n"+
            "varying vec4 v_Position;       \n"+
            "varying vec3 v_Normal;         \n"+
            "varying vec4 v_Color;          \n"+
            "varying vec2 v_TexCoord;       \n"+
            "void main()                    \n"+
            "{                              \n"+
            "   v_Position = a_Position;    \n"+
            "   v_Normal = a_Normal;        \n"+
            "   v_Color = a_Color;          \n"+
            "   v_TexCoord = a_TexCoord;    \n"+
            "   gl_Position = u_MVPMatrix   \n"+
            "               * a_Position;   \n"+
            "}                              \n";
    /**
     * The output is vertex color times texture sample. A mesh without colors gets (1,1,1,1) from
     * Mesh, which leaves the texture as it is.
     */
    static final String fragmentShader =
    		"// ###### Starting Fragment Shader       \n"+
            "precision mediump float;       \n"+
            "uniform sampler2D u_Texture;   \n"+
            "varying vec4 v_Position;       \n"+
            "varying vec3 v_Normal;         \n"+
            "varying vec4 v_Color;          \n"+
            "varying vec2 v_TexCoord;       \n"+
            "void main()                    \n"+
            "{                              \n"+
            "   vec2 test_v1 = vec2(0.5, 0.5);  \n"+
            "   gl_FragColor = v_Color * texture2D(u_Texture, v_TexCoord);  \n"+
            "   //gl_FragColor = v_Color;   \n"+
            "}                              \n";

	// Attribute locations
    private int positionLocation = 0;
    /**
     * Together with position at 0, these must equal the locations Mesh binds its buffers to.
     */
    private int normalLocation = 1;
    private int colorLocation = 2;
    private int texCoordLocation = 3;
    
    // Uniform locations
    private int mvpMatrixLocation = -1;
    /**
     * These stay -1 until link() calls onBindUniforms.
     */
    private int textureLocation = -1;
    
	public BasicShaderProgram()
	{
		super(vertexShader, fragmentShader);
	}

	/**
	 * Custom sources must use the same attribute and uniform names for the bindings below to find
	 * them.
	 */
	public BasicShaderProgram (String vertexSource, String fragmentSource) {
		
		super(vertexSource, fragmentSource);
	}
	
	@Override
	protected void onBindAttributes() {

		super.onBindAttributes();
		
		// Bind attributes
        bindAttributeIndex(positionLocation, "a_Position");
        bindAttributeIndex(normalLocation, "a_Normal");
        bindAttributeIndex(colorLocation, "a_Color");
        bindAttributeIndex(texCoordLocation, "a_TexCoord");

	}

	@Override
	protected void onBindUniforms() {

		super.onBindUniforms();
        mvpMatrixLocation = getUniformIndex("u_MVPMatrix");
        textureLocation = getUniformIndex("u_Texture");
	}
	
	/**
	 * Pass the ModelViewProjectionMatrix to use using the current program
	 * before calling glDraw
	 */
	public void setUniformMVPMatrix(float[] u_MVPMatrix) {
		// glUniform writes into whichever program is current, so this makes the program current
		// and leaves it current.
		useProgram();
        // Expects 16 floats in column-major order. GLES 2.0 requires transpose to be false.
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, u_MVPMatrix, 0);
	}
	
	/**
	 * Pass the texture unit index to use using the current program
	 * before calling glDraw
	 */
	public void setUniformTexture(int u_textureUnitIndex) {
		useProgram();
        // Takes a texture unit number, such as 0 for GL_TEXTURE0, not a texture name.
        GLES20.glUniform1i(textureLocation, u_textureUnitIndex);
	}

}
