/*
 * Implements GlApi by forwarding every call, with its arguments unchanged, to the matching static
 * method of android.opengl.GLES20. Each call works on the GL context that is current on the
 * calling thread, so callers must run on the thread that owns that context. The class keeps no
 * state, so its instances are interchangeable. Ids created through the glGen calls are written
 * into the IntBuffer that the caller passes in.
 */
package valrarix._engine20;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * GlApi over android.opengl.GLES20, one call each.
 */
class AndroidGlApi implements GlApi {
	public void glClearColor(float r, float g, float b, float a) { GLES20.glClearColor(r, g, b, a); }
	public void glClear(int mask) { GLES20.glClear(mask); }
	public void glViewport(int x, int y, int w, int h) { GLES20.glViewport(x, y, w, h); }
	public void glBindFramebuffer(int type, int id) { GLES20.glBindFramebuffer(type, id); }
	/**
	 * GLES20 writes the n new ids into temp from its position on, so the buffer needs room for n
	 * ints.
	 */
	public void glGenFramebuffers(int n, IntBuffer temp) { GLES20.glGenFramebuffers(n, temp); }
	public void glDeleteFramebuffers(int n, IntBuffer temp) { GLES20.glDeleteFramebuffers(n, temp); }
	public void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) { GLES20.glFramebufferTexture2D(target, attachment, textarget, texture, level); }
	public void glFramebufferRenderbuffer(int target, int attachment, int renderbuffertarget, int renderbuffer) { GLES20.glFramebufferRenderbuffer(target, attachment, renderbuffertarget, renderbuffer); }
	/**
	 * The new renderbuffer names are written into the caller's buffer, just as glGenFramebuffers
	 * does.
	 */
	public void glGenRenderbuffers(int n, IntBuffer renderbuffers) { GLES20.glGenRenderbuffers(n, renderbuffers); }
	public void glBindRenderbuffer(int target, int renderbuffer) { GLES20.glBindRenderbuffer(target, renderbuffer); }
	public void glRenderbufferStorage(int target, int internalFormat, int width, int height) { GLES20.glRenderbufferStorage(target, internalFormat, width, height); }
	public void glDeleteRenderbuffers(int n, IntBuffer renderbuffers) { GLES20.glDeleteRenderbuffers(n, renderbuffers); }
	/**
	 * Animation.setMesh asks for 2 ids here and reads them back with get(0) and get(1).
	 */
	public void glGenBuffers(int n, IntBuffer buffers) { GLES20.glGenBuffers(n, buffers); }
	public void glBindBuffer(int type, int handle) { GLES20.glBindBuffer(type, handle); }
	/**
	 * byteCount is in bytes, not elements: for 9 floats Animation passes 9 × 4 = 36.
	 */
	public void glBufferData(int type, int byteCount, Buffer elements, int usage) { GLES20.glBufferData(type, byteCount, elements, usage); }
	public void glEnableVertexAttribArray(int index) { GLES20.glEnableVertexAttribArray(index); }
	public void glDisableVertexAttribArray(int index) { GLES20.glDisableVertexAttribArray(index); }
	/**
	 * offset is a byte offset into the buffer bound to GL_ARRAY_BUFFER at the time of the call,
	 * not a client pointer.
	 */
	public void glVertexAttribPointer(int index, int size, int dataType, boolean normalized, int stride, int offset) { GLES20.glVertexAttribPointer(index, size, dataType, normalized, stride, offset); }
	public void glDeleteBuffers(int n, IntBuffer buffers) { GLES20.glDeleteBuffers(n, buffers); }
	public void glEnable(int flag) { GLES20.glEnable(flag); }
	public void glBlendFunc(int sfactor, int dfactor) { GLES20.glBlendFunc(sfactor, dfactor); }
	public void glDisable(int flag) { GLES20.glDisable(flag); }
	public void glActiveTexture(int id) { GLES20.glActiveTexture(id); }
	/**
	 * TextureManager passes a one-int buffer and reads the id back from index 0.
	 */
	public void glGenTextures(int n, IntBuffer temp) { GLES20.glGenTextures(n, temp); }
	public void glBindTexture(int textureType, int id) { GLES20.glBindTexture(textureType, id); }
	/**
	 * TextureManager passes the same format for sourceFormat and pixelFormat, which GL ES 2.0
	 * requires to match.
	 */
	public void glTexImage2D(int type, int level, int sourceFormat, int width, int height, int border, int pixelFormat, int dataType, Buffer buffer) { GLES20.glTexImage2D(type, level, sourceFormat, width, height, border, pixelFormat, dataType, buffer); }
	/**
	 * bufferRemaining is handed on as GL's imageSize, the byte count of the compressed data.
	 */
	public void glCompressedTexImage2D(int type, int level, int format, int width, int height, int border, int bufferRemaining, Buffer buffer) { GLES20.glCompressedTexImage2D(type, level, format, width, height, border, bufferRemaining, buffer); }
	public void glTexParameteri(int type, int key, int value) { GLES20.glTexParameteri(type, key, value); }
	public void glTexParameterf(int type, int key, float value) { GLES20.glTexParameterf(type, key, value); }
	public void glDeleteTextures(int n, IntBuffer temp) { GLES20.glDeleteTextures(n, temp); }
	/**
	 * GL returns 0 when it can't create the program.
	 */
	public int glCreateProgram() { return GLES20.glCreateProgram(); }
	/**
	 * The result is a shader handle, or 0 when GL can't create one.
	 */
	public int glCreateShader(int type) { return GLES20.glCreateShader(type); }
	public void glShaderSource(int shader, String source) { GLES20.glShaderSource(shader, source); }
	/**
	 * The outcome is read back afterwards through glGetShaderiv with GL_COMPILE_STATUS.
	 */
	public void glCompileShader(int shader) { GLES20.glCompileShader(shader); }
	public void glAttachShader(int program, int shader) { GLES20.glAttachShader(program, shader); }
	/**
	 * The link result is read back through glGetProgramiv with GL_LINK_STATUS.
	 */
	public void glLinkProgram(int program) { GLES20.glLinkProgram(program); }
	public void glUseProgram(int program) { GLES20.glUseProgram(program); }
	public void glGetProgramiv(int program, int key, IntBuffer value) { GLES20.glGetProgramiv(program, key, value); }
	public void glGetShaderiv(int shader, int key, IntBuffer value) { GLES20.glGetShaderiv(shader, key, value); }
	public String glGetProgramInfoLog(int program) { return GLES20.glGetProgramInfoLog(program); }
	public String glGetShaderInfoLog(int shader) { return GLES20.glGetShaderInfoLog(shader); }
	public String glGetString(int key) { return GLES20.glGetString(key); }
	/**
	 * GL returns -1 for a name that is not an active attribute of the linked program.
	 */
	public int glGetAttribLocation(int program, String name) { return GLES20.glGetAttribLocation(program, name); }
	/**
	 * GL returns -1 for a name that is not an active uniform, and GL ignores glUniform calls made
	 * on location -1.
	 */
	public int glGetUniformLocation(int program, String name) { return GLES20.glGetUniformLocation(program, name); }
	public void glDetachShader(int program, int shader) { GLES20.glDetachShader(program, shader); }
	/**
	 * GL only flags an attached shader for deletion and frees it once it has been detached.
	 */
	public void glDeleteShader(int shader) { GLES20.glDeleteShader(shader); }
	public void glDeleteProgram(int program) { GLES20.glDeleteProgram(program); }
	public void glUniform1i(int location, int value) { GLES20.glUniform1i(location, value); }
	public void glUniform1f(int location, float value) { GLES20.glUniform1f(location, value); }
	public void glUniform3f(int location, float x, float y, float z) { GLES20.glUniform3f(location, x, y, z); }
	public void glUniform4f(int location, float x, float y, float z, float w) { GLES20.glUniform4f(location, x, y, z, w); }
	/**
	 * GL ES 2.0 requires transpose to be false, which matches the column-major layout of Matrix.
	 */
	public void glUniformMatrix4fv(int location, int count, boolean transpose, FloatBuffer buffer) { GLES20.glUniformMatrix4fv(location, count, transpose, buffer); }
	/**
	 * offset is a byte offset into the bound GL_ELEMENT_ARRAY_BUFFER, and Animation.draw binds its
	 * index buffer first.
	 */
	public void glDrawElements(int mode, int count, int type, int offset) { GLES20.glDrawElements(mode, count, type, offset); }
	/**
	 * GL writes the queried value into the buffer, which needs room for as many ints as the key
	 * returns.
	 */
	public void glGetIntegerv(int key, IntBuffer value) { GLES20.glGetIntegerv(key, value); }
}
