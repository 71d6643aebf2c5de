/*
 * An immutable draw request: type 0 toggles the brush axis, 1 sprays at point, and 2 stamps an
 * impulse.
 */
package valrarix.paint;

import valrarix._engine20.Vector3;

final class SplatRequest {
	final SplatRenderer renderer;
	public final int type;
	public final Vector3 point;
	
	SplatRequest(SplatRenderer r, int vType, Vector3 vPoint) {
		renderer = r;
		type = vType;
		point = vPoint;
	}
}
