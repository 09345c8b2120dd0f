package ly.img.android.pesdk.backend.text_design.model.background

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.text_design.R

/**
 * Circle particles scattered in the insets around the text.
 */
class TextDesignParticlesBackgroundCircle : TextDesignParticlesBackground(
    listOf(ImageSource.create(R.drawable.imgly_text_design_asset_particle_circle)),
    relativeParticleRadius = 0.03f,
    maxParticleCount = 60
)
