#ifdef GL_ES
precision mediump float;
#endif

uniform sampler2D s_texture;
uniform vec4 u_ambientColor;
uniform float desaturation;

varying vec2 v_texCoord;

void main() {
    vec3 c = texture2D(s_texture, v_texCoord).rgb * min((1.0 + u_ambientColor.rgb) * u_ambientColor.a, 1.0);
    float grey = dot(c, vec3(0.299, 0.587, 0.114));
    gl_FragColor = vec4(mix(c, vec3(grey), desaturation), 0.6);
}
