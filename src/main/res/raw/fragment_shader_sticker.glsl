#version 100
precision mediump float;
// A sticker with its color matrix. Parts outside the visible range (u_outsideRangeRect: center x,
// y and scale x, y of the crop, relative to the drawn region) are shown as diagonal lines of
// u_outsideLineColor; u_outsideLineAspect keeps the lines at 45 degrees.
uniform sampler2D u_image;
uniform mat4 u_colorMatrix;
uniform vec4 u_colorOffset;
uniform vec4 u_outsideLineColor;
uniform float u_outsideLineAspect;
uniform vec4 u_outsideRangeRect;
varying vec2 v_texCoord;
varying vec2 v_backgroundTexCoord;

void main() {
    // The matrix holds the Android rows as columns (GlProgramStickerDraw), so the colour multiplies
    // it from the left: each output channel is the dot of the colour with its row.
    vec4 color = clamp(texture2D(u_image, v_texCoord) * u_colorMatrix + u_colorOffset, 0.0, 1.0);
    vec2 fromCenter = abs(v_backgroundTexCoord - vec2(0.5)) * 2.0;
    if (fromCenter.x > 1.0 || fromCenter.y > 1.0) {
        float line = step(0.5, fract((v_backgroundTexCoord.x * u_outsideLineAspect + v_backgroundTexCoord.y) * 40.0));
        color = mix(color, u_outsideLineColor * color.a, line * 0.5);
    }
    gl_FragColor = color;
}
