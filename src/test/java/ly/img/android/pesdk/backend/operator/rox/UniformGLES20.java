package ly.img.android.pesdk.backend.operator.rox;

import android.opengl.GLES20;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.LazyKt;

import ly.img.android.opengl.textures.GlFrameBufferTexture;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.operator.rox.models.Request;
import ly.img.android.pesdk.backend.operator.rox.models.Requested;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * GLES20 stand-in that keeps the last value written to each uniform, by uniform name, and the
 * programs used; plus the helpers the operation tests share.
 */
@Implements(GLES20.class)
public class UniformGLES20 extends ShadowGLES20 {
  static final Map<Integer, String> names = new ConcurrentHashMap<>();
  static final Map<String, float[]> values = new ConcurrentHashMap<>();
  static final List<Integer> usedPrograms = new CopyOnWriteArrayList<>();
  private static final AtomicInteger lastLocation = new AtomicInteger();
  /** Only the test's own thread is recorded, not threads an earlier test left running. */
  private static volatile Thread owner;

  static void clear() {
    owner = Thread.currentThread();
    names.clear();
    values.clear();
    usedPrograms.clear();
  }

  private static void record(int location, float... value) {
    String name = names.get(location);
    if (Thread.currentThread() == owner && name != null) {
      values.put(name, value);
    }
  }

  @Implementation
  protected static int glGetUniformLocation(int program, String name) {
    int location = lastLocation.incrementAndGet();
    if (Thread.currentThread() == owner) {
      names.put(location, name);
    }
    return location;
  }

  @Implementation
  protected static void glUseProgram(int program) {
    if (Thread.currentThread() == owner) {
      usedPrograms.add(program);
    }
  }

  @Implementation
  protected static void glUniform1f(int location, float x) {
    record(location, x);
  }

  @Implementation
  protected static void glUniform2f(int location, float x, float y) {
    record(location, x, y);
  }

  @Implementation
  protected static void glUniform4f(int location, float x, float y, float z, float w) {
    record(location, x, y, z, w);
  }

  @Implementation
  protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
    record(location, value.clone());
  }

  /** The last value written to the uniform, or null when the drawn programs never set it. */
  static float[] uniform(String name) {
    return values.get(name);
  }

  /** The first operation of a chain: hands on a 4x4 texture. */
  public static class Source extends RoxGlOperation {
    GlFrameBufferTexture texture;

    @Override
    protected float getEstimatedMemoryConsumptionFactor() {
      return 1f;
    }

    @Override
    protected GlTexture doOperation(Requested requested) {
      if (texture == null) texture = new GlFrameBufferTexture(4, 4);
      return texture;
    }
  }

  /** Binds a source and the operation to the session, the operation next after the source. */
  static Source chain(StateHandler stateHandler, RoxOperation operation) {
    Source source = new Source();
    source.bindStateHandler(stateHandler);
    operation.bindStateHandler(stateHandler);
    source.setNextOperation(operation);
    return source;
  }

  /** Renders a preview request of that size through the operation and gives back its texture. */
  static GlTexture render(RoxOperation operation, int width, int height) {
    Request request = Request.Companion.obtain();
    request.setIsPreviewMode(true);
    request.setRegion(0, 0, width, height);
    GlTexture texture = operation.render(request).asSourceResult().asGlTexture();
    request.recycle();
    return texture;
  }

  /** Makes the operation read this (unbound) model instead of the session's bound one. */
  static void useModel(Object operation, String property, Object model) throws Exception {
    Field field = operation.getClass().getDeclaredField(property + "$delegate");
    field.setAccessible(true);
    field.set(operation, LazyKt.lazyOf(model));
  }
}
