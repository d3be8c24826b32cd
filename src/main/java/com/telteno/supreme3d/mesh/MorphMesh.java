package com.telteno.supreme3d.mesh;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** Just like an indexed mesh but with two targets specified as separate vertex attribute arrays */
public class MorphMesh extends IndexedMesh {

	/**
	 * These must match the locations the morph shader binds a_TargetPosition1 and
	 * a_TargetPosition2 to.
	 */
	protected int target1Location = 4;
	protected int target2Location = 5;
	
	/** OpenGL compatible buffers of vertex positions for the morph targets */
	protected FloatBuffer target1Vertices = null;
	protected FloatBuffer target2Vertices = null;

	/**
	 * Each target needs one position per base vertex, in the same order, because the shader blends
	 * them vertex by vertex.
	 */
	@Override
	public void bindVertexAttribs() {
		
		// This will change positionlocation,normal,color and texcoord
		// of the mesh attributes given in Mesh class
		super.bindVertexAttribs();
		
		// additionally those targets offered from morphing
		if(target1Vertices != null) {
			GLES20.glEnableVertexAttribArray(target1Location);
			GLES20.glVertexAttribPointer(target1Location, 3, GLES20.GL_FLOAT, false, 0, target1Vertices);
		}
		else {
			// A missing target reads as the constant (0,0,0,1). With a nonzero weight, the shader
			// then pulls vertices toward the origin.
			GLES20.glDisableVertexAttribArray(target1Location);
			GLES20.glVertexAttrib4f(target1Location, 0.0f, 0.0f, 0.0f, 1.0f);
		}
		
		if(target2Vertices != null) {
			GLES20.glEnableVertexAttribArray(target2Location);
			GLES20.glVertexAttribPointer(target2Location, 3, GLES20.GL_FLOAT, false, 0, target2Vertices);
		}
		else {
			GLES20.glDisableVertexAttribArray(target2Location);
			GLES20.glVertexAttrib4f(target2Location, 0.0f, 0.0f, 0.0f, 1.0f);
		}
	}

	
	/** Set the vertex positions for the first morph target.
	 * @param vertexCoordinates The mesh positions.
	 */
	public void setTarget1Vertices(float[] vertexCoordinates) {
		// Same reuse rule as in Mesh: the buffer is reallocated only when the length changes.
		if(target1Vertices == null || target1Vertices.capacity() != vertexCoordinates.length) {
			ByteBuffer fBuffer = ByteBuffer.allocateDirect(vertexCoordinates.length * (Float.SIZE/8));
			fBuffer.order(ByteOrder.nativeOrder());
			target1Vertices = fBuffer.asFloatBuffer();
		}
		
		target1Vertices.clear();
		target1Vertices.put(vertexCoordinates);
		target1Vertices.position(0);
	}
	
	
	/** Set the vertex positions for the second morph target.
	 * @param vertexCoordinates The mesh positions.
	 */
	public void setTarget2Vertices(float[] vertexCoordinates) {
		if(target2Vertices == null || target2Vertices.capacity() != vertexCoordinates.length) {
			ByteBuffer fBuffer = ByteBuffer.allocateDirect(vertexCoordinates.length * (Float.SIZE/8));
			fBuffer.order(ByteOrder.nativeOrder());
			target2Vertices = fBuffer.asFloatBuffer();
		}
		
		target2Vertices.clear();
		target2Vertices.put(vertexCoordinates);
		target2Vertices.position(0);
	}
	
	
}
