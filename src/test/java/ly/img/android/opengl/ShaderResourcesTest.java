/*
 * Compiles every file in src/main/res/raw with the glslangValidator command, taking the stage from
 * the file name prefix. The test fails on the first file without a known prefix or whose compile
 * exits non-zero. A second test feeds the tool a broken shader and expects an error that names the
 * bad identifier, so the first test cannot pass only because the tool accepts everything.
 */
package ly.img.android.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Every shader resource compiles with a GLSL ES compiler (glslangValidator), with the stage its
 * name gives. Shaders that read a virtual mip map are also compiled for the largest level count.
 */
public class ShaderResourcesTest {

  /**
   * Relative to the working directory, so the tests must run from the module root.
   */
  static final File RAW = new File("src/main/res/raw");

  /**
   * Runs glslangValidator on the source; returns its output, or null if it compiled.
   */
  static String validate(String source, String stage) throws IOException, InterruptedException {
    File file = File.createTempFile("shader", "." + stage);
    try {
      Files.write(file.toPath(), source.getBytes(StandardCharsets.UTF_8));
      // -S sets the stage itself; redirectErrorStream merges stderr into the output that is
      // returned on failure.
      Process process = new ProcessBuilder("glslangValidator", "-S", stage, file.getPath())
          .redirectErrorStream(true).start();
      // All output is read before waitFor, so the tool cannot stall on a full pipe while the test
      // waits.
      String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      return process.waitFor() == 0 ? null : output;
    } finally {
      // Runs on success and on exceptions, so no temporary shader is left behind.
      file.delete();
    }
  }

  static String stageOf(String name) {
    if (name.startsWith("vertex_shader_")) return "vert";
    if (name.startsWith("fragment_shader_")) return "frag";
    return null;
  }

  @Test
  public void everyShaderResourceCompiles() throws Exception {
    File[] files = RAW.listFiles();
    assertTrue("no shader resources in " + RAW, files != null && files.length > 0);
    int checked = 0;
    for (File file : files) {
      String stage = stageOf(file.getName());
      if (stage == null) {
        fail(file.getName() + " is neither a vertex_shader_ nor a fragment_shader_ resource");
      }
      String source = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
      String error = validate(source, stage);
      if (error != null) fail(file.getName() + ":\n" + error);
      if (source.contains("#ifndef LOD_COUNT")) {
        // Inserting after the first newline keeps the first line (for example "#version 100") in
        // place, and the define then comes before the #ifndef, so the default count is skipped and
        // 8 is compiled.
        String eightLevels = source.replaceFirst("\n", "\n#define LOD_COUNT 8\n");
        error = validate(eightLevels, stage);
        if (error != null) fail(file.getName() + " with 8 levels:\n" + error);
      }
      checked++;
    }
    assertEquals(files.length, checked);
  }

  @Test
  public void theCompilerRejectsABrokenShader() throws Exception {
    String error = validate("#version 100\nvoid main() { gl_FragColor = vec4(undeclared); }\n", "frag");
    assertTrue(error != null && error.contains("undeclared"));
  }
}
