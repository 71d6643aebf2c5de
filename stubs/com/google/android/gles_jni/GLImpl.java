// Stand-in for the GPU's GL ES 1.x object that Android's EGLContextImpl builds: takes the place of the
// native GLImpl on the test class path. The engine draws through GLES20 (ShadowGLES20), so it is empty.
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

public class GLImpl implements GL {
}
