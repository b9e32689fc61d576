precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;
uniform float uAlpha;
void main() {
    // Blending uses premultiplied alpha, so every channel is scaled.
    gl_FragColor = texture2D(sTexture, vTextureCoord) * uAlpha;
}
