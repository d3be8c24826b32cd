/*
 * Animates seven plant parts that sway by morphing between a rest shape and two bent shapes. Each
 * part i has index group i in one shared mesh, texture i, and a pair of weights morphs1[i] and
 * morphs2[i]. Update recomputes the weights from the time. Draw binds each part's texture, passes
 * its weights to the morph shader and draws its group with alpha blending. Geometry is set in the
 * constructor, but the shader and textures exist only after onSurfaceCreated, so that call must
 * come before draw.
 */
package com.telteno.cheshire_lite.scene;

import android.opengl.GLES20;

import com.telteno.cheshire_lite.WallpaperScene;
import com.telteno.supreme3d.scene.Layer;
import com.telteno.supreme3d.mesh.MorphMesh;
import com.telteno.supreme3d.shader.MorphShaderProgram;
import com.telteno.supreme3d.texture.Texture;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FlowerLayer extends Layer
{
	private MorphShaderProgram program;
	private MorphMesh geometry;
	/**
	 * Seven slots, one per index group, filled in initTextures; they stay null until
	 * onSurfaceCreated.
	 */
	private Texture textures[];
	/**
	 * Per-part weight pairs that update keeps at zero or above, with at most one of each pair
	 * non-zero.
	 */
	private float morphs1[];
	private float morphs2[];
	/**
	 * Only a scratch value inside update; after update returns it holds the value for part 6.
	 */
	private float wave;
	
	public FlowerLayer(WallpaperScene scene)
	{
		super(scene);
		geometry = new MorphMesh();
		textures = new Texture[7];
		morphs1 = new float[7];
		morphs2 = new float[7];
		wave = 0.0f;
		initGeometry();
	}
	
	@Override
	public void draw(GL10 gl)
	{
		program.useProgram();
		program.setUniformMVPMatrix(getViewProjectionMatrix());
		
		// Blending is global GL state, so it is turned on only for the flower loop and off again
		// after it. Parts are drawn in index order, so later ones are blended over earlier ones,
		// such as the j62 part over j61 where both cover x 784 to 800.
		GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		
		for (int i = 0; i < 7; ++i)
		{
			// All parts share unit 0, so each texture is bound, used for one group and unbound
			// before the next part.
			textures[i].bindToUnit(0);
			
			program.setUniformTexture(0);
			program.setMorphs(morphs1[i], morphs2[i]);
			
			geometry.draw(i);
			
			textures[i].unbindFromUnit(0);
		}
		
		GLES20.glDisable(GLES20.GL_BLEND);
	}
	
	public void initGeometry()
	{
		// The rest shape has 69 vertices as x, y, z, all at depth -6, grouped by part as the
		// labels show. Each part's vertices on y 0 are equal in all three vertex sets, so those
		// base points do not differ between the shapes being morphed.
		geometry.setVertices(new float[] {
			// j1
			42.0f, 0.0f, -6.0f, // 0
			108.0f, 0.0f, -6.0f, // 1
			42.0f, 38.0f, -6.0f, // 2
			42.0f, 106.4f, -6.0f, // 3
			81.6f, 106.4f, -6.0f, // 4
			81.6f, 152.0f, -6.0f, // 5
			108.0f, 38.0f, -6.0f, // 6
			20.0f, 38.0f, -6.0f, // 7
			20.0f, 0.0f, -6.0f, // 8
			42.0f, 79.8f, -6.0f, // 9
			20.0f, 79.8f, -6.0f, // 10
			81.6f, 79.8f, -6.0f, // 11
			20.0f, 106.4f, -6.0f, // 12
			20.0f, 152.0f, -6.0f, // 13
			108.0f, 79.8f, -6.0f, // 14
			//j2
			142.0f, 0.0f, -6.0f, // 15
			176.0f, 0.0f, -6.0f, // 16
			142.0f, 78.0f, -6.0f, // 17
			159.6f, 156.0f, -6.0f, // 18
			230.0f, 156.0f, -6.0f, // 19
			159.6f, 208.0f, -6.0f, // 20
			190.4f, 78.0f, -6.0f, // 21
			230.0f, 208.0f, -6.0f, // 22
			// j3
			376.0f, 95.2f, -6.0f, // 23
			448.0f, 95.2f, -6.0f, // 24
			376.0f, 136.0f, -6.0f, // 25
			376.0f, 47.6f, -6.0f, // 26
			448.0f, 47.6f, -6.0f, // 27
			376.0f, 0.0f, -6.0f, // 28
			448.0f, 0.0f, -6.0f, // 29
			448.0f, 136.0f, -6.0f, // 30
			// j4
			536.0f, 76.8f, -6.0f, // 31
			608.0f, 76.8f, -6.0f, // 32
			608.0f, 128.0f, -6.0f, // 33
			520.0f, 115.2f, -6.0f, // 34
			536.0f, 128.0f, -6.0f, // 35
			448.0f, 70.4f, -6.0f, // 36
			520.0f, 70.4f, -6.0f, // 37
			448.0f, 0.0f, -6.0f, // 38
			520.0f, 0.0f, -6.0f, // 39
			520.0f, 38.4f, -6.0f, // 40
			536.0f, 0.0f, -6.0f, // 41
			536.0f, 38.4f, -6.0f, // 42
			608.0f, 0.0f, -6.0f, // 43
			608.0f, 38.4f, -6.0f, // 44
			448.0f, 38.4f, -6.0f, // 45
			448.0f, 115.2f, -6.0f, // 46
			// j5
			640.0f, 44.0f, -6.0f, // 47
			704.0f, 44.0f, -6.0f, // 48
			640.0f, 88.0f, -6.0f, // 49
			640.0f, 0.0f, -6.0f, // 50
			704.0f, 0.0f, -6.0f, // 51
			704.0f, 88.0f, -6.0f, // 52
			//j61
			736.0f, 42.0f, -6.0f, // 53
			800.0f, 84.0f, -6.0f, // 54
			736.0f, 84.0f, -6.0f, // 55
			800.0f, 120.0f, -6.0f, // 56
			736.0f, 120.0f, -6.0f, // 57
			736.0f, 0.0f, -6.0f, // 58
			800.0f, 0.0f, -6.0f, // 59
			800.0f, 42.0f, -6.0f, // 60
			//j62
			784.0f, 27.0f, -6.0f, // 61
			864.0f, 27.0f, -6.0f, // 62
			784.0f, 69.0f, -6.0f, // 63
			864.0f, 69.0f, -6.0f, // 64
			864.0f, 120.0f, -6.0f, // 65
			784.0f, 0.0f, -6.0f, // 66
			864.0f, 0.0f, -6.0f, // 67
			784.0f, 120.0f, -6.0f // 68
			});
		// In the first target the upper vertices shift toward smaller x; for example, vertex 5
		// moves from (81.6, 152) to (58.51, 159.28).
		geometry.setTarget1Vertices(new float[] {
			// j1
			42.0f, 0.0f, -6.0f, // 0
			108.0f, 0.0f, -6.0f, // 1
			39.625f, 37.43f, -6.0f, // 2
			30.7f, 105.77f, -6.0f, // 3
			69.2f, 114.95f, -6.0f, // 4
			58.51f, 159.28f, -6.0f, // 5
			105.495f, 41.559f, -6.0f, // 6 
			17.941f, 36.731f, -6.0f, // 7
			20.0f, 0.0f, -6.0f, // 8
			36.32f, 79.1f, -6.0f, // 9
			13.67f, 77.22f, -6.0f, // 10
			76.532f, 81.625f, -6.0f, // 11
			9.31f, 100.51f, -6.0f, // 12
			-1.37f, 144.84f, -6.0f, // 13
			102.88f, 83.277f, -6.0f, // 14
			//j2
			142.0f, 0.0f, -6.0f, // 15
			176.0f, 0.0f, -6.0f, // 16
			136.122f, 75.165f, -6.0f, // 17
			130.13f, 145.947f, -6.0f, // 18
			196.999f, 167.96f, -6.0f, // 19
			113.87f, 195.339f, -6.0f, // 20
			184.38f, 78.874f, -6.0f, // 21
			180.739f, 217.353f, -6.0f, // 22
			// j3
			368.939f, 88.087f, -6.0f, // 23
			439.539f, 102.214f, -6.0f, // 24
			360.933f, 128.094f, -6.0f, // 25
			373.392f, 46.019f, -6.0f, // 26
			445.173f, 51.622f, -6.0f, // 27
			376.0f, 0.0f, -6.0f, // 28
			448.0f, 0.0f, -6.0f, // 29
			431.534f, 142.221f, -6.0f, // 30
			// j4
			529.307f, 62.612f, -6.0f, // 31
			598.539f, 83.512f, -6.0f, // 32
			583.678f, 132.507f, -6.0f, // 33
			495.243f, 117.796f, -6.0f, // 34
			514.763f, 111.606f, -6.0f, // 35
			440.892f, 52.704f, -6.0f, // 36
			509.271f, 75.239f, -6.0f, // 37
			448.0f, 0.0f, -6.0f, // 38
			520.0f, 0.0f, -6.0f, // 39
			516.415f, 40.76f, -6.0f, // 40
			536.0f, 0.0f, -6.0f, // 41
			533.498f, 34.078f, -6.0f, // 42
			608.0f, 0.0f, -6.0f, // 43
			605.604f, 40.276f, -6.0f, // 44
			445.335f, 29.616f, -6.0f, // 45
			426.864f, 95.251f, -6.0f, // 46
			// j5
			634.442f, 32.861f, -6.0f, // 47
			693.871f, 56.612f, -6.0f, // 48
			618.113f, 73.719f, -6.0f, // 49
			640.0f, 0.0f, -6.0f, // 50
			704.0f, 0.0f, -6.0f, // 51
			677.543f, 97.47f, -6.0f, // 52
			// j61
			733.203f, 34.22f, -6.0f, //53
			786.956f, 88.722f, -6.0f, //54
			727.718f, 64.499f, -6.0f, //55
			773.331f, 122.044f, -6.0f, // 56
			714.092f, 97.821f, -6.0f, // 57
			736.0f, 0.0f, -6.0f, // 58
			800.0f, 0.0f, -6.0f, // 59
			796.445f, 44.042f, -6.0f, // 60
			// j62
			781.91f, 26.224f, -6.0f, // 61
			861.542f, 33.896f, -6.0f, // 62
			777.078f, 53.044f, -6.0f, // 63
			851.122f, 83.335f, -6.0f, // 64
			831.812f, 130.538f, -6.0f, // 65
			784.0f, 0.0f, -6.0f, // 66
			864.0f, 0.0f, -6.0f, // 67
			757.768f, 100.247f, -6.0f // 68
			});
		// In the second target the upper vertices shift toward larger x instead; for example,
		// vertex 5 goes to (100.045, 143.325).
		geometry.setTarget2Vertices(new float[] {
			// j1
			42.0f, 0.0f, -6.0f, // 0
			108.0f, 0.0f, -6.0f, // 1
			44.175f, 37.938f, -6.0f, // 2
			52.785f, 105.722f, -6.0f, // 3
			91.719f, 98.492f, -6.0f, // 4
			100.045f, 143.325f, -6.0f, // 5
			109.909f, 32.012f, -6.0f, // 6 
			22.211f, 39.197f, -6.0f, // 7
			20.0f, 0.0f, -6.0f, // 8
			47.928f, 79.569f, -6.0f, // 9
			26.017f, 81.544f, -6.0f, // 10
			87.368f, 76.014f, -6.0f, // 11
			31.155f, 109.738f, -6.0f, // 12
			39.48f, 154.572f, -6.0f, // 13
			113.662f, 73.643f, -6.0f, // 14
			//j2
			142.0f, 0.0f, -6.0f, // 15
			176.0f, 0.0f, -6.0f, // 16
			149.629f, 77.626f, -6.0f, // 17
			189.754f, 152.134f, -6.0f, // 18
			257.208f, 131.983f, -6.0f, // 19
			204.638f, 201.958f, -6.0f, // 20
			197.797f, 72.892f, -6.0f, // 21
			272.092f, 181.807f, -6.0f, // 22
			// j3
			385.508f, 99.485f, -6.0f, // 23
			455.084f, 80.962f, -6.0f, // 24
			396.004f, 138.911f, -6.0f, // 25
			378.26f, 47.546f, -6.0f, // 26
			450.179f, 44.128f, -6.0f, // 27
			376.0f, 0.0f, -6.0f, // 28
			448.0f, 0.0f, -6.0f, // 29
			465.581f, 120.388f, -6.0f, // 30
			// j4
			545.171f, 85.994f, -6.0f, // 31
			613.872f, 64.451f, -6.0f, // 32
			629.192f, 113.306f, -6.0f, // 33
			536.35f, 104.525f, -6.0f, // 34
			560.49f, 134.848f, -6.0f, // 35
			454.72f, 81.521f, -6.0f, // 36
			524.136f, 61.49f, -6.0f, // 37
			448.0f, 0.0f, -6.0f, // 38
			520.0f, 0.0f, -6.0f, // 39
			521.842f, 38.952f, -6.0f, // 40
			536.0f, 0.0f, -6.0f, // 41
			537.571f, 40.833f, -6.0f, // 42
			608.0f, 0.0f, -6.0f, // 43
			609.249f, 35.96f, -6.0f, // 44
			449.697f, 41.425f, -6.0f, // 45
			467.181f, 124.553f, -6.0f, // 46
			// j5
			647.766f, 52.193f, -6.0f, // 47
			708.471f, 31.921f, -6.0f, // 48
			661.703f, 93.927f, -6.0f, // 49
			640.0f, 0.0f, -6.0f, // 50
			704.0f, 0.0f, -6.0f, // 51
			722.408f, 73.655f, -6.0f, // 52
			// j61
			737.294f, 42.581f, -6.0f, // 53
			804.636f, 78.301f, -6.0f, // 54
			742.166f, 88.148f, -6.0f, // 55
			810.175f, 113.440f, -6.0f, // 56
			747.705f, 123.288f, -6.0f, // 57
			736.0f, 0.0f, -6.0f, // 58
			800.0f, 0.0f, -6.0f, // 59
			801.177f, 39.828f, -6.0f, // 60
			// j62
			785.714f, 29.34f, -6.0f, // 61
			865.411f, 22.387f, -6.0f, // 62
			795.416f, 77.853f, -6.0f, // 63
			871.643f, 53.575f, -6.0f, // 64
			887.120f, 102.170f, -6.0f, // 65
			784.0f, 0.0f, -6.0f, // 66
			864.0f, 0.0f, -6.0f, // 67
			810.893f, 126.448f, -6.0f // 68
			});
		// Two values per vertex, in vertex order, stretching each part's own extent over its whole
		// texture: u is (x - left) / width and v is 1 - y / height. For j1, which spans x 20 to
		// 108 and y 0 to 152, vertex 2 at (42, 38) gets u = 22 / 88 = 0.25 and v = 1 - 38 / 152 =
		// 0.75.
		geometry.setTexCoords(new float[] {
			0.25f, 1.0f, 1.0f, 1.0f, 0.25f, 0.75f, 0.25f, 0.3f, 0.7f, 0.3f, 0.7f, 0.0f, 1.0f, 0.75f, 0.0f, 0.75f, 0.0f, 1.0f, 0.25f, 0.475f, 0.0f, 0.475f, 0.7f, 0.475f, 0.0f, 0.3f, 0.0f, 0.0f, 1.0f, 0.475f, 0.0f, 1.0f, 0.386f, 1.0f,
			0.0f, 0.625f, 0.2f, 0.25f, 1.0f, 0.25f, 0.2f, 0.0f, 0.55f, 0.625f, 1.0f, 0.0f, 0.0f, 0.3f, 1.0f, 0.3f, 0.0f, 0.0f, 0.0f, 0.65f, 1.0f, 0.65f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f,
			0.55f, 0.4f, 1.0f, 0.4f, 1.0f, 0.0f, 0.45f, 0.1f, 0.55f, 0.0f, 0.0f, 0.45f, 0.45f, 0.45f, 0.0f, 1.0f, 0.45f, 1.0f, 0.45f, 0.7f, 0.55f, 1.0f, 0.55f, 0.7f, 1.0f, 1.0f,
			1.0f, 0.7f, 0.0f, 0.7f, 0.0f, 0.1f, 0.0f, 0.5f, 1.0f, 0.5f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f,
			0.0f, 0.65f, 1.0f, 0.3f, 0.0f, 0.3f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.65f, 0.0f, 0.775f, 1.0f, 0.775f, 0.0f, 0.425f, 1.0f,
			0.425f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f
			});
		// Each part is the triangles of its quads, two a quad, from its own vertex group
		geometry.addIndices(0, new char[] { 8, 0, 7, 7, 0, 2, 0, 1, 2, 2, 1, 6, 7, 2, 10, 10, 2, 9, 2, 6, 9, 9, 6, 14, 10, 9, 12, 12, 9, 3, 9, 11, 3, 3, 11, 4, 12, 4, 13, 13, 4, 5 }); // j1
		// The group numbers are the same i that draw uses for textures[i] and the weights, so a
		// part's group, its texture in initTextures and its weights must stay at one index.
		geometry.addIndices(1, new char[] { 15, 16, 17, 17, 16, 21, 17, 21, 18, 18, 21, 19, 18, 19, 20, 20, 19, 22 }); // j2
		geometry.addIndices(2, new char[] { 28, 29, 26, 26, 29, 27, 26, 27, 23, 23, 27, 24, 23, 24, 25, 25, 24, 30 }); // j3
		geometry.addIndices(3, new char[] { 38, 39, 45, 45, 39, 40, 39, 41, 40, 40, 41, 42, 41, 43, 42, 42, 43, 44, 45, 40, 36, 36, 40, 37, 40, 42, 37, 37, 42, 31, 42, 44, 31, 31, 44, 32, 36, 37, 46, 46, 37, 34, 37, 31, 34, 34, 31, 35, 31, 32, 35, 35, 32, 33 }); // j4
		geometry.addIndices(4, new char[] { 50, 51, 47, 47, 51, 48, 47, 48, 49, 49, 48, 52 }); // j5
		geometry.addIndices(5, new char[] { 58, 59, 53, 53, 59, 60, 53, 60, 55, 55, 60, 54, 55, 54, 57, 57, 54, 56 }); // j61
		geometry.addIndices(6, new char[] { 66, 67, 61, 61, 67, 62, 61, 62, 63, 63, 62, 64, 63, 64, 68, 68, 64, 65 }); // j62
	}
	
	public void initShaders()
	{
		program = new MorphShaderProgram();
		program.link();
	}
	
	public void initTextures()
	{
        // Slots follow the part order of the index groups: flower1 to flower5 for j1 to j5, then
        // flower61 and flower62 for j61 and j62.
        textures[0] = scene.textureManager.getTexture("flower1");
        textures[1] = scene.textureManager.getTexture("flower2");
        textures[2] = scene.textureManager.getTexture("flower3");
        textures[3] = scene.textureManager.getTexture("flower4");
        textures[4] = scene.textureManager.getTexture("flower5");
        textures[5] = scene.textureManager.getTexture("flower61");
        textures[6] = scene.textureManager.getTexture("flower62");
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		initShaders();
		initTextures();
	}
	
	@Override
	public void update(float globalTime, float deltaTime)
	{
		// The sum always stays within -0.48 to 0.48. The 0.41 phase step per part puts
		// neighbouring parts out of step, while the cosine term has no i and shifts all parts
		// together. At time 0, part 0 gets 0.34·0 + 0.14 = 0.14 and part 1 gets 0.34·sin 0.41 +
		// 0.14 ≈ 0.276.
		for (int i = 0; i < 7; ++i)
        {
        	wave = 0.34f * (float)Math.sin(1.22f * globalTime + i * 0.41f) + 0.14f * (float)Math.cos(globalTime * 0.41f);
        	// The sign chooses which weight is used. A negative wave sets morphs1 to its size and
        	// morphs2 to 0, a positive wave does the reverse, and a zero wave leaves both at 0.
        	// For part 0 at time 0, morphs1 is 0 and morphs2 is 0.14.
        	morphs1[i] = wave > 0.0f ? 0.0f : -wave;
        	morphs2[i] = wave > 0.0f ? wave : 0.0f;
        }
	}
}
