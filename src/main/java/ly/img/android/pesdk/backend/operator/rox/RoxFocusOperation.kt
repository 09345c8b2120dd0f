/*
 * Renders a focus blur of the requested image region and hands it to the next operation as a
 * texture. With no focus mode set, the source passes through untouched. Otherwise
 * updateSourceAsMipMap first fills a virtual mip-map with padded, power-of-two downscaled copies
 * of the source. The blur method for the chosen mode then draws in two passes: first from that
 * mip-map into a second virtual mip-map, level by level, then from the second mip-map into the
 * single output framebuffer. imageRect and the source mip-map's offset, lodSteps, lodCount and
 * size are shared state, so doOperation must set imageRect and build the source mip-map before any
 * blur method runs.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import kotlin.math.ceil
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.opengl.textures.GlVirtualMipMapTexture
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.stateHandlerResolve
import ly.img.android.pesdk.backend.opengl.programs.GlProgramGaussianBlur
import ly.img.android.pesdk.backend.opengl.programs.GlProgramLinearBlur
import ly.img.android.pesdk.backend.opengl.programs.GlProgramMirroredBlur
import ly.img.android.pesdk.backend.opengl.programs.GlProgramRadialBlur
import ly.img.android.pesdk.backend.operator.rox.models.Request
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.kotlin_extension.butMax
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.utils.TransformedVector

/**
 * Operation that applies the focus blur.
 */
class RoxFocusOperation : RoxGlOperation() {

    /**
     * MAX_BLUR_RADIUS_DIVIDER is read in two places: doOperation uses it to bound the blur radius,
     * and updateSourceAsMipMap uses it to pick how many lod steps to pad for. Changing it moves
     * both values together.
     */
    companion object {
        /**
         * This property define how heavy the blur is.
         *
         * A larger the divider smaller the number means less memory usage and better performance.
         * But it also result in a smaller max blur radius.
         *
         * The algorithm of blur scale the image down in different levels and blur this level.
         * Than it scales all images up and merge them to one. So you get a relativ near result.
         * But still the maximum blur radius is limited by the amount of levels.
         *
         * It you have a square image with 800px length for each side and set the divider to 20.
         * So the biggest blur radius you can set is 40px. If you set the divider to 10
         * Than biggest you can set is 80px.
         */
        const val MAX_BLUR_RADIUS_DIVIDER = 20

        /**
         * Setting for the max amount of blur steps used for the blur effect on the
         * Final scaled up export.
         *
         * A larger number will slow it down but generates a better result.
         */
        private const val EXPORT_BLUR_STEPS = 5

        /**
         * Setting for the min amount of override the texture use off a pixel
         * Values is given in pixel
         */
        private const val DELTA = 0.5f
    }

    override val estimatedMemoryConsumptionFactor: Float = 2f

    /**
     * Each program is built through SetupInit, and each blur mode uses exactly one of them for
     * both of its passes.
     */
    private val radialBlurProgram by SetupInit { GlProgramRadialBlur() }
    private val linearBlurProgram by SetupInit { GlProgramLinearBlur() }
    private val mirroredBlurProgram by SetupInit { GlProgramMirroredBlur() }
    private val gaussianBlurProgram by SetupInit { GlProgramGaussianBlur() }
    /**
     * Holds the padded, downscaled copies of the source written by updateSourceAsMipMap. It is the
     * input of every blur program's first pass.
     */
    private val sourceVirtualMipMapTexture by SetupInit { GlVirtualMipMapTexture() }
    /**
     * Receives the first blur pass, one framebuffer per level. Its geometry is rebuilt from the
     * source mip-map inside each blur method before it is drawn into.
     */
    private val preStepVirtualMipMapTexture by SetupInit { GlVirtualMipMapTexture() }
    /**
     * Final output of every blur mode and the texture doOperation returns. updateSourceAsMipMap
     * resizes it to the source mip-map's width and height on every call, and GL_LINEAR filtering
     * is set once here.
     */
    private val frameBufferTexture by SetupInit {
        GlFrameBufferTexture().apply {
            setBehave(GLES20.GL_LINEAR)
        }
    }
    /**
     * All three settings are resolved from the state handler on first access, then kept for the
     * life of the operation.
     */
    private val showState: EditorShowState by lazy { stateHandlerResolve() }
    private val focusSettings: FocusSettings by lazy { stateHandlerResolve() }
    private val transformSettings: TransformSettings by lazy { stateHandlerResolve() }


    private var needSourceMapRecreation = false

    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    /**
     * Scratch buffer for two points laid out as x0, y0, x1, y1. blurMirrored and blurLinear both
     * overwrite it before use, so its contents never outlive a single call.
     */
    private val dualPositionDummy = FloatArray(4)
    /**
     * Taken from the pool once and overwritten at the start of each doOperation. The blur methods
     * read it as the image bounds for setChunkWorldCords.
     */
    private val imageRect = MultiRect.obtain()

