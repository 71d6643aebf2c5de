/*
 * Robolectric tests of the engine layer. The resource tests load meshes, shaders and textures
 * through AndroidGlApi and check what ShadowGLES20 recorded: vertex counts, the shader name in
 * each draw's label, texture sizes and formats, and the GL objects still live after unloading; the
 * @Before reset clears that record for each test. The TGA, matrix and render-thread tests use
 * in-memory data and a callback list instead.
 */
package valrarix._engine20;

import android.content.Context;
import android.opengl.GLES20;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import valrarix.stubs.ShadowGLES20;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final GlApi gl = new AndroidGlApi();

	@Before
	public void resetGpu() {
		ShadowGLES20.reset();
	}

	/**
	 * Binds the program, draws once and returns the first draw of the last recorded frame; callers
	 * read its vertex count or its label, which names the fragment shader as "// name".
	 */
	private ShadowGLES20.Draw drawn(Animation mesh, ShaderProgram program) {
		gl.glUseProgram(program.getProgramHandle());
		mesh.draw(gl, program);
		List<List<ShadowGLES20.Draw>> frames = ShadowGLES20.frames();
		return frames.get(frames.size() - 1).get(0);
	}

	@Test
	public void aModelThatCantBeReadGivesThePlaceholderTriangle() {
		ShaderProgram program = new ShaderManager(context).load(gl, "plain", "simple_vs", "default_ps");
		MeshManager meshes = new MeshManager(context);

		assertEquals(6, drawn(meshes.load(gl, "plane"), program).count);
		// No such resource, and a raw resource that is no model.
		assertEquals(3, drawn(meshes.load(gl, "no_such_model"), program).count);
		assertEquals(3, drawn(meshes.load(gl, "default_ps"), program).count);
		// Failed loads are cached by name equality: a separate String with the same text returns
		// the same object.
		assertSame(meshes.load(gl, "no_such_model"), meshes.load(gl, new String("no_such_model")));

		meshes.unloadAll(gl);
		assertEquals(0, ShadowGLES20.live("buffers"));
	}

	@Test
	public void aShaderThatFailsToCompileGivesTheFallbackProgram() {
		ShaderManager shaders = new ShaderManager(context);
		MeshManager meshes = new MeshManager(context);

		assertEquals("// splat_ps", drawn(meshes.load(gl, "plane"), shaders.load(gl, "splat", "splat_vs", "splat_ps")).label);
		// "plane" is no shader: it has no main.
		ShaderProgram broken = shaders.load(gl, "broken", "splat_vs", "plane");
		assertEquals("// default_ps", drawn(meshes.load(gl, "plane"), broken).label);
		// The fallback is cached under the program name alone, so a later load with valid sources
		// returns it, as does the one-argument lookup until unloadAll clears it.
		assertSame(broken, shaders.load(gl, "broken", "splat_vs", "splat_ps"));
		assertSame(broken, shaders.load("broken"));

		shaders.unloadAll(gl);
		assertEquals(0, ShadowGLES20.live("programs"));
		assertNull(shaders.load("broken"));
	}

	@Test
	public void aTgaRawResourceReachesGlWithItsSizeAndFormat() {
		TextureManager textures = new TextureManager(context);

		// spray reaches GL as a 32 × 32 RGBA texture and canvas_color as RGB; a repeat load
		// returns the cached handle and an unknown name returns 0.
		int spray = textures.load(gl, "spray", true);
		ShadowGLES20.Texture texture = ShadowGLES20.texture(spray);
		assertEquals(32, texture.width);
		assertEquals(32, texture.height);
		assertEquals(GLES20.GL_RGBA, texture.format);
		assertEquals(GLES20.GL_RGB, ShadowGLES20.texture(textures.load(gl, "canvas_color", false)).format);
		assertEquals(spray, textures.load(gl, "spray", true));
		assertEquals(0, textures.load(gl, "no_such_texture", true));

		// release deletes the texture and forgets the name, so the next load makes a new handle.
		textures.release(gl, "spray");
		assertEquals(null, ShadowGLES20.texture(spray));
		assertNotEquals(spray, textures.load(gl, "spray", true));
		textures.unloadAll(gl);
		assertEquals(0, ShadowGLES20.live("textures"));
	}

	/**
	 * Builds an uncompressed true-colour TGA (image type 2) of 1 × 2 pixels: with no ID field or
	 * colour map the pixels follow the 18-byte header, and descriptor bit 0x20 marks rows stored
	 * top first.
	 */
	private static byte[] tga(int depth, int descriptor, int... pixelBytes) {
		byte[] file = new byte[18 + pixelBytes.length];
		file[2] = 2;
		file[12] = 1; // width 1
		file[14] = 2; // height 2
		file[16] = (byte) depth;
		file[17] = (byte) descriptor;
		for (int i = 0; i < pixelBytes.length; i++) file[18 + i] = (byte) pixelBytes[i];
		return file;
	}

	private static byte[] pixels(TgaParser image) {
		byte[] result = new byte[image.pixels.remaining()];
		image.pixels.get(result);
		return result;
	}

	@Test
	public void tgaRowsComeBottomFirstInRgbOrder() throws IOException {
		// Two BGR rows, bottom first, then the same image stored top first.
		TgaParser bottomFirst = new TgaParser(new ByteArrayInputStream(tga(24, 0, 1, 2, 3, 4, 5, 6)));
		TgaParser topFirst = new TgaParser(new ByteArrayInputStream(tga(24, 0x20, 4, 5, 6, 1, 2, 3)));
		// Either file order yields the bottom row first with each BGR triple reversed: bottom
		// 1,2,3 becomes 3,2,1 and top 4,5,6 becomes 6,5,4; with 32 bits alpha stays fourth.
		assertArrayEquals(new byte[] { 3, 2, 1, 6, 5, 4 }, pixels(bottomFirst));
		assertArrayEquals(new byte[] { 3, 2, 1, 6, 5, 4 }, pixels(topFirst));
		assertEquals(GLES20.GL_RGB, topFirst.format);

		TgaParser alpha = new TgaParser(new ByteArrayInputStream(tga(32, 0, 1, 2, 3, 9, 4, 5, 6, 8)));
		assertArrayEquals(new byte[] { 3, 2, 1, 9, 6, 5, 4, 8 }, pixels(alpha));
		assertEquals(GLES20.GL_RGBA, alpha.format);

		assertThrows(IOException.class, () -> new TgaParser(new ByteArrayInputStream(tga(16, 0, 1, 2, 3, 4))));
	}

	@Test
	public void matrixMultiplyInPlaceMatchesAFreshResult() {
		Matrix a = new Matrix();
		// ortho across -0.5..0.5 scales x by 2 / 1 = 2, so b's 0.25 shift becomes 0.5 in element
		// 12 of a × b.
		a.ortho(-0.5f, 0.5f, -1, 1, 0, 1);
		Matrix b = new Matrix();
		b.translate(0.25f);
		Matrix fresh = new Matrix();
		Matrix.multiply(fresh, a, b);
		assertEquals(0.5f, fresh.values[12], 1e-6f);

		// An output that is also an input must still give the fresh product, in both the array and
		// the buffer; a × a then puts 2 × 2 = 4 in element 0.
		Matrix.multiply(b, a, b);
		assertArrayEquals(fresh.values, b.values, 0);
		assertEquals(fresh.values[12], b.buffer.get(12), 0);
		Matrix.multiply(a, a, a);
		assertEquals(4f, a.values[0], 1e-6f);
	}

	@Test
	public void theRenderThreadPausesItsRendererWhileWaitingAndResumesItAfter() throws InterruptedException {
		List<String> calls = new CopyOnWriteArrayList<>();
		RendererThread thread = new RendererThread(new BaseRenderer(context) {
			@Override public void draw() { }
			@Override public void onPause() { calls.add("pause"); }
			@Override public void onResume() { calls.add("resume"); }
		});
		thread.start();
		while (thread.getState() != Thread.State.WAITING) Thread.yield();
		// The thread has paused its renderer once by the time it waits; the list is copy-on-write
		// because the callbacks run on that thread while this one reads.
		assertEquals(Arrays.asList("pause"), calls);
		thread.resumeThread();
		while (calls.size() < 2) Thread.yield();
		assertEquals(Arrays.asList("pause", "resume"), calls);
		thread.shutDown();
	}
}
