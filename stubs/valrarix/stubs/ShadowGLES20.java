// Stand-in for the GPU's GL: a Robolectric shadow of android.opengl.GLES20, named in
// src/test/resources/robolectric.properties. Ids come from counters; a shader without `void main` fails to
// compile; a program has locations only for the names its shaders declare; uniform values are kept. Every
// glDrawElements is recorded, and a draw into framebuffer 0 (the screen) ends a frame. GLES20 calls not
// shadowed here do nothing. Every method locks the class, so the render thread and the tests may call it
// together. The state is static, shared by the tests and the program (one class per Robolectric sandbox).
package valrarix.stubs;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every GL object lives in a per-kind map under an id from a per-kind counter that only grows
 * until reset. A link fixes a program's attribute and uniform names, and glUniform calls write
 * into the program last passed to glUseProgram. Each glDrawElements copies the bound framebuffer,
 * program, viewport, texture units and uniform values into a Draw, and the last 32 finished frames
 * are kept.
 */
@Implements(GLES20.class)
public class ShadowGLES20 {
	public static final class Draw {
		public final int framebuffer, program, count;
		public final int[] viewport;
		/** The first line of the program's fragment shader source, trimmed. */
		public final String label;
		/** Texture unit (0..9) to the texture bound to it. */
		public final Map<Integer, Integer> textures;
		/** Every uniform the program declares, with its value. */
		public final Map<String, float[]> uniforms;

		Draw(Program p, int count) {
			framebuffer = ShadowGLES20.framebuffer;
			program = ShadowGLES20.program;
			this.count = count;
			viewport = ShadowGLES20.viewport.clone();
			label = p == null ? "" : p.label;
			Map<Integer, Integer> t = new LinkedHashMap<>();
			for (int i = 0; i < units.length; i++) t.put(i, units[i]);
			textures = t;
			Map<String, float[]> u = new LinkedHashMap<>();
			for (int i = 0; p != null && i < p.uniforms.size(); i++) u.put(p.uniforms.get(i), p.values.get(i).clone());
			uniforms = u;
		}
	}

	public static final class Texture {
		public final int width, height, format;

		Texture(int width, int height, int format) {
			this.width = width;
			this.height = height;
			this.format = format;
		}
	}

	private static final class Shader {
		final int type;
		String source = "", log = "";
		boolean compiled;

		Shader(int type) { this.type = type; }
	}

	private static final class Program {
		final List<Shader> attached = new ArrayList<>();
		final List<String> attributes = new ArrayList<>(), uniforms = new ArrayList<>();
		final List<float[]> values = new ArrayList<>();
		String label = "", log = "";
		boolean linked;
	}

	private static final Pattern MAIN = Pattern.compile("\\bvoid\\s+main\\s*\\(");
	private static final Pattern DECLARATION = Pattern.compile("\\b(attribute|uniform)\\s+(?:(?:lowp|mediump|highp)\\s+)?(\\w+)\\s+([^;]+);");
	private static final String[] KINDS = { "framebuffers", "renderbuffers", "textures", "buffers", "programs", "shaders" };
	private static final int FRAMES_KEPT = 32;

	private static final Map<String, Map<Integer, Object>> objects = new HashMap<>();
	private static final Map<String, Integer> lastIds = new HashMap<>();
	private static final ArrayDeque<List<Draw>> frames = new ArrayDeque<>();
	private static List<Draw> frame = new ArrayList<>();
	private static int frameCount, framebuffer, program, unit;
	private static int[] viewport = new int[4], units = new int[10];

	static {
		reset();
	}

	// Robolectric resets only its own shadows between tests: a test calls this itself (e.g. in @Before).
	public static synchronized void reset() {
		for (String kind : KINDS) {
			objects.put(kind, new HashMap<>());
			lastIds.put(kind, 0);
		}
		frames.clear();
		frame = new ArrayList<>();
		frameCount = framebuffer = program = unit = 0;
		viewport = new int[4];
		units = new int[10];
	}

	/** The completed frames still kept (the last few), oldest first. */
	public static synchronized List<List<Draw>> frames() {
		List<List<Draw>> copy = new ArrayList<>();
		for (List<Draw> f : frames) copy.add(new ArrayList<>(f));
		return copy;
	}

