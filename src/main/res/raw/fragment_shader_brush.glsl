#version 100
precision mediump float;
// The brush tip texture over the point sprite, tinted with the brush color.
uniform sampler2D u_image;
uniform vec4 u_color;

void main() {
    vec4 tip = texture2D(u_image, gl_PointCoord);
    gl_FragColor = vec4(u_color.rgb, 1.0) * tip.a * u_color.a;
}
