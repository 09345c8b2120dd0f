/*
 * Records the GL calls that build shader programs, so tests can read back which sources each
 * program got and which uniform names were asked for, without a GPU. Shaders and programs draw
 * their handles from one counter, so no shader and program share a number. glCreateProgram must
 * come first for a program, since attaching a shader or looking up a uniform reads that program's
 * lists and throws NullPointerException for an unknown handle. Nothing here clears the static
 * maps.
 */
package ly.img.android.opengl;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * GLES20 stand-in that keeps the shader sources each program is linked from and the uniform
 * names looked up in it.
 */
@Implements(GLES20.class)
public class RecordingGLES20 extends ShadowGLES20 {
  static final Map<Integer, String> shaderSources = new HashMap<>();
  static final Map<Integer, Integer> shaderTypes = new HashMap<>();
  static final Map<Integer, List<Integer>> programShaders = new HashMap<>();
  static final Map<Integer, List<String>> uniformLookups = new HashMap<>();
  static int currentProgram = 0;
  /**
   * Pre-incremented before use, so the first handle given out is 1001.
   */
  private static int lastHandle = 1000;

  @Implementation
  protected static int glCreateShader(int type) {
    shaderTypes.put(++lastHandle, type);
    return lastHandle;
  }

  @Implementation
  protected static void glShaderSource(int shader, String source) {
    shaderSources.put(shader, source);
  }

  @Implementation
  protected static int glCreateProgram() {
    int handle = ++lastHandle;
    programShaders.put(handle, new ArrayList<>());
    uniformLookups.put(handle, new ArrayList<>());
    return handle;
  }

  @Implementation
  protected static void glAttachShader(int program, int shader) {
    programShaders.get(program).add(shader);
  }

  @Implementation
  protected static void glUseProgram(int program) {
    currentProgram = program;
  }

  @Implementation
  protected static int glGetUniformLocation(int program, String name) {
    uniformLookups.get(program).add(name);
    // The location is the count of lookups so far for the program, so a repeated name gets a new
    // number: the first lookup gives 1, the second 2, and -1 never comes back.
    return uniformLookups.get(program).size();
  }

  /**
   * The sources of the shaders linked into the program.
   */
  static List<String> sourcesOf(int program) {
    List<String> sources = new ArrayList<>();
    for (int shader : programShaders.get(program)) {
      // Kept in attach order; a shader that never got a source adds null.
      sources.add(shaderSources.get(shader));
    }
    return sources;
  }
}
