#version 100
precision mediump float;
// Blends the layer over the background; u_blendmode is the ordinal of BlendMode:
// 0 normal, 1 darken, 2 screen, 3 overlay, 4 lighten, 5 multiply, 6 color burn, 7 soft light,
// 8 hard light.
uniform sampler2D u_image;
uniform sampler2D u_backgroundImage;
uniform float u_alpha;
uniform int u_blendmode;
varying vec2 v_texCoord;
varying vec2 v_backgroundTexCoord;

vec3 blend(vec3 b, vec3 l) {
    if (u_blendmode == 1) return min(b, l);
    if (u_blendmode == 2) return 1.0 - (1.0 - b) * (1.0 - l);
    if (u_blendmode == 3) return mix(2.0 * b * l, 1.0 - 2.0 * (1.0 - b) * (1.0 - l), step(0.5, b));
    if (u_blendmode == 4) return max(b, l);
    if (u_blendmode == 5) return b * l;
    if (u_blendmode == 6) return 1.0 - min(vec3(1.0), (1.0 - b) / max(l, 0.001));
    if (u_blendmode == 7) return (1.0 - 2.0 * l) * b * b + 2.0 * l * b;
    if (u_blendmode == 8) return mix(2.0 * b * l, 1.0 - 2.0 * (1.0 - b) * (1.0 - l), step(0.5, l));
    return l;
}

void main() {
    vec4 layer = texture2D(u_image, v_texCoord);
    vec4 background = texture2D(u_backgroundImage, v_backgroundTexCoord);
    vec3 layerRgb = layer.a > 0.0 ? layer.rgb / layer.a : vec3(0.0);
    float alpha = layer.a * u_alpha;
    vec3 rgb = mix(background.rgb, blend(background.rgb, layerRgb), alpha);
    gl_FragColor = vec4(rgb, max(background.a, alpha));
}
