/*
 * Keeps a shape's position, radius, width, height and rotation in source space as plain fields,
 * and gives destination values only through its forward transformation on reads and the inverse on
 * writes. Call updateTransformation before reading or writing destination or relative values: it
 * refreshes both transformations and the image size they depend on. Instances come from the
 * companion recycler, and reset brings an instance back to an identity transformation and a 1 by 1
 * image.
 */
package ly.img.android.pesdk.utils

import ly.img.android.pesdk.backend.model.chunk.Recyclable
import ly.img.android.pesdk.backend.model.chunk.Recycler
import ly.img.android.pesdk.backend.model.chunk.Resettable
import ly.img.android.pesdk.backend.model.chunk.Transformation

/**
 * A positioned, sized and rotated thing seen twice: in source space (the image, in pixels) and in
 * destination space (the screen), joined by a [Transformation] from source to destination.
 * The source values are kept; the destination values are mapped on each read and mapped back on
 * each write. The relative values are the source values divided by the image size: positions by
 * width and height, sizes by the image's shorter side.
 */
class TransformedVector : Recyclable, Resettable {
    override var alsoRecyclable: Recyclable? = null

    /**
     * Reads go through the forward transformation and writes through the inverse.
     * updateTransformation refreshes both together; if only the forward one changed, destination
     * writes would map back wrongly.
     */
    private val transformation = Transformation.permanent()
    private val inverted = Transformation.permanent()
    /**
     * Image size starts at 1 so the relative getters divide by 1, not 0, before a size is given. A
     * zero size passed in later makes them infinite or NaN.
     */
    private var imageWidth = 1f
    private var imageHeight = 1f
    /**
     * One scratch array is shared by mapToDestination and setDestinationPosition, so an array
     * returned by a map call is overwritten by the next one.
     */
    private val point = FloatArray(2)

    var sourcePositionX = 0f
    var sourcePositionY = 0f
    var sourceRadius = 0f
    var sourceWidth = 0f
    var sourceHeight = 0f
    var sourceRotation = 0f

    /**
     * Sizes are relative to the shorter side, so both axes use one scale: a relative radius of 0.5
     * on a 400x300 image is 150 pixels.
     */
    private val shortSide: Float
        get() = Math.min(imageWidth, imageHeight)

    /** Sets the source to destination transformation (none if null) and the image size. */
    fun updateTransformation(transformation: Transformation?, imageWidth: Float, imageHeight: Float) {
        // A null transformation means identity.
        if (transformation == null) this.transformation.reset() else this.transformation.set(transformation)
        this.transformation.invert(inverted)
        this.imageWidth = imageWidth
        this.imageHeight = imageHeight
    }

    fun updateTransformation(transformation: Transformation?, imageWidth: Int, imageHeight: Int) =
        updateTransformation(transformation, imageWidth.toFloat(), imageHeight.toFloat())

    /** Sets the transformation and keeps the image size. */
    fun updateTransformation(transformation: Transformation?) = updateTransformation(transformation, imageWidth, imageHeight)

    /**
     * Writing only x reads the current destination y, which is mapped forward and then back again.
     * Float rounding may shift the source y slightly.
     */
    var destinationPositionX: Float
        get() = mapToDestination()[0]
        set(value) = setDestinationPosition(value, destinationPositionY)

    var destinationPositionY: Float
        get() = mapToDestination()[1]
        set(value) = setDestinationPosition(destinationPositionX, value)

    /**
     * Radius, width and height all go through mapRadius, so each is mapped as a length, not along
     * an axis.
     */
    var destinationRadius: Float
        get() = transformation.mapRadius(sourceRadius)
        set(value) {
            sourceRadius = inverted.mapRadius(value)
        }

    var destinationWidth: Float
        get() = transformation.mapRadius(sourceWidth)
        set(value) {
            sourceWidth = inverted.mapRadius(value)
        }

    var destinationHeight: Float
        get() = transformation.mapRadius(sourceHeight)
        set(value) {
            sourceHeight = inverted.mapRadius(value)
        }

    var destinationRotation: Float
        get() = transformation.mapRotation(sourceRotation)
        set(value) {
            sourceRotation = inverted.mapRotation(value)
        }

