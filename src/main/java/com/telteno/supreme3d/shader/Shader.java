package com.telteno.supreme3d.shader;

import android.opengl.GLES20;
import android.util.Log;

import com.telteno.supreme3d.scene.exception.RenderException;

/** Encapsulates a single vertex or fragment shader source which can be compiled and
 * then combined into a shader program. See {@link ShaderProgram}. */
public class Shader {
	
	/**
	 * The status from glGetShaderiv, which isCompiled reads: nonzero means compiled.
	 */
	private final int[] compileStatus =
			new int[1];
	
	/* The shader source */
	protected String source;
	
	/* ID of this shader after compilation */
	protected int handle =
			0;
	
	/* Type of this shader. Can be fragment or vertex */
	protected int type =
			GLES20.GL_VERTEX_SHADER;
	
	public Shader() {
		source =
				"";
		compileStatus[0] = 0;
	}
	
	public Shader(String source, int type) {
		
		this.source =
				source;
		this.type =
				type;
		
		// default status is uncompiled
		compileStatus[0] =
				0;
	}
	
	public static String typeToString(int type) {
		if(type == GLES20.GL_FRAGMENT_SHADER)
			return "fragment";
		else if(type == GLES20.GL_VERTEX_SHADER)
			return "vertex";
		else return "unknown";
	}
	
	// Compiles the source using the OpenGL ES 2.0 shader compiler
	public void compile() {
		
		// Compiles at most once. A later call on a compiled shader keeps the existing handle.
		if(isCompiled() == false) {
			handle =
					GLES20.glCreateShader(type);
			
			if(handle != 0) {
				// pass in the shader source
				GLES20.glShaderSource(handle, source);
				
				// compile the shader
				GLES20.glCompileShader(handle);
				
				// get the compilation status
				GLES20.glGetShaderiv(handle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
				
				// print compile info if compilation failed
				if(compileStatus[0] == 0) {
					Log.e("Shader",
							"Could not compile shader " + Shader.typeToString(type) + ":");
					Log.e("Shader", GLES20.glGetShaderInfoLog(handle));
					// The failed shader is deleted and the handle zeroed, so the check below
					// throws and no dead handle is kept.
					GLES20.glDeleteShader(handle);
					handle =
							0;
				}
			}
			if(handle == 0)
				throw new RenderException("Error creating " + Shader.typeToString(type) + " shader.");
		}
	}
	
	public int getHandle() {
		return handle;
	}
	
	public boolean isCompiled() {
		if(compileStatus[0] == 0)
			return false;
		else return true;
	}
	
	public boolean isValid() {
		// Only an empty source is invalid. Syntax errors show up only at compile time.
		if(source.isEmpty())
			return false;
		else return true;
	}
	
}
