/*
 * Every run queues a splat at a random point in the middle 70% of each screen axis, then a
 * brush-axis toggle, then posts itself again on the renderer's handler after autoSplatInterval
 * milliseconds.
 */
package valrarix.paint;

import valrarix._engine20.MathUtil;

final class AutoSplatTask implements Runnable {
	final SplatRenderer renderer;
	
	AutoSplatTask(SplatRenderer r) {
		renderer = r;
	}
	
	@Override
	public final void run() {
		float x = MathUtil.randomRange(0.15f, 0.85f) * renderer.getWidth();
		float y = MathUtil.randomRange(0.15f, 0.85f) * renderer.getHeight();
		renderer.addSplatAt(x, y, false);
		renderer.queueSprayStroke();
		renderer.handler.postDelayed(this, renderer.autoSplatInterval);
	}
}
