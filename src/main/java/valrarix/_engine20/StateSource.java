package valrarix._engine20;

/**
 * The matrices RenderState's legacy path reads. dirty marks a change since the last snapshot was
 * taken.
 */
public final class StateSource
{
	public boolean dirty = true;
	private final Matrix primary = new Matrix();
	private final Matrix secondary = new Matrix();
	
	public final Matrix primary() { return primary; }
	public final Matrix secondary() { return secondary; }
	
	/**
	 * A new matrix holding secondary × primary as they are now.
	 */
	public final Matrix snapshot()
	{
		Matrix result = new Matrix();
		Matrix.multiply( result, secondary, primary );
		return result;
	}
}