    /**
     * Example: a source x of 320 on an image 640 wide gives 0.5.
     */
    val relativeSourcePositionX: Double
        get() = sourcePositionX.toDouble() / imageWidth
    val relativeSourcePositionY: Double
        get() = sourcePositionY.toDouble() / imageHeight
    var relativeSourceRadiusShortSide: Double
        get() = sourceRadius.toDouble() / shortSide
        /**
         * The setter gets this JVM name because the default name would clash with
         * setRelativeSourceRadiusShortSide below, which has the same signature.
         */
        @JvmName("assignRelativeSourceRadiusShortSide")
        set(value) = setRelativeSourceRadiusShortSide(value)
    val relativeSourceWidthShortSide: Double
        get() = sourceWidth.toDouble() / shortSide
    val relativeSourceHeightShortSide: Double
        get() = sourceHeight.toDouble() / shortSide

    private fun mapToDestination(): FloatArray {
        point[0] = sourcePositionX
        point[1] = sourcePositionY
        transformation.mapPoints(point)
        return point
    }

    fun setSource(x: Float, y: Float) {
        sourcePositionX = x
        sourcePositionY = y
    }

    /**
     * This is the inverse of the relative getters, and it needs the image size set first. On an
     * 800x600 image, x 0.25 gives 200 and radius 0.1 gives 60.
     */
    fun setRelativeSource(x: Double, y: Double, radius: Double, rotation: Float) {
        sourcePositionX = (x * imageWidth).toFloat()
        sourcePositionY = (y * imageHeight).toFloat()
        sourceRadius = (radius * shortSide).toFloat()
        sourceRotation = rotation
    }

    fun setRelativeSource(x: Double, y: Double, width: Double, height: Double, rotation: Float) {
        sourcePositionX = (x * imageWidth).toFloat()
        sourcePositionY = (y * imageHeight).toFloat()
        sourceWidth = (width * shortSide).toFloat()
        sourceHeight = (height * shortSide).toFloat()
        sourceRotation = rotation
    }

    fun setRelativeSourceRadiusShortSide(radius: Double) {
        sourceRadius = (radius * shortSide).toFloat()
    }

    fun setDestinationPosition(x: Float, y: Float) {
        point[0] = x
        point[1] = y
        inverted.mapPoints(point)
        sourcePositionX = point[0]
        sourcePositionY = point[1]
    }

    /** Moves the destination position by dx, dy. */
    fun setDestinationPositionOffset(dx: Float, dy: Float) {
        // The offset is in destination units: under a 2x scale, dx 10 moves the source by 5. Both
        // sums are evaluated before setDestinationPosition overwrites the shared point.
        val position = mapToDestination()
        setDestinationPosition(position[0] + dx, position[1] + dy)
    }

    /**
     * Default arguments read the current destination radius and rotation before the position
     * moves, so the ones left out keep their look.
     */
    fun setDestination(x: Float, y: Float, radius: Float = destinationRadius, rotation: Float = destinationRotation) {
        setDestinationPosition(x, y)
        destinationRadius = radius
        destinationRotation = rotation
    }

    fun setDestination(x: Float, y: Float, width: Float, height: Float, rotation: Float) {
        setDestinationPosition(x, y)
        destinationWidth = width
        destinationHeight = height
        destinationRotation = rotation
    }

    /**
     * Restores the state of a new instance before the object goes back to the recycler.
     */
    override fun reset() {
        transformation.reset()
        inverted.reset()
        imageWidth = 1f
        imageHeight = 1f
        sourcePositionX = 0f
        sourcePositionY = 0f
        sourceRadius = 0f
        sourceWidth = 0f
        sourceHeight = 0f
        sourceRotation = 0f
    }

    override fun recycle() = recycle(this)

    /**
     * The companion is itself the Recycler, so recycle(this) returns instances to it. The
     * JvmStatic override lets Java call TransformedVector.obtain().
     */
    companion object : Recycler<TransformedVector>(100, { TransformedVector() }) {
        @JvmStatic
        override fun obtain(): TransformedVector = super.obtain()
    }
}
