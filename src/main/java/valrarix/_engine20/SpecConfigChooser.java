/*
 * Finds every config matching the spec given to the constructor, using eglChooseConfig to count
 * and then fetch them, and lets a subclass's selectConfig pick one. It throws
 * IllegalArgumentException when nothing matches or the subclass returns null.
 */
package valrarix._engine20;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

abstract class SpecConfigChooser implements GLSurfaceView.EGLConfigChooser {

    protected int[] configSpec;

    public SpecConfigChooser(int[] configSpec) {
        this.configSpec = configSpec;
    }

    /**
     * Returning null makes chooseConfig throw.
     */
    abstract EGLConfig selectConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs);

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] numConfig = new int[1];
        egl.eglChooseConfig(display, configSpec, null, 0, numConfig);
        if (numConfig[0] <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
        }
        EGLConfig[] configs = new EGLConfig[numConfig[0]];
        egl.eglChooseConfig(display, configSpec, configs, numConfig[0],
                numConfig);
        final EGLConfig config = selectConfig(egl, display, configs);
        if (config == null) {
            throw new IllegalArgumentException("No config chosen");
        }
        return config;
    }
}
