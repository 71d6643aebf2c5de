/*
 * Sets up and tears down EGL for drawing into a window. initialize() gets the EGL object, the
 * default display, a config from the chooser and a context from the factory, and skips any step
 * whose result is already held, so it can be called again. createSurface() then builds a window
 * surface for a SurfaceHolder, replacing any earlier one, makes it current with the context and
 * returns the GL to draw with. swap() shows each frame, destroySurface() frees only the surface,
 * and destroy() frees the context and display. All methods are synchronized on the instance
 * because they share these EGL fields.
 */
package valrarix._engine20;

import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

final class EglHelper {
	private GLSurfaceView.EGLConfigChooser configChooser;
	private GLSurfaceView.EGLContextFactory contextFactory;
	private GLSurfaceView.EGLWindowSurfaceFactory surfaceFactory;
	private GlWrapperProvider glWrapperProvider;
	private EGL10 egl;
	/**
	 * Chosen in initialize() while null; package-visible, and destroy() does not clear it.
	 */
	EGLConfig config;
	private EGLContext eglContext;
	private EGLDisplay eglDisplay;
	private EGLSurface eglWindowSurface;
	
	public EglHelper(GLSurfaceView.EGLConfigChooser chooser, GLSurfaceView.EGLContextFactory factory, GLSurfaceView.EGLWindowSurfaceFactory surfaceFactory, GlWrapperProvider glWrapperProvider) {
		this.configChooser = chooser;
		this.contextFactory = factory;
		this.surfaceFactory = surfaceFactory;
		this.glWrapperProvider = glWrapperProvider;
	}

	/**
	 * Needs initialize() first, since egl, eglDisplay and eglContext are used without null checks.
	 */
	public synchronized GL createSurface(SurfaceHolder holder) {
		if (eglWindowSurface != null && eglWindowSurface != EGL10.EGL_NO_SURFACE) {
			// Unbinds the old surface before the factory destroys it, so the surface being freed
			// is not current.
			egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE,
					EGL10.EGL_NO_SURFACE,
					EGL10.EGL_NO_CONTEXT);
			surfaceFactory.destroySurface(egl, eglDisplay, eglWindowSurface);
		}
	
		eglWindowSurface = surfaceFactory.createWindowSurface(egl,
				eglDisplay, config, holder);
	
		if (eglWindowSurface == null || eglWindowSurface == EGL10.EGL_NO_SURFACE) {
			throw new RuntimeException("createWindowSurface failed");
		}
	
		// A failed make-current is only logged, and the GL is still returned to the caller.
		if (!egl.eglMakeCurrent(eglDisplay, eglWindowSurface, eglWindowSurface,
				eglContext)) {
			Log.v("GLWallpaperService", "ERROR: MakeCurrent failed!");
		}
	
		GL gl = eglContext.getGL();
		// When a wrapper provider is set, its GL replaces the context's own GL.
		if (glWrapperProvider != null) gl = glWrapperProvider.getGl(); 
		return gl;
	}

	public synchronized void initialize() {
		if (egl == null) {
			egl = (EGL10) EGLContext.getEGL();
		}
		if (eglDisplay == null) {
			/*
			 * Get to the default display.
			 */
			eglDisplay = egl
					.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
	
			if (eglDisplay == null || eglDisplay == EGL10.EGL_NO_DISPLAY) {
				throw new RuntimeException("eglGetDisplay failed");
			}
		}
		if (config == null) {
			/*
			 * We can now initialize EGL for that display
			 */
			int[] version = new int[2];
			// eglInitialize fills version with the major and minor EGL version; the step also
			// fails if EGL reports a bad or uninitialized display.
			if (!egl.eglInitialize(eglDisplay, version) || (egl.eglGetError() == EGL10.EGL_BAD_DISPLAY || egl.eglGetError() == EGL10.EGL_NOT_INITIALIZED)) {
				throw new RuntimeException("initDisplay failed");
			}
			config = configChooser.chooseConfig(egl, eglDisplay);
		}
		
		if (eglContext == null) {
			eglContext = contextFactory.createContext(egl, eglDisplay, config);
			if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {
			    throw new RuntimeException("createContext failed");
			}
			// After a context is created, the EGL error state is checked against each listed code,
			// and any match throws with a matching message.
			if (egl.eglGetError() == EGL10.EGL_BAD_DISPLAY) throw new RuntimeException("createContext Bad Display");
			if (egl.eglGetError() == EGL10.EGL_NOT_INITIALIZED) throw new RuntimeException("createContext EGL Not Initialized");
			if (egl.eglGetError() == EGL10.EGL_BAD_CONFIG) throw new RuntimeException("createContext Bad Config");
			if (egl.eglGetError() == EGL10.EGL_BAD_CONTEXT) throw new RuntimeException("createContext Bad Context");
			if (egl.eglGetError() == EGL10.EGL_BAD_ATTRIBUTE) throw new RuntimeException("createContext Bad Attribute");
			if (egl.eglGetError() == EGL10.EGL_BAD_ALLOC) throw new RuntimeException("createContext Bad Allocation");
		}
		// Drops the surface reference without destroying it, so the next createSurface() starts
		// with no old surface to unbind.
		eglWindowSurface = null;
	}

	/**
	 * Returns true when the context was lost during the swap, not on success, so a true result
	 * means the EGL state must be rebuilt.
	 */
	public synchronized boolean swap() {
		egl.eglSwapBuffers(eglDisplay, eglWindowSurface);
        /*
         * EGL_CONTEXT_LOST means the context and all associated
         * data were lost.
         */
        return (egl.eglGetError() == EGL11.EGL_CONTEXT_LOST);
	}

	/**
	 * Unbinds before destroying and then nulls the field, so a second call does nothing.
	 */
	public synchronized void destroySurface() {
		if (eglWindowSurface != null && eglWindowSurface != EGL10.EGL_NO_SURFACE) {
			egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE,
					EGL10.EGL_NO_SURFACE,
					EGL10.EGL_NO_CONTEXT);
			surfaceFactory
					.destroySurface(egl, eglDisplay, eglWindowSurface);
			eglWindowSurface = null;
		}
	}

	/**
	 * Destroys the context before terminating the display it belongs to; egl and config stay set.
	 */
	public synchronized void destroy() {
		if (eglContext != null) {
			contextFactory.destroyContext(egl, eglDisplay, eglContext);
			eglContext = null;
		}
		if (eglDisplay != null) {
			egl.eglTerminate(eglDisplay);
			eglDisplay = null;
		}
	}

}
