// The start: plays the host that Android would be, under Robolectric, one method an entry point
// (mvn -q test -Dtest=Start#wallpaper, #settings, #howTo, #upsell; the README lists them). The
// wallpaper method plays the wallpaper system and prints the GPU stand-in's record of a frame; the
// others start their activity and print what it shows.
package valrarix.stubs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;
import java.util.function.IntSupplier;

import javax.microedition.khronos.egl.EGLContext;

import valrarix._engine20.RendererThread;
import valrarix.paint.HowToActivity;
import valrarix.paint.UpsellActivity;
import valrarix.paint.WallpaperSettings;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test builds its component through Robolectric and prints what it observes. The wallpaper
 * test calls the engine's creation, surface, visibility, touch and offset callbacks directly,
 * while the render thread draws. It polls ShadowGLES20's frame count and recorded frames from the
 * test thread, and waitForFrames and frameWithSplat give up after a bounded wait instead of
 * failing. The activity tests click every touchable view and print the Intent each click starts.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void wallpaper() throws Exception {
		ShadowGLES20.reset();
		ServiceController<valrarix.paint.WallpaperService> controller = Robolectric.buildService(valrarix.paint.WallpaperService.class).create();
		// The system shows a wallpaper once its render thread waits.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			while (thread.getName().equals(RendererThread.class.getName()) && thread.getState() != Thread.State.WAITING) Thread.yield();
		}
		WallpaperService.Engine engine = controller.get().onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 4, 1080, 1920);
		engine.onVisibilityChanged(true);
		waitForFrames(5);
		System.out.println("Visible: " + ShadowGLES20.frameCount() + " frames drawn");

		long down = SystemClock.uptimeMillis();
		touch(engine, down, down, MotionEvent.ACTION_DOWN, 300, 500);
		touch(engine, down, down + 40, MotionEvent.ACTION_UP, 300, 500);
		down += 1000;
		touch(engine, down, down, MotionEvent.ACTION_DOWN, 700, 1200);
		for (int i = 1; i <= 4; i++) touch(engine, down, down + 100 * i, MotionEvent.ACTION_MOVE, 700 + 40 * i, 1200 - 60 * i);
		touch(engine, down, down + 500, MotionEvent.ACTION_UP, 860, 960);
		engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
		System.out.println("After a tap, a drag and a pan to offset 0; the frame with the splats:");
		System.out.println(ShadowGLES20.describe(frameWithSplat()));
		waitForFrames(200);
		System.out.println("Some frames later, panned:");
		System.out.println(ShadowGLES20.describe(last(ShadowGLES20.frames())));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		System.out.println("After 11 s without a touch; a frame with the auto splat:");
		System.out.println(ShadowGLES20.describe(frameWithSplat()));

		engine.onVisibilityChanged(false);
		Thread.sleep(50);
		int hidden = ShadowGLES20.frameCount();
		Thread.sleep(200);
		System.out.println("Hidden: " + (ShadowGLES20.frameCount() - hidden) + " frames drawn in 200 ms");
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		controller.destroy();
		System.out.println("Service destroyed; swaps: " + ((IntSupplier) EGLContext.getEGL()).getAsInt()
				+ "; left in GL: framebuffers " + ShadowGLES20.live("framebuffers") + ", textures " + ShadowGLES20.live("textures")
				+ ", buffers " + ShadowGLES20.live("buffers") + ", programs " + ShadowGLES20.live("programs"));
	}

	@Test
	public void settings() {
		PreferenceActivity activity = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		PreferenceScreen screen = activity.getPreferenceScreen();
		System.out.println("Settings, stored in WallpaperPrefs:");
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			Preference preference = screen.getPreference(i);
			Object value = activity.getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE).getAll().get(preference.getKey());
			System.out.println("  " + preference.getTitle() + " [" + preference.getKey() + "] = " + value);
		}
	}

	@Test
	public void howTo() {
		show(Robolectric.buildActivity(HowToActivity.class).setup().get());
	}

	@Test
	public void upsell() {
		show(Robolectric.buildActivity(UpsellActivity.class).setup().get());
	}

	private static void show(Activity activity) {
		print(activity.getWindow().getDecorView());
		for (View button : activity.getWindow().getDecorView().getTouchables()) {
			button.performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			System.out.println("Clicking \"" + ((TextView) button).getText() + "\" starts " + intent.getAction() + " " + intent.getDataString() + " " + intent.getExtras());
		}
	}

	private static void print(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			System.out.println((view.isClickable() ? "[button] " : "") + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}

	private static void touch(WallpaperService.Engine engine, long down, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		engine.onTouchEvent(event);
		event.recycle();
	}

	private static void waitForFrames(int count) throws InterruptedException {
		int target = ShadowGLES20.frameCount() + count;
		for (int i = 0; i < 500 && ShadowGLES20.frameCount() < target; i++) Thread.sleep(10);
	}

	private static List<ShadowGLES20.Draw> frameWithSplat() throws InterruptedException {
		for (int i = 0; i < 5000; i++) {
			for (List<ShadowGLES20.Draw> frame : ShadowGLES20.frames()) {
				for (ShadowGLES20.Draw draw : frame) if (draw.label.contains("splat_ps")) return frame;
			}
			Thread.sleep(1);
		}
		return last(ShadowGLES20.frames());
	}

	private static <T> T last(List<T> list) {
		return list.get(list.size() - 1);
	}
}
