package valrarix._engine20;

/**
 * Config chooser that starts from RGB 444 and then requests RGB 565 color sizes.
 */
public class Rgb444Config extends RgbConfigChooser
{
public Rgb444Config(boolean forceDeep)
{
	// forceDeep switches the fifth size between 16 and 0.
	super(4, 4, 4, 0, (forceDeep ? 16 : 0), 0);
	// The starting 4/4/4 color sizes are replaced by 5/6/5.
	this.redSize = 5;
	this.greenSize = 6;
	this.blueSize = 5;
}
}
