#version 100
precision mediump float;
// Converts to YUV (BT.601, full range) for the JPEG writer: Y, U, V in the first three bytes,
// turned so that each row of the target holds a column of the image.
uniform sampler2D u_image;
varying vec2 v_texCoord;

void main() {
    vec3 rgb = texture2D(u_image, vec2(v_texCoord.y, 1.0 - v_texCoord.x)).rgb;
    float y = dot(rgb, vec3(0.299, 0.587, 0.114));
    float u = dot(rgb, vec3(-0.168736, -0.331264, 0.5)) + 0.5;
    float v = dot(rgb, vec3(0.5, -0.418688, -0.081312)) + 0.5;
    gl_FragColor = vec4(y, u, v, 1.0);
}
