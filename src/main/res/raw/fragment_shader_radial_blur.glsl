#version 100
precision mediump float;
// Focus blur over a virtual mip map: u_image holds LOD_COUNT levels of the source, each half the
// size of the one before and padded; u_lodRect[i] is level i's width, height, padding and twice
// the padding in pixels. The blur radius at a point picks the level, and four taps u_delta texels
// apart smooth it. u_offset is the output's own padding (left, top, right, bottom, relative).
#ifndef LOD_COUNT
#define LOD_COUNT 1
#endif
uniform sampler2D u_image[LOD_COUNT];
uniform vec4 u_lodRect[8];
uniform vec4 u_chunkRect;
uniform vec2 u_texSize;
uniform float u_blurRadius;
uniform vec2 u_delta;
uniform vec4 u_offset;
uniform float u_size;
uniform float u_gradientSize;
uniform vec2 u_startPosition;
varying vec2 v_texCoord;

float blurFactor(vec2 position) {
    // Sharp inside u_size around the center, fully blurred u_gradientSize further out.
    return smoothstep(u_size, u_size + max(u_gradientSize, 0.0001), distance(position, u_startPosition));
}

vec4 sampleLod(int lod, vec2 uv) {
    vec4 color = vec4(0.0);
    for (int i = 0; i < LOD_COUNT; i++) {
        if (i == lod) {
            vec4 rect = u_lodRect[i];
            vec2 size = rect.xy;
            vec2 inner = max(size - rect.ww, vec2(1.0));
            vec2 lodUv = (uv * inner + rect.zz) / size;
            vec2 texel = u_delta / size;
            color = (texture2D(u_image[i], lodUv + texel)
                + texture2D(u_image[i], lodUv - texel)
                + texture2D(u_image[i], lodUv + vec2(texel.x, -texel.y))
                + texture2D(u_image[i], lodUv + vec2(-texel.x, texel.y))) * 0.25;
        }
    }
    return color;
}

void main() {
    vec2 uv = (v_texCoord - u_offset.xw) / max(vec2(1.0) - u_offset.xy - u_offset.zw, vec2(0.0001));
    vec2 position = u_chunkRect.xy + vec2(uv.x, 1.0 - uv.y) * u_chunkRect.zw;
    float radius = max(blurFactor(position) * u_blurRadius, 1.0);
    float level = clamp(log2(radius), 0.0, float(LOD_COUNT - 1));
    int low = int(floor(level));
    int high = int(min(floor(level) + 1.0, float(LOD_COUNT - 1)));
    gl_FragColor = mix(sampleLod(low, uv), sampleLod(high, uv), level - floor(level));
}
