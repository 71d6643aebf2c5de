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
 * Final; reloads in the same order as BaseRenderer.applyState.
 */
public final void applyState()
{
	renderState.meshes.reload(renderState.gl);
	renderState.textures.reload(renderState.gl);
	renderState.shaders.reload(renderState.gl);
}

}
