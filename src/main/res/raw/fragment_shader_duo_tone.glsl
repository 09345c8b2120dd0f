#version 100
precision mediump float;
// The brightness picks a color between u_dark and u_light; u_intensity (-1..1) moves the split.
uniform sampler2D u_image;
uniform float u_intensity;
uniform vec4 u_light;
uniform vec4 u_dark;
varying vec2 v_texCoord;

void main() {
    vec4 color = texture2D(u_image, v_texCoord);
    float luma = dot(color.rgb, vec3(0.299, 0.587, 0.114));
    float t = clamp(luma + u_intensity * 0.5, 0.0, 1.0);
    vec3 toned = mix(u_dark.rgb, u_light.rgb, t);
    gl_FragColor = vec4(toned * color.a, color.a);
}