	/** Frames completed since the last reset. */
	public static synchronized int frameCount() { return frameCount; }

	/** The size and format of a live texture, null for a deleted or unknown one. */
	public static synchronized Texture texture(int id) { return (Texture) objects.get("textures").get(id); }

	/** How many objects of a kind are alive: framebuffers, renderbuffers, textures, buffers, programs or shaders. */
	public static synchronized int live(String kind) {
		Map<Integer, Object> m = objects.get(kind);
		if (m == null) throw new IllegalArgumentException("no such kind: " + kind);
		return m.size();
	}

	/** One line a draw. */
	public static String describe(List<Draw> frame) {
		StringBuilder s = new StringBuilder();
		for (Draw d : frame) {
			s.append(String.format("%-18s fb %d viewport %s program %d count %d textures", d.label, d.framebuffer,
					Arrays.toString(d.viewport), d.program, d.count));
			d.textures.forEach((u, id) -> { if (id != 0) s.append(' ').append(u).append(':').append(id); });
			d.uniforms.forEach((n, v) -> s.append(' ').append(n).append('=').append(Arrays.toString(v)));
			s.append('\n');
		}
		return s.toString();
	}

	private static int create(String kind, Object value) {
		int id = lastIds.merge(kind, 1, Integer::sum);
		objects.get(kind).put(id, value);
		return id;
	}

	private static void gen(String kind, int n, IntBuffer ids) {
		for (int i = 0; i < n; i++) ids.put(ids.position() + i, create(kind, kind));
	}

	private static void delete(String kind, int n, IntBuffer ids) {
		for (int i = 0; i < n; i++) {
			int id = ids.get(ids.position() + i);
			objects.get(kind).remove(id);
			if (kind.equals("textures")) for (int u = 0; u < units.length; u++) if (units[u] == id) units[u] = 0;
			if (kind.equals("framebuffers") && framebuffer == id) framebuffer = 0;
		}
	}

	private static String code(Shader s) { return s.source.replaceAll("(?s)/\\*.*?\\*/|//[^\\n]*", ""); }

	private static Shader shader(int id) { return (Shader) objects.get("shaders").get(id); }

	private static Program program(int id) { return (Program) objects.get("programs").get(id); }

	private static void write(IntBuffer b, int value) { b.put(b.position(), value); }

	private static void uniform(int location, float... value) {
		Program p = program(program);
		// Real GL rejects a value whose type or size differs from the uniform's, but here the
		// given array replaces the stored one whatever its length, so glUniform1f on a vec4 leaves
		// one float.
		if (p != null && location >= 0 && location < p.values.size()) p.values.set(location, value);
	}

	@Implementation
	protected static synchronized void glGenFramebuffers(int n, IntBuffer ids) { gen("framebuffers", n, ids); }

	@Implementation
	protected static synchronized void glDeleteFramebuffers(int n, IntBuffer ids) { delete("framebuffers", n, ids); }

	@Implementation
	protected static synchronized void glGenRenderbuffers(int n, IntBuffer ids) { gen("renderbuffers", n, ids); }

	@Implementation
	protected static synchronized void glDeleteRenderbuffers(int n, IntBuffer ids) { delete("renderbuffers", n, ids); }

	@Implementation
	protected static synchronized void glGenBuffers(int n, IntBuffer ids) { gen("buffers", n, ids); }

	@Implementation
	protected static synchronized void glDeleteBuffers(int n, IntBuffer ids) { delete("buffers", n, ids); }

	@Implementation
	protected static synchronized void glGenTextures(int n, IntBuffer ids) {
		for (int i = 0; i < n; i++) ids.put(ids.position() + i, create("textures", new Texture(0, 0, 0)));
	}

	@Implementation
	protected static synchronized void glDeleteTextures(int n, IntBuffer ids) { delete("textures", n, ids); }

	@Implementation
	protected static synchronized void glBindFramebuffer(int target, int id) { framebuffer = id; }

	@Implementation
	protected static synchronized void glViewport(int x, int y, int width, int height) {
		viewport = new int[] { x, y, width, height };
	}

	@Implementation
	protected static synchronized void glActiveTexture(int texture) { unit = texture - GLES20.GL_TEXTURE0; }

