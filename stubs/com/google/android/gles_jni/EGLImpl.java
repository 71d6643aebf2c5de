// Stand-in for the GPU's EGL: takes the place of Android's native EGLImpl on the test class path.
// One display, four configs, new contexts and surfaces on request; eglSwapBuffers counts frames.
// This class loads outside Robolectric's sandbox, so a test reads the count through a java.* type:
// ((IntSupplier) EGLContext.getEGL()).getAsInt().
package com.google.android.gles_jni;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntSupplier;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10, IntSupplier {
	// Each config's attributes: key, value pairs. Sizes are minimums in eglChooseConfig, types bit masks.
	private static final class Config extends EGLConfig {
		final int[] attribs;
		Config(int id, int r, int g, int b, int a, int depth, int stencil) {
			attribs = new int[] { EGL_CONFIG_ID, id, EGL_RED_SIZE, r, EGL_GREEN_SIZE, g, EGL_BLUE_SIZE, b,
					EGL_ALPHA_SIZE, a, EGL_BUFFER_SIZE, r + g + b + a, EGL_DEPTH_SIZE, depth, EGL_STENCIL_SIZE, stencil,
					EGL_RENDERABLE_TYPE, 4 | 1, EGL_SURFACE_TYPE, EGL_WINDOW_BIT | EGL_PBUFFER_BIT };
		}
		int get(int key) {
			for (int i = 0; i < attribs.length; i += 2) if (attribs[i] == key) return attribs[i + 1];
			return -1;
		}
	}

	private static final Config[] CONFIGS = { new Config(1, 5, 6, 5, 0, 16, 0), new Config(2, 8, 8, 8, 8, 24, 8),
			new Config(3, 8, 8, 8, 0, 24, 8), new Config(4, 5, 6, 5, 0, 0, 0) };
	private static final EGLDisplay DISPLAY = new EGLDisplayImpl(1);
	private static final AtomicInteger handles = new AtomicInteger(1), swaps = new AtomicInteger();
	private volatile EGLContext current = EGL_NO_CONTEXT;
	private volatile EGLSurface draw = EGL_NO_SURFACE, read = EGL_NO_SURFACE;

	// Frames swapped since the class loaded.
	public int getAsInt() { return swaps.get(); }

	private static boolean meets(Config c, int[] spec) {
		for (int i = 0; spec != null && i + 1 < spec.length && spec[i] != EGL_NONE; i += 2) {
			int key = spec[i], want = spec[i + 1], have = c.get(key);
			if (want == EGL_DONT_CARE || have == -1) continue;
			if (key == EGL_RENDERABLE_TYPE || key == EGL_SURFACE_TYPE ? (have & want) != want
					: key == EGL_CONFIG_ID ? have != want : have < want) return false;
		}
		return true;
	}

	/**
	 * Lists matches in table order, unlike real EGL, which sorts them by its ranking rules.
	 */
	public boolean eglChooseConfig(EGLDisplay display, int[] spec, EGLConfig[] configs, int size, int[] num) {
		int n = 0;
		for (Config c : CONFIGS) {
			if (!meets(c, spec)) continue;
			if (configs == null) n++;
			else if (n < size) configs[n++] = c;
		}
		if (num != null) num[0] = n;
		return true;
	}

	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] num) {
		return eglChooseConfig(display, null, configs, size, num);
	}

	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		int v = config instanceof Config ? ((Config) config).get(attribute) : -1;
		if (v == -1) return false;
		value[0] = v;
		return true;
	}

	/**
	 * Ignores the config, share context and attributes such as the client version, which real EGL
	 * honours.
	 */
	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) {
		return new EGLContextImpl(handles.getAndIncrement());
	}

	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) {
		return new EGLSurfaceImpl(handles.getAndIncrement());
	}

	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) {
		return new EGLSurfaceImpl(handles.getAndIncrement());
	}

	@Deprecated
	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) {
		return EGL_NO_SURFACE;
	}

	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
		this.draw = draw;
		this.read = read;
		current = context;
		return true;
	}

	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
		if (surface == null || surface == EGL_NO_SURFACE) return false;
		swaps.incrementAndGet();
		return true;
	}

	public EGLDisplay eglGetDisplay(Object nativeDisplay) { return DISPLAY; }
	public boolean eglInitialize(EGLDisplay display, int[] version) {
		if (version != null && version.length >= 2) { version[0] = 1; version[1] = 4; }
		return true;
	}
	public boolean eglTerminate(EGLDisplay display) { return true; }
	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }
	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return true; }
	/**
	 * Always EGL_SUCCESS, whereas real EGL reports the last call's error.
	 */
	public int eglGetError() { return EGL_SUCCESS; }
	public EGLContext eglGetCurrentContext() { return current; }
	public EGLDisplay eglGetCurrentDisplay() { return current == EGL_NO_CONTEXT ? EGL_NO_DISPLAY : DISPLAY; }
	public EGLSurface eglGetCurrentSurface(int readdraw) { return readdraw == EGL_READ ? read : draw; }
	public String eglQueryString(EGLDisplay display, int name) {
		return name == EGL_VERSION ? "1.4" : name == EGL_VENDOR ? "Stand-in" : "";
	}
	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return false; }
	/**
	 * Returns false without filling the value, while real EGL answers queries such as EGL_WIDTH.
	 */
	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return false; }
	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) { return true; }
	public boolean eglReleaseThread() { return true; }
	public boolean eglWaitGL() { return true; }
	public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
