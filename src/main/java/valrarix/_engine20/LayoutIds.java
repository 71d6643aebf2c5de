package valrarix._engine20;

/**
 * The engine's layout ids, from the R that aapt generates for this package.
 */
public final class LayoutIds {
	public static final int preference_color = R.layout.preference_color;
}
