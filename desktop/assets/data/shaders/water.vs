attribute vec4 a_position;

uniform mat4 u_worldView;
uniform float u_time;

varying vec2 v_texCoord;

void main() {
    v_texCoord = a_position.xz * 0.25 + vec2(u_time);
    gl_Position = u_worldView * vec4(a_position.xyz, 1.0);
}
