#version 100
precision mediump float;
// Fills the cut area of an inverted text design with its color; outside 0..1 of the background
// coordinate (the padding) stays clear.
uniform vec4 u_background_color;
varying vec2 v_texCoord;
varying vec2 v_backgroundTexCoord;

void main() {
    vec2 inside = step(vec2(0.0), v_backgroundTexCoord) * step(v_backgroundTexCoord, vec2(1.0));
    gl_FragColor = vec4(u_background_color.rgb * u_background_color.a, u_background_color.a) * inside.x * inside.y;
}
