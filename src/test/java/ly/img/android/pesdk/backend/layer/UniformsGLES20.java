/*
 * Records the last value that GL code set on each uniform, keyed by uniform name, and counts
 * glDrawArrays calls, so tests can check what a render passed to its shaders. glGetUniformLocation
 * hands out locations, and the setters map those locations back to names. All state is static and
 * is cleared by reset.
 */
package ly.img.android.pesdk.backend.layer;

import android.opengl.GLES20;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * GLES20 stand-in that keeps the last value set on each uniform, by name, and counts the draws.
 */
@Implements(GLES20.class)
public class UniformsGLES20 extends ShadowGLES20 {
  static final Map<String, float[]> uniforms = new HashMap<>();
  static int draws = 0;
  private static final Map<Integer, String> names = new HashMap<>();

  static void reset() {
    uniforms.clear();
    names.clear();
    draws = 0;
  }

  @Implementation
  protected static int glGetUniformLocation(int program, String name) {
    // Each lookup, even of a name already seen, gets the next number counting up from 1, so the
    // location is unique and maps back to this name.
    names.put(names.size() + 1, name);
    return names.size();
  }

  @Implementation
  protected static void glUniform1f(int location, float x) {
    uniforms.put(names.get(location), new float[]{x});
  }

  @Implementation
  protected static void glUniform1i(int location, int x) {
    uniforms.put(names.get(location), new float[]{x});
  }

  @Implementation
  protected static void glUniform4f(int location, float x, float y, float z, float w) {
    uniforms.put(names.get(location), new float[]{x, y, z, w});
  }

  @Implementation
  protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
    // The array is cloned so that a caller reusing its matrix array cannot change the recorded
    // value.
    uniforms.put(names.get(location), value.clone());
  }

  @Implementation
  protected static void glDrawArrays(int mode, int first, int count) {
    draws++;
  }
}
