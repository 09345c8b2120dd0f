#version 100
precision mediump float;
// Keeps a circle of radius u_size around u_startPosition (image pixels) and fades to u_bgColor
// over u_gradientSize pixels outside it.
uniform sampler2D u_image;
uniform vec4 u_chunkRect;
uniform vec4 u_bgColor;
uniform vec2 u_texSize;
uniform float u_size;
uniform float u_gradientSize;
uniform vec2 u_startPosition;
varying vec2 v_texCoord;

void main() {
    vec4 color = texture2D(u_image, v_texCoord);
    vec2 position = u_chunkRect.xy + vec2(v_texCoord.x, 1.0 - v_texCoord.y) * u_chunkRect.zw;
    // Half a frame buffer pixel keeps the edge from stepping.
    float pixel = u_chunkRect.z / max(u_texSize.x, 1.0) * 0.5;
    float outside = smoothstep(u_size - pixel, u_size + max(u_gradientSize, pixel), distance(position, u_startPosition));
    gl_FragColor = mix(color, vec4(u_bgColor.rgb * u_bgColor.a, u_bgColor.a), outside);
}
