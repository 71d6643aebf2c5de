// comp_vs
attribute vec3 a_position;
uniform mat4 u_mtx_modelviewproj;
varying vec2 v_uv;
void main() {
	v_uv = a_position.xy * 0.5 + 0.5;
	gl_Position = u_mtx_modelviewproj * vec4(a_position, 1.0);
}
