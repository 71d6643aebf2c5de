/*
 * Wraps an off-screen GL framebuffer of fixed size with one color attachment made by
 * FrameBufferAttachment, which always targets GL_TEXTURE_2D, so the color attachment is a texture.
 * The constructor generates and binds the framebuffer, attaches the color texture, then binds the
 * default framebuffer again. bind() sends later drawing here, getTextureId() gives the color
 * texture for sampling, and destroy() detaches and deletes everything. Every GL call goes through
 * the GlApi passed in, so a GL context must be current.
 */
package valrarix._engine20;

import android.opengl.GLES20;

import java.nio.IntBuffer;

public final class FrameBuffer {
	/**
	 * Package-visible so FrameBufferAttachment can read the size when it allocates storage.
	 */
	int width, height;
	private FrameBufferAttachment colorAttachment, depthAttachment, stencilAttachment;
	/**
	 * Zero is the default framebuffer name in GL.
	 */
	private int framebufferId = 0;
	
	public FrameBuffer(GlApi glApi, int width, int height) {
		if (framebufferId > 0) {
			throw new RuntimeException("Called FrameBuffer.create() after already created.");
		}
		this.width = width;
		this.height = height;
		//Create framebuffer
		IntBuffer temp = Utility.createIntBuffer(1);
		glApi.glGenFramebuffers(1, temp);
		this.framebufferId = temp.get(0);
		//Bind the FBO
		glApi.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);

		// Created while this framebuffer is bound; the attachment binds and unbinds only its
		// texture, so the framebuffer stays bound for the attach call.
		this.colorAttachment = new FrameBufferAttachment(this, glApi);
		FrameBufferAttachment renderTarget = this.colorAttachment;
        if (renderTarget.isTexture()) {
            glApi.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, renderTarget.getHandle(), 0);
        } else if (renderTarget.isRenderbuffer()) {
            glApi.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_RENDERBUFFER, renderTarget.getHandle());
        }
		
		//Unbind
		glApi.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}
	
	public final int getWidth() {
		return width;
	}
	
	public final int getHeight() {
		return height;
	}
	
	public final void destroy(GlApi glApi) {
		//Bind
		glApi.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
		
		//Detach Color
		if (colorAttachment != null) {
			// Attaching name 0 clears the color attachment point before its texture is deleted.
			glApi.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_RENDERBUFFER, 0);
			colorAttachment.delete(glApi);
			colorAttachment = null;
		}
		//Detach Depth
		if(depthAttachment != null){
            glApi.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, 0);
            depthAttachment.delete(glApi);
            depthAttachment = null;
		}
		//Detach Stencil
		if(stencilAttachment != null){
            glApi.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_STENCIL_ATTACHMENT, GLES20.GL_RENDERBUFFER, 0);
            stencilAttachment.delete(glApi);
            depthAttachment = null;
		}
		
		//Unbind
		glApi.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		
		//Cleanup buffers
		IntBuffer temp = Utility.createIntBuffer(1);
		// put advances the position to 1, so position(0) is needed for the delete call to read the
		// name.
		temp.put(framebufferId);
		temp.position(0);
		glApi.glDeleteFramebuffers(1, temp);
		
	}
	
	public final void bind(GlApi glApi) {
		glApi.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
	}
	
	/**
	 * Returns 0 when there is no texture attachment; 0 is never a valid texture name.
	 */
	public final int getTextureId() {
		return (colorAttachment != null && colorAttachment.isTexture()) ? colorAttachment.getHandle() : 0;
	}
	
	/**
	 * Switches the color texture to nearest filtering, so sampling returns exact texels instead of
	 * blended ones.
	 */
	public final void configureTexture(GlApi glApi) {
		if (colorAttachment != null && colorAttachment.isTexture()) {
			colorAttachment.setNearestFilter(glApi);
		}
	}
}
