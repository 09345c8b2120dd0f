#version 100
precision mediump float;
// The lookup table is a grid of u_hTileCount x u_vTileCount tiles, one per blue step; each tile
// is u_texRes x u_texRes (red across, green down).
uniform sampler2D u_image;
uniform sampler2D u_lutTexture;
uniform float u_hTileCount;
uniform float u_vTileCount;
uniform float u_texRes;
uniform float u_intensity;
varying vec2 v_texCoord;

vec2 tilePosition(float tile, vec2 rg) {
    float column = mod(tile, u_hTileCount);
    float row = floor(tile / u_hTileCount);
    vec2 inTile = (rg * (u_texRes - 1.0) + 0.5) / u_texRes;
    return vec2((column + inTile.x) / u_hTileCount, (row + inTile.y) / u_vTileCount);
}

void main() {
    vec4 color = texture2D(u_image, v_texCoord);
    float blue = color.b * (u_hTileCount * u_vTileCount - 1.0);
    float lowTile = floor(blue);
    float highTile = min(lowTile + 1.0, u_hTileCount * u_vTileCount - 1.0);
    vec3 low = texture2D(u_lutTexture, tilePosition(lowTile, color.rg)).rgb;
    vec3 high = texture2D(u_lutTexture, tilePosition(highTile, color.rg)).rgb;
    vec3 graded = mix(low, high, blue - lowTile);
    gl_FragColor = vec4(mix(color.rgb, graded, u_intensity), color.a);
}
