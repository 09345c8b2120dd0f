package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import kotlin.math.abs
import kotlin.math.min
import ly.img.android.PESDK
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.kotlin_extension.butMax
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.VectorUtils

/**
 * SnappingHelper takes care of modlating properly from the real position to the applied position
 * and back
 *
 * @param snapRangeInDP              the range of snapping (10f == 10dp)
 */
class SnappingHelper(
  // Snapping to a side is not done if its padding is NaN or infinite
  // If the percent padding is zero we still use it. So the guide lines are draw to the
  // edges.
  snapRangeInDP: Float = 10f,
  private val snapPaddingInPercentageLeft: Float = 0.05f,
  private val snapPaddingInPercentageTop: Float = 0.05f,
  private val snapPaddingInPercentageRight: Float = 0.05f,
  private val snapPaddingInPercentageBottom: Float = 0.05f,
  /**
   * If true the horizontal center of a sprite will snap in to the horizontal center of the
   * canvas, if it is nearby.
   */
  private val snapToHorizontalCenter: Boolean = true,
  /**
   * If true the vertical center of a sprite will snap in to the vertical center of the
   * canvas, if it is nearby.
   */
  private val snapToVerticalCenter: Boolean = true,
  /**
   * Rotation values in range 0-360 that the sprite rotation should snap to, if it is nearby
   * one of them. They don't need to be sorted.
   */
  rotationSnapPoints: FloatArray
) {

  /**
   * Returns true is snapping is currently applied to the x axis
   */
  var isSnappedAtX = false
    private set

  /**
   * Returns true is snapping is currently applied to the y axis
   */
  var isSnappedAtY = false
    private set

  /**
   * Returns true is snapping is currently applied to the rotation
   */
  var isSnappedAtRotation = false
    private set

  /**
   * Returns the applied offset to the sprite position if snapping kicks is on the x axis
   */
  var appliedOffsetX: Float = 0.0f
    private set
  /**
   * Returns the applied offset to the sprite position if snapping kicks is on the y axis
   */
  var appliedOffsetY: Float = 0.0f
    private set

  /**
   * A NaN or infinite padding disables snapping to that side. A zero padding still snaps, with the
   * sprite edge on the area edge.
   */
  private val snapToTop: Boolean = !snapPaddingInPercentageTop.isInfinite() && !snapPaddingInPercentageTop.isNaN()
  private val snapToLeft: Boolean = !snapPaddingInPercentageLeft.isInfinite() && !snapPaddingInPercentageLeft.isNaN()
  private val snapToRight: Boolean = !snapPaddingInPercentageRight.isInfinite() && !snapPaddingInPercentageRight.isNaN()
  private val snapToBottom: Boolean = !snapPaddingInPercentageBottom.isInfinite() && !snapPaddingInPercentageBottom.isNaN()

  /**
   * These counts size the snap point arrays and decide whether an axis snaps at all.
   */
  private val horizontalSnapPointCount: Int = listOf(snapToHorizontalCenter, snapToLeft, snapToRight).count { it }
  private val verticalSnapPointCount: Int = listOf(snapToVerticalCenter, snapToTop, snapToBottom).count { it }


  private var snapRangeInPixel: Float
  private var uiDensity: Float

  private val rotationSnapEnabled: Boolean
  private val positionXSnapEnabled: Boolean
  private val positionYSnapEnabled: Boolean
  private var sortedRotationSnappingPoints: FloatArray = floatArrayOf()

  private val posSnapLinePaint: Paint
  private val rotationSnapLinePaint: Paint
  private val boundingBoxSnapLinePaint: Paint

  init {
    uiDensity = PESDK.getAppResource().displayMetrics.density
    // Example: density 2.625 turns the default 10 dp into 26.25 px.
    snapRangeInPixel = uiDensity * snapRangeInDP
    // Prepare sorted rotation snap points
    run {
      // These defaults make an empty input pass the check below as 0 + 360 - 360 = 0, so nothing
      // is appended, the array stays empty and rotation snapping is disabled.
      val first = rotationSnapPoints.minOrNull() ?: 0f
      val last = rotationSnapPoints.maxOrNull() ?: 360f

      // If the largest point already lies within 0.1 of the smallest point plus 360 (e.g. both 0
      // and 360 are given), the points are only sorted. Otherwise the smallest point is repeated
      // one turn later: {0, 90, 180, 270} becomes {0, 90, 180, 270, 360}, so 355 can snap up to
      // 360.
      sortedRotationSnappingPoints =
        if ((first + 360) - last < 0.1) {
          rotationSnapPoints.copyOf().apply { sort() }
        } else {
          // Repeat the smallest point one turn later, so snapping also works across 360
          rotationSnapPoints.copyOf(rotationSnapPoints.size + 1).apply {
            this[size - 1] = 360 + first
            sort()
          }
        }
    }

    rotationSnapEnabled = sortedRotationSnappingPoints.isNotEmpty()
    positionXSnapEnabled = horizontalSnapPointCount > 0
    positionYSnapEnabled = verticalSnapPointCount > 0

    posSnapLinePaint = Paint().apply {
      isAntiAlias = true
      isFilterBitmap = true
      style = Paint.Style.STROKE
      color = SnappingStyle.posSnapLineColor
      // One density unit wide means a 1 dp line.
      strokeWidth = uiDensity
    }
    rotationSnapLinePaint = Paint().apply {
      isAntiAlias = true
      isFilterBitmap = true
      style = Paint.Style.STROKE
      color = SnappingStyle.rotationSnapLineColor
      strokeWidth = uiDensity
      strokeCap = Paint.Cap.ROUND
      // Dashes 3 dp long with 3 dp gaps.
      pathEffect = DashPathEffect(floatArrayOf(uiDensity * 3, uiDensity * 3), 0f)
    }

    boundingBoxSnapLinePaint = Paint().apply {
      isAntiAlias = true
      isFilterBitmap = true
      style = Paint.Style.STROKE
      color = SnappingStyle.boundingBoxSnapLineColor
      strokeWidth = uiDensity
      strokeCap = Paint.Cap.ROUND
      pathEffect = DashPathEffect(floatArrayOf(uiDensity * 3, uiDensity * 3), 0f)
    }
  }


  /**
   * Reset the internal state of the SnappingHelper
   */
  fun reset() {
    isSnappedAtX = false
    isSnappedAtY = false
    isSnappedAtRotation = false
    appliedOffsetX = 0.0f
    appliedOffsetY = 0.0f
  }

  /**
   * These arrays are reused on every call, so the returned array is overwritten by the next call
   * and must not be kept. Their size equals the number of enabled sides, so every slot is filled.
   */
  private val snapPointsXPreAllocation = FloatArray(horizontalSnapPointCount)
  private val snapPointsYPreAllocation = FloatArray(verticalSnapPointCount)
  /**
   * Returns a sorted array of floats of position points on the x axis that the sprite should
   * snap to.
   *
   *
   * The notation that is used in this class ist X + Y? Yes! X IS the horizontal axis and Y IS
   * the vertical axis. Another name for this is cartesian coordinates.
   *
   * @param area  -> size of the canvas
   * @param spriteRect -> the output vector of the real sprite dimension. Note: This also
   * applies the rotation of the sprite and widen the axe aligned bounding box.
   */
  fun getSnapPointsX(area: MultiRect, spriteRect: MultiRect): FloatArray {
    val rtnArray = snapPointsXPreAllocation
    val minSize = min(area.width, area.height)
    var i = 0
    if (snapToLeft) {
      // Padding is a share of the smaller area side, so left and top get the same pixel padding.
      // Example: area 1000x800 at left 0 gives minSize 800 and padding 0.05 * 800 = 40. A sprite
      // 200 wide gives the left point 0 + 40 + 100 = 140 and the right point 1000 - 40 - 100 =
      // 860.
      rtnArray[i] = area.left + snapPaddingInPercentageLeft * minSize + spriteRect.width / 2f
      i += 1
    }
    if (snapToHorizontalCenter) {
      rtnArray[i] = area.centerX()
      i += 1
    }
    if (snapToRight) {
      // Not incremented here because the right point always takes the last free slot.
      rtnArray[i] = area.left + area.width() - snapPaddingInPercentageRight * minSize - spriteRect.width / 2f
    }
    // Sorting keeps the order valid even when the sprite is wider than the padded area and the
    // left point lies right of the centre.
    rtnArray.sort()
    return rtnArray
  }

  /**
   * Returns a sorted array of floats of position points on the y axis that the sprite should
   * snap to.
   *
   *
   * The notation that is used in this class ist X + Y? Yes! X IS the horizontal axis and Y IS
   * the vertical axis. Another name for this is cartesian coordinates.
   *
   * @param area  -> size of the canvas
   * @param spriteRect -> the output vector of the real sprite dimension. Note: This also
   * applies the rotation of the sprite and widen the axe aligned bounding box.
   */
  fun getSnapPointsY(area: MultiRect, spriteRect: MultiRect): FloatArray {
    val rtnArray = snapPointsYPreAllocation
    val minSize = min(area.width, area.height)
    var i = 0
    if (snapToTop) {
      rtnArray[i] = area.top + snapPaddingInPercentageTop * minSize + spriteRect.height / 2f
      i += 1
    }
    if (snapToVerticalCenter) {
      rtnArray[i] = area.centerY()
      i += 1
    }
    if (snapToBottom) {
      rtnArray[i] = area.top + area.height() - snapPaddingInPercentageBottom * minSize - spriteRect.height / 2f
    }
    rtnArray.sort()
    return rtnArray
  }

  /**
   * Map the real x to the application coordinate system
   *
   * @param x           real x
   * @param area  -> size of the canvas
   * @param spriteRect -> the input vector of the real sprite dimension. Note: This also
   * applies the rotation of the sprite and widen the axe aligned bounding box.
   * @return the applied x
   */
  fun mapXToSnapSystem(x: Float, area: MultiRect, spriteRect: MultiRect): Float {
    var returnValue = x
    // With no horizontal snap points, x is returned unchanged and no points are computed.
    if (positionXSnapEnabled) {
      returnValue = VectorUtils.mapToSnapSystem(returnValue, getSnapPointsX(area, spriteRect), snapRangeInPixel, true)
    }
    return returnValue
  }

  /**
   * Map the real y to the application coordinate system
   *
   * @param y           real y
   * @param area  -> size of the canvas
   * @param spriteRect -> the input vector of the real sprite dimension. Note: This also
   * applies the rotation of the sprite and widen the axe aligned bounding box.
   * @return the applied y
   */
  fun mapYToSnapSystem(y: Float, area: MultiRect, spriteRect: MultiRect): Float {
    var returnValue = y
    if (positionYSnapEnabled) {
      returnValue = VectorUtils.mapToSnapSystem(returnValue, getSnapPointsY(area, spriteRect), snapRangeInPixel, true)
    }
    return returnValue
  }

  /**
   * Returns true if there is a offset between the real x,y and the offset x,y
   */
  fun hasOffset(): Boolean {
    // Exact comparison, so any non-zero offset, however small, counts.
    return appliedOffsetX != 0.0f || appliedOffsetY != 0.0f
  }

  /**
   * Map the real rotation to the application coordinate system
   *
   * @param rotation      real rotation
   * @param pointDistance the distance to the center of rotation
   * @return the applied rotation
   */
  fun mapRotationToSnapSystem(rotation: Float, pointDistance: Float): Float {
    var rtn = rotation

    // Wrapped to 0..360 first because the snap points, including the repeated one, lie in that
    // range.
    if (rotationSnapEnabled) {
      rtn = VectorUtils.mapToSnapSystem(
        MathUtils.wrapTo360(rtn),
        sortedRotationSnappingPoints,
        // snap range depends on the distance to the center of rotation, at most 20
        VectorUtils.calcAngleSnapDistance(pointDistance, snapRangeInPixel).butMax(20f), false)
    }

    return rtn
  }

  /**
   * Applies the snapping to the real rotation. The result is the applied rotation. this is the
   * inverse method of mapRotationToSnapSystem
   *
   * @param rotation      real rotation
   * @param pointDistance the distance to the center of rotation
   * @param keepState    if true the state if the rotation is snapped will be stored and remembered
   * by [isSnappedAtRotation]
   * @return the applied rotation
   */
  fun mapRotationFromSnapSystem(rotation: Float, pointDistance: Float, keepState: Boolean): Float {
    var rtn = rotation
    if (rotationSnapEnabled) {
      rtn = VectorUtils.mapFromSnapSystem(
        MathUtils.wrapTo360(rtn),
        sortedRotationSnappingPoints,
        // snap range depends on the distance to the center of rotation, at most 20
        VectorUtils.calcAngleSnapDistance(pointDistance, snapRangeInPixel).butMax(20f), false)
      // Counts as snapped only if the result exactly equals a snap point. With keepState false the
      // flag is cleared. It is left untouched when rotation snapping is disabled.
      isSnappedAtRotation = keepState && sortedRotationSnappingPoints.any { it == rtn }
    }
    return rtn
  }

  /**
   * Single-slot out parameter shared by the X and Y mapping. Its value must be read right after
   * each call, before the other axis overwrites it.
   */
  private val isSnappedResult = booleanArrayOf(false)
  /**
   * Applies the snapping to the real x. The result is the applied x. this is the inverse
   * method of mapXToSnapSystem.
   *
   * @param x            real dest x
   * @param area  -> size of the canvas
   * @param spriteRect the input vector of the real sprite dimension. Note: This also
   * applies the rotation of the sprite and widen the axe aligned bounding box.
   * @return the snapped x
   */
  fun mapXFromSnapSystem(x: Float, area: MultiRect, spriteRect: MultiRect): Float {
    var returnValue = x
    if (positionXSnapEnabled) {
      returnValue = VectorUtils.mapFromSnapSystem(returnValue, getSnapPointsX(area, spriteRect), snapRangeInPixel, true, isSnappedResult)
      isSnappedAtX = isSnappedResult[0]
    }
    return returnValue
  }

  /**
   * Applies the snapping to the real y. The result is the applied y. this is the inverse
   * method of mapYToSnapSystem.
   *
   * @param y            real dest y
   * @param area  -> size of the canvas
   * @param spriteRect the input vector of the real sprite dimension. Note: This also
   * applies the rotation of the sprite and widen the axe aligned bounding box.
   * @return the snapped y
   */
  fun mapYFromSnapSystem(y: Float, area: MultiRect, spriteRect: MultiRect): Float {
    var returnValue = y
    if (positionYSnapEnabled) {
      returnValue = VectorUtils.mapFromSnapSystem(returnValue, getSnapPointsY(area, spriteRect), snapRangeInPixel, true, isSnappedResult)
      isSnappedAtY = isSnappedResult[0]
    }
    return returnValue
  }

  /**
   * Draw the guide lines for the axes and the rotation that are currently snapped
   */
  fun drawSnappingGuides(canvas: Canvas, spriteVector: TransformedVector,
                         spriteRect: MultiRect, spriteRectBounds: MultiRect,
                         visibleArea: MultiRect) {
    var drawBoundingRect = false
    // The clip limits all guide lines to the visible area. It is undone by the matching restore at
    // the end.
    canvas.save()
    canvas.clipRect(visibleArea)
    if (isSnappedAtX) {
      var posX = visibleArea.centerX()
      val centerX = spriteRectBounds.centerX()
      // True when the sprite bounds are less wide than the visible area. This flips which sprite
      // edge receives the guide line.
      val invert = spriteRectBounds.width - visibleArea.width < 0
      // Within 1 px of the area centre the line goes through the sprite centre, and no bounding
      // box is drawn.
      if (abs(centerX - posX) <= 1) {
        posX = spriteRectBounds.centerX()
      } else if (centerX < posX == invert) {
        posX = spriteRectBounds.left
        drawBoundingRect = true
      } else if (centerX > posX == invert) {
        posX = spriteRectBounds.right
        drawBoundingRect = true
      } else {
        posX = 0f
      }
      canvas.drawLine(posX, visibleArea.top, posX, visibleArea.bottom, posSnapLinePaint)
    }
    if (isSnappedAtY) {
      var posY = visibleArea.centerY()
      val centerY = spriteRectBounds.centerY()
      val invert = spriteRectBounds.height - visibleArea.height < 0

      if (abs(centerY - posY) <= 1) {
        posY = spriteRectBounds.centerY()
      } else if (centerY < posY == invert) {
        posY = spriteRectBounds.top
        drawBoundingRect = true
      } else if (centerY > posY == invert) {
        posY = spriteRectBounds.bottom
        drawBoundingRect = true
      } else {
        posY = 0f
      }
      canvas.drawLine(visibleArea.left, posY, visibleArea.right, posY, posSnapLinePaint)
    }

    if (drawBoundingRect) {
      // The nested save keeps the sprite rotation to the bounding box only, not to the rotation
      // line below.
      canvas.save()
      canvas.rotate(spriteVector.destinationRotation, spriteRect.centerX(), spriteRect.centerY())
      canvas.drawRect(spriteRect, boundingBoxSnapLinePaint)
      canvas.restore()
    }
    if (isSnappedAtRotation) {
      // The line is long enough to span the visible area at any angle. The clip cuts it to size.
      val rotLine = floatArrayOf(-10000f, 0f, 10000f, 0f)

      val m = Transformation.obtain()
      // Rotate first, then translate, so the line turns about its own centre before it moves to
      // the sprite position.
      m.postRotate(spriteVector.destinationRotation)
      m.postTranslate(spriteVector.destinationPositionX, spriteVector.destinationPositionY)
      m.mapPoints(rotLine)
      // Obtained from a pool, so it is handed back right after mapping.
      m.recycle()
      canvas.drawLine(rotLine[0], rotLine[1], rotLine[2], rotLine[3], rotationSnapLinePaint)
    }
    canvas.restore()
  }
}
