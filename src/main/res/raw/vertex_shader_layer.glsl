#version 100
// Like the default shader, plus where the vertex lies on the background texture.
attribute vec4 a_position;
attribute vec2 a_texCoord;
attribute vec2 a_backgroundTexCoord;
varying vec2 v_texCoord;
varying vec2 v_backgroundTexCoord;

void main() {
    v_texCoord = a_texCoord;
    v_backgroundTexCoord = a_backgroundTexCoord;
    gl_Position = a_position;
}
