#version 100
precision mediump float;
// Reorders the channels so that the read RGBA bytes, taken as little endian ints, are the ARGB
// ints of a Bitmap: bytes B, G, R, A. Colors are un-premultiplied.
uniform sampler2D u_image;
varying vec2 v_texCoord;

void main() {
    vec4 color = texture2D(u_image, vec2(v_texCoord.x, 1.0 - v_texCoord.y));
    vec3 rgb = color.a > 0.0 ? color.rgb / color.a : vec3(0.0);
    gl_FragColor = vec4(rgb.b, rgb.g, rgb.r, color.a);
}
