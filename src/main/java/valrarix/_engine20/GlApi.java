/*
 * Defines the OpenGL ES 2.0 calls the engine issues, with the same names and argument shapes as
 * the GLES20 functions. Classes such as FrameBuffer and FrameBufferAttachment take a GlApi and
 * call through it. Calls that create or delete objects pass names in an IntBuffer; the shown
 * callers use a one-slot buffer, read or write index 0 and reset the position to 0 before
 * deleting.
 */
package valrarix._engine20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public interface GlApi {

	void glClearColor(float r, float g, float b, float a);
	void glClear(int mask);

	void glViewport(int x, int y, int w, int h);
	void glBindFramebuffer(int type, int id);
	/**
	 * Writes n new framebuffer names into temp, starting at its position.
	 */
	void glGenFramebuffers(int n, IntBuffer temp);
	void glDeleteFramebuffers(int n, IntBuffer temp);
	void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level);
	void glFramebufferRenderbuffer(int target, int attachment,
			int renderbuffertarget, int renderbuffer);

	void glGenRenderbuffers(int n, IntBuffer renderbuffers);
	void glBindRenderbuffer(int target, int renderbuffer);
	void glRenderbufferStorage(int target, int internalFormat, int width,
			int height);
	void glDeleteRenderbuffers(int n, IntBuffer renderbuffers);

	void glGenBuffers(int n, IntBuffer buffers);
	void glBindBuffer(int type, int handle);
	/**
	 * byteCount is the data size in bytes, not an element count.
	 */
	void glBufferData(int type, int byteCount, Buffer elements, int usage);
	void glEnableVertexAttribArray(int index);
	void glDisableVertexAttribArray(int index);
	/**
	 * offset is a byte offset into the currently bound array buffer, not a pointer.
	 */
	void glVertexAttribPointer(int index, int size, int dataType, boolean normalized, int stride, int offset);
	void glDeleteBuffers(int n, IntBuffer buffers);

	void glEnable(int flag);

    void glBlendFunc(int sfactor, int dfactor);
    void glDisable(int flag);

	void glActiveTexture(int id);
	void glGenTextures(int n, IntBuffer temp);
	void glBindTexture(int textureType, int id);
	void glTexImage2D(int type, int level, int sourceFormat, int width, int height, int border, int pixelFormat, int dataType, Buffer buffer);
	/**
	 * bufferRemaining is the byte size of the compressed data, such as the remaining bytes of
	 * buffer.
	 */
	void glCompressedTexImage2D(int type, int level, int format, int width, int height, int border, int bufferRemaining, Buffer buffer);
	void glTexParameteri(int type, int key, int value);
	void glTexParameterf(int type, int key, float value);
	void glDeleteTextures(int n, IntBuffer temp);

    int glCreateProgram();
	int glCreateShader(int type);
	void glShaderSource(int shader, String source);
	void glCompileShader(int shader);
	void glAttachShader(int program, int shader);
	void glLinkProgram(int program);
	void glUseProgram(int program);
	/**
	 * The queried value is written into value; the same applies to glGetShaderiv and
	 * glGetIntegerv.
	 */
	void glGetProgramiv(int program, int key, IntBuffer value);
	void glGetShaderiv(int shader, int key, IntBuffer value);
	String glGetProgramInfoLog(int program);
	String glGetShaderInfoLog(int shader);
	String glGetString(int key);
	/**
	 * In GL this returns -1 when the program has no active attribute of that name;
	 * glGetUniformLocation does the same for uniforms.
	 */
	int glGetAttribLocation(int program, String name);
	int glGetUniformLocation(int program, String name);
	void glDetachShader(int program, int shader);
	void glDeleteShader(int shader);
	void glDeleteProgram(int program);
	void glUniform1i(int location, int value);
	void glUniform1f(int location, float value);
	void glUniform3f(int location, float x, float y, float z);
	void glUniform4f(int location, float x, float y, float z, float w);
	/**
	 * count is the number of 4x4 matrices read from buffer, 16 floats each.
	 */
	void glUniformMatrix4fv(int location, int count, boolean transpose, FloatBuffer buffer);

    /**
     * offset is a byte offset into the bound element array buffer.
     */
    void glDrawElements(int mode, int count, int type, int offset);
    void glGetIntegerv(int key, IntBuffer value);
}
