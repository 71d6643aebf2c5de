/*
 * Base renderer that holds the Android context, a RenderState built around itself and a config
 * chooser, and tracks the viewport size. resize calls glViewport and then the onResize hook only
 * when the size really changes. resetViewport re-initialises extensions and applies the stored
 * size again without that check.
 */
package valrarix._engine20;

import android.content.Context;

public abstract class BaseRenderer
{
protected final Context context;
protected final RenderState helpers;
private final RgbConfigChooser configChooser;
private int width;
private int height;
private boolean enabled = true;

public BaseRenderer(Context c)
{
	configChooser = new RgbConfigChooser();
	context = c;
	helpers = new RenderState(this, c);
}

/**
 * Unloads meshes, textures and shaders, in that order, from the current GL context.
 */
public void unloadAll()
{
	helpers.meshes.unloadAll(helpers.gl);
	helpers.textures.unloadAll(helpers.gl);
	helpers.shaders.unloadAll(helpers.gl);
}
public void update(float xOffset) { }
public final void resize(int w, int h)
{
	// Equal sizes are ignored, so repeated surface-change callbacks with the same size do not
	// re-run onResize.
	if ((w != width) || (h != height))
	{
		Utility.trace();
		
		width = w;
		height = h;
		helpers.gl.glViewport(0, 0, width, height);
		onResize();
	}
}
protected void onResize() { }
public final void setEnabled(boolean newEnabled) { enabled = newEnabled; }
public void onResume() { }
public void onPause() { }
public void resetViewport()
{
	helpers.initExtensions();
	helpers.gl.glViewport(0, 0, width, height);
}

public abstract void draw();

public final RgbConfigChooser getConfigChooser() { return configChooser; }
public final int getWidth() { return width; }
public final int getHeight() { return height; }

protected final float getAspectRatio() { return (float)width / (float)height; }
}
