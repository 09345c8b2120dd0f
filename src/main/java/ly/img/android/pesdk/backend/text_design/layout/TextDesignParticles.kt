/*
 * Defines a particles text design that reuses the sunshine layout but hides its decorations, keeps
 * decorative rows in the middle and gives the text equal 0.3 relative insets on every side. Two
 * pseudo-random sources, both registered in seedPool, drive its look: one chooses among three
 * particle backgrounds whenever background is read, and the other chooses which of three pairs of
 * particle decorator images getRandomDecoratorImages returns.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.random.PseudoListRandom
import ly.img.android.pesdk.backend.random.PseudoRangeRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.R
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignBackground
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignParticlesBackground
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignParticlesBackgroundBrush
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignParticlesBackgroundCircle
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignParticlesBackgroundTriangle

/**
 * A text design layout
 */
open class TextDesignParticles : TextDesignSunshine {

    /**
     * Creates the design with this class's ID and its default font list.
     */
    constructor() : this(ID, DEFAULT_FONT_IDENTIFIERS)

    /**
     * Overrides the sunshine default so decorations are hidden for this design.
     */
    override val decorationsVisible: Boolean get() = false

    override val decorativeRowsInTheMiddleOnly get() = true

    constructor(parcel: Parcel) : super(parcel)

    constructor(identifier: String, fontIdentifiers: List<String>) : super(identifier, fontIdentifiers)

    // The background is picked pseudo randomly on every read; the stored value is not used.
    override var background: TextDesignBackground? = null
        get() = pseudoRandomBackground.get()

    /**
     * Sets the same 0.3 relative inset on all four sides.
     */
    init {
        relativeInsets.apply {
            setTop(0.3f)
            setLeft(0.3f)
            setBottom(0.3f)
            setRight(0.3f)
        }
    }

    /**
     * Candidate backgrounds; their order fixes which background a given pseudo-random index maps
     * to, so reordering changes which background a given seed yields.
     */
    val backgrounds: List<TextDesignParticlesBackground> = listOf(
            TextDesignParticlesBackgroundBrush(),
            TextDesignParticlesBackgroundCircle(),
            TextDesignParticlesBackgroundTriangle()
    )

    /**
     * Reads the backgrounds list through a lambda and is registered in seedPool; the background
     * getter above reads from it.
     */
    private val pseudoRandomBackground = PseudoListRandom { backgrounds }.alsoAddTo(seedPool)

    /**
     * The range 0..2 is inclusive, so its three values match the three branches in
     * getRandomDecoratorImages.
     */
    private val pseudoRandomDecoType = PseudoRangeRandom { 0..2 }.alsoAddTo(seedPool)

    /**
     * Maps the drawn type to a pair of holder images: 0 gives images 01 and 02, 1 gives 03 and 04,
     * and 2 gives 05 and 06.
     */
    override fun getRandomDecoratorImages(): Array<ImageSource> {
        return when (pseudoRandomDecoType.get()) {
            0 ->  arrayOf(
                    ImageSource.create(R.drawable.imgly_text_design_particle_holder_01),
                    ImageSource.create(R.drawable.imgly_text_design_particle_holder_02)
            )
            1 ->  arrayOf(
                    ImageSource.create(R.drawable.imgly_text_design_particle_holder_03),
                    ImageSource.create(R.drawable.imgly_text_design_particle_holder_04)
            )
            2 ->  arrayOf(
                    ImageSource.create(R.drawable.imgly_text_design_particle_holder_05),
                    ImageSource.create(R.drawable.imgly_text_design_particle_holder_06)
            )
            else -> {
                // Reached only if the range source yields a value outside 0..2.
                throw RuntimeException("Random out of range")
            }
        }
    }

    companion object {

        /**
         * The id of this element
         */
        @JvmField
        var ID = "imgly_text_design_particles"

        /**
         * Default font identifiers of this instance
         */
        protected val DEFAULT_FONT_IDENTIFIERS = listOf(
                "imgly_font_permanent_marker",
                "imgly_font_wolesbro",
                "imgly_font_wolesbro",
                "imgly_font_montserrat_light"
        )

        /**
         * Android unparcels through this static field; createFromParcel builds through the Parcel
         * constructor, and newArray returns an all-null array of the requested size.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TextDesignParticles> = object : Parcelable.Creator<TextDesignParticles> {
            override fun createFromParcel(source: Parcel): TextDesignParticles = TextDesignParticles(source)

            override fun newArray(size: Int): Array<TextDesignParticles?> = arrayOfNulls(size)
        }
    }

}
