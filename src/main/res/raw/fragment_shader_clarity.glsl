#version 100
precision mediump float;
// Local contrast: the difference to a blurred neighbourhood is added, scaled by u_clarity, then
// the color matrix is applied.
uniform sampler2D u_image;
uniform float u_clarity;
uniform mat4 u_colorMatrix;
uniform vec4 u_colorOffset;
uniform vec2 u_pixelDimension;
varying vec2 v_texCoord;

void main() {
    vec4 color = texture2D(u_image, v_texCoord);
    vec3 blurred = vec3(0.0);
    for (int x = -2; x <= 2; x++) {
        for (int y = -2; y <= 2; y++) {
            blurred += texture2D(u_image, v_texCoord + vec2(float(x), float(y)) * u_pixelDimension * 2.0).rgb;
        }
    }
    blurred /= 25.0;
    vec3 rgb = clamp(color.rgb + (color.rgb - blurred) * u_clarity, 0.0, 1.0);
    // Android rows arrive as columns (GlProgramClarity.setAndroidColorMatrix): colour on the left.
    gl_FragColor = clamp(vec4(rgb, color.a) * u_colorMatrix + u_colorOffset, 0.0, 1.0);
}
