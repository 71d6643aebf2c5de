/*
 * End-to-end Robolectric tests of the live wallpaper: most start WallpaperService, drive its
 * Engine through surface, visibility, offset and touch callbacks, and check the draws ShadowGLES20
 * records from the render thread frame by frame. Frames arrive asynchronously, so frame() polls
 * that record and the mark field keeps how far earlier calls have read; a test that must ignore
 * older frames sets mark to the current frame count. Settings go straight into WallpaperPrefs,
 * timers run by idling the paused main looper, and the @After hook tears the engine and service
 * down.
 */
package valrarix.paint;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService.Engine;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import valrarix._engine20.RendererThread;
import valrarix.stubs.ShadowGLES20;
import valrarix.stubs.ShadowGLES20.Draw;
import valrarix.stubs.ShadowWallpaperEngine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallpaper as the wallpaper system runs it, seen in the GPU stand-in's record.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	private ServiceController<WallpaperService> service;
	private Engine engine;

	@Before
	public void resetGpu() {
		ShadowGLES20.reset();
	}

	@After
	public void stop() {
		// The preview flag is set through a static call, so it is cleared here for the next test;
		// then hide, destroy the surface and the service, so no render thread outlives the test.
		ShadowWallpaperEngine.setPreview(false);
		if (service != null) {
			engine.onVisibilityChanged(false);
			engine.onSurfaceDestroyed(engine.getSurfaceHolder());
			service.destroy();
		}
	}

	private void setting(String key, String value) {
		// commit writes synchronously, so the value is in the file before the service or a running
		// wallpaper reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	private void start(int width, int height) {
		// Creating the service starts a thread named after the RendererThread class, which the
		// loop finds by that name and spins on until it waits.
		service = Robolectric.buildService(WallpaperService.class).create();
		// As on a device, the render thread waits before the wallpaper shows.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			while (thread.getName().equals(RendererThread.class.getName()) && thread.getState() != Thread.State.WAITING) Thread.yield();
		}
		// Then create, surface created, size with pixel format 4 (RGB_565) and visible, after
		// which frames appear in the record.
		engine = service.get().onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 4, width, height);
		engine.onVisibilityChanged(true);
	}

	/** Frames up to this one have been looked at. */
	private int mark;

	/** The first frame, after those looked at, that matches. */
	private List<Draw> frame(Predicate<List<Draw>> test) throws InterruptedException {
		// Polls for up to 10 s; the list and the frame count are read under the ShadowGLES20 class
		// lock so they describe the same moment.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(1)) {
			List<List<Draw>> frames;
			int count;
			synchronized (ShadowGLES20.class) {
				frames = ShadowGLES20.frames();
				count = ShadowGLES20.frameCount();
			}
			// The list can hold fewer frames than were swapped: entry i is frame count - (size - 1
			// - i), so the first unseen one is at size - (count - mark), or 0 if older ones are
			// gone. With size 4, count 10 and mark 7 the scan covers frames 8 to 10 from index 1.
			for (int i = Math.max(0, frames.size() - (count - mark)); i < frames.size(); i++) {
				if (test.test(frames.get(i))) {
					// A match at index 2 there sets mark to 9, so the next call starts after it;
					// with no match, every frame up to count counts as seen.
					mark = count - (frames.size() - 1 - i);
					return frames.get(i);
				}
			}
			mark = count;
		}
		fail("no such frame");
		return null;
	}

	private List<Draw> frame() throws InterruptedException {
		return frame(f -> true);
	}

	/** Waits for a few frames and gives the splat draws among them. */
	private List<Draw> splatsInNextFrames() throws InterruptedException {
		List<Draw> splats = new ArrayList<>();
		for (int i = 0; i < 5; i++) splats.addAll(draws(frame(), "splat_ps"));
		return splats;
	}

	private static List<Draw> draws(List<Draw> frame, String label) {
		List<Draw> found = new ArrayList<>();
		for (Draw draw : frame) if (draw.label.equals("// " + label)) found.add(draw);
		return found;
	}

	private static Draw draw(List<Draw> frame, String label) {
		List<Draw> found = draws(frame, label);
		assertEquals(label + " in " + ShadowGLES20.describe(frame), 1, found.size());
		return found.get(0);
	}

	private static Draw pass(List<Draw> frame, int index) {
		return frame.get(index < 0 ? frame.size() + index : index);
	}

	private static Predicate<List<Draw>> hasSplat = f -> !draws(f, "splat_ps").isEmpty();

	private void touch(long down, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		engine.onTouchEvent(event);
		event.recycle();
	}

	private static void idle(long millis) {
		// Advances the paused main looper's clock and runs what falls due, which drives the
		// auto-splat timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void drawsGravitySplatsTintAndCompositeEachFrame() throws InterruptedException {
		start(1080, 1920);
		frame();
		frame();
		List<List<Draw>> frames = ShadowGLES20.frames();
		List<Draw> first = frames.get(frames.size() - 2), next = frames.get(frames.size() - 1);

		for (List<Draw> frame : Arrays.asList(first, next)) {
			assertEquals(3, frame.size());
			Draw gravity = draw(frame, "gravity_ps"), mix = draw(frame, "mix_ps_add"), comp = draw(frame, "comp_ps");
			// At 1080 × 1920 the simulation passes run on a 540 × 540 square, half the width,
			// while the composite fills the screen on framebuffer 0.
			assertArrayEquals(new int[] { 0, 0, 540, 540 }, gravity.viewport);
			assertArrayEquals(new int[] { 0, 0, 540, 540 }, mix.viewport);
			assertArrayEquals(new int[] { 0, 0, 1080, 1920 }, comp.viewport);
			assertEquals(0, comp.framebuffer);
			assertNotEquals(0, gravity.framebuffer);
			assertNotEquals(gravity.framebuffer, mix.framebuffer);
			// The tint reads what the gravity pass wrote; the composite reads the tint's buffer.
			assertNotEquals(gravity.textures.get(1), mix.textures.get(0));
			// Unit 0 of the composite is the 32-pixel-wide background texture, which the settings
			// test sees replaced.
			assertEquals(32, ShadowGLES20.texture(comp.textures.get(0)).width);
		}
		// Read and write swap.
		assertNotEquals(pass(first, 0).framebuffer, pass(next, 0).framebuffer);
		// The buffers alternate: the next frame's gravity pass uses another framebuffer and reads
		// at unit 1 what this frame's mix read at unit 0.
		assertEquals(pass(first, 1).textures.get(0), pass(next, 0).textures.get(1));
	}

	@Test
	public void aQuickTapStampsASplatAndAHeldTouchSprays() throws InterruptedException {
		start(1080, 1920);
		frame();
		long down = SystemClock.uptimeMillis();
		// A 40 ms tap at pixel (1080, 0) lands at x = 1080 / 1920 = 0.5625, y = 1.
		touch(down, down, MotionEvent.ACTION_DOWN, 1080, 0);
		touch(down, down + 40, MotionEvent.ACTION_UP, 1080, 0);
		Draw tap = draw(frame(hasSplat), "splat_ps");
		// The short side spans -1..1 and y points up: the top right corner of a portrait screen.
		assertArrayEquals(new float[] { 0.5625f, 1, 0 }, tap.uniforms.get("u_vec3_translation"), 1e-5f);
		float scale = tap.uniforms.get("u_vec3_scale")[0];
		// A tap's size varies within 25% either side of 0.2, and its colour is (0, 0, 1, 0).
		assertTrue("scale " + scale, scale >= 0.75f * 0.2f && scale <= 1.25f * 0.2f);
		assertArrayEquals(new float[] { 0, 0, 1, 0 }, tap.uniforms.get("u_color_0"), 0);

		down += 1000;
		touch(down, down, MotionEvent.ACTION_DOWN, 540, 960);
		// Held still, the press draws nothing for five frames; a move 200 ms in sprays at the
		// centre, x = y = 0, with size 0.1.
		assertTrue(splatsInNextFrames().isEmpty());
		touch(down, down + 200, MotionEvent.ACTION_MOVE, 540, 960);
		Draw spray = draw(frame(hasSplat), "splat_ps");
		assertArrayEquals(new float[] { 0, 0, 0 }, spray.uniforms.get("u_vec3_translation"), 1e-5f);
		assertArrayEquals(new float[] { 0.1f, 0.1f, 0.1f }, spray.uniforms.get("u_vec3_scale"), 1e-6f);
		// The tap's release turned the brush to colour 2; the next release turns it back.
		assertArrayEquals(new float[] { 0, 0, 0, 1 }, spray.uniforms.get("u_color_0"), 0);
		touch(down, down + 300, MotionEvent.ACTION_UP, 540, 960);
		Draw last = draw(frame(hasSplat), "splat_ps");
		assertArrayEquals(new float[] { 0.1f, 0.1f, 0.1f }, last.uniforms.get("u_vec3_scale"), 1e-6f);
		touch(down + 1000, down + 1000, MotionEvent.ACTION_DOWN, 540, 960);
		touch(down + 1000, down + 1040, MotionEvent.ACTION_UP, 540, 960);
		assertArrayEquals(new float[] { 0, 0, 1, 0 }, draw(frame(hasSplat), "splat_ps").uniforms.get("u_color_0"), 0);
	}

	@Test
	public void autoSplatsLandAfterTheDelayAtTheChosenPace() throws InterruptedException {
		setting("pref_auto", "splat_fast");
		setting("pref_autodelay", "3");
		start(1080, 1920);
		frame();
		// 100 ms short of the 3 s delay nothing has landed; at exactly 3000 ms the first splat
		// draws.
		idle(2900);
		assertTrue(splatsInNextFrames().isEmpty());
		idle(100);
		Draw auto = draw(frame(hasSplat), "splat_ps");
		float[] at = auto.uniforms.get("u_vec3_translation");
		// Within 70% of each half-extent: |x| ≤ 0.7 × 0.5625, |y| ≤ 0.7.
		assertTrue(Math.abs(at[0]) <= 0.7f * 0.5625f + 1e-5f && Math.abs(at[1]) <= 0.7f + 1e-5f);
		// The fast pace is one every 500 ms: none at 499, one at 500.
		idle(499);
		assertTrue(splatsInNextFrames().isEmpty());
		idle(1);
		frame(hasSplat);

		// A touch restarts the countdown.
		long down = SystemClock.uptimeMillis();
		touch(down, down, MotionEvent.ACTION_DOWN, 540, 960);
		touch(down, down + 40, MotionEvent.ACTION_UP, 540, 960);
		frame(hasSplat);
		// The countdown runs again from the tap: 2999 ms pass without a splat, the next
		// millisecond brings one.
		idle(2999);
		assertTrue(splatsInNextFrames().isEmpty());
		idle(1);
		frame(hasSplat);

		// Hidden, none land; nor once it shows again before the delay.
		engine.onVisibilityChanged(false);
		// Gives the render thread time to pause before the clock jumps 10 s.
		Thread.sleep(50);
		idle(10000);
		engine.onVisibilityChanged(true);
		assertTrue(splatsInNextFrames().isEmpty());
	}

	@Test
	public void theRendererSchedulesAutoSplatsOnResumeAndCancelsThemOnPause() {
		setting("pref_autodelay", "3");
		SplatRenderer renderer = new SplatRenderer(RuntimeEnvironment.getApplication());
		renderer.onResume();
		// onResume queues the first auto splat 3 s ahead on the main looper; onPause removes it,
		// and an empty queue reads as Duration.ZERO.
		assertEquals(SystemClock.uptimeMillis() + 3000, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
		renderer.onPause();
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void autoModeNoneLandsNoSplats() throws InterruptedException {
		setting("pref_auto", "none");
		start(1080, 1920);
		frame();
		idle(120000);
		assertTrue(splatsInNextFrames().isEmpty());
	}

	/**
	 * Element 12 of the composite's model-view-projection matrix, its x translation, is the pan.
	 */
	private static float pan(List<Draw> frame) {
		return draw(frame, "comp_ps").uniforms.get("u_mtx_modelviewproj")[12];
	}

	@Test
	public void theLauncherOffsetPansThePortraitComposite() throws InterruptedException {
		start(1080, 1920);
		assertEquals(0, pan(frame()), 0);
		// Offset 0 pans to the left edge: a view shift of 1 - aspect, seen through the projection.
		engine.onOffsetsChanged(0, 0, 0.25f, 0, 0, 0);
		// With aspect 1080 / 1920 = 0.5625, offset 0 aims at a shift of 0.4375, which the
		// projection scales by 1 / 0.5625 to about 0.778.
		float left = 0.4375f / 0.5625f;
		assertTrue(pan(frame(f -> pan(f) > 0)) < left);
		frame(f -> Math.abs(pan(f) - left) < 1e-3f);
		long down = SystemClock.uptimeMillis();
		touch(down, down, MotionEvent.ACTION_DOWN, 540, 960);
		touch(down, down + 40, MotionEvent.ACTION_UP, 540, 960);
		// The screen's centre now lands at x = -0.4375, the pan's shift.
		assertEquals(-0.4375f, draw(frame(hasSplat), "splat_ps").uniforms.get("u_vec3_translation")[0], 1e-3f);

		// After a pause the easing lands on the target, not past it.
		engine.onVisibilityChanged(false);
		engine.onOffsetsChanged(1, 0, 0.25f, 0, 0, 0);
		Thread.sleep(300);
		// Frames from before showing again are skipped; offset 1 aims at -0.778 and the first
		// frame after resume is on the way, not beyond it.
		mark = ShadowGLES20.frameCount();
		engine.onVisibilityChanged(true);
		float resumed = pan(frame());
		assertTrue("resumed at " + resumed, resumed >= -left - 1e-4f && resumed < left);

		// A preview ignores the offset.
		ShadowWallpaperEngine.setPreview(true);
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		for (int i = 0; i < 30; i++) frame();
		assertEquals(-left, pan(frame()), 1e-3f);
	}

	@Test
	public void landscapeAndANewSizeDontPan() throws InterruptedException {
		start(1920, 1080);
		engine.onOffsetsChanged(0, 0, 0.25f, 0, 0, 0);
		// Landscape ignores the offset; after turning portrait the offset pans, and a new width
		// resets the pan to 0 on its first frame.
		for (int i = 0; i < 20; i++) assertEquals(0, pan(frame()), 0);
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 4, 1080, 1920);
		frame(f -> draw(f, "comp_ps").viewport[2] == 1080);
		engine.onOffsetsChanged(0, 0, 0.25f, 0, 0, 0);
		frame(f -> pan(f) > 0.1f);
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 4, 1000, 1920);
		assertEquals(0, pan(frame(f -> draw(f, "comp_ps").viewport[2] == 1000)), 0);
	}

	@Test
	public void changedSettingsReachTheRunningWallpaper() throws InterruptedException {
		start(1080, 1920);
		List<Draw> before = frame();
		assertArrayEquals(new float[] { 0, -0.3f, 0 }, draw(before, "gravity_ps").uniforms.get("u_gravity"), 1e-6f);
		int background = draw(before, "comp_ps").textures.get(0);

		setting("pref_color1", "0 1 0.5 1");
		setting("pref_blend", "mix_sub");
		setting("pref_detail", "fluid_simple");
		setting("pref_thickness", "10");
		setting("pref_evaporation", "10");
		setting("pref_bg", "slate");
		setting("pref_resolution", "100");
		setting("pref_brushsize", "10");
		// The sleep lets the running wallpaper take the changes; frames before the mark are then
		// skipped and the second new frame is checked.
		Thread.sleep(20);
		mark = ShadowGLES20.frameCount();
		frame();
		List<Draw> after = frame();

		Draw gravity = draw(after, "gravity_ps_simple");
		assertArrayEquals(new float[] { 0, 0, 0 }, gravity.uniforms.get("u_gravity"), 0);
		// Evaporation 10 banks 0.0075 a frame and sends it in whole colour steps.
		float steps = gravity.uniforms.get("u_float_decay")[0] * 255;
		// 0.0075 a frame is about 1.91 steps of 1/255; each frame's decay must be a whole number
		// of steps, at least one.
		assertEquals(Math.round(steps), steps, 1e-3f);
		assertTrue(Math.round(steps) >= 1);
		// Resolution 100 makes the simulation square 1080 wide, so a texel is 1 / 1080; the
		// default gave 540.
		assertArrayEquals(new float[] { 1f / 1080, 1f / 1080, 0 }, gravity.uniforms.get("u_vec3_texelsize"), 1e-9f);
		Draw mix = draw(after, "mix_ps_sub");
		assertEquals(1080, mix.viewport[2]);
		// mix_sub takes the colours inverted.
		assertArrayEquals(new float[] { 1, 0, 0.5f, 1 }, mix.uniforms.get("u_color_0"), 1e-6f);
		// RGB is inverted, alpha kept: colour 1 (0, 1, 0.5) gives (1, 0, 0.5), colour 2's default
		// (0.1, 0.4, 0.9) gives (0.9, 0.6, 0.1).
		assertArrayEquals(new float[] { 0.9f, 0.6f, 0.1f, 1 }, mix.uniforms.get("u_color_1"), 1e-6f);
		assertNull(ShadowGLES20.texture(background));
		assertNotEquals(background, (int) draw(after, "comp_ps").textures.get(0));

		long down = SystemClock.uptimeMillis();
		touch(down, down, MotionEvent.ACTION_DOWN, 540, 960);
		touch(down, down + 200, MotionEvent.ACTION_MOVE, 540, 960);
		// Brush size 10 doubles the spray from 0.1 to 0.2.
		assertEquals(0.2f, draw(frame(hasSplat), "splat_ps").uniforms.get("u_vec3_scale")[0], 1e-6f);
	}

	@Test
	public void theLifecycleStartsStopsResizesAndFreesTheGpu() throws InterruptedException {
		start(1080, 1920);
		frame();
		engine.onVisibilityChanged(false);
		Thread.sleep(50);
		int hidden = ShadowGLES20.frameCount();
		Thread.sleep(200);
		assertEquals(hidden, ShadowGLES20.frameCount());
		engine.onVisibilityChanged(true);
		frame();

		// Only the width changes: buffers and projection follow.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 4, 1000, 1920);
		// Waits for a first pass at half of 1000, then checks the next frame so both passes are
		// seen at the new size.
		List<Draw> resized = frame(f -> pass(f, 0).viewport[2] == 500);
		resized = frame();
		assertEquals(500, pass(resized, 1).viewport[2]);
		assertEquals(1000, draw(resized, "comp_ps").viewport[2]);
		// The projection's x scale is height / width: 1920 / 1000 = 1.92.
		assertEquals(1.92f, draw(resized, "comp_ps").uniforms.get("u_mtx_modelviewproj")[0], 1e-5f);

		engine.onVisibilityChanged(false);
		Thread.sleep(50);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		service.destroy();
		// Torn down here, so stop skips it; every kind of GL object must then be freed.
		service = null;
		for (String kind : new String[] { "framebuffers", "textures", "buffers", "programs" }) {
			assertEquals(kind, 0, ShadowGLES20.live(kind));
		}
	}

	@Test
	public void aDestroyedSurfaceStopsTheDrawing() throws InterruptedException {
		start(1080, 1920);
		frame();
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		// Without a surface no frame follows: the count is unchanged 200 ms later.
		Thread.sleep(50);
		int stopped = ShadowGLES20.frameCount();
		Thread.sleep(200);
		assertEquals(stopped, ShadowGLES20.frameCount());
	}
}