    /**
     * Returns either the unmodified source texture (NO_FOCUS) or frameBufferTexture holding the
     * blurred result. The returned framebuffer is the same object on every call, so its contents
     * last only until the next call.
     */
    override fun doOperation(requested: Requested): GlTexture {
        val mode = focusSettings.focusMode
        if (mode == FocusSettings.MODE.NO_FOCUS) {
            // Pass-through path. The source request is built from the incoming request and
            // recycled as soon as the texture is in hand, so it is not kept past this branch.
            val sourceRequest = Request.generateSourceRequest(requested)
            val texture = requestSourceAsTexture(sourceRequest)
            sourceRequest.recycle()
            return texture
        }

        // Copies the current image rect so that the radius calculation, the mip-map sizing and the
        // blur programs all see the same bounds for this call.
        imageRect.set(showState.imageRect)

        // Must run before any blur method, because they read the lod count, offset, lod steps and
        // size that this call writes into sourceVirtualMipMapTexture.
        updateSourceAsMipMap(requested)

        // The image transformation is only needed to set up the vector, so it goes back to its
        // pool right after updateTransformation.
        val focusVector = TransformedVector.obtain()
        val imageTransformation = transformSettings.obtainImageTransformation()
        focusVector.updateTransformation(imageTransformation, imageRect.width(), imageRect.height())
        imageTransformation.recycle()
        // Focus position, both radii and angle go in in relative form. The blur methods then read
        // them back through the vector's sourcePosition, sourceWidth, sourceHeight and
        // sourceRotation values.
        focusVector.setRelativeSource(
            focusSettings.focusX,
            focusSettings.focusY,
            focusSettings.getFocusInnerRadius(),
            focusSettings.getFocusOuterRadius(),
            focusSettings.focusAngle
        )

        // Worked example: a 1200 by 800 image rect gives min 800 / 20 = 40, which is the largest
        // amount the intensity can add.
        val maxBlurRange = min(imageRect.width(), imageRect.height()) / MAX_BLUR_RADIUS_DIVIDER

        // The radius is at least 1 and grows linearly with intensity. With maxBlurRange 40, an
        // intensity of 0.5 gives 1 + 20 = 21 and an intensity of 1 gives 41.
        val blurRadius = 1 + focusSettings.intensity * maxBlurRange

        when (mode) {
            // Radial, linear and mirrored modes take the focus vector for their shape. Gaussian
            // blurs the whole region and needs only the radius.
            FocusSettings.MODE.RADIAL -> {
                blurRadial(blurRadius, requested.region, focusVector)
            }
            FocusSettings.MODE.LINEAR -> {
                blurLinear(blurRadius, requested.region, focusVector)
            }
            FocusSettings.MODE.MIRRORED -> {
                blurMirrored(blurRadius, requested.region, focusVector)
            }
            FocusSettings.MODE.GAUSSIAN -> {
                blurGaussian(blurRadius, requested.region)
            }
            // Make the compiler happy.
            FocusSettings.MODE.NO_FOCUS -> {
                // Cannot be reached, because NO_FOCUS returned at the top of this method. It
                // exists only so the when covers every mode.
                throw IllegalStateException()
            }
        }

        // Returned to its pool only after the blur method has copied the values it needs into
        // program uniforms.
        focusVector.recycle()

        return frameBufferTexture
    }