	@Implementation
	protected static synchronized void glBindTexture(int target, int id) {
		if (target == GLES20.GL_TEXTURE_2D && unit >= 0 && unit < units.length) units[unit] = id;
	}

	private static void image(int target, int level, int format, int width, int height) {
		int id = unit >= 0 && unit < units.length ? units[unit] : 0;
		if (target == GLES20.GL_TEXTURE_2D && level == 0 && texture(id) != null)
			objects.get("textures").put(id, new Texture(width, height, format));
	}

	@Implementation
	protected static synchronized void glTexImage2D(int target, int level, int internalFormat, int width, int height,
			int border, int format, int type, Buffer pixels) {
		image(target, level, internalFormat, width, height);
	}

	@Implementation
	protected static synchronized void glCompressedTexImage2D(int target, int level, int format, int width, int height,
			int border, int size, Buffer data) {
		image(target, level, format, width, height);
	}

	@Implementation
	protected static synchronized int glCreateShader(int type) { return create("shaders", new Shader(type)); }

	@Implementation
	protected static synchronized void glShaderSource(int id, String source) {
		Shader s = shader(id);
		if (s != null) s.source = source == null ? "" : source;
	}

	@Implementation
	protected static synchronized void glCompileShader(int id) {
		Shader s = shader(id);
		if (s == null) return;
		// A real compiler checks the whole GLSL source, but here any source with a main function,
		// once comments are stripped, compiles with an empty log.
		s.compiled = MAIN.matcher(code(s)).find();
		s.log = s.compiled ? "" : "ERROR: 0:1: no 'void main()' in the shader source";
	}

	@Implementation
	protected static synchronized void glGetShaderiv(int id, int key, IntBuffer value) {
		Shader s = shader(id);
		if (s == null) return;
		write(value, key == GLES20.GL_COMPILE_STATUS ? (s.compiled ? 1 : 0)
				: key == GLES20.GL_INFO_LOG_LENGTH ? (s.log.isEmpty() ? 0 : s.log.length() + 1)
				: key == GLES20.GL_SHADER_TYPE ? s.type : 0);
	}

	@Implementation
	protected static synchronized String glGetShaderInfoLog(int id) {
		Shader s = shader(id);
		return s == null ? "" : s.log;
	}

	/**
	 * Real GL only flags a shader that is still attached to a program for deletion, but here its
	 * id goes at once while the program keeps the Shader in its attached list.
	 */
	@Implementation
	protected static synchronized void glDeleteShader(int id) { objects.get("shaders").remove(id); }

	@Implementation
	protected static synchronized int glCreateProgram() { return create("programs", new Program()); }

	@Implementation
	protected static synchronized void glAttachShader(int id, int shader) {
		Program p = program(id);
		Shader s = shader(shader);
		if (p != null && s != null && !p.attached.contains(s)) p.attached.add(s);
	}

	@Implementation
	protected static synchronized void glDetachShader(int id, int shader) {
		Program p = program(id);
		if (p != null) p.attached.remove(shader(shader));
	}

	// Locations are fixed here, from the attached shaders' declarations (comments stripped), in order.
	@Implementation
	protected static synchronized void glLinkProgram(int id) {
		Program p = program(id);
		if (p == null) return;
		p.attributes.clear();
		p.uniforms.clear();
		p.values.clear();
		boolean vertex = false, fragment = false;
		for (Shader s : p.attached) {
			vertex |= s.compiled && s.type == GLES20.GL_VERTEX_SHADER;
			fragment |= s.compiled && s.type == GLES20.GL_FRAGMENT_SHADER;
			if (s.type == GLES20.GL_FRAGMENT_SHADER) p.label = s.source.strip().lines().findFirst().orElse("").trim();
			Matcher m = DECLARATION.matcher(code(s));
			while (m.find()) {
				for (String name : m.group(3).split(",")) {
					name = name.replaceAll("\\[.*", "").trim();
					if (m.group(1).equals("attribute")) {
						if (!p.attributes.contains(name)) p.attributes.add(name);
					} else if (!p.uniforms.contains(name)) {
						p.uniforms.add(name);
						p.values.add(new float[size(m.group(2))]);
					}
				}
			}
		}
		p.linked = vertex && fragment;
		p.log = p.linked ? "" : "ERROR: the program needs a compiled vertex shader and a compiled fragment shader";
	}

