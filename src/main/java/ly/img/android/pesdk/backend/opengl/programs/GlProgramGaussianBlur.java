package ly.img.android.pesdk.backend.opengl.programs;

import ly.img.android.pesdk.backend.filter.R;

/**
 * Blurs the whole image. The blur radius picks a level of the virtual mip map.
 */
public class GlProgramGaussianBlur extends GlProgramMipMapBlur {
  public GlProgramGaussianBlur() {
    super(R.raw.fragment_shader_gaussian_blur);
  }
}
