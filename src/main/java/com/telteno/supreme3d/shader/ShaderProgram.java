package com.telteno.supreme3d.shader;

import android.opengl.GLES20;

import com.telteno.supreme3d.scene.exception.RenderException;

/** Encapsulates a shader program consisting of a vertex and fragment shader pair.
 * See {@link Shader}. */
public class ShaderProgram {
	
	/* The shaders of this program */
	protected Shader vertexShader;
	protected Shader fragmentShader;
	
	/* ID of this shader program after link */
	protected int programHandle =
			0;
	
	/* Saves the linkStatus */
	final int[] linkStatus =
			new int[1];
	
	
	public ShaderProgram(Shader vertexShader, Shader fragmentShader) {
		this.vertexShader =
				vertexShader;
		this.fragmentShader =
				fragmentShader;
	}
	
	public ShaderProgram(String vertexSource, String fragmentSource) {
		this(new Shader(vertexSource, GLES20.GL_VERTEX_SHADER), new Shader(fragmentSource,
				GLES20.GL_FRAGMENT_SHADER));
	}
	
	/** binds an attribute to an index
	 * @param index
	 * @param attributeName */
	public void bindAttributeIndex(int index, String attributeName) {
		// Takes effect at the next glLinkProgram, so it must be called between creating and
		// linking the program, as link() does through onBindAttributes.
		GLES20.glBindAttribLocation(programHandle, index, attributeName);
	}
	
	/** Compiles all the shaders of the current shader program */
	public void compileShaders() {
		// A shader that is already compiled is left as is. A compile failure throws before any
		// program object is created.
		vertexShader.compile();
		fragmentShader.compile();
	}
	
	/** Gets the uniform's location
	 * @param name
	 * @return Index of uniform given by name */
	public int getUniformIndex(String name) {
		// Valid only after link(). Returns -1 for a name not active in the linked program.
		return GLES20.glGetUniformLocation(programHandle, name);
	}
	
	/** Called in link before linking to bind the locations of the attributes. */
	protected void onBindAttributes() {
		/* Override in subclass to bind attributes */
	}
	
	/** Called in link after linking to get the locations of the uniforms. */
	protected void onBindUniforms() {
		/* Override in subclass for uniforms */
	}
	
	/**
	 * Links the vertex and fragment shader to one shader program. It should
	 * just be done once when a surface is created and be set used as many
	 * bindings as possible.
	 */
	public void link() {
		
		if(vertexShader.isValid() == false) {
			throw new RenderException("Can't compile a ShaderProgram. The vertex shader is invalid");
		}
		if(fragmentShader.isValid() == false) {
			throw new RenderException("Can't compile a ShaderProgram. The fragment shader is invalid");
		}
		
		compileShaders();
		
		// Every call creates a new program object, so this belongs once per created surface.
		programHandle =
				GLES20.glCreateProgram();
		
		if(programHandle != 0) {
			GLES20.glAttachShader(programHandle, vertexShader.getHandle());
			GLES20.glAttachShader(programHandle, fragmentShader.getHandle());
			
			// At this point attributes can be bound according to the material
			onBindAttributes();
			
			GLES20.glLinkProgram(programHandle);
			
			// get the link status
			GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);
			
			// if the link failed, delete the program
			if(linkStatus[0] == 0) {
				GLES20.glDeleteProgram(programHandle);
				programHandle =
						0;
			}
		}
		// Covers both a failed glCreateProgram and a failed link.
		if(programHandle == 0)
			throw new RenderException("Error linking program.");
		
		// At this point uniforms can be bound according to the material
		onBindUniforms();
	}
	
	public void useProgram() {
		GLES20.glUseProgram(programHandle);
	}
	
	
}
