/*
 * Mutable RGBA color with float channels nominally in 0..1, convertible to and from Android packed
 * ARGB ints and a space-separated text form.
 */
package valrarix._engine20;

import android.graphics.Color;

import java.io.Serializable;

public final class Color2 implements Serializable
{
	public float red;
	public float green;
	public float blue;
	public float alpha;

	public Color2() { red = 1.f; green = 1.f; blue = 1.f; alpha = 1.f; }
	/**
	 * Only blue and alpha are set here; red and green become zero.
	 */
	public Color2(float valb, float vala) { red = 0.f; green = 0.f; blue = valb; alpha = vala; }

	/**
	 * Channels are scaled by 255 and truncated, e.g. 0.5 becomes 127.
	 */
	public final int toArgb() { return Color.argb((int)(alpha * 255),(int)(red * 255), (int)(green * 255), (int)(blue * 255)); }

	public final void setRgb(float valr, float valg, float valb)
	{
		red = valr;
		green = valg;
		blue = valb;
		alpha = 1.f;
	}
	
	public final void setFromColor(int argb)
	{
		red = Color.red(argb) / 255.f;
		green = Color.green(argb) / 255.f;
		blue = Color.blue(argb) / 255.f;
		alpha = Color.alpha(argb) / 255.f;
	}
	
	/**
	 * Fewer than three tokens leave the color unchanged, and with exactly three alpha keeps its
	 * old value; a non-numeric token makes parseFloat throw NumberFormatException.
	 */
	public final void setFromString(String string)
	{
		String[] values = string.split(" ");
		if (values.length >= 3)
		{
			red = Float.parseFloat(values[0]);
			green = Float.parseFloat(values[1]);
			blue = Float.parseFloat(values[2]);
		}
		if (values.length >= 4)
			alpha = Float.parseFloat(values[3]);
	}


	@Override public final String toString() { return red + " " + green + " " + blue + " " + alpha; }
}
