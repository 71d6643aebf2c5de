/*
 * Immutable record of a GL texture name and its pixel size; the target is always GL_TEXTURE_2D.
 */
package valrarix._engine20;

import javax.microedition.khronos.opengles.GL11;

public final class Texture
{
	public final int textureId;
	public final int target;
	
	private final int width;
	private final int height;

	public Texture(int textureId, int width, int height)
	{
		this.target = GL11.GL_TEXTURE_2D;
		this.textureId = textureId;
		this.width = width;
		this.height = height;
	}
}
