#version 100
precision mediump float;
uniform sampler2D u_image;
uniform mat4 u_colorMatrix;
uniform vec4 u_colorOffset;
uniform float u_shadows;
uniform float u_highlights;
uniform float u_whites;
uniform float u_blacks;
uniform float u_temperature;
uniform float u_gamma;
varying vec2 v_texCoord;

void main() {
    vec4 color = texture2D(u_image, v_texCoord);
    vec3 rgb = color.rgb;
    float luma = dot(rgb, vec3(0.299, 0.587, 0.114));
    // Shadows lift the dark half, highlights the bright half.
    rgb += u_shadows * (1.0 - smoothstep(0.0, 0.5, luma)) * 0.5;
    rgb += u_highlights * smoothstep(0.5, 1.0, luma) * 0.5;
    // Blacks and whites move the end points.
    rgb = (rgb - u_blacks * 0.25) / max(1.0 - u_blacks * 0.25 - u_whites * 0.25, 0.01);
    // Temperature shifts between blue and orange.
    rgb += vec3(u_temperature, 0.0, -u_temperature) * 0.1;
    rgb = pow(clamp(rgb, 0.0, 1.0), vec3(1.0 / max(u_gamma, 0.01)));
    // The matrix holds the Android rows as columns (GlProgramAdjust), so the colour multiplies it
    // from the left: each output channel is the dot of the colour with its row.
    gl_FragColor = clamp(vec4(rgb, color.a) * u_colorMatrix + u_colorOffset, 0.0, 1.0);
}
