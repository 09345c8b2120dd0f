/*
 * Stand-in for the GIF package's native decoder (pl_droidsonroids_gif) behind GifInfoHandle, which
 * is built for Android only. Under Robolectric, which runs the program here, it takes the place of
 * the native functions that GifTexImage2D reaches: opening a stream reads the GIF with javax.imageio
 * (its logical screen size, its frames and each frame's delay, given in hundredths of a second) into
 * a state that the returned handle stands for until it is freed. No frame is decoded: an upload
 * gives the bound texture a blank image of the GIF's size, and the natives that set options, speed
 * or the frame to show have nothing to act on (Robolectric leaves them empty). Registered in
 * robolectric.properties.
 */
package pl.droidsonroids.gif;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

@Implements(GifInfoHandle.class)
public class ShadowGifInfoHandle {
    private static final Map<Long, Gif> gifs = new ConcurrentHashMap<>();
    private static final AtomicLong lastHandle = new AtomicLong();

    private static final class Gif {
        int width;
        int height;
        int[] frameDurations;
    }

    @Implementation
    protected static long openStream(InputStream stream) throws GifIOException {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        Gif gif = new Gif();
        try (ImageInputStream input = ImageIO.createImageInputStream(stream)) {
            reader.setInput(input);
            IIOMetadataNode screen = node(reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
            gif.width = Integer.parseInt(screen.getAttribute("logicalScreenWidth"));
            gif.height = Integer.parseInt(screen.getAttribute("logicalScreenHeight"));
            gif.frameDurations = new int[reader.getNumImages(true)];
            for (int i = 0; i < gif.frameDurations.length; i++) {
                IIOMetadataNode control = node(reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0"), "GraphicControlExtension");
                int delay = control == null ? 0 : Integer.parseInt(control.getAttribute("delayTime")) * 10;
                // As browsers and the package do, a frame without a delay, or one of 10 ms or less, lasts 100 ms.
                gif.frameDurations[i] = delay <= 10 ? 100 : delay;
            }
        } catch (IOException e) {
            throw new GifIOException(GifError.NOT_GIF_FILE.errorCode, e.getMessage());
        } finally {
            reader.dispose();
        }
        long handle = lastHandle.incrementAndGet();
        gifs.put(handle, gif);
        return handle;
    }

    private static IIOMetadataNode node(org.w3c.dom.Node tree, String name) {
        return (IIOMetadataNode) ((IIOMetadataNode) tree).getElementsByTagName(name).item(0);
    }

    @Implementation
    protected static int getWidth(long handle) {
        return gifs.get(handle).width;
    }

    @Implementation
    protected static int getHeight(long handle) {
        return gifs.get(handle).height;
    }

    @Implementation
    protected static int getNumberOfFrames(long handle) {
        return gifs.get(handle).frameDurations.length;
    }

    @Implementation
    protected static int getFrameDuration(long handle, int index) {
        return gifs.get(handle).frameDurations[index];
    }

    @Implementation
    protected static void glTexImage2D(long handle, int target, int level) {
        Gif gif = gifs.get(handle);
        GLES20.glTexImage2D(target, level, GLES20.GL_RGBA, gif.width, gif.height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
    }

    @Implementation
    protected static void free(long handle) {
        gifs.remove(handle);
    }
}
