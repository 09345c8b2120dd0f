package ly.img.android.opengl.textures;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;

import ly.img.android.opengl.GlRawBitmap;
import ly.img.android.opengl.canvas.GlViewport;
import ly.img.android.opengl.programs.GlProgramShapeDraw;
import ly.img.android.opengl.canvas.GlShape;

/**
 * A texture that can be drawn into: between startRecord and stopRecord all drawing goes to it.
 */
public class GlFrameBufferTexture extends GlTexture {

  private int textureWidth;
  private int textureHeight;
  private int frameBufferId = -1;
  private boolean needResize = true;
  private final GlViewport glViewport = new GlViewport();
  /**
   * Per startRecord, the frame buffer and viewport in force before it (recording may nest).
   */
  private final ArrayDeque<int[]> previousStates = new ArrayDeque<>();

  private GlProgramShapeDraw copyProgram;
  private GlShape copyShape;

  public GlFrameBufferTexture() {
    this(1, 1);
  }

  public GlFrameBufferTexture(int width, int height) {
    super(GLES20.GL_TEXTURE_2D);
    textureWidth = width;
    textureHeight = height;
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

  public int getFrameBufferId() {
    return frameBufferId;
  }

  public GlViewport getGlViewport() {
    return glViewport;
  }

  /**
   * Takes the size of the other texture.
   */
  public void changeSize(GlTexture texture) {
    changeSize(texture.getTextureWidth(), texture.getTextureHeight());
  }

  public void changeSize(int width, int height) {
    if (width != textureWidth || height != textureHeight) {
      textureWidth = width;
      textureHeight = height;
      needResize = true;
    }
  }

  @Override
  protected void onAttach(int handle) {
    int[] ids = new int[1];
    GLES20.glGenFramebuffers(1, ids, 0);
    frameBufferId = ids[0];
    needResize = true;
  }

  private void prepare() {
    attach();
    if (needResize) {
      needResize = false;
      GLES20.glBindTexture(textureTarget, getTextureHandle());
      GLES20.glTexImage2D(textureTarget, 0, GLES20.GL_RGBA, textureWidth, textureHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
      GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, textureTarget, getTextureHandle(), 0);
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
  }

  public void startRecord() {
    startRecord(false);
  }

  /**
   * Binds the frame buffer and a viewport of its size.
   *
   * @param clear true to start from a transparent texture.
   */
  public void startRecord(boolean clear) {
    prepare();
    int[] previous = new int[5];
    GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0);
    GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, previous, 1);
    previousStates.push(previous);
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
    GLES20.glViewport(0, 0, textureWidth, textureHeight);
    if (clear) {
      GLES20.glClearColor(0f, 0f, 0f, 0f);
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
  }

  /**
   * Binds the frame buffer and viewport in force before startRecord and marks the content as new.
   */
  public void stopRecord() {
    int[] previous = previousStates.isEmpty() ? new int[] {0, 0, 0, textureWidth, textureHeight} : previousStates.pop();
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0]);
    GLES20.glViewport(previous[1], previous[2], previous[3], previous[4]);
    if (isMipMapFiltering()) {
      GLES20.glBindTexture(textureTarget, getTextureHandle());
      GLES20.glGenerateMipmap(textureTarget);
    }
    textureChanged();
  }

  /**
   * Draws the other texture into this one, which takes its size.
   */
  public void copyFrom(GlTexture texture) {
    copyFrom(texture, texture.getTextureWidth(), texture.getTextureHeight());
  }

  /**
   * Resizes this texture and draws the other texture into it.
   */
  public void copyFrom(GlTexture texture, int width, int height) {
    changeSize(width, height);
    if (copyProgram == null) {
      copyProgram = new GlProgramShapeDraw();
      copyShape = new GlShape(GlShape.FILL_VIEWPORT_VERTICES_DATA, true);
    }
    try {
      startRecord(true);
      copyProgram.setProgramConfig(texture.isExternalTexture());
      copyShape.enable(copyProgram);
      copyProgram.setUniformImage(texture);
      copyShape.draw();
      copyShape.disable();
    } finally {
      stopRecord();
    }
  }

  public GlRawBitmap copyToRaw() {
    return copyToRaw(null);
  }

  public GlRawBitmap copyToRaw(GlRawBitmap rawBitmap) {
    return copyToRaw(rawBitmap, 0, 0, textureWidth, textureHeight);
  }

  /**
   * Reads RGBA pixels of the area into the raw bitmap (a new one if null or of another size).
   */
  public GlRawBitmap copyToRaw(GlRawBitmap rawBitmap, int x, int y, int width, int height) {
    if (rawBitmap == null || rawBitmap.getWidth() != width || rawBitmap.getHeight() != height) {
      rawBitmap = new GlRawBitmap(width, height);
    }
    prepare();
    int[] previousFrameBuffer = new int[1];
    GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousFrameBuffer, 0);
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
    ByteBuffer buffer = rawBitmap.getBuffer();
    buffer.position(0);
    GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFrameBuffer[0]);
    return rawBitmap;
  }

  public Bitmap copyToBitmap() {
    return copyToBitmap(0, 0, textureWidth, textureHeight);
  }

  /**
   * Reads the area into a new ARGB_8888 bitmap. GL rows start at the bottom, so they are flipped.
   */
  public Bitmap copyToBitmap(int x, int y, int width, int height) {
    GlRawBitmap raw = copyToRaw(null, x, y, width, height);
    int[] pixels = new int[width * height];
    raw.copyToBitmapBuffer(pixels);
    int[] flipped = new int[width * height];
    for (int row = 0; row < height; row++) {
      System.arraycopy(pixels, row * width, flipped, (height - 1 - row) * width, width);
    }
    return Bitmap.createBitmap(flipped, width, height, Bitmap.Config.ARGB_8888);
  }

  @Override
  protected void onRelease() {
    if (frameBufferId != -1) {
      GLES20.glDeleteFramebuffers(1, new int[] {frameBufferId}, 0);
    }
    super.onRelease();
    frameBufferId = -1;
    needResize = true;
    previousStates.clear();
  }
}
