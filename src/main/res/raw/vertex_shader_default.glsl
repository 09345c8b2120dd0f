#version 100
// Position in clip space and the texture coordinate of each vertex.
attribute vec4 a_position;
attribute vec2 a_texCoord;
varying vec2 v_texCoord;

void main() {
    v_texCoord = a_texCoord;
    gl_Position = a_position;
}