    /**
     * Finds the mip map level and scale offset for the source and renders the source into the mip map texture.
     */
    private fun updateSourceAsMipMap(requested: Requested): GlVirtualMipMapTexture {
        // Reused for every level with a different region and sampling, then recycled once at the
        // end of the method.
        val sourceRequest = Request.generateSourceRequest(requested)

        // Same divider as used for the blur radius.
        val highestShownResolution = min(imageRect.width, imageRect.height) / requested.sourceSample / MAX_BLUR_RADIUS_DIVIDER

        var minOffset = 5
        // Continuing the example: 75 / 5 = 15, log2 is about 3.9, and the ceiling gives maxLod 4.
        // The deepest level then needs 5 * 2^4 = 80 pixels of padding.
        var maxLod = ceil(log2(highestShownResolution / minOffset)).toInt()

        sourceVirtualMipMapTexture.samplingX = 1f
        sourceVirtualMipMapTexture.samplingY = 1f

        // Preview renders a single lod step without a border. That keeps its framebuffers the size
        // of the request and skips the padding work.
        if (requested.isPreviewMode) {
            maxLod = 1
            minOffset = 0
        }

        sourceVirtualMipMapTexture.offset = minOffset
        sourceVirtualMipMapTexture.lodSteps = maxLod

        // The widest border any level needs, in full-resolution pixels. In the example above it is
        // 5 * 16 = 80.
        val maxOffset = minOffset * (1 shl maxLod)
        // Compares the padded request with half of the largest texture size GL allows. Assuming a
        // max texture size of 4096, a 3000 pixel request plus 80 padding gives 3080 / 2048, about
        // 1.5.
        val maxScaleFactor = (max(requested.width, requested.height) + maxOffset).toDouble() / (GlTexture.maxTextureSize / 2.0)

        // log2 of the ratio, floored at 1.0 and rounded up, plus one, with 8 as the ceiling. A
        // padded request that fits in half the max texture size gives 1 level, and the 1.5 example
        // gives 2. The 8 matches the eight lodRectValues slots that the copy loop below fills.
        sourceVirtualMipMapTexture.lodCount = butMax(8, ceil(log2(butMin(maxScaleFactor, 1.0))).toInt() + 1)
        // True when more blur steps are wanted than levels exist. In that case the last level is
        // padded for the deeper steps and relies on native GL mip-mapping to reach them.
        val createNativeMipMapForLastLod = maxLod > sourceVirtualMipMapTexture.lodCount

        sourceVirtualMipMapTexture.virtualWidth = requested.width
        sourceVirtualMipMapTexture.virtualHeight = requested.height
        // Region units per output pixel. A region 2000 units wide rendered at 1000 pixels gives
        // samplingX 2, which is later used to turn pixel margins into region margins.
        sourceVirtualMipMapTexture.samplingX = requested.region.width() / requested.width
        sourceVirtualMipMapTexture.samplingY = requested.region.height() / requested.height

        for (lod in 0 until sourceVirtualMipMapTexture.lodCount) {
            val scale = 1 shl lod
            // Only the last level can be a native mip-map level, and only when
            // createNativeMipMapForLastLod holds.
            val createMipMap = createNativeMipMapForLastLod
                    && lod == sourceVirtualMipMapTexture.lodCount - 1
            // Ordinary levels keep minOffset pixels of border. A native mip-map last level scales
            // its border by 2^(maxLod - lod) so the deeper generated levels still keep a border.
            // Example: maxLod 4, lodCount 2, lod 1 gives 2^3 * 5 = 40.
            val offset = (if (createMipMap) 1 shl (maxLod - lod) else 1) * minOffset
            // Level size is the downscaled request plus a border on both sides, never below 1.
            // Example: width 1000 at lod 1 with offset 5 gives 10 + 500 = 510.
            val xRes = butMin(offset * 2 + requested.width / scale, 1)
            val yRes = butMin(offset * 2 + requested.height / scale, 1)

            // Four values per level: width, height, one-side offset and total padding (twice the
            // offset). Blur programs read this layout back through the virtual texture.
            sourceVirtualMipMapTexture.lodRectValues[lod * 4 + 0] = xRes
            sourceVirtualMipMapTexture.lodRectValues[lod * 4 + 1] = yRes
            sourceVirtualMipMapTexture.lodRectValues[lod * 4 + 2] = offset
            sourceVirtualMipMapTexture.lodRectValues[lod * 4 + 3] = 2 * offset

            (sourceVirtualMipMapTexture.frameBuffers[lod] as GlFrameBufferTexture).apply {
                // A lone level gets trilinear filtering and the padded native-mip last level gets
                // mip-map filtering. Every other level uses plain linear filtering. Order matters:
                // a single level that also qualifies as createMipMap takes the first branch.
                when {
                    sourceVirtualMipMapTexture.lodCount == 1 -> setBehave(GLES20.GL_LINEAR_MIPMAP_LINEAR)
                    createMipMap -> {
                        setBehave(GLES20.GL_LINEAR_MIPMAP_NEAREST)
                    }
                    else -> {
                        setBehave(GLES20.GL_LINEAR)
                    }
                }
                changeSize(xRes, yRes)
            }
            try {
                (sourceVirtualMipMapTexture.frameBuffers[lod] as GlFrameBufferTexture).startRecord(true)
                // Offsets are given in full-resolution source pixels (level offset times scale),
                // while the relative offsets are fractions of this level's own size. Example:
                // offset 5 at lod 1 in a 510 wide level gives 10 source pixels and 5 / 510.
                val stepInfo = GlVirtualMipMapTexture.StepInfo.obtain().apply {
                    this.xRes = xRes
                    this.yRes = yRes
                    offsetTop = offset * scale
                    offsetLeft = offset * scale
                    offsetRight = offset * scale
                    offsetBottom = offset * scale
                    sourceSample = scale
                    relativeOffsetTop = offset.toFloat() / yRes
                    relativeOffsetLeft = offset.toFloat() / xRes
                    relativeOffsetRight = offset.toFloat() / xRes
                    relativeOffsetBottom = offset.toFloat() / yRes
                    // Widens the requested region by the pixel border converted to region units
                    // through samplingX and samplingY. This way the border holds real neighbouring
                    // image content.
                    if (requested.region != null) {
                        region.set(requested.region)
                        region.addMargin(
                            offsetLeft * sourceVirtualMipMapTexture.samplingX,
                            offsetTop * sourceVirtualMipMapTexture.samplingY,
                            offsetRight * sourceVirtualMipMapTexture.samplingX,
                            offsetBottom * sourceVirtualMipMapTexture.samplingY
                        )
                    }
                }
                // Fetches the source for the widened region at a sample factor equal to this
                // level's scale, so the source arrives already downscaled to the level's size.
                val texture = requestSourceAsTexture(sourceRequest.setRegion(stepInfo.region).setSourceSampling(stepInfo.sourceSample))
                // Copies the fetched source into the level framebuffer that startRecord bound
                // above.
                val shape = sourceVirtualMipMapTexture.mipMapShape
                val copyProgram = sourceVirtualMipMapTexture.copyProgram
                shape.enable(copyProgram)
                copyProgram.setUniformImage(texture)
                shape.draw()
                shape.disable()
                stepInfo.recycle()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                (sourceVirtualMipMapTexture.frameBuffers[lod] as GlFrameBufferTexture).stopRecord()
            }
        }
        // Copy last lod to highest lods that are not rendered in this session
        for (lod in sourceVirtualMipMapTexture.lodCount until 8) {
            // Fills the remaining slots up to eight with the last rendered level's geometry. A
            // lookup at or beyond lodCount then sees the same rect as the deepest level, not
            // values left over from an earlier, larger run.
            sourceVirtualMipMapTexture.lodRectValues[lod * 4 + 0] =
                sourceVirtualMipMapTexture.lodRectValues[(sourceVirtualMipMapTexture.lodCount - 1) * 4 + 0]
            sourceVirtualMipMapTexture.lodRectValues[lod * 4 + 1] =
                sourceVirtualMipMapTexture.lodRectValues[(sourceVirtualMipMapTexture.lodCount - 1) * 4 + 1]
            sourceVirtualMipMapTexture.lodRectValues[lod * 4 + 2] =
                sourceVirtualMipMapTexture.lodRectValues[(sourceVirtualMipMapTexture.lodCount - 1) * 4 + 2]
            sourceVirtualMipMapTexture.lodRectValues[lod * 4 + 3] =
                sourceVirtualMipMapTexture.lodRectValues[(sourceVirtualMipMapTexture.lodCount - 1) * 4 + 3]
        }

        sourceRequest.recycle()
        // The output framebuffer takes the source mip-map's size, so the second blur pass of every
        // mode renders at that resolution.
        frameBufferTexture.changeSize(sourceVirtualMipMapTexture.width, sourceVirtualMipMapTexture.height)
        return sourceVirtualMipMapTexture
    }

