/*
 * Links a vertex and a fragment shader into a GL program, then resolves a fixed table of named
 * attributes and uniforms into ShaderVariable slots indexed by the VARIABLE_ constants. Each
 * setter reads its slot, does nothing when the program lacks that name, checks the expected
 * component count where one applies, and then issues the GL call. Attribute slots are bound from
 * array buffers and enabled; disableAttributes turns them off again. release detaches both shaders
 * and deletes the program.
 */
package valrarix._engine20;

import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public final class ShaderProgram {
	public static final int VARIABLE_POSITION = 0;
	public static final int VARIABLE_NORMAL = 1;
	public static final int VARIABLE_COLOR = 2;
	public static final int VARIABLE_TANGENT = 3;
	public static final int VARIABLE_TEXCOORD0 = 4;
	public static final int VARIABLE_TEXCOORD1 = 5;
	public static final int VARIABLE_POSITION1 = 6;
	public static final int VARIABLE_NORMAL1 = 7;
	public static final int VARIABLE_TANGENT1 = 8;
	public static final int VARIABLE_INDEX = 9;
	public static final int VARIABLE_VEC2POSITION = 10;
	public static final int VARIABLE_FLOAT1POSITION = 11;
	/**
	 * Exclusive bound between the two ranges: indices 0 to 11 are looked up as vertex attributes,
	 * and from 12 (equal to VARIABLE_SAMPLER_DIFFUSE) upward as uniforms, so a new attribute must
	 * stay below this value.
	 */
	public static final int VARIABLE_MAXATTRIBUTE = 12; // ^^ Keep All general vertex attributes above

	public static final int VARIABLE_SAMPLER_DIFFUSE = 12;
	public static final int VARIABLE_SAMPLER_NORMALS = 13;
	public static final int VARIABLE_SAMPLER_FLUID = 14;
	public static final int VARIABLE_SAMPLER_INTENSITY = 15;
	public static final int VARIABLE_SAMPLER_REFLECT = 16;
	public static final int VARIABLE_SAMPLER_DETAIL = 17;
	public static final int VARIABLE_SAMPLER_1 = 18;
	public static final int VARIABLE_SAMPLER_2 = 19;
	public static final int VARIABLE_MTX_VIEW = 20;
	public static final int VARIABLE_MTX_MODELVIEW = 21;
	public static final int VARIABLE_MTX_PROJ = 22;
	public static final int VARIABLE_MTX_MODELVIEWPROJ = 23;
	public static final int VARIABLE_MTX_MODELINV = 24;
	public static final int VARIABLE_MTX_MODELVIEWINV = 25;
	public static final int VARIABLE_BLENDAMOUNT = 26;
	public static final int VARIABLE_TRANSLATION = 27;
	public static final int VARIABLE_OFFSET = 28;
	public static final int VARIABLE_SCALE = 29;
	public static final int VARIABLE_ANGLE = 30;
	public static final int VARIABLE_DECAY = 31;
	public static final int VARIABLE_SIZE = 32;
	public static final int VARIABLE_SPEED = 33;
	public static final int VARIABLE_TIMEOFFSET = 34;
	public static final int VARIABLE_GLOSS = 35;
	public static final int VARIABLE_GRAVITY = 36;
	public static final int VARIABLE_COLOR1 = 37;
	public static final int VARIABLE_COLOR2 = 38;
	public static final int VARIABLE_COLOR3 = 39;
	public static final int VARIABLE_TEXELSIZE = 40;
	public static final int VARIABLE_WIND = 41;
	public static final int VARIABLE_DIRECTION = 42;
	
	/**
	 * Marks a program after release; kept distinct from INVALID.
	 */
	private static final int UNLOADED = -2;
	/**
	 * Matches the -1 that GL returns for a name it cannot find, and is also the handle before
	 * linking succeeds.
	 */
	private static final int INVALID = -1;
	
	/**
	 * One slot for each constant from 0 to 42, so 43 entries; a null slot means the linked program
	 * does not expose that name.
	 */
	private final ShaderVariable[] variables = new ShaderVariable[VARIABLE_DIRECTION+1];
	/**
	 * Indexed by samplerId in setUniformSampler, so only ids 0 to 9 are usable; 10 or more throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private final static int[] textureUnits = new int[] {
		GLES20.GL_TEXTURE0,
		GLES20.GL_TEXTURE1,
		GLES20.GL_TEXTURE2,
		GLES20.GL_TEXTURE3,
		GLES20.GL_TEXTURE4,
		GLES20.GL_TEXTURE5,
		GLES20.GL_TEXTURE6,
		GLES20.GL_TEXTURE7,
		GLES20.GL_TEXTURE8,
		GLES20.GL_TEXTURE9
	};
	/**
	 * Scratch buffer used only by the pre-Gingerbread path of setUniformMatrix4.
	 */
	private final FloatBuffer matrixBuffer = Utility.createMatrixBuffer(); 
	private int programHandle = ShaderProgram.INVALID;
	private final int vertexShader;
	private final int fragmentShader;
	
	public final int getProgramHandle() {
		return this.programHandle;
	}

	/**
	 * Disables every attribute slot that was found, whether or not it was enabled, and then makes
	 * texture unit 0 active again, undoing the unit left active by setUniformSampler.
	 */
	public final void disableAttributes(GlApi gl) {
		for (int i = 0; i < VARIABLE_MAXATTRIBUTE; ++i) {
			final ShaderVariable var = this.variables[i];
			if (var != null) {
				gl.glDisableVertexAttribArray(var.location);
			}
		}
		gl.glActiveTexture(ShaderProgram.textureUnits[0]);
	}
	
	/**
	 * A missing variable is a no-op; a size other than 1 throws, e.g. VARIABLE_BLENDAMOUNT passes
	 * because lookupVariable gave it size 1.
	 */
	public final void setUniformFloat(GlApi gl, int variable, float value) {
		final ShaderVariable var = this.variables[variable];
		if (var != null) {
			if (1 != var.size) {
				throw new RuntimeException("ShaderProgram::setUniform size mismatch");
			}
			gl.glUniform1f(var.location, value);
		}
	}
	
	/**
	 * Floats are passed unnormalized, so values reach the shader as stored.
	 */
	public final void setFloatVertexBuffer(GlApi gl, int variable, int buffer) {
		this.setAttribPointer(gl, variable, buffer, GLES20.GL_FLOAT, false);
	}
	
	/**
	 * Binds the buffer to GL_ARRAY_BUFFER and leaves it bound; stride 0 and offset 0 mean tightly
	 * packed data from the buffer start, with var.size components per vertex, e.g. 2 for
	 * VARIABLE_TEXCOORD0.
	 */
	private void setAttribPointer(GlApi gl, int variable, int buffer, int type, boolean normalized) {
		final ShaderVariable var = this.variables[variable];
		if (var != null) {
			gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffer);
			gl.glVertexAttribPointer(var.location, var.size, type, normalized, 0, 0);
			gl.glEnableVertexAttribArray(var.location);
		}
	}
	
	/**
	 * Passes normalized true, so integer types are mapped by GL into 0 to 1 (unsigned) or -1 to 1
	 * (signed).
	 */
	public final void setVertexBuffer(GlApi gl, int variable, int buffer, int type) {
		this.setAttribPointer(gl, variable, buffer, type, true);
	}
	
	/**
	 * Before Gingerbread, matrix.values is copied into the shared scratch buffer; from Gingerbread
	 * on, matrix.buffer is handed to GL directly. Both paths rewind to position 0 because GL reads
	 * from the buffer's current position. No size check is made, and transpose is false, so the
	 * data must already be in GL's column-major layout.
	 */
	public final void setUniformMatrix4(GlApi gl, int variableId, Matrix matrix) {
		final ShaderVariable var = this.variables[variableId];
		if (var != null) {
			final FloatBuffer fb;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
				fb = this.matrixBuffer;
				Utility.copyToBuffer(matrix.values, fb); // load array as float buffer
				fb.position(0);
			} else {
				fb = matrix.buffer;
				fb.position(0);
			}
			gl.glUniformMatrix4fv(var.location, 1, false, fb);
		}
	}
	
	/**
	 * Requires size 3; VARIABLE_TRANSLATION, OFFSET, SCALE, WIND and DIRECTION get that default.
	 */
	public final void setUniformVec3(GlApi gl, int variable, Vector3 vector) {
		final ShaderVariable var = this.variables[variable];
		if (var != null) {
			if (3 != var.size) {
				throw new RuntimeException("ShaderProgram::setUniform size mismatch");
			}
			gl.glUniform3f(var.location, vector.x, vector.y, vector.z);
		}
	}

	/**
	 * Requires size 4, which lookupVariable gives only to the colour and tangent slots.
	 */
	public final void setUniformVec4(GlApi gl, int variable, Color2 color) {
		final ShaderVariable var = this.variables[variable];
		if (var != null) {
			if (4 != var.size) {
				throw new RuntimeException("ShaderProgram::setUniform size mismatch");
			}
			gl.glUniform4f(var.location, color.red, color.green, color.blue, color.alpha);
		}
	}
	
	public final boolean hasVariable(int variableId) {
		return (this.variables[variableId] != null) ;
	}

	/**
	 * The shader objects are only detached, not deleted, so they remain owned by the caller; the
	 * handle becomes UNLOADED afterwards.
	 */
	public final void release(GlApi gl) {
		gl.glDetachShader(this.programHandle, this.vertexShader);
		gl.glDetachShader(this.programHandle, this.fragmentShader);
		gl.glDeleteProgram(this.programHandle);
		this.programHandle = ShaderProgram.UNLOADED;
	}
	
	/**
	 * Makes unit samplerId active and points the sampler uniform at it, so a texture bound right
	 * after this call lands on that unit. The active unit stays changed until disableAttributes
	 * resets it. Sampler slots default to size 3, but no size check is made here.
	 */
	public final void setUniformSampler(GlApi gl, int variable, int samplerId) {
		final ShaderVariable var = this.variables[variable];
		if (var != null) {
			gl.glActiveTexture(ShaderProgram.textureUnits[samplerId]);
			gl.glUniform1i(var.location, samplerId);
		}
	}
	
	public ShaderProgram(GlApi gl, int vertexShader, int fragmentShader) {
		final int program = gl.glCreateProgram();
		// A return of 0 means GL could not create a program object.
		if (program == 0) {
			throw new RuntimeException("Creating program didn't work");
		}

		gl.glAttachShader(program, vertexShader);
		gl.glAttachShader(program, fragmentShader);
		gl.glLinkProgram(program);
		
		// Four bytes hold the single int that glGetProgramiv writes; the same buffer is reused for
		// the log length.
		final ByteBuffer temp = ByteBuffer.allocateDirect(4);	// Allocate a direct block of memory on the native heap,
        temp.order(ByteOrder.nativeOrder());	// Use the device hardware's native byte order
        IntBuffer linkStatus = temp.asIntBuffer();
        gl.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus);
        if (linkStatus.get(0) == GLES20.GL_FALSE) {
        	gl.glGetProgramiv(program, GLES20.GL_INFO_LOG_LENGTH, linkStatus);
        	
        	// The length counts the terminating null, so 1 or less means an empty log and nothing
        	// is logged.
        	if (linkStatus.get(0) > 1) { 
	        	Log.e("KF Engine", "ERROR: Couldn't link program: " + gl.glGetProgramInfoLog(program));
        	}
        	// Deletes the failed program before throwing so the GL object is not left behind; the
        	// shaders themselves are left untouched.
        	gl.glDeleteProgram(program);
        	
        	throw new RuntimeException("Creating program didn't work");
        }
        
        // Must be set before the lookups below, because lookupVariable reads programHandle.
        this.programHandle = program;
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        
		// Every constant from 0 to 42 is looked up exactly once; names absent from the shader
		// source leave a null slot rather than failing.
		this.lookupVariable(gl, VARIABLE_POSITION, "a_position");
		this.lookupVariable(gl, VARIABLE_VEC2POSITION, "a_vec2_position");
		this.lookupVariable(gl, VARIABLE_FLOAT1POSITION, "a_float_position");
		this.lookupVariable(gl, VARIABLE_TEXCOORD0, "a_texcoord_0");
		this.lookupVariable(gl, VARIABLE_TEXCOORD1, "a_texcoord_1");
		this.lookupVariable(gl, VARIABLE_NORMAL, "a_normal");
		this.lookupVariable(gl, VARIABLE_COLOR, "a_color_0");
		this.lookupVariable(gl, VARIABLE_TANGENT, "a_tangent");
		this.lookupVariable(gl, VARIABLE_POSITION1, "a_position_blend");
		this.lookupVariable(gl, VARIABLE_NORMAL1, "a_normal_blend");
		this.lookupVariable(gl, VARIABLE_TANGENT1, "a_tangent_blend");
		this.lookupVariable(gl, VARIABLE_INDEX, "a_index");
		this.lookupVariable(gl, VARIABLE_SAMPLER_DIFFUSE, "s_diffuse");
		this.lookupVariable(gl, VARIABLE_SAMPLER_NORMALS, "s_normals");
		this.lookupVariable(gl, VARIABLE_SAMPLER_FLUID, "s_fluid");
		this.lookupVariable(gl, VARIABLE_SAMPLER_INTENSITY, "s_intensity");
		this.lookupVariable(gl, VARIABLE_SAMPLER_REFLECT, "s_reflect");
		this.lookupVariable(gl, VARIABLE_SAMPLER_DETAIL, "s_detail");
		this.lookupVariable(gl, VARIABLE_SAMPLER_1, "s_ex1");
		this.lookupVariable(gl, VARIABLE_SAMPLER_2, "s_ex2");
		this.lookupVariable(gl, VARIABLE_MTX_VIEW, "u_mtx_view");
		this.lookupVariable(gl, VARIABLE_MTX_MODELVIEW, "u_mtx_modelview");
		this.lookupVariable(gl, VARIABLE_MTX_PROJ, "u_mtx_proj");
		this.lookupVariable(gl, VARIABLE_MTX_MODELVIEWPROJ, "u_mtx_modelviewproj");
		this.lookupVariable(gl, VARIABLE_MTX_MODELINV, "u_mtx_model_inverse");
		this.lookupVariable(gl, VARIABLE_MTX_MODELVIEWINV, "u_mtx_modelview_inverse");
		this.lookupVariable(gl, VARIABLE_BLENDAMOUNT, "u_float_blendamount");
		this.lookupVariable(gl, VARIABLE_TRANSLATION, "u_vec3_translation");
		this.lookupVariable(gl, VARIABLE_OFFSET, "u_vec3_offset");
		this.lookupVariable(gl, VARIABLE_SCALE, "u_vec3_scale");
		this.lookupVariable(gl, VARIABLE_ANGLE, "u_float_angle");
		this.lookupVariable(gl, VARIABLE_SIZE, "u_float_size");
		this.lookupVariable(gl, VARIABLE_SPEED, "u_float_speed");
		this.lookupVariable(gl, VARIABLE_TIMEOFFSET, "u_float_timeoffset");
		this.lookupVariable(gl, VARIABLE_GLOSS, "u_float_gloss");
		this.lookupVariable(gl, VARIABLE_DECAY, "u_float_decay");
		this.lookupVariable(gl, VARIABLE_GRAVITY, "u_gravity");
		this.lookupVariable(gl, VARIABLE_COLOR1, "u_color_0");
		this.lookupVariable(gl, VARIABLE_COLOR2, "u_color_1");
		this.lookupVariable(gl, VARIABLE_COLOR3, "u_color_2");
		this.lookupVariable(gl, VARIABLE_TEXELSIZE, "u_vec3_texelsize");
		this.lookupVariable(gl, VARIABLE_WIND, "u_vec3_wind");
		this.lookupVariable(gl, VARIABLE_DIRECTION, "u_vec3_direction");
	}
	
	private void lookupVariable(GlApi gl, int variableIndex, String name) {
		final int handle;
		// The index range alone decides whether the attribute or the uniform lookup is used.
		if (variableIndex < VARIABLE_MAXATTRIBUTE) {
			handle = gl.glGetAttribLocation(this.programHandle, name);
		} else {
			handle = gl.glGetUniformLocation(this.programHandle, name);
		}
		// GL returns -1 both for unknown names and for variables the linker removed as unused.
		if (handle == ShaderProgram.INVALID) {
			this.variables[variableIndex] = null;
		} else {
			// The default of 3 applies to position, normal, their blend variants, translation,
			// offset, scale, gravity, texelsize, wind, direction and also the sampler slots.
			int size = 3;	// Most common case
			switch(variableIndex) {
				case VARIABLE_TEXCOORD0:
					size = 2;
					break;
				case VARIABLE_TEXCOORD1:
					size = 2;
					break;
				case VARIABLE_COLOR:
					size = 4;
					break;
				case VARIABLE_COLOR1:
					size = 4;
					break;
				case VARIABLE_COLOR2:
					size = 4;
					break;
				case VARIABLE_COLOR3:
					size = 4;
					break;
				case VARIABLE_TANGENT:
					size = 4;
					break;
				case VARIABLE_TANGENT1:
					size = 4;
					break;
				case VARIABLE_BLENDAMOUNT:
					size = 1;
					break;
				case VARIABLE_VEC2POSITION:
					size = 2;
					break;
				case VARIABLE_FLOAT1POSITION:
					size = 1;
					break;
				case VARIABLE_INDEX:
					size = 1;
					break;
				case VARIABLE_MTX_VIEW:
				case VARIABLE_MTX_MODELVIEW:
				case VARIABLE_MTX_MODELVIEWPROJ:
				case VARIABLE_MTX_MODELINV:
				case VARIABLE_MTX_MODELVIEWINV:	
				case VARIABLE_MTX_PROJ:
					// Sixteen floats for a 4x4 matrix; setUniformMatrix4 does not check this
					// value.
					size = 16;
					break;
				case VARIABLE_ANGLE:
				case VARIABLE_SIZE:
				case VARIABLE_SPEED:
				case VARIABLE_DECAY:
				case VARIABLE_TIMEOFFSET:
				case VARIABLE_GLOSS:
					size = 1;
					break;
				default:
					break;
			}
			this.variables[variableIndex] = new ShaderVariable(this, handle, size);
		}
	}
}
