#ifdef GL_ES
precision mediump float;
#endif

uniform sampler2D s_texture;
uniform sampler2D s_lightMap;
uniform vec4 u_ambientColor;
uniform float desaturation;

varying vec2 v_texCoord;
varying vec2 v_lightCoord;

void main() {
    vec3 light = (1.0 + u_ambientColor.rgb) * u_ambientColor.a + texture2D(s_lightMap, v_lightCoord).rgb;
    vec3 c = texture2D(s_texture, v_texCoord).rgb * min(light, 1.0);
    float grey = dot(c, vec3(0.299, 0.587, 0.114));
    gl_FragColor = vec4(mix(c, vec3(grey), desaturation), 1.0);
}
