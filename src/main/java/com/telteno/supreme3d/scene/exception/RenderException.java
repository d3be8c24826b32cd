/*
 * An unchecked exception with only a message, so rendering errors pass up without throws clauses.
 */
package com.telteno.supreme3d.scene.exception;

/**
 * Thrown when a mesh, shader or program can't be rendered or built.
 */
public class RenderException extends RuntimeException {

	public RenderException(String message) {
		super(message);
	}
}
