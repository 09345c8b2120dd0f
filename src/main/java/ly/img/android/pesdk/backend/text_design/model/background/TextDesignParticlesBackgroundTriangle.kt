package ly.img.android.pesdk.backend.text_design.model.background

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.text_design.R

/**
 * Triangle particles scattered in the insets around the text.
 */
class TextDesignParticlesBackgroundTriangle : TextDesignParticlesBackground(
    listOf(ImageSource.create(R.drawable.imgly_text_design_asset_particle_triangle)),
    relativeParticleRadius = 0.04f,
    maxParticleCount = 40
)
