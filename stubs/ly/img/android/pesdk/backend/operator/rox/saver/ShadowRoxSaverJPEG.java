/*
 * Stand-in for the native JPEG library (imgly_jpeg) that RoxSaverJPEG's external functions are
 * in; it is not part of this build. Under Robolectric, which runs the program here, it takes the
 * place of those functions: the header starts an image of the export's size, each chunk read from
 * the bound frame buffer (turned, its pixels as Y, U, V bytes, as GlProgramShiftOrderAndConvertToYUV
 * writes it) goes to its place, row by row of chunks, and the end writes the image as a JPEG of
 * the given quality. Registered in robolectric.properties.
 */
package ly.img.android.pesdk.backend.operator.rox.saver;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

@Implements(RoxSaverJPEG.class)
public class ShadowRoxSaverJPEG {
    private String filePath;
    private int width;
    private int height;
    private int chunkWidth;
    private int chunkHeight;
    private int quality;
    private int chunkIndex;
    private int[] pixels;

    @Implementation
    protected void writeHeader(String filePath, int width, int height, int chunkWidth, int chunkHeight, int quality) {
        this.filePath = filePath;
        this.width = width;
        this.height = height;
        this.chunkWidth = chunkWidth;
        this.chunkHeight = chunkHeight;
        this.quality = quality;
        this.chunkIndex = 0;
        this.pixels = new int[width * height];
    }

    @Implementation
    protected void readChunkInSwappedOrder() {
        // The frame buffer is chunkHeight wide and chunkWidth high: its rows are the chunk's columns.
        ByteBuffer buffer = ByteBuffer.allocateDirect(chunkWidth * chunkHeight * 4);
        GLES20.glReadPixels(0, 0, chunkHeight, chunkWidth, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        int chunksPerLine = (width + chunkWidth - 1) / chunkWidth;
        int left = chunkIndex % chunksPerLine * chunkWidth;
        int top = chunkIndex / chunksPerLine * chunkHeight;
        chunkIndex++;
        for (int x = 0; x < chunkWidth && left + x < width; x++) {
            for (int y = 0; y < chunkHeight && top + y < height; y++) {
                int i = (x * chunkHeight + y) * 4;
                float luma = buffer.get(i) & 0xFF;
                float u = (buffer.get(i + 1) & 0xFF) - 128f;
                float v = (buffer.get(i + 2) & 0xFF) - 128f;
                pixels[(top + y) * width + left + x] = 0xFF000000
                        | channel(luma + 1.402f * v) << 16
                        | channel(luma - 0.344136f * u - 0.714136f * v) << 8
                        | channel(luma + 1.772f * u);
            }
        }
    }

    @Implementation
    protected void writeEOF() throws IOException {
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        pixels = null;
    }

    private static int channel(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
