package ly.img.android.pesdk.backend.text_design.model.background

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.text_design.R

/**
 * Brush particles scattered in the insets around the text.
 */
class TextDesignParticlesBackgroundBrush : TextDesignParticlesBackground(
    listOf(ImageSource.create(R.drawable.imgly_text_design_asset_particle_brush)),
    relativeParticleRadius = 0.06f,
    maxParticleCount = 30
)
