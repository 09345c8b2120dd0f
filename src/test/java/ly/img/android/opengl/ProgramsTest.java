/*
 * Uses a recording GLES20 shadow to see what each GL program does. check makes the program
 * current, calls its uniform setters through setAllUniforms with dummy values from argumentFor,
 * then matches each uniform name it looked up against declarations in its attached shader sources
 * and compile-checks each source by stage. The shadow's currentProgram links these steps, so use
 * must run first. Programs are checked with 2D and external input, blur programs at several level
 * counts, and one test covers a frame buffer's size when copying.
 */
package ly.img.android.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.ColorMatrix;
import android.opengl.GLES20;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.regex.Pattern;

import ly.img.android.IMGLY;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.programs.GlProgramCropMask;
import ly.img.android.opengl.programs.GlProgramLayerDraw;
import ly.img.android.opengl.programs.GlProgramPreparePNGData;
import ly.img.android.opengl.programs.GlProgramShapeDraw;
import ly.img.android.opengl.programs.GlProgramShiftOrderAndConvertToYUV;
import ly.img.android.opengl.textures.GlFrameBufferTexture;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.opengl.textures.GlVirtualMipMapTexture;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.opengl.programs.GlProgram3DLut;
import ly.img.android.pesdk.backend.opengl.programs.GlProgramAdjust;
import ly.img.android.pesdk.backend.opengl.programs.GlProgramBrushDraw;
import ly.img.android.pesdk.backend.opengl.programs.GlProgramClarity;
import ly.img.android.pesdk.backend.opengl.programs.GlProgramDuoTone;
import ly.img.android.pesdk.backend.opengl.programs.GlProgramGaussianBlur;
import ly.img.android.pesdk.backend.opengl.programs.GlProgramHatch;
import ly.img.android.pesdk.backend.opengl.programs.GlProgramLinearBlur;
import ly.img.android.pesdk.backend.opengl.programs.GlProgramMirroredBlur;
import ly.img.android.pesdk.backend.opengl.programs.GlProgramRadialBlur;
import ly.img.android.pesdk.backend.opengl.programs.GlProgramSharpness;
import ly.img.android.pesdk.backend.opengl.programs.GlProgramStickerDraw;
import ly.img.android.pesdk.backend.opengl.programs.GlProgramTextDesignColorCut;
import ly.img.android.pesdk.backend.programs.GlProgramFrameOpacity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Each program is built from its shader resources (in each of its configurations) and every
 * uniform setter is called: every uniform it looks up must be declared in the shaders it was
 * linked from, and the shader code it hands to GL must compile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class ProgramsTest {

  @Before
  public void setUp() {
    IMGLY.init(RuntimeEnvironment.getApplication());
  }

  /**
   * Gives one dummy value per parameter type; any other type throws, so a setter with a new
   * parameter type fails the test until a case is added here.
   */
  private static Object argumentFor(Class<?> type) {
    if (type == float.class) return 0.5f;
    if (type == int.class) return 1;
    // Sixteen floats, enough for a 4x4 matrix.
    if (type == float[].class) return new float[16];
    if (type == ColorMatrix.class) return new ColorMatrix();
    // Tested before the general texture case, so a parameter of this type gets an instance of its
    // own type and not a frame buffer texture.
    if (type == GlVirtualMipMapTexture.class) return new GlVirtualMipMapTexture();
    if (GlTexture.class.isAssignableFrom(type)) return new GlFrameBufferTexture(4, 4);
    if (type == MultiRect.class) return MultiRect.permanent();
    if (Enum.class.isAssignableFrom(type)) return null;
    throw new IllegalArgumentException("no argument for " + type);
  }

  /**
   * Calls every public uniform setter the program class adds to GlProgram.
   */
  private static void setAllUniforms(GlProgram program) throws Exception {
    // Walks from the concrete class up to but not including GlProgram, so setters declared on
    // intermediate classes run too, while GlProgram's own do not.
    for (Class<?> type = program.getClass(); type != GlProgram.class; type = type.getSuperclass()) {
      for (Method method : type.getDeclaredMethods()) {
        boolean setter = method.getName().startsWith("setUniform") || method.getName().equals("setAndroidColorMatrix")
            || method.getName().equals("setOffset") || method.getName().equals("setDelta")
            || method.getName().equals("setWidth") || method.getName().equals("setHeight");
        if (!setter || !Modifier.isPublic(method.getModifiers())) continue;
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) args[i] = argumentFor(types[i]);
        // Lets the call go through even where the declaring class itself is not public, which a
        // public method alone does not ensure under reflection.
        method.setAccessible(true);
        method.invoke(program, args);
      }
    }
  }

  private static void check(GlProgram program, String variant) throws Exception {
    String name = program.getClass().getSimpleName() + " (" + variant + ")";
    program.use();
    // The handle is read after use, which makes the program current in the shadow; it is the key
    // for every shadow map consulted below.
    int handle = RecordingGLES20.currentProgram;
    setAllUniforms(program);
    assertTrue(name + " was not linked from two shaders", RecordingGLES20.programShaders.get(handle).size() == 2);
    List<String> sources = RecordingGLES20.sourcesOf(handle);
    // The sources are joined so that a uniform may be declared in either stage.
    String allSources = String.join("\n", sources);
    List<String> lookups = RecordingGLES20.uniformLookups.get(handle);
    // An empty lookup list would let the declaration loop below pass without checking anything.
    assertFalse(name + " set no uniform", lookups.isEmpty());
    for (String uniform : lookups) {
      // Matches a declaration with an optional precision word, the type, the name, then a
      // semicolon or an array bracket; for a lookup named tint, both "uniform vec4 tint;" and
      // "uniform mediump vec4 tint[2]" match.
      Pattern declared = Pattern.compile("uniform\\s+(?:\\w+\\s+)?\\w+\\s+" + Pattern.quote(uniform) + "\\s*[;\\[]");
      assertTrue(name + " sets " + uniform + ", which its shaders do not declare", declared.matcher(allSources).find());
    }
    for (int shader : RecordingGLES20.programShaders.get(handle)) {
      // Any shader type other than vertex is validated as a fragment stage; validate returns null
      // when the source compiles and the error text otherwise.
      String stage = RecordingGLES20.shaderTypes.get(shader) == GLES20.GL_VERTEX_SHADER ? "vert" : "frag";
      String error = ShaderResourcesTest.validate(RecordingGLES20.shaderSources.get(shader), stage);
      if (error != null) fail(name + " builds a shader that does not compile:\n" + error);
    }
  }

  @Test
  public void programsSetOnlyUniformsTheirShadersDeclare() throws Exception {
    GlProgram[] programs = {
        new GlProgramShapeDraw(), new GlProgramLayerDraw(), new GlProgramCropMask(), new GlProgramPreparePNGData(),
        new GlProgramShiftOrderAndConvertToYUV(), new GlProgram3DLut(), new GlProgramAdjust(), new GlProgramBrushDraw(),
        new GlProgramClarity(), new GlProgramDuoTone(), new GlProgramHatch(), new GlProgramSharpness(),
        new GlProgramStickerDraw(), new GlProgramTextDesignColorCut(), new GlProgramFrameOpacity()
    };
    for (GlProgram program : programs) {
      check(program, "2D input");
      // The 2D check runs first; after the switch to dynamic input, the same object is checked
      // again in its other input configuration.
      program.setUseDynamicInput(true);
      check(program, "external input");
    }
  }

  @Test
  public void aNewFrameBufferCopyingATextureTakesItsSize() {
    // As the screen operation copies a source that is no frame buffer for its read-back.
    GlFrameBufferTexture copy = new GlFrameBufferTexture();
    // Distinct width and height make a swapped pair show up.
    copy.copyFrom(new GlFrameBufferTexture(20, 10));
    assertEquals(20, copy.getTextureWidth());
    assertEquals(10, copy.getTextureHeight());
  }

  @Test
  public void blurProgramsAreBuiltForTheirLevelCount() throws Exception {
    GlProgram[] programs = {new GlProgramGaussianBlur(), new GlProgramRadialBlur(), new GlProgramLinearBlur(), new GlProgramMirroredBlur()};
    for (GlProgram program : programs) {
      for (int lodCount : new int[] {1, 3, 8}) {
        // Looked up by reflection because the array's static type is GlProgram; the same program
        // object is reconfigured for 1, 3 and 8 levels in turn.
        program.getClass().getMethod("setProgramConfig", GlVirtualMipMapTexture.VirtualTextureType.class, int.class)
            .invoke(program, GlVirtualMipMapTexture.VirtualTextureType.TEXTURE_CHOICE, lodCount);
        check(program, lodCount + " levels");
        // currentProgram still holds the handle that check just used, so for 3 levels the linked
        // sources must contain "#define LOD_COUNT 3".
        assertTrue(String.join("", RecordingGLES20.sourcesOf(RecordingGLES20.currentProgram)).contains("#define LOD_COUNT " + lodCount));
      }
    }
  }
}
