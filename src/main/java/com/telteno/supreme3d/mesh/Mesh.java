package com.telteno.supreme3d.mesh;

import android.opengl.GLES20;

import com.telteno.supreme3d.scene.exception.RenderException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Keeps per-vertex float arrays in direct native-order buffers and binds them to attribute
 * locations 0 to 3. A shader program must bind its attribute names to these same numbers before
 * linking.
 */
public class Mesh {
	/** OpenGL enum for the polygon composition */
	protected int primitiveType = GLES20.GL_TRIANGLES;
	
	/** Each attribute index to match a shader - bind corresponding buffers to each one's
	 * description. The GL Context will decide by these indices how to bind buffers and what to
	 * pass as data to shaders. It is of much use  supreme3d as engine has to share buffers and
	 * do batch rendering. ie. vertex attrib arrays that are 0 are interpreted as positions */
	protected int positionLocation = 0;
	protected int normalLocation = 1;
	protected int colorLocation = 2;
	protected int texCoordLocation = 3;
	
	/** OpenGL compatible buffer of vertex positions for this mesh */
	protected FloatBuffer vertices = null;
	/** OpenGL compatible buffer of vertex normals*/
	protected FloatBuffer normals = null;
	/** OpenGL compatible buffer of vertex colors */
	protected FloatBuffer colors = null;

	/** OpenGL compatible buffer of texture coordinates for this mesh */
	protected FloatBuffer texCoords = null;
	
	/**
	 * Positions are required. Any other attribute without a buffer is disabled and given a
	 * constant, so the shader still reads a defined value: normal (0,0,1), color (1,1,1,1) and
	 * texture coordinate (0,0).
	 */
	public void bindVertexAttribs() {
		if (vertices == null) {
			throw new RenderException("No vertex position data provided for rendering.");
		}
		
		// Pass the position information
		GLES20.glEnableVertexAttribArray(positionLocation);
        // Three floats per vertex, tightly packed (stride 0). A 9-float array holds 3 vertices.
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertices);
        // Pass in the normal information
        if(normals != null)
        {
        	GLES20.glEnableVertexAttribArray(normalLocation);
            GLES20.glVertexAttribPointer(normalLocation, 3, GLES20.GL_FLOAT, false, 0, normals);
        }
        else
        {
        	GLES20.glDisableVertexAttribArray(normalLocation);
        	GLES20.glVertexAttrib3f(normalLocation, 0.0f, 0.0f, 1.0f);
        }
        
        // Pass in the color information
        if(colors != null)
        {
        	GLES20.glEnableVertexAttribArray(colorLocation);
            // Four floats per vertex, so the color array must hold 4 floats for every 3 position
            // floats.
            GLES20.glVertexAttribPointer(colorLocation, 4, GLES20.GL_FLOAT, false, 0, colors);
        }
        else
        {
        	GLES20.glDisableVertexAttribArray(colorLocation);
        	GLES20.glVertexAttrib4f(colorLocation, 1.0f, 1.0f, 1.0f, 1.0f);
        }
        
        // Pass in the texture coordinate information
        if(texCoords != null)
        {
        	GLES20.glEnableVertexAttribArray(texCoordLocation);
            // Two floats per vertex.
            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        }
        else
        {
        	GLES20.glDisableVertexAttribArray(texCoordLocation);
        	GLES20.glVertexAttrib2f(texCoordLocation, 0.0f, 0.0f);
        }
	}

	/** Set vertex colors for this mesh.
	 * @param colorValues The color values for the mesh.
	 */
	public void setColors(float[] colorValues) {
		// A new direct buffer is made only when the length changes. An update of the same length
		// overwrites the old data in place. For example, 12 floats take 48 bytes.
		if(colors == null || colors.capacity() != colorValues.length) {
			ByteBuffer fBuffer = ByteBuffer.allocateDirect(colorValues.length * (Float.SIZE/8));
			fBuffer.order(ByteOrder.nativeOrder());
			colors = fBuffer.asFloatBuffer();
		}
		
		// clear() resets the position and sets the limit to capacity before put(). position(0)
		// afterwards lets GL read the whole array from the start.
		colors.clear();
		colors.put(colorValues);
		colors.position(0);
	}

	/** Set the vertex texture coordinates for this mesh
	 * @param texCoordValues The vertex texture coordinates. */
	public void setTexCoords(float[] texCoordValues) {
		if(texCoords == null || texCoords.capacity() != texCoordValues.length) {
			ByteBuffer fBuffer = ByteBuffer.allocateDirect(texCoordValues.length * (Float.SIZE/8));
			fBuffer.order(ByteOrder.nativeOrder());
			texCoords = fBuffer.asFloatBuffer();
		}
		
		texCoords.clear();
		texCoords.put(texCoordValues);
		texCoords.position(0);
	}

	/** Set the vertex positions for this mesh
	 * @param vertexCoordinates The mesh positions.
	 */
	public void setVertices(float[] vertexCoordinates) {
		if(vertices == null || vertices.capacity() != vertexCoordinates.length) {
			ByteBuffer fBuffer = ByteBuffer.allocateDirect(vertexCoordinates.length * (Float.SIZE/8));
			fBuffer.order(ByteOrder.nativeOrder());
			vertices = fBuffer.asFloatBuffer();
		}
		
		vertices.clear();
		vertices.put(vertexCoordinates);
		vertices.position(0);
	}

}
