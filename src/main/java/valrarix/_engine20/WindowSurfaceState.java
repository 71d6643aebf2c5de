package valrarix._engine20;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Mutable holder for one window's EGL surface, SurfaceHolder and size. It starts with
 * EGL_NO_SURFACE and a size of 0 by 0.
 */
public final class WindowSurfaceState {
	private EGLSurface eglSurface = EGL10.EGL_NO_SURFACE;
	private SurfaceHolder holder;
	private int width, height;
	/**
	 * Clears the surface and size but keeps the holder, so the same holder can get a new surface
	 * later.
	 */
	public final void reset() {
		eglSurface = EGL10.EGL_NO_SURFACE;
		width = 0;
		height = 0;
	}
	public final void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
	public final void setHolder(SurfaceHolder holder) {
		this.holder = holder;
	}
	public final void setEglSurface(EGLSurface eglSurface) {
		this.eglSurface = eglSurface;
	}
	public final EGLSurface getEglSurface() {
		return eglSurface;
	}
	public final SurfaceHolder getHolder() {
		return this.holder;
	}
	public final int getWidth() {
		return width;
	}
	public final int getHeight() {
		return height;
	}
}
