package valrarix._engine20;

/**
 * Something that renders into a view of its own size with a RenderState.
 */
public abstract class RenderContext
{
	public RenderState renderState;
	
	public abstract int getWidth();
	public abstract int getHeight();
}
