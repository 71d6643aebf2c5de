package valrarix._engine20;

/**
 * The view ids inside LayoutIds.preference_color, from the R that aapt generates for this package.
 */
public final class ResourceIds2 {
	public static final int title = R.id.title;
	public static final int summary = R.id.summary;
	public static final int color_swatch = R.id.color_swatch;
}
