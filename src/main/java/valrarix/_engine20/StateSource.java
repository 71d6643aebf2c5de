package valrarix._engine20;

/**
 * The matrices RenderState's legacy path reads. dirty marks a change since the last snapshot was
 * taken.
 */
public final class StateSource
{
	public boolean dirty = true;
	private final Matrix view = new Matrix();
	private final Matrix projection = new Matrix();
	
	public final Matrix view() { return view; }
	public final Matrix projection() { return projection; }
	
	/**
	 * A new matrix holding projection × view as they are now.
	 */
	public final Matrix snapshot()
	{
		Matrix result = new Matrix();
		Matrix.multiply( result, projection, view );
		return result;
	}
}
