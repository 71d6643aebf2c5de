// comp_ps
precision mediump float;
uniform sampler2D s_diffuse;
uniform sampler2D s_fluid;
varying vec2 v_uv;
void main() {
	vec3 bg = texture2D(s_diffuse, v_uv).rgb;
	vec4 paint = texture2D(s_fluid, v_uv);
	gl_FragColor = vec4(mix(bg, paint.rgb, paint.a), 1.0);
}
