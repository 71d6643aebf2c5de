package valrarix._engine20;

public final class ResourceIds
{
	/**
	 * A compile-time constant, so callers inline this value when compiled.
	 */
	public static final int resourceId = 2130837504;
}