    /**
     * Renders the radial focus blur.
     *
     * @param blurRadius The maximal radius of the blur this is also the step of the mipMaps
     * @param regionRect The rect in the world coords that described what we should
     *      actually render.
     * @param scaleContext The current scale context for this matrix.
     */
    protected fun blurRadial(blurRadius: Float, regionRect: MultiRect, scaleContext: TransformedVector) {
        // sourceWidth serves as the radius of the sharp inner area, and the gradient is how far
        // sourceHeight extends past it.
        val sourcePositionX = scaleContext.sourcePositionX
        val startPositionY = scaleContext.sourcePositionY
        val startRadius = scaleContext.sourceWidth
        val gradientRadius = scaleContext.sourceHeight - scaleContext.sourceWidth

        // Selects the shader setup for a virtual mip-map with the source's level count. It is
        // called before use(), and the level count must match the texture passed to
        // setUniformImage.
        radialBlurProgram.setProgramConfig(
            GlVirtualMipMapTexture.VirtualTextureType.TEXTURE_CHOICE,
            sourceVirtualMipMapTexture.lodCount
        )

        radialBlurProgram.also {
            it.use()
            // Maps the requested region inside imageRect onto a surface the size of the source
            // mip-map. These coordinates stay in force for both passes.
            it.setChunkWorldCords(
                regionRect, imageRect,
                sourceVirtualMipMapTexture.width,
                sourceVirtualMipMapTexture.height
            )
            it.setUniformTexSize(sourceVirtualMipMapTexture.width, sourceVirtualMipMapTexture.height)
            // The radius computed in doOperation, together with the size, gradient and start
            // position set next, is shared by both passes, because the program stays in use
            // between them.
            it.setUniformBlurRadius(blurRadius)
            it.setUniformSize(startRadius)
            it.setUniformGradientSize(gradientRadius)
            it.setUniformStartPosition(sourcePositionX, startPositionY)


            val pixelScaleX = sourceVirtualMipMapTexture.width
            val pixelScaleY = sourceVirtualMipMapTexture.height

            val minOffset = sourceVirtualMipMapTexture.offset
            val lodSteps = sourceVirtualMipMapTexture.lodSteps

            val region: MultiRect? = null

            // The first-pass target copies the source mip-map's border and step count, so its
            // levels line up with the levels being read.
            preStepVirtualMipMapTexture.offset = minOffset
            preStepVirtualMipMapTexture.lodSteps = lodSteps

            val maxOffset = minOffset * (1 shl lodSteps)
            // Same level-count formula as updateSourceAsMipMap, but sized from the source
            // mip-map's width and height rather than from the request.
            preStepVirtualMipMapTexture.lodCount = butMax(
                8, ceil(
                    log2(
                        butMin(
                            (max(pixelScaleX, pixelScaleY) + maxOffset).toDouble() / (GlTexture.maxTextureSize / 2.0),
                            1.0
                        )
                    )
                ).toInt() + 1
            )
            preStepVirtualMipMapTexture.virtualWidth = pixelScaleX
            preStepVirtualMipMapTexture.virtualHeight = pixelScaleY
            val createNativeMipMapForLastLod = lodSteps > preStepVirtualMipMapTexture.lodCount
            // First pass: for each level, the radial program reads the whole source mip-map and
            // writes into the matching pre-step framebuffer, with the same size, border and filter
            // rules as the source levels.
            for (lod in 0 until preStepVirtualMipMapTexture.lodCount) {
                val scale = 1 shl lod
                val createMipMap = createNativeMipMapForLastLod && lod == preStepVirtualMipMapTexture.lodCount - 1
                val offset = (if (createMipMap) 1 shl (lodSteps - lod) else 1) * minOffset
                val xRes = butMin(offset * 2 + pixelScaleX / scale, 1)
                val yRes = butMin(offset * 2 + pixelScaleY / scale, 1)

                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 0] = xRes
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 1] = yRes
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 2] = offset
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 3] = 2 * offset
                (preStepVirtualMipMapTexture.frameBuffers[lod] as GlFrameBufferTexture).apply {
                    when {
                        preStepVirtualMipMapTexture.lodCount == 1 -> setBehave(GLES20.GL_LINEAR_MIPMAP_LINEAR)
                        createMipMap -> {
                            setBehave(GLES20.GL_LINEAR_MIPMAP_NEAREST)
                        }
                        else -> {
                            setBehave(GLES20.GL_LINEAR)
                        }
                    }
                    changeSize(xRes, yRes)
                }
                try {
                    (preStepVirtualMipMapTexture.frameBuffers[lod] as GlFrameBufferTexture).startRecord(true)
                    val stepInfo = GlVirtualMipMapTexture.StepInfo.obtain().apply {
                        this.xRes = xRes
                        this.yRes = yRes
                        offsetTop = offset * scale
                        offsetLeft = offset * scale
                        offsetRight = offset * scale
                        offsetBottom = offset * scale
                        sourceSample = scale
                        relativeOffsetTop = offset.toFloat() / yRes
                        relativeOffsetLeft = offset.toFloat() / xRes
                        relativeOffsetRight = offset.toFloat() / xRes
                        relativeOffsetBottom = offset.toFloat() / yRes

                        when {
                            region != null -> {
                                this.region.set(region)
                                this.region.addMargin(
                                    offsetLeft * preStepVirtualMipMapTexture.samplingX,
                                    offsetTop * preStepVirtualMipMapTexture.samplingY,
                                    offsetRight * preStepVirtualMipMapTexture.samplingX,
                                    offsetBottom * preStepVirtualMipMapTexture.samplingY
                                )
                            }
                        }
                    }

                    // The relative border tells the program how much of this framebuffer is
                    // padding. The blurred output then covers the padded area too, and the second
                    // pass can sample across level edges.
                    radialBlurProgram.setOffset(stepInfo.relativeOffsetLeft, stepInfo.relativeOffsetTop, stepInfo.relativeOffsetRight, stepInfo.relativeOffsetBottom)
                    radialBlurProgram.setUniformImage(sourceVirtualMipMapTexture)
                    // Positive delta on both axes in the first pass. The second pass below flips
                    // the sign of the x component.
                    radialBlurProgram.setUniformDelta(DELTA, DELTA)

                    radialBlurProgram.blitToViewPort()
                    stepInfo.recycle()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    (preStepVirtualMipMapTexture.frameBuffers[lod] as GlFrameBufferTexture).stopRecord()
                }
            }

            // Copy last lod to highest lods that are not rendered in this session
            for (lod in preStepVirtualMipMapTexture.lodCount until 8) {
                // Keeps all eight pre-step slots valid for the second pass, which reads this
                // texture through the same virtual lookup.
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 0] =
                    preStepVirtualMipMapTexture.lodRectValues[(preStepVirtualMipMapTexture.lodCount - 1) * 4 + 0]
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 1] =
                    preStepVirtualMipMapTexture.lodRectValues[(preStepVirtualMipMapTexture.lodCount - 1) * 4 + 1]
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 2] =
                    preStepVirtualMipMapTexture.lodRectValues[(preStepVirtualMipMapTexture.lodCount - 1) * 4 + 2]
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 3] =
                    preStepVirtualMipMapTexture.lodRectValues[(preStepVirtualMipMapTexture.lodCount - 1) * 4 + 3]
            }

            // Second pass: blurs the pre-step mip-map again into the single output framebuffer
            // that doOperation returns.
            try {
                frameBufferTexture.startRecord(true)
                // Offsets are zero because the output framebuffer has no border.
                radialBlurProgram.setOffset(0f, 0f, 0f, 0f)

                radialBlurProgram.setUniformImage(preStepVirtualMipMapTexture)
                radialBlurProgram.setUniformDelta(-DELTA, DELTA)

                radialBlurProgram.blitToViewPort()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                frameBufferTexture.stopRecord()
            }
        }
    }

    /**
     * Renders the mirrored focus blur.
     *
     * @param blurRadius The maximal radius of the blur this is also the step of the mipMaps
     * @param regionRect The rect in the world coords that described what we should
     *      actually render.
     * @param scaleContext The current scale context for this matrix.
     */
    protected fun blurMirrored(blurRadius: Float, regionRect: MultiRect, scaleContext: TransformedVector) {
        // The focus centre plus the rotation define the axis of the sharp band. sourceWidth gives
        // its half width and the height difference gives the fade length.
        val sourcePositionX = scaleContext.sourcePositionX
        val startPositionY = scaleContext.sourcePositionY
        val startRotate = scaleContext.sourceRotation
        val startRadius = scaleContext.sourceWidth
        val gradientRadius = scaleContext.sourceHeight - scaleContext.sourceWidth

        // Two points 1000 units left and right of the centre, on a horizontal line through it,
        // before rotation.
        dualPositionDummy[0] = sourcePositionX - 1000
        dualPositionDummy[1] = startPositionY
        dualPositionDummy[2] = 1000 + sourcePositionX
        dualPositionDummy[3] = startPositionY

        val transformation = Transformation.obtain()
        // Rotating both points about the centre by the focus angle turns them into a line through
        // the centre at that angle. Example: a centre at (500, 300) with 0 rotation keeps (-500,
        // 300) and (1500, 300).
        transformation.setRotate(startRotate, sourcePositionX, startPositionY)
        transformation.mapPoints(dualPositionDummy)
        transformation.recycle()

        // Same setup as the radial pass: the configuration before use(), then the chunk
        // coordinates for both passes.
        mirroredBlurProgram.setProgramConfig(
            GlVirtualMipMapTexture.VirtualTextureType.TEXTURE_CHOICE,
            sourceVirtualMipMapTexture.lodCount
        )

        mirroredBlurProgram.also {
            it.use()
            it.setChunkWorldCords(
                regionRect, imageRect,
                sourceVirtualMipMapTexture.width,
                sourceVirtualMipMapTexture.height
            )

            it.setUniformTexSize(sourceVirtualMipMapTexture.width, sourceVirtualMipMapTexture.height)
            it.setUniformBlurRadius(blurRadius)
            it.setUniformSize(startRadius)
            it.setUniformGradientSize(gradientRadius)
            // The shader gets the rotated line's two ends instead of a single centre, so the band
            // runs along that line.
            it.setUniformStartPosition(dualPositionDummy[0], dualPositionDummy[1])
            it.setUniformEndPosition(dualPositionDummy[2], dualPositionDummy[3])

            val pixelScaleX = sourceVirtualMipMapTexture.width
            val pixelScaleY = sourceVirtualMipMapTexture.height

            val minOffset = sourceVirtualMipMapTexture.offset
            val lodSteps = sourceVirtualMipMapTexture.lodSteps

            val region: MultiRect? = null

            // From here on, the two-pass flow matches blurRadial. The pre-step mip-map mirrors the
            // source geometry, gets the first pass level by level, and then feeds the output pass.
            preStepVirtualMipMapTexture.offset = minOffset
            preStepVirtualMipMapTexture.lodSteps = lodSteps

            val maxOffset = minOffset * (1 shl lodSteps)
            preStepVirtualMipMapTexture.lodCount = butMax(
                8, ceil(
                    log2(
                        butMin(
                            (max(pixelScaleX, pixelScaleY) + maxOffset).toDouble() / (GlTexture.maxTextureSize / 2.0),
                            1.0
                        )
                    )
                ).toInt() + 1
            )
            preStepVirtualMipMapTexture.virtualWidth = pixelScaleX
            preStepVirtualMipMapTexture.virtualHeight = pixelScaleY
            // As in the source mip-map, only the last pre-step level can become a native mip-map
            // level with a scaled-up border.
            val createNativeMipMapForLastLod = lodSteps > preStepVirtualMipMapTexture.lodCount
            for (lod in 0 until preStepVirtualMipMapTexture.lodCount) {
                val scale = 1 shl lod
                val createMipMap = createNativeMipMapForLastLod && lod == preStepVirtualMipMapTexture.lodCount - 1
                val offset = (if (createMipMap) 1 shl (lodSteps - lod) else 1) * minOffset
                val xRes = butMin(offset * 2 + pixelScaleX / scale, 1)
                val yRes = butMin(offset * 2 + pixelScaleY / scale, 1)

                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 0] = xRes
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 1] = yRes
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 2] = offset
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 3] = 2 * offset
                (preStepVirtualMipMapTexture.frameBuffers[lod] as GlFrameBufferTexture).apply {
                    when {
                        preStepVirtualMipMapTexture.lodCount == 1 -> setBehave(GLES20.GL_LINEAR_MIPMAP_LINEAR)
                        createMipMap -> {
                            setBehave(GLES20.GL_LINEAR_MIPMAP_NEAREST)
                        }
                        else -> {
                            setBehave(GLES20.GL_LINEAR)
                        }
                    }
                    changeSize(xRes, yRes)
                }
                try {
                    (preStepVirtualMipMapTexture.frameBuffers[lod] as GlFrameBufferTexture).startRecord(true)
                    val stepInfo = GlVirtualMipMapTexture.StepInfo.obtain().apply {
                        this.xRes = xRes
                        this.yRes = yRes
                        offsetTop = offset * scale
                        offsetLeft = offset * scale
                        offsetRight = offset * scale
                        offsetBottom = offset * scale
                        sourceSample = scale
                        relativeOffsetTop = offset.toFloat() / yRes
                        relativeOffsetLeft = offset.toFloat() / xRes
                        relativeOffsetRight = offset.toFloat() / xRes
                        relativeOffsetBottom = offset.toFloat() / yRes

                        when {
                            region != null -> {
                                this.region.set(region)
                                this.region.addMargin(
                                    offsetLeft * preStepVirtualMipMapTexture.samplingX,
                                    offsetTop * preStepVirtualMipMapTexture.samplingY,
                                    offsetRight * preStepVirtualMipMapTexture.samplingX,
                                    offsetBottom * preStepVirtualMipMapTexture.samplingY
                                )
                            }
                        }
                    }

                    // First-pass draw for this level: relative border, positive delta, and the
                    // source mip-map as input.
                    mirroredBlurProgram.setOffset(stepInfo.relativeOffsetLeft, stepInfo.relativeOffsetTop, stepInfo.relativeOffsetRight, stepInfo.relativeOffsetBottom)
                    mirroredBlurProgram.setUniformDelta(DELTA, DELTA)
                    mirroredBlurProgram.setUniformImage(sourceVirtualMipMapTexture)

                    mirroredBlurProgram.blitToViewPort()
                    stepInfo.recycle()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    (preStepVirtualMipMapTexture.frameBuffers[lod] as GlFrameBufferTexture).stopRecord()
                }
            }

            // Copy last lod to highest lods that are not rendered in this session
            for (lod in preStepVirtualMipMapTexture.lodCount until 8) {
                // Copies the deepest pre-step level's rect values into the remaining slots up to
                // eight.
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 0] =
                    preStepVirtualMipMapTexture.lodRectValues[(preStepVirtualMipMapTexture.lodCount - 1) * 4 + 0]
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 1] =
                    preStepVirtualMipMapTexture.lodRectValues[(preStepVirtualMipMapTexture.lodCount - 1) * 4 + 1]
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 2] =
                    preStepVirtualMipMapTexture.lodRectValues[(preStepVirtualMipMapTexture.lodCount - 1) * 4 + 2]
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 3] =
                    preStepVirtualMipMapTexture.lodRectValues[(preStepVirtualMipMapTexture.lodCount - 1) * 4 + 3]
            }

            // Second pass into the output framebuffer, with no border and the x delta negated.
            try {
                frameBufferTexture.startRecord(true)
                mirroredBlurProgram.setOffset(0f, 0f, 0f, 0f)

                mirroredBlurProgram.setUniformDelta(-DELTA, DELTA)
                mirroredBlurProgram.setUniformImage(preStepVirtualMipMapTexture)
                mirroredBlurProgram.blitToViewPort()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                frameBufferTexture.stopRecord()
            }
        }
    }

    /**
     * Renders the gaussian blur over the whole image.
     *
     * @param blurRadius The maximal radius of the blur this is also the step of the mipMaps
     * @param regionRect The rect in the world coords that described what we should
     *      actually render.
     */
    protected fun blurGaussian(blurRadius: Float, regionRect: MultiRect) {
        // Gaussian needs no focus shape, so only the texture geometry and the blur radius are set
        // before the two passes.
        gaussianBlurProgram.setProgramConfig(
            GlVirtualMipMapTexture.VirtualTextureType.TEXTURE_CHOICE,
            sourceVirtualMipMapTexture.lodCount
        )

        gaussianBlurProgram.also {
            it.use()
            it.setChunkWorldCords(
                regionRect, imageRect,
                sourceVirtualMipMapTexture.width,
                sourceVirtualMipMapTexture.height
            )
            it.setUniformTexSize(sourceVirtualMipMapTexture.width, sourceVirtualMipMapTexture.height)
            // Without a sharp area, the whole region is blurred at this radius.
            it.setUniformBlurRadius(blurRadius)
            val pixelScaleX = sourceVirtualMipMapTexture.width
            val pixelScaleY = sourceVirtualMipMapTexture.height

            val minOffset = sourceVirtualMipMapTexture.offset
            val lodSteps = sourceVirtualMipMapTexture.lodSteps

            val region: MultiRect? = null

            // The pre-step mip-map takes the same border and step count as the source so the first
            // pass writes matching levels.
            preStepVirtualMipMapTexture.offset = minOffset
            preStepVirtualMipMapTexture.lodSteps = lodSteps

            val maxOffset = minOffset * (1 shl lodSteps)
            // Level count is derived from the source mip-map's size and capped at 8, exactly as
            // for the other modes.
            preStepVirtualMipMapTexture.lodCount = butMax(
                8, ceil(
                    log2(
                        butMin(
                            (max(pixelScaleX, pixelScaleY) + maxOffset).toDouble() / (GlTexture.maxTextureSize / 2.0),
                            1.0
                        )
                    )
                ).toInt() + 1
            )
            preStepVirtualMipMapTexture.virtualWidth = pixelScaleX
            preStepVirtualMipMapTexture.virtualHeight = pixelScaleY
            val createNativeMipMapForLastLod = lodSteps > preStepVirtualMipMapTexture.lodCount
            // Each level is resized and filtered by the same rules as before drawing into it. A
            // stale size from a previous call would otherwise crop or stretch the level.
            for (lod in 0 until preStepVirtualMipMapTexture.lodCount) {
                val scale = 1 shl lod
                val createMipMap = createNativeMipMapForLastLod && lod == preStepVirtualMipMapTexture.lodCount - 1
                val offset = (if (createMipMap) 1 shl (lodSteps - lod) else 1) * minOffset
                val xRes = butMin(offset * 2 + pixelScaleX / scale, 1)
                val yRes = butMin(offset * 2 + pixelScaleY / scale, 1)

                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 0] = xRes
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 1] = yRes
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 2] = offset
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 3] = 2 * offset
                (preStepVirtualMipMapTexture.frameBuffers[lod] as GlFrameBufferTexture).apply {
                    when {
                        preStepVirtualMipMapTexture.lodCount == 1 -> setBehave(GLES20.GL_LINEAR_MIPMAP_LINEAR)
                        createMipMap -> {
                            setBehave(GLES20.GL_LINEAR_MIPMAP_NEAREST)
                        }
                        else -> {
                            setBehave(GLES20.GL_LINEAR)
                        }
                    }
                    changeSize(xRes, yRes)
                }

                try {
                    (preStepVirtualMipMapTexture.frameBuffers[lod] as GlFrameBufferTexture).startRecord(true)
                    val stepInfo = GlVirtualMipMapTexture.StepInfo.obtain().apply {
                        this.xRes = xRes
                        this.yRes = yRes
                        offsetTop = offset * scale
                        offsetLeft = offset * scale
                        offsetRight = offset * scale
                        offsetBottom = offset * scale
                        sourceSample = scale
                        relativeOffsetTop = offset.toFloat() / yRes
                        relativeOffsetLeft = offset.toFloat() / xRes
                        relativeOffsetRight = offset.toFloat() / xRes
                        relativeOffsetBottom = offset.toFloat() / yRes
                        if (region != null) {
                            this.region.set(region)
                            this.region.addMargin(
                                offsetLeft * preStepVirtualMipMapTexture.samplingX,
                                offsetTop * preStepVirtualMipMapTexture.samplingY,
                                offsetRight * preStepVirtualMipMapTexture.samplingX,
                                offsetBottom * preStepVirtualMipMapTexture.samplingY
                            )
                        }
                    }
                    // First-pass draw: reads the source mip-map with this level's relative border
                    // and a positive delta.
                    gaussianBlurProgram.setOffset(stepInfo.relativeOffsetLeft, stepInfo.relativeOffsetTop, stepInfo.relativeOffsetRight, stepInfo.relativeOffsetBottom)
                    gaussianBlurProgram.setUniformDelta(DELTA, DELTA)
                    gaussianBlurProgram.setUniformImage(sourceVirtualMipMapTexture)
                    gaussianBlurProgram.blitToViewPort()
                    stepInfo.recycle()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    (preStepVirtualMipMapTexture.frameBuffers[lod] as GlFrameBufferTexture).stopRecord()
                }
            }
            // Copy last lod to highest lods that are not rendered in this session
            for (lod in preStepVirtualMipMapTexture.lodCount until 8) {
                // Keeps slots beyond lodCount equal to the deepest level.
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 0] =
                    preStepVirtualMipMapTexture.lodRectValues[(preStepVirtualMipMapTexture.lodCount - 1) * 4 + 0]
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 1] =
                    preStepVirtualMipMapTexture.lodRectValues[(preStepVirtualMipMapTexture.lodCount - 1) * 4 + 1]
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 2] =
                    preStepVirtualMipMapTexture.lodRectValues[(preStepVirtualMipMapTexture.lodCount - 1) * 4 + 2]
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 3] =
                    preStepVirtualMipMapTexture.lodRectValues[(preStepVirtualMipMapTexture.lodCount - 1) * 4 + 3]
            }

            // Second pass from the pre-step mip-map into the output framebuffer. Recording stops
            // in finally even if the draw throws.
            try {
                frameBufferTexture.startRecord(true)
                gaussianBlurProgram.setOffset(0f, 0f, 0f, 0f)
                gaussianBlurProgram.setUniformImage(preStepVirtualMipMapTexture)
                gaussianBlurProgram.setUniformDelta(-DELTA, DELTA)
                gaussianBlurProgram.blitToViewPort()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                frameBufferTexture.stopRecord()
            }
        }
    }

    /**
     * Renders the linear focus blur.
     *
     * @param blurRadius The maximal radius of the blur this is also the step of the mipMaps
     * @param regionRect The rect in the world coords that described what we should
     *      actually render.
     * @param scaleContext  The current scale context for this matrix.
     */
    protected fun blurLinear(blurRadius: Float, regionRect: MultiRect, scaleContext: TransformedVector) {
        // The linear band is set by the centre, the rotation and a gradient length equal to
        // sourceHeight minus sourceWidth.
        val sourcePositionX = scaleContext.sourcePositionX
        val startPositionY = scaleContext.sourcePositionY
        val startRotate = scaleContext.sourceRotation
        val gradientRadius = scaleContext.sourceHeight - scaleContext.sourceWidth

        // The start point is the focus centre, and the end point lies gradientRadius units above
        // it before rotation.
        dualPositionDummy[0] = sourcePositionX
        dualPositionDummy[1] = startPositionY
        dualPositionDummy[2] = sourcePositionX
        dualPositionDummy[3] = startPositionY - gradientRadius

        val transformation = Transformation.obtain()
        // Rotation about the centre turns the vertical offset into the focus direction. Example: a
        // centre at (400, 400) with gradient 100 and 0 rotation gives the end point (400, 300).
        transformation.setRotate(startRotate, sourcePositionX, startPositionY)
        transformation.mapPoints(dualPositionDummy)
        transformation.recycle()

        linearBlurProgram.setProgramConfig(
            GlVirtualMipMapTexture.VirtualTextureType.TEXTURE_CHOICE,
            sourceVirtualMipMapTexture.lodCount
        )

        linearBlurProgram.also {
            it.use()
            it.setChunkWorldCords(
                regionRect, imageRect,
                sourceVirtualMipMapTexture.width,
                sourceVirtualMipMapTexture.height
            )
            it.setUniformTexSize(sourceVirtualMipMapTexture.width, sourceVirtualMipMapTexture.height)
            it.setUniformBlurRadius(blurRadius)
            // Only the start and end points go in here; the linear program gets no size or
            // gradient uniform. The distance between the points carries the gradient length.
            it.setUniformStartPosition(dualPositionDummy[0], dualPositionDummy[1])
            it.setUniformEndPosition(dualPositionDummy[2], dualPositionDummy[3])

            val pixelScaleX = sourceVirtualMipMapTexture.width
            val pixelScaleY = sourceVirtualMipMapTexture.height

            val minOffset = sourceVirtualMipMapTexture.offset
            val lodSteps = sourceVirtualMipMapTexture.lodSteps

            val region: MultiRect? = null

            // Same pre-step geometry setup as the other modes, read from the source mip-map that
            // updateSourceAsMipMap built.
            preStepVirtualMipMapTexture.offset = minOffset
            preStepVirtualMipMapTexture.lodSteps = lodSteps

            val maxOffset = minOffset * (1 shl lodSteps)
            preStepVirtualMipMapTexture.lodCount = butMax(
                8, ceil(
                    log2(
                        butMin(
                            (max(pixelScaleX, pixelScaleY) + maxOffset).toDouble() / (GlTexture.maxTextureSize / 2.0),
                            1.0
                        )
                    )
                ).toInt() + 1
            )
            preStepVirtualMipMapTexture.virtualWidth = pixelScaleX
            preStepVirtualMipMapTexture.virtualHeight = pixelScaleY
            // When lodSteps exceeds the level count, the last pre-step level is padded for the
            // deeper steps and filtered as a native mip-map.
            val createNativeMipMapForLastLod = lodSteps > preStepVirtualMipMapTexture.lodCount
            for (lod in 0 until preStepVirtualMipMapTexture.lodCount) {
                val scale = 1 shl lod
                val createMipMap = createNativeMipMapForLastLod && lod == preStepVirtualMipMapTexture.lodCount - 1
                val offset = (if (createMipMap) 1 shl (lodSteps - lod) else 1) * minOffset
                val xRes = butMin(offset * 2 + pixelScaleX / scale, 1)
                val yRes = butMin(offset * 2 + pixelScaleY / scale, 1)

                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 0] = xRes
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 1] = yRes
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 2] = offset
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 3] = 2 * offset
                (preStepVirtualMipMapTexture.frameBuffers[lod] as GlFrameBufferTexture).apply {
                    when {
                        preStepVirtualMipMapTexture.lodCount == 1 -> setBehave(GLES20.GL_LINEAR_MIPMAP_LINEAR)
                        createMipMap -> {
                            setBehave(GLES20.GL_LINEAR_MIPMAP_NEAREST)
                        }
                        else -> {
                            setBehave(GLES20.GL_LINEAR)
                        }
                    }
                    changeSize(xRes, yRes)
                }
                try {
                    (preStepVirtualMipMapTexture.frameBuffers[lod] as GlFrameBufferTexture).startRecord(true)
                    val stepInfo = GlVirtualMipMapTexture.StepInfo.obtain().apply {
                        this.xRes = xRes
                        this.yRes = yRes
                        offsetTop = offset * scale
                        offsetLeft = offset * scale
                        offsetRight = offset * scale
                        offsetBottom = offset * scale
                        sourceSample = scale
                        relativeOffsetTop = offset.toFloat() / yRes
                        relativeOffsetLeft = offset.toFloat() / xRes
                        relativeOffsetRight = offset.toFloat() / xRes
                        relativeOffsetBottom = offset.toFloat() / yRes
                        if (region != null) {
                            this.region.set(region)
                            this.region.addMargin(
                                offsetLeft * preStepVirtualMipMapTexture.samplingX,
                                offsetTop * preStepVirtualMipMapTexture.samplingY,
                                offsetRight * preStepVirtualMipMapTexture.samplingX,
                                offsetBottom * preStepVirtualMipMapTexture.samplingY
                            )
                        }
                    }

                    // First-pass draw into this level's framebuffer, which startRecord bound
                    // above; the finally block always unbinds it.
                    linearBlurProgram.setOffset(stepInfo.relativeOffsetLeft, stepInfo.relativeOffsetTop, stepInfo.relativeOffsetRight, stepInfo.relativeOffsetBottom)
                    linearBlurProgram.setUniformDelta(DELTA, DELTA)
                    linearBlurProgram.setUniformImage(sourceVirtualMipMapTexture)

                    linearBlurProgram.blitToViewPort()
                    stepInfo.recycle()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    (preStepVirtualMipMapTexture.frameBuffers[lod] as GlFrameBufferTexture).stopRecord()
                }
            }

            // Copy last lod to highest lods that are not rendered in this session
            for (lod in preStepVirtualMipMapTexture.lodCount until 8) {
                // Fills the unrendered pre-step slots with the deepest level's rect so the second
                // pass reads consistent geometry.
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 0] =
                    preStepVirtualMipMapTexture.lodRectValues[(preStepVirtualMipMapTexture.lodCount - 1) * 4 + 0]
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 1] =
                    preStepVirtualMipMapTexture.lodRectValues[(preStepVirtualMipMapTexture.lodCount - 1) * 4 + 1]
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 2] =
                    preStepVirtualMipMapTexture.lodRectValues[(preStepVirtualMipMapTexture.lodCount - 1) * 4 + 2]
                preStepVirtualMipMapTexture.lodRectValues[lod * 4 + 3] =
                    preStepVirtualMipMapTexture.lodRectValues[(preStepVirtualMipMapTexture.lodCount - 1) * 4 + 3]
            }

            // Final pass writes the linear blur into frameBufferTexture, which doOperation then
            // returns.
            try {
                frameBufferTexture.startRecord(true)
                linearBlurProgram.setOffset(0f, 0f, 0f, 0f)

                linearBlurProgram.setUniformDelta(-DELTA, DELTA)
                linearBlurProgram.setUniformImage(preStepVirtualMipMapTexture)
                linearBlurProgram.blitToViewPort()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                frameBufferTexture.stopRecord()
            }
        }
    }
}
