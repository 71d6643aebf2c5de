/*
 * Asks EGL for configs in two passes: the first gets only the count of matches, the second fills
 * an array of that size. The spec also requires OpenGL ES 2 rendering. EGL matches color sizes as
 * minimums, so findConfig then keeps the first config whose color sizes are exact. Every failure
 * throws IllegalArgumentException.
 */
package valrarix._engine20;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an EGL config with exactly the given color bits, by default 5/6/5 and no alpha. It also
 * needs at least the given depth and stencil bits, by default 16 and 0.
 */
public class RgbConfigChooser implements GLSurfaceView.EGLConfigChooser {

  protected int redSize = 5, greenSize = 6, blueSize = 5, alphaSize = 0, depthSize = 16, stencilSize = 0;

  public RgbConfigChooser() { }

  public RgbConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
    redSize = red; greenSize = green; blueSize = blue; alphaSize = alpha; depthSize = depth; stencilSize = stencil;
  }
  
  /**
   * Shared scratch array for attribute queries, so one instance should not be used from several
   * threads at once.
   */
  private final int[] value = new int[1];
  
  private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
	  // Returns 0 when the query fails, so a failed depth query fails the depth check whenever
	  // depthSize is above 0.
	  return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
  }
  
  private EGLConfig findConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
	  for (EGLConfig config : configs) {
		  int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
		  int s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);
		  // Depth and stencil are minimums, checked first; the four color queries run only for
		  // configs that pass. With the defaults, a config of 8/8/8/8 color and 24 depth passes
		  // the depth check but is skipped, since 8 is not 5.
		  if ((d >= depthSize) && (s >= stencilSize)) {
			  int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE);
			  int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
			  int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
			  int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE);
			  if ((r == redSize) && (g == greenSize) && (b == blueSize) && (a == alphaSize)) {
				  return config;
			  }
		  }
	  }
	  return null;
  }

  @Override
  public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
    // Get the number of minimally matching EGL configurations
    int[] configSpec = { EGL10.EGL_RED_SIZE, redSize, EGL10.EGL_GREEN_SIZE, greenSize, EGL10.EGL_BLUE_SIZE, blueSize, EGL10.EGL_ALPHA_SIZE, alphaSize, EGL10.EGL_DEPTH_SIZE, depthSize, EGL10.EGL_STENCIL_SIZE, stencilSize, EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };
    final int[] num_config = new int[1];
    // With a null array and size 0, eglChooseConfig only writes the match count into num_config.
    if (!egl.eglChooseConfig(display, configSpec, null, 0, num_config))
      throw new IllegalArgumentException("eglChooseConfig failed");
    final int numConfigs = num_config[0];
    if (numConfigs <= 0)
      throw new IllegalArgumentException("No configs match configSpec");
    // Allocate then read the array of minimally matching EGL configs
    EGLConfig[] configs = new EGLConfig[numConfigs];
    if (!egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config))
      throw new IllegalArgumentException("eglChooseConfig#2 failed");
    // Return the first config whose sizes match exactly
    EGLConfig config = findConfig(egl, display, configs);
    if (config == null) throw new IllegalArgumentException("No config chosen");
    return config;
  }

}
