/*
 * Checks that an indexed mesh with texture coordinates and indices but no vertex positions makes
 * draw throw RenderException instead of drawing.
 */
package com.telteno.supreme3d.mesh;

import static org.junit.Assert.assertThrows;

import com.telteno.supreme3d.scene.exception.RenderException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IndexedMeshTest {

    @Test
    public void meshWithoutVertexPositionsWontDraw() {
        IndexedMesh mesh = new IndexedMesh();
        mesh.setTexCoords(new float[] { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f });
        mesh.addIndices(0, new char[] { 0, 1, 2 });

        assertThrows(RenderException.class, () -> mesh.draw(0));
    }
}
