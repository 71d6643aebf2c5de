// gravity_ps
precision mediump float;
uniform sampler2D s_normals;
uniform sampler2D s_fluid;
uniform vec3 u_gravity;
uniform vec3 u_vec3_texelsize;
uniform float u_float_decay;
varying vec2 v_uv;
void main() {
	vec2 n = texture2D(s_normals, v_uv).xy * 2.0 - 1.0;
	vec2 dir = u_gravity.xy + n * length(u_gravity.xy);
	vec4 fluid = texture2D(s_fluid, v_uv - dir * u_vec3_texelsize.xy);
	gl_FragColor = max(fluid - u_float_decay, 0.0);
}
