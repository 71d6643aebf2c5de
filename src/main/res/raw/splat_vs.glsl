// splat_vs
attribute vec3 a_position;
uniform vec3 u_vec3_translation;
uniform vec3 u_vec3_scale;
uniform float u_float_angle;
varying vec2 v_uv;
void main() {
	v_uv = a_position.xy * 0.5 + 0.5;
	float r = radians(u_float_angle);
	float c = cos(r);
	float s = sin(r);
	vec2 p = vec2(c * a_position.x - s * a_position.y, s * a_position.x + c * a_position.y);
	gl_Position = vec4(p * u_vec3_scale.xy + u_vec3_translation.xy, 0.0, 1.0);
}
