/*
 * Keeps one bitmap in a GL texture and reports its size; setBitmap uploads at once and bumps the
 * change count, while setBitmapFromWorker only parks the bitmap, which bindTexture uploads on its
 * next call before binding.
 */
package ly.img.android.opengl.textures;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A texture holding a bitmap. setBitmap uploads at once and must run on the GL thread;
 * setBitmapFromWorker may run anywhere, the bitmap is uploaded when the texture is next bound.
 */
public class GlImageTexture extends GlTexture {

  private Bitmap bitmap;
  /**
   * Only the newest parked bitmap counts; a later setBitmapFromWorker replaces one not yet
   * uploaded.
   */
  private final AtomicReference<Bitmap> pendingBitmap = new AtomicReference<>();
  /**
   * Stays 1 x 1 until a bitmap is set.
   */
  private int textureWidth = 1;
  private int textureHeight = 1;

  public GlImageTexture() {
    super(GLES20.GL_TEXTURE_2D);
  }

  public GlImageTexture(Bitmap bitmap) {
    this();
    setBitmap(bitmap);
  }

  /**
   * A method reference friendly factory.
   */
  public static final class Create {
    private Create() {}

    public static GlImageTexture invoke() {
      return new GlImageTexture();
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
    return false;
  }

  /**
   * Nothing to do here, because setBitmap uploads the pixels itself right after attach.
   */
  @Override
  protected void onAttach(int handle) {
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
    textureWidth = bitmap.getWidth();
    textureHeight = bitmap.getHeight();
    // The handle is -1 until attach makes it, so this must come before the bind.
    attach();
    GLES20.glBindTexture(textureTarget, getTextureHandle());
    GLUtils.texImage2D(textureTarget, 0, bitmap, 0);
    if (isMipMapFiltering()) {
      GLES20.glGenerateMipmap(textureTarget);
    }
    textureChanged();
  }

  public void setBitmapFromWorker(Bitmap bitmap) {
    pendingBitmap.set(bitmap);
  }

  @Override
  public void bindTexture(int uniformHandle, int textureUnit) {
    // getAndSet(null) takes the bitmap and empties the slot in one step, so each parked bitmap is
    // uploaded once.
    Bitmap pending = pendingBitmap.getAndSet(null);
    if (pending != null) {
      setBitmap(pending);
    }
    super.bindTexture(uniformHandle, textureUnit);
  }
}
