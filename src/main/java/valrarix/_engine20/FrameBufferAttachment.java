/*
 * Creates GL storage for one framebuffer attachment, sized from the owning FrameBuffer. The target
 * is fixed to GL_TEXTURE_2D with RGBA format, so the constructor takes the texture branch: an
 * empty RGBA texture with linear filtering and clamped edges. The renderbuffer and zero-handle
 * branches are chosen by the same target test. delete() uses that test to free the handle with the
 * matching call.
 */
package valrarix._engine20;

import android.opengl.GLES20;

import java.nio.IntBuffer;

final class FrameBufferAttachment {
	final FrameBuffer framebuffer;
	private final int target, internalFormat, handle;
	
	public FrameBufferAttachment(FrameBuffer framebuffer, GlApi glApi) {
		this.framebuffer = framebuffer;
		this.target = GLES20.GL_TEXTURE_2D;
		this.internalFormat = GLES20.GL_RGBA;
		if (isTexture()) {
			IntBuffer temp = Utility.createIntBuffer(1);
			glApi.glGenTextures(1, temp);
			int textureId = temp.get(0);
			glApi.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
			// A null data buffer allocates the storage without uploading pixels; width and height
			// are set on the FrameBuffer before it creates this attachment.
			glApi.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, internalFormat, framebuffer.width, framebuffer.height, 0, internalFormat, GLES20.GL_UNSIGNED_BYTE, null);
			glApi.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			glApi.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			glApi.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			glApi.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			// Binding texture 0 afterwards keeps later texture calls from changing this one.
			glApi.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
			this.handle = textureId;
		} else if (isRenderbuffer()) {
			IntBuffer temp = Utility.createIntBuffer(1);
			glApi.glGenRenderbuffers(1, temp);
			int re = temp.get(0);
			glApi.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, re);
			glApi.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, internalFormat, framebuffer.width, framebuffer.height);
			glApi.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
			this.handle = re;
		} else {
			// Handle 0 marks an attachment with no GL object; delete() then frees nothing.
			this.handle = 0;
		}
	}
	
	public final void delete(GlApi glApi) {
		IntBuffer temp = Utility.createIntBuffer(1);
		// An absolute put does not move the position, so the buffer is read from index 0.
		temp.put(0, handle);
		temp.position(0);
		if (isTexture()) {
			glApi.glDeleteTextures(1, temp);
		} else if (isRenderbuffer()) {
			glApi.glDeleteRenderbuffers(1, temp);
		}
	}
	
	public final boolean isTexture() {
		return GLES20.GL_TEXTURE_2D == target;
	}
	
	/**
	 * Binds, sets clamped wrapping and nearest filtering, then unbinds; this only has meaning when
	 * the handle is a texture.
	 */
	public final void setNearestFilter(GlApi glApi) {
		glApi.glBindTexture(GLES20.GL_TEXTURE_2D, handle);
		glApi.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		glApi.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		glApi.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		glApi.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
		glApi.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}
	
	public final boolean isRenderbuffer() {
		return GLES20.GL_RENDERBUFFER == target;
	}
	
	public final int getHandle() {
		return this.handle;
	}
}
