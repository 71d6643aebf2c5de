/*
 * Abstract scene over RenderContext whose final unloadAll frees meshes, textures, then shaders
 * through the inherited renderState's GL handle.
 */
package valrarix._engine20;

public abstract class BaseScene extends RenderContext
{

public BaseScene()
{
	super();
}

public static void onStart() {}
public static void onStop() {}
public static void onDestroy() {}

/**
 * Final; unloads in the same order as BaseRenderer.unloadAll.
 */
public final void unloadAll()
{
	renderState.meshes.unloadAll(renderState.gl);
	renderState.textures.unloadAll(renderState.gl);
	renderState.shaders.unloadAll(renderState.gl);
}

}
