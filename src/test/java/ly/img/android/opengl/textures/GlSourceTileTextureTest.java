/*
 * Draws an editor source into a 4 x 4 frame buffer under Robolectric with native graphics, with
 * GLES20's texture calls answered by a counter that hands out names 1, 2, 3 and keeps each deleted
 * name. Setting a second source must then delete exactly one texture, the one made for the first
 * image.
 */
package ly.img.android.opengl.textures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import ly.img.android.IMGLY;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;

/**
 * The editor's source drawn from its texture, as the load operation does on the GL thread.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GlSourceTileTextureTest.TextureGLES20.class)
public class GlSourceTileTextureTest {

    /** Hands out texture names and keeps those deleted. */
    @Implements(GLES20.class)
    public static class TextureGLES20 extends ShadowGLES20 {
        /**
         * Static and never reset, so the test reads names relative to its current value rather
         * than as fixed numbers.
         */
        static int lastName = 0;
        static final List<Integer> deleted = new ArrayList<>();

        @Implementation
        protected static void glGenTextures(int n, int[] textures, int offset) {
            // Fills only textures[offset] and ignores n: one new name per call.
            textures[offset] = ++lastName;
        }

        @Implementation
        protected static void glDeleteTextures(int n, int[] textures, int offset) {
            // Only the first name of the call is kept.
            deleted.add(textures[offset]);
        }
    }

    @Test
    public void aNewSourceDeletesTheTextureOfTheOldOne() {
        IMGLY.init(RuntimeEnvironment.getApplication());
        GlSourceTileTexture tiles = new GlSourceTileTexture();
        tiles.setSource(ImageSource.create(ly.img.android.pesdk.ui.all.R.drawable.imgly_icon_tool_filters), false);
        assertTrue(tiles.loadBufferedTexture(MultiRect.obtain(0f, 0f, 4f, 4f), new GlFrameBufferTexture(4, 4), false));
        // The source texture is made first, then the frame buffer texture.
        int imageTexture = TextureGLES20.lastName - 1;

        tiles.setSource(ImageSource.create(ly.img.android.pesdk.ui.all.R.drawable.imgly_icon_tool_frame), false);
        // Only the image texture goes; the frame buffer texture from the load stays, so the count
        // is 1.
        assertEquals(1, TextureGLES20.deleted.size());
        assertEquals(imageTexture, (int) TextureGLES20.deleted.get(0));
    }
}
