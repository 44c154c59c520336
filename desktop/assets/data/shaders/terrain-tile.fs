#ifdef GL_ES
precision mediump float;
#endif

// 1 wet sand, 2 sand, 3 dirt, 4 grass, chosen by the blend value.
uniform sampler2D s_texture1;
uniform sampler2D s_texture2;
uniform sampler2D s_texture3;
uniform sampler2D s_texture4;

varying vec2 v_texCoord;
varying float v_blend;

void main() {
    vec3 c = texture2D(s_texture1, v_texCoord).rgb;
    c = mix(c, texture2D(s_texture2, v_texCoord).rgb, step(0.25, v_blend));
    c = mix(c, texture2D(s_texture3, v_texCoord).rgb, step(0.5, v_blend));
    c = mix(c, texture2D(s_texture4, v_texCoord).rgb, step(0.75, v_blend));
    gl_FragColor = vec4(c, 1.0);
}