	private static int size(String type) {
		if (type.startsWith("mat")) return (type.charAt(3) - '0') * (type.charAt(3) - '0');
		return type.contains("vec") ? type.charAt(type.length() - 1) - '0' : 1;
	}

	@Implementation
	protected static synchronized void glGetProgramiv(int id, int key, IntBuffer value) {
		Program p = program(id);
		if (p == null) return;
		write(value, key == GLES20.GL_LINK_STATUS ? (p.linked ? 1 : 0)
				: key == GLES20.GL_INFO_LOG_LENGTH ? (p.log.isEmpty() ? 0 : p.log.length() + 1) : 0);
	}

	@Implementation
	protected static synchronized String glGetProgramInfoLog(int id) {
		Program p = program(id);
		return p == null ? "" : p.log;
	}

	/**
	 * Real GL defers deleting the program in use, but here it goes at once, so later draws record
	 * an empty label and no uniforms.
	 */
	@Implementation
	protected static synchronized void glDeleteProgram(int id) { objects.get("programs").remove(id); }

	@Implementation
	protected static synchronized void glUseProgram(int id) { program = id; }

	@Implementation
	protected static synchronized int glGetAttribLocation(int id, String name) {
		Program p = program(id);
		return p == null || !p.linked ? -1 : p.attributes.indexOf(name);
	}

	@Implementation
	protected static synchronized int glGetUniformLocation(int id, String name) {
		Program p = program(id);
		// Real GL gives locations only to active uniforms and attributes, the ones the shaders
		// use. Here each declared name gets its index in declaration order, so an unused one is
		// found rather than giving -1.
		return p == null || !p.linked ? -1 : p.uniforms.indexOf(name);
	}

	@Implementation
	protected static synchronized void glUniform1i(int location, int x) { uniform(location, x); }

	@Implementation
	protected static synchronized void glUniform1f(int location, float x) { uniform(location, x); }

	@Implementation
	protected static synchronized void glUniform3f(int location, float x, float y, float z) { uniform(location, x, y, z); }

	@Implementation
	protected static synchronized void glUniform4f(int location, float x, float y, float z, float w) {
		uniform(location, x, y, z, w);
	}

	@Implementation
	protected static synchronized void glUniformMatrix4fv(int location, int count, boolean transpose, FloatBuffer value) {
		float[] m = new float[Math.min(16 * count, value.remaining())];
		for (int i = 0; i < m.length; i++) m[i] = value.get(value.position() + i);
		uniform(location, m);
	}

	@Implementation
	protected static synchronized void glGetIntegerv(int key, IntBuffer value) {
		switch (key) {
			case GLES20.GL_NUM_COMPRESSED_TEXTURE_FORMATS: write(value, 0); break;
			case GLES20.GL_FRAMEBUFFER_BINDING: write(value, framebuffer); break;
			case GLES20.GL_CURRENT_PROGRAM: write(value, program); break;
			case GLES20.GL_MAX_TEXTURE_SIZE: write(value, 4096); break;
			case GLES20.GL_VIEWPORT: for (int i = 0; i < 4; i++) value.put(value.position() + i, viewport[i]); break;
			default: break; // GL_COMPRESSED_TEXTURE_FORMATS: none
		}
	}

	@Implementation
	protected static synchronized String glGetString(int key) {
		switch (key) {
			case GLES20.GL_RENDERER: return "Stand-in GPU";
			case GLES20.GL_VENDOR: return "Stand-in";
			case GLES20.GL_VERSION: return "OpenGL ES 2.0 Stand-in";
			case GLES20.GL_SHADING_LANGUAGE_VERSION: return "OpenGL ES GLSL ES 1.00";
			default: return "";
		}
	}

	@Implementation
	protected static synchronized void glDrawElements(int mode, int count, int type, int offset) {
		// Nothing is drawn, and mode, type and offset are ignored. Real GL ends a frame only at a
		// buffer swap, but here each draw with framebuffer 0 bound ends one.
		frame.add(new Draw(program(program), count));
		if (framebuffer != 0) return;
		frames.addLast(frame);
		if (frames.size() > FRAMES_KEPT) frames.removeFirst();
		frame = new ArrayList<>();
		frameCount++;
	}
}
