// gravity_ps_simple
precision mediump float;
uniform sampler2D s_fluid;
uniform vec3 u_gravity;
uniform vec3 u_vec3_texelsize;
uniform float u_float_decay;
varying vec2 v_uv;
void main() {
	vec4 fluid = texture2D(s_fluid, v_uv - u_gravity.xy * u_vec3_texelsize.xy);
	gl_FragColor = max(fluid - u_float_decay, 0.0);
}
