/*
 * Wraps an external OES texture that receives camera preview frames through a SurfaceTexture.
 * bindCamera attaches the GL texture, records the preview size, creates one SurfaceTexture on the
 * texture handle and gives it to the camera. Each new frame is forwarded to the registered
 * listener. updateTexture then latches the newest frame via updateTexImage, which must run on the
 * thread whose GL context owns the texture. onRelease detaches and frees the SurfaceTexture.
 */
package ly.img.android.acs.opengl.textures;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.util.Log;

import ly.img.android.acs.Camera;
import ly.img.android.opengl.textures.GlTexture;

public class GlCameraTexture extends GlTexture implements SurfaceTexture.OnFrameAvailableListener {

    private static final int TEXTURE_TARGET = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;

    private SurfaceTexture surfaceTexture;

    /**
     * Both stay 0 until bindCamera gets a non-null preview size.
     */
    private int textureWidth = 0;
    private int textureHeight = 0;


    public GlCameraTexture() {
        super(TEXTURE_TARGET);
    }

    @Override
    public void onAttach(int textureHandle) {
        //noinspection ResourceType
        setBehave(
                upScaleFiltering,
                downScaleFiltering,
                horizontalWrap,
                verticalWrap
        );
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (surfaceTexture != null) {
            // The listener is cleared before release so later callbacks are not routed to this
            // object.
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    @Override
    public int getTextureWidth() {
        return textureWidth;
    }

    @Override
    public int getTextureHeight() {
        return textureHeight;
    }

    @Override
    public boolean isExternalTexture() {
        return true;
    }

    private OnFrameAvailableListener onFrameAvailableListener;
    /**
     * Synchronized like onFrameAvailable, so the listener field is not swapped while a frame
     * callback reads it. attach() runs first because the SurfaceTexture is built on
     * getTextureHandle().
     */
    public synchronized void bindCamera(Camera camera, OnFrameAvailableListener onFrameAvailableListener) {
        attach();
        this.onFrameAvailableListener = onFrameAvailableListener;
        Camera.Size size = camera.getPreviewSize();

        if (size != null) {
            textureWidth = size.width;
            textureHeight = size.height;

            // Created only once; a later bindCamera reuses this SurfaceTexture and just passes it
            // to the new camera.
            if (surfaceTexture == null) {
                surfaceTexture = new SurfaceTexture(getTextureHandle());
                surfaceTexture.setOnFrameAvailableListener(this);
            }

            setBehave(
                    downScaleFiltering,
                    upScaleFiltering,
                    horizontalWrap,
                    verticalWrap
            );
            camera.setSurface(surfaceTexture);

        }
        else {
            // Without a size nothing is handed to the camera, though the listener above is already
            // replaced and width and height keep their earlier values.
            Log.e("Texture", "Camera provides no preview size.");
        }
    }

    public void updateTexture() {
        if (surfaceTexture != null) {
            surfaceTexture.updateTexImage();
            textureChanged();
        }
    }

    /**
     * Leaves the array untouched when no SurfaceTexture exists; the caller supplies a 16-float
     * array.
     */
    public void getTransformMatrix(float[] transformMatrix) {
        if (surfaceTexture != null) {
            surfaceTexture.getTransformMatrix(transformMatrix);
        }
    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        onFrameAvailableListener.onFrameAvailable(this);
    }

    public interface OnFrameAvailableListener {
        void onFrameAvailable(GlCameraTexture texture);
    }

}
