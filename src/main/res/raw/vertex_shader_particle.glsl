#version 100
// One point sprite per brush step, as wide as the brush.
attribute vec4 a_position;
uniform float u_brushSize;

void main() {
    gl_PointSize = u_brushSize;
    gl_Position = a_position;
}
