/*
 * Keeps one index buffer for each mesh part and draws a chosen part with glDrawElements after the
 * inherited vertex attributes are bound. Char arrays are copied into a direct CharBuffer in native
 * byte order, because GL reads each 16-bit char as an unsigned short index.
 */
package com.telteno.supreme3d.mesh;

import android.opengl.GLES20;

import com.telteno.supreme3d.scene.exception.RenderException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.util.ArrayList;

public class IndexedMesh extends Mesh {

	/** Arraylist of OpenGL compatible buffers of vertex indices */
	protected ArrayList indexBuffers =
		new ArrayList();
	
	public int addIndices(int partIndex, CharBuffer indices) {
		
		// ArrayList.add inserts at partIndex and shifts later parts up, so partIndex must be
		// between 0 and the current part count.
		indexBuffers.add(partIndex,indices);
		return partIndex;
	}
	
	public int addIndices(int partIndex, char[] indices) {
	
		ByteBuffer charByteBuffer =
				ByteBuffer.allocateDirect(indices.length * (Character.SIZE/8));
			charByteBuffer.order(ByteOrder.nativeOrder());
			CharBuffer charBuffer = charByteBuffer.asCharBuffer();
			charBuffer.put(indices);
			charBuffer.position(0);
			
			return addIndices(partIndex, charBuffer);
	}
	
	public void draw(int partIndex) {
		
		CharBuffer indices = getIndices(partIndex);
		if(indices == null)
			throw new RenderException("The index of mesh part given is incorrect.");
		
		bindVertexAttribs();
		// limit() is the number of indices drawn.
		GLES20.glDrawElements(primitiveType, indices.limit(),
				GLES20.GL_UNSIGNED_SHORT, indices);
	}

	public CharBuffer getIndices(int partIndex) {
		return (CharBuffer)indexBuffers.get(partIndex);
	}
}
