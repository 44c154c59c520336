// a_position: x, height, z, blend. The 64-cell chunk from u_origin fills the frame buffer.
attribute vec4 a_position;

uniform vec2 u_origin;

varying vec2 v_texCoord;
varying float v_blend;

void main() {
    v_texCoord = a_position.xz * 0.25;
    v_blend = a_position.w;
    gl_Position = vec4((a_position.xz - u_origin) / 32.0 - 1.0, 0.0, 1.0);
}
