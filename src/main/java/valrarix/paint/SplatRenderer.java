/*
 * Renders a paint-fluid wallpaper with OpenGL ES 2.0 using two square framebuffers that take
 * turns. Each draw runs a simulation shader that reads the previous state and writes the next one.
 * It then stamps the queued splats into that state with additive blending and maps the result onto
 * the two preference colours in a composite buffer. That composite is drawn over a background
 * texture, and the pair is swapped. Touches, the auto-splat task and resetViewport feed a
 * concurrent request queue that draw empties. resetViewport must create the buffers and programs
 * before draw or unloadAll run. A preference change reloads every setting.
 */
package valrarix.paint;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.os.Handler;

import valrarix._engine20.Animation;
import valrarix._engine20.BaseRenderer;
import valrarix._engine20.Color2;
import valrarix._engine20.FrameBuffer;
import valrarix._engine20.GlApi;
import valrarix._engine20.MathUtil;
import valrarix._engine20.ShaderProgram;
import valrarix._engine20.Smoother;
import valrarix._engine20.Vector3;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class SplatRenderer extends BaseRenderer implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Type 0 requests alternate between these two instances. draw tells them apart by reference,
	 * so no other Color2 may stand in for them.
	 */
	private static final Color2 AXIS_X = new Color2(1, 0);
	private static final Color2 AXIS_Y = new Color2(0, 1);
	
	/**
	 * targetOffset is set from the launcher offset in update. currentOffset eases toward it in
	 * draw and shifts both the view and the touch mapping.
	 */
	private float targetOffset = 0; 
	private float currentOffset = targetOffset;
	/**
	 * Largest pan distance either side of centre, in simulation units; onResize sets it to 0 in
	 * landscape.
	 */
	private float panRange = 0;
	private final Smoother smoother = new Smoother();
	
	/**
	 * Null until the first type 0 request is drained, which sets it to AXIS_X.
	 */
	private Color2 brushAxis;
	
	/**
	 * The concurrent queue lets touch and handler callbacks add requests while draw drains every
	 * pending one each frame.
	 */
	private final Queue<SplatRequest> pendingSplats = new ConcurrentLinkedQueue<SplatRequest>();
	
	/**
	 * Impulse stamp textures "splat0" to "splat4"; each impulse picks one at random.
	 */
	private int[] splatTextures = new int[5];
	private Vector3 splatSize = new Vector3();
	/**
	 * Set whenever resetViewport makes new buffers; draw clears once and resets it.
	 */
	private boolean needsClear = true;
	
	/**
	 * One 8-bit channel step; decay is only sent in whole multiples of it.
	 */
	private final float colorStep = 1f / 255f;
	private float evaporationAccum = 0;
	
	/**
	 * draw reads the previous state from readTarget, writes the next to writeTarget, then swaps
	 * the two.
	 */
	private FrameBuffer readTarget, writeTarget;
	private FrameBuffer compositeTarget;
	private Animation planeModel, drawPlane;
	private ShaderProgram splatProgram;
	private int sprayTexture;
	
	/**
	 * Created on the thread that constructs the renderer, and runs the auto-splat task there.
	 */
	Handler handler = new Handler();
	private Runnable autoSplatTask = new AutoSplatTask(this);
	
	private Vector3 texelScale = new Vector3();
	private Vector3 transform = new Vector3();

	private Color2 color1 = new Color2();
	private Color2 color2 = new Color2();
	
	private float thicknessScale = 1;
	private Vector3 gravity = new Vector3();
	private float resolutionScale = 1;
	private float brushSize = 0.3f;
	private float evaporation;
	/**
	 * Reading "none" stops scheduleAutoSplat from posting the auto task.
	 */
	private String autoMode = "";
	private String detailProgramName;
	private String blendMode;
		
	/**
	 * The current names are bound in draw, and the pending names come from preferences; draw
	 * releases an outgoing texture before adopting the pending name.
	 */
	private String colorTextureName;
	private String normalTextureName;
	private String pendingColorTexture;
	private String pendingNormalTexture;

	/**
	 * autoSplatInterval is the period AutoSplatTask reposts itself with. autoDelayMillis is the
	 * idle wait after activity before the first auto splat.
	 */
	int autoSplatInterval = 2000;
	private int autoDelayMillis = 2000;
	
	public SplatRenderer(Context context) {
		super(context);

		// This must be the same file WallpaperSettings writes. The null-key call loads every
		// setting once, because the listener ignores the key.
		SharedPreferences prefs = context.getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE);
		prefs.registerOnSharedPreferenceChangeListener(this);
		onSharedPreferenceChanged(prefs, null);
	}

	/**
	 * Maps pixels so the shorter screen side spans -1 to 1. Portrait 540x960 at x=540 gives simX
	 * 1, scaled by 540/960 to 0.5625, which matches the ±aspect projection. Landscape 960x540
	 * scales y to ±0.5625 instead. y is negated because screen y grows downward.
	 */
	private Vector3 screenToSimulation(float x, float y) {
    	float simX = (x / getWidth() - 0.5f) * 2.0f;
    	float simY = (y / getHeight() - 0.5f) * 2.0f;
    	
    	if (getHeight() > getWidth()) {
        	simX *= (float)getWidth() / getHeight();  
    	} else {
    		simY /= (float)getWidth() / getHeight();
    	}
    	
		return new Vector3(simX + currentOffset, -simY);
	}

	/**
	 * Removing the pending post first makes every call restart the wait, so activity pushes the
	 * next auto splat back by autoDelayMillis.
	 */
	private void scheduleAutoSplat() {
		handler.removeCallbacks(autoSplatTask);
		if (!autoMode.equals("none")) {
			handler.postDelayed(autoSplatTask, autoDelayMillis);
		}
	}
	
	@Override
	public final void unloadAll() {
	    super.unloadAll();
		readTarget.destroy(helpers.gl);
		writeTarget.destroy(helpers.gl);
		compositeTarget.destroy(helpers.gl);
		handler.removeCallbacks(autoSplatTask);
	}

	@Override
	public final void update(float xOffset) {
		// Maps xOffset from [0,1] to [-panRange, panRange]. With panRange 0.4375, 0.25 gives
		// -0.21875 and 0.5 gives 0.
		targetOffset = (panRange * xOffset * 2.0f) - panRange;
	}

	/**
	 * Queues a type 1 spray stamp and always restarts the auto-splat delay.
	 */
	public final void addSplat(float x, float y) {
		Vector3 point = screenToSimulation(x, y);
		
		pendingSplats.add(new SplatRequest(this, 1, point));
		scheduleAutoSplat();
	}

	/**
	 * Queues a type 2 impulse stamp. AutoSplatTask passes false because it reposts itself.
	 * Scheduling here as well would leave two pending runs of the same task.
	 */
	public final void addSplatAt(float x, float y, boolean reportActivity) {
		Vector3 point = screenToSimulation(x, y);
		
		pendingSplats.add(new SplatRequest(this, 2, point));
		if (reportActivity) {
			scheduleAutoSplat();
		}
	}

	@Override
	public final void onResume() {
	    super.onResume();
		scheduleAutoSplat();
	}

	@Override
	public final void onPause() {
	    super.onPause();
		// Auto splats are cancelled on pause and scheduled again by onResume.
		handler.removeCallbacks(autoSplatTask);
	}
	
	@Override
	public final void resetViewport() {
		planeModel = helpers.meshes.load(helpers.gl, "plane");
		splatProgram = helpers.shaders.load(helpers.gl, "splat", "splat_vs", "splat_ps");
		
		sprayTexture = helpers.textures.load(helpers.gl, "spray", true);
    	for (int i = 0; i < splatTextures.length; ++i) {
    		splatTextures[i] = helpers.textures.load(helpers.gl, "splat" + i, true);
    	}
		
		drawPlane = helpers.meshes.load(helpers.gl, "plane");

		// Queues a toggle so the reloaded splat program receives a COLOR1 value on the next drain.
		queueSprayStroke();
		
		int textureResolution = 0;
		if (getWidth() < getHeight()) {
			textureResolution = getWidth();
		} else {
			textureResolution = getHeight();
		}
		
		GlApi gl = helpers.gl;
		
		textureResolution = (int)(textureResolution * resolutionScale);
		readTarget = new FrameBuffer(gl, textureResolution, textureResolution);
		writeTarget = new FrameBuffer(gl, textureResolution, textureResolution);
		texelScale.set(1.0f / textureResolution, 1.0f / textureResolution, 0);
		needsClear = true;
		
		// draw looks programs up by the names in detailProgramName and blendMode, so those
		// preferences have to name programs loaded here.
		helpers.shaders.load(gl, "fluid", "gravity_vs", "gravity_ps");
		helpers.shaders.load(gl, "fluid_simple", "gravity_vs", "gravity_ps_simple");
		
		// Kept square, with both sides taken from writeTarget's width.
		compositeTarget = new FrameBuffer(helpers.gl, writeTarget.getWidth(), writeTarget.getWidth());
		helpers.shaders.load(helpers.gl, "mix_add", "mix_vs", "mix_ps_add");
		helpers.shaders.load(helpers.gl, "mix_sub", "mix_vs", "mix_ps_sub");
		helpers.shaders.load(helpers.gl, "comp", "comp_vs", "comp_ps");
	}

	@Override
	public final void draw() {
		smoother.reset();
		
		ShaderProgram program;
		GlApi gl = helpers.gl;
		
		int textureResolution;
		
		if (getWidth() < getHeight()) {
			textureResolution = getWidth();
		} else {
			textureResolution = getHeight();
		}
		textureResolution = (int)(textureResolution * resolutionScale);
		// Applies a resolution change without a new context. The old-size readTarget becomes
		// writeTarget after the swap and is replaced on the next frame, so both buffers reach the
		// new size within two frames.
		if (textureResolution != writeTarget.getWidth()) {
			writeTarget.destroy(gl);
			writeTarget = new FrameBuffer(helpers.gl, textureResolution, textureResolution);
			writeTarget.configureTexture(gl);
			texelScale.set(1.0f / textureResolution, 1.0f / textureResolution, 0);
		}
		if (compositeTarget.getWidth() != textureResolution) {
			compositeTarget.destroy(helpers.gl);
			compositeTarget = new FrameBuffer(helpers.gl, textureResolution, textureResolution);
		} 
		
		// release the previous background textures once a new one is selected
		if (colorTextureName != pendingColorTexture && colorTextureName != null) {
			helpers.textures.release(helpers.gl, colorTextureName);
		}
		colorTextureName = pendingColorTexture;

		if (normalTextureName != pendingNormalTexture && normalTextureName != null) {
			helpers.textures.release(helpers.gl, normalTextureName);
		}
		normalTextureName = pendingNormalTexture;
		
		// In the simulation pass, sampler 0 reads the normal map and sampler 1 reads the previous
		// state, and the output goes into writeTarget.
		helpers.use(writeTarget);
		program = helpers.shaders.load(detailProgramName);
		helpers.use(program);
		program.setUniformSampler(gl, ShaderProgram.VARIABLE_SAMPLER_NORMALS, 0);
		helpers.textures.bind(gl, normalTextureName);
		program.setUniformSampler(gl, ShaderProgram.VARIABLE_SAMPLER_FLUID, 1);
		gl.glBindTexture(GLES20.GL_TEXTURE_2D, readTarget.getTextureId());

		// Scaling a copy leaves the stored gravity vector unchanged across frames.
		transform.copyFrom(gravity);
		transform.scale(thicknessScale);
		program.setUniformVec3(gl, ShaderProgram.VARIABLE_GRAVITY, transform);
		program.setUniformVec3(gl, ShaderProgram.VARIABLE_TEXELSIZE, texelScale);

		// Amounts below one colour step are banked. At evaporation 2 (0.0015 per frame), frames 1
		// and 2 send 0 and frame 3 sends one whole step of its 0.0045, keeping 0.0045 % colorStep.
		evaporationAccum += evaporation;
		if (evaporationAccum >= colorStep) { 
			program.setUniformFloat(gl, ShaderProgram.VARIABLE_DECAY, evaporationAccum - evaporationAccum % colorStep);
			evaporationAccum = evaporationAccum % colorStep;
		} else {
			program.setUniformFloat(gl, ShaderProgram.VARIABLE_DECAY, 0.0f);
		}
		
		planeModel.draw(helpers.gl, program);
		
	    // This runs after the simulation pass, so on a fresh buffer pair that output is discarded
	    // and splats land on an empty target.
	    if (needsClear) {
			gl.glClearColor(0, 0, 0, 0);
			gl.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			needsClear = false;
		}
		
		if (!pendingSplats.isEmpty()) {
			
			helpers.use(splatProgram);

			splatProgram.setUniformSampler(gl, ShaderProgram.VARIABLE_SAMPLER_DIFFUSE, 0);
			// With GL_ONE, GL_ONE blending, overlapping stamps add together.
			gl.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
			gl.glEnable(GLES20.GL_BLEND);
			SplatRequest req;
			
			while ((req = pendingSplats.poll()) != null) {
					
				if (1 == req.type) {
					// draw using spray can 
					splatProgram.setUniformVec3(gl, ShaderProgram.VARIABLE_TRANSLATION, req.point);
					splatProgram.setUniformFloat(gl, ShaderProgram.VARIABLE_ANGLE, MathUtil.randomRange(0.0f, 360.0f));
					
					// Spray stamps are half of brushSize, with a random rotation.
					splatSize.fill(brushSize / 2.0f);
					splatProgram.setUniformVec3(gl, ShaderProgram.VARIABLE_SCALE, splatSize);
					
					gl.glBindTexture(GLES20.GL_TEXTURE_2D, sprayTexture);
					helpers.use(drawPlane);
				} else if (2 == req.type) {
					// impulse
					splatProgram.setUniformVec3(gl, ShaderProgram.VARIABLE_TRANSLATION, req.point);
					splatProgram.setUniformFloat(gl, ShaderProgram.VARIABLE_ANGLE, MathUtil.randomRange(0.0f, 360.0f));

					// Impulse size varies by ±25%; brushSize 0.3 gives 0.225 to 0.375.
					float scale = brushSize * MathUtil.randomRange(0.75f, 1.25f);
					splatSize.fill(scale);
					splatProgram.setUniformVec3(gl, ShaderProgram.VARIABLE_SCALE, splatSize);
					
					gl.glBindTexture(GLES20.GL_TEXTURE_2D, splatTextures[MathUtil.randomInt(splatTextures.length)]);
					helpers.use(drawPlane);
				} else if (req.type == 0) {
					// The uniform stays set for all later splats, in this frame and following
					// ones, until the next toggle.
					brushAxis = (AXIS_X == brushAxis ? AXIS_Y : AXIS_X);
					splatProgram.setUniformVec4(gl, ShaderProgram.VARIABLE_COLOR1, brushAxis);
				}
			}
			gl.glDisable(GLES20.GL_BLEND);
		}

		// In the composite pass, the blendMode program maps the new state onto the two preference
		// colours.
		helpers.use(compositeTarget);
		program = helpers.shaders.load(blendMode);
		helpers.use(program);
		program.setUniformSampler(helpers.gl, ShaderProgram.VARIABLE_SAMPLER_FLUID, 0);
		helpers.gl.glBindTexture(GLES20.GL_TEXTURE_2D, writeTarget.getTextureId());

		program.setUniformVec4(helpers.gl, ShaderProgram.VARIABLE_COLOR1, color1);
		program.setUniformVec4(helpers.gl, ShaderProgram.VARIABLE_COLOR2, color2);
		
		planeModel.draw(helpers.gl, program);

		helpers.use((FrameBuffer) null);

		// Each frame closes 5*speed of the remaining gap. For example, a factor of 0.1 moves from
		// 0 toward -0.2 by 0.02.
		currentOffset = currentOffset + (5.0f * smoother.speed * (targetOffset - currentOffset));
		helpers.viewMatrix.reset();
		helpers.viewMatrix.translate(-currentOffset);

		// The final pass, under the pan view matrix, draws the background colour texture on
		// sampler 0 and the composite on sampler 1.
		program = helpers.shaders.load("comp");
		helpers.use(program);
		program.setUniformSampler(gl, ShaderProgram.VARIABLE_SAMPLER_DIFFUSE, 0);
		helpers.textures.bind(gl, colorTextureName);

		program.setUniformSampler(gl, ShaderProgram.VARIABLE_SAMPLER_FLUID, 1);
		gl.glBindTexture(GLES20.GL_TEXTURE_2D, compositeTarget.getTextureId());

		helpers.use(planeModel);
				
		// The swap makes the state just written the input of the next frame's simulation pass.
		FrameBuffer temp = readTarget;
		readTarget = writeTarget;
		writeTarget = temp;
	}
	
	@Override
	protected final void onResize() {
		super.onResize();

		float viewportAspect = getAspectRatio();

		// Landscape shows the whole width, so it has no pan. Portrait shows ±aspect, so panRange
		// 1-aspect (0.4375 at 0.5625) lets panning reach the buffer edges at ±1.
		if (viewportAspect > 1.0f) {
			panRange = 0.0f;
			helpers.projectionMatrix.ortho(-1.0f, 1.0f, (-1.0f / viewportAspect), 1.0f / viewportAspect, 0, 1.0f);
		} else {
			panRange = (1.0f - viewportAspect);
			helpers.projectionMatrix.ortho(-viewportAspect, viewportAspect, -1.0f, 1.0f, 0, 1.0f);
		}

		// A resize recentres the view at once instead of easing back from the old offset.
		targetOffset = 0;
		currentOffset = 0;
	}

	/**
	 * A type 0 request has no point; when drained it only toggles the brush axis.
	 */
	public final void queueSprayStroke() {
		pendingSplats.add(new SplatRequest(this, 0, null));
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Resources res = context.getResources();
		
		String c1 = sharedPreferences.getString("pref_color1", res.getString(R.string.pref_color1_default));
		color1.setFromString(c1);
		
		String c2 = sharedPreferences.getString("pref_color2", res.getString(R.string.pref_color2_default));
		color2.setFromString(c2);

		this.blendMode = sharedPreferences.getString("pref_blend", res.getString(R.string.pref_blend_default));
		// Subtractive mixing inverts both colours; for example, a channel of 0.8 becomes 0.2.
		if (blendMode.equals("mix_sub")) {
			color1.setRgb(1.0f - color1.red, 1.0f - color1.green, 1.0f - color1.blue);
			color2.setRgb(1.0f - color2.red, 1.0f - color2.green, 1.0f - color2.blue);
		}
		
		String thickness = sharedPreferences.getString("pref_thickness", res.getString(R.string.pref_thickness_default));
		// The settings range 0 to 10 maps to 0.5 down to 0. A setting of 0 gives 0.5, 4 gives 0.3
		// and 10 gives 0.
		thicknessScale = 1 - ((Float.parseFloat(thickness) / 10) / 2 + 0.5f); 

		String evaporation = sharedPreferences.getString("pref_evaporation", res.getString(R.string.pref_evaporation_default));
		// Decay per frame: a setting of 10 gives 0.0075 and a setting of 2 gives 0.0015.
		this.evaporation = (Float.parseFloat(evaporation) / 10.0f) * 0.0075f;

		String textureName = sharedPreferences.getString("pref_bg", res.getString(R.string.pref_bg_default));
		// Only the pending names change here; draw releases and rebinds the textures.
		pendingColorTexture = textureName + "_color";
		pendingNormalTexture = textureName + "_nrm";
		
		gravity.set(0, -1, 0);

		String resolution = sharedPreferences.getString("pref_resolution", res.getString(R.string.pref_resolution_default));
		// A fraction of the maximum setting, so the maximum gives buffers the size of the shorter
		// screen side.
		this.resolutionScale = Float.parseFloat(resolution) / Float.parseFloat(res.getString(R.string.pref_resolution_max)); 
		
		this.detailProgramName = sharedPreferences.getString("pref_detail", res.getString(R.string.pref_detail_default));
		
		String size = sharedPreferences.getString("pref_brushsize", res.getString(R.string.pref_brushsize_default));
		// At the maximum setting the brush is 0.4 simulation units.
		this.brushSize = (Float.parseFloat(size) / Float.parseFloat(res.getString(R.string.pref_brushsize_max))) * 0.4f; 

		// The setting is in seconds and is converted to milliseconds.
		this.autoDelayMillis = Integer.parseInt(sharedPreferences.getString("pref_autodelay", res.getString(R.string.pref_autodelay_default))) * 1000;
		
		autoMode = sharedPreferences.getString("pref_auto", res.getString(R.string.pref_auto_default));
		// Any other mode leaves autoSplatInterval at its previous value.
		if (autoMode.equals("splat_fast")) {
			autoSplatInterval = 500;
		} else if (autoMode.equals("splat_slow")) {
			autoSplatInterval = 2000;
		}
	}
}
