// mix_ps_add
precision mediump float;
uniform sampler2D s_fluid;
uniform vec4 u_color_0;
uniform vec4 u_color_1;
varying vec2 v_uv;
void main() {
	vec4 fluid = texture2D(s_fluid, v_uv);
	float a1 = fluid.b;
	float a2 = fluid.a;
	vec3 rgb = u_color_0.rgb * a1 + u_color_1.rgb * a2;
	gl_FragColor = vec4(rgb, clamp(a1 + a2, 0.0, 1.0));
}
