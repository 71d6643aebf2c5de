package valrarix._engine20;

public final class ResourceIds
{
	/**
	 * A compile-time constant, so callers inline this value when compiled.
	 */
	public static final int resourceId = 2130837504;
	
	/**
	 * The view ids inside LayoutIds.preference_color, from the R that aapt generates for this
	 * package.
	 */
	public static final int title = R.id.title;
	public static final int summary = R.id.summary;
	public static final int color_swatch = R.id.color_swatch;
}
