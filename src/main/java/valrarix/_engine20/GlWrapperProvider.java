/*
 * Hands out a javax.microedition.khronos GL object to whoever asks for it.
 */
package valrarix._engine20;

import javax.microedition.khronos.opengles.GL;

public interface GlWrapperProvider
{
	GL getGl();
}
