#version 100
precision mediump float;
// Cross hatching: darker pixels get more line directions, lines u_delta pixels apart.
uniform sampler2D u_image;
uniform float u_delta;
uniform float u_width;
uniform float u_height;
varying vec2 v_texCoord;

void main() {
    vec4 color = texture2D(u_image, v_texCoord);
    float luma = dot(color.rgb, vec3(0.299, 0.587, 0.114));
    vec2 pixel = v_texCoord * vec2(u_width, u_height);
    float delta = max(u_delta, 1.0);
    float ink = 0.0;
    if (luma < 0.8 && mod(pixel.x + pixel.y, delta) < 1.0) ink = 1.0;
    if (luma < 0.6 && mod(pixel.x - pixel.y, delta) < 1.0) ink = 1.0;
    if (luma < 0.4 && mod(pixel.x + pixel.y - delta / 2.0, delta) < 1.0) ink = 1.0;
    if (luma < 0.2 && mod(pixel.x - pixel.y - delta / 2.0, delta) < 1.0) ink = 1.0;
    gl_FragColor = vec4(vec3(1.0 - ink), 1.0) * color.a;
}
