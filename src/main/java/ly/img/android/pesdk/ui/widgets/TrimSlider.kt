/*
 * Draws a video trim control: a row of frame thumbnails as child views, with a highlighted
 * start-to-end range, two range handles and a playback position marker drawn on top. The start and
 * end live in TrimSettings as nanoseconds, and the playback position lives in VideoState, but this
 * view handles all times as microseconds. On the first touch the hit test picks one handle. Each
 * later move maps the x position to a time, writes it to that handle's property and seeks the
 * video. startSeek and stopSeek bracket the drag. Each thumbnail loads through its own sequenced
 * runnable, and the newest frame loaded so far is shown faded in frames that are still waiting.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.LinearLayout

import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.roundToLong

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RecyclerMark
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUILinearContainer
import ly.img.android.pesdk.ui.video_trim.R
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TransformedMotionEvent

class TrimSlider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
  ImgLyUILinearContainer(context, attrs, defStyleAttr) {

  /**
   * Which handle a touch started on; null means the touch hit no handle.
   */
  enum class DraggedThump {START, TIME, END}

  private val trimSettings: TrimSettings = stateHandler[TrimSettings::class]
  /**
   * Video duration divided by the number of frames; it gives each frame's time and scales the
   * placeholder fade.
   */
  private var thumpTimeSteps: Float = 0F
  private val videoState: VideoState = stateHandler[VideoState::class]
  internal var loadState: LoadState = stateHandler[LoadState::class]
  private var currentDraggingThump: DraggedThump? = null
  private lateinit var timeLineBoundsPaint: Paint
  private lateinit var timeLineRangeThumbMarkPaint: Paint
  private lateinit var cutOutPaint: Paint
  private val timeLineThumpPaint: Paint
  private var latestDummyImage: Bitmap? = null
  /**
   * Time of latestDummyImage; a new placeholder is only accepted if it is later than this.
   */
  private var latestDummyImageTime = 0L

  /**
   * While the TIME handle is dragged, the getter returns this value instead of the presentation
   * time, so the marker follows the finger rather than the slower seek.
   */
  private var draggedTimeInMicroseconds = 0L
  private var startTimeInMicroseconds: Long
    get() = trimSettings.startTimeInNanoseconds / 1000L
    set(value) {
      // Keeps the start between 0 and one second before the end, then converts it to nanoseconds.
      // With the end at 5_000_000 µs, a value of 4_500_000 is stored as 4_000_000_000 ns.
      trimSettings.startTimeInNanoseconds = MathUtils.clamp(value, 0L, endTimeInMicroseconds - ONE_SECOND_IN_MICROSECONDS) * 1000L
      invalidate()
    }

  private var currentTimeInMicroseconds: Long
    get() =
      if (currentDraggingThump == DraggedThump.TIME) draggedTimeInMicroseconds
      else videoState.presentationTimeInNanoseconds / 1000L
    set(value) {
      draggedTimeInMicroseconds = value
      videoState.seekTimeInNanoseconds = value * 1000L
    }

  /**
   * A negative stored end means no end has been set, so the full duration is used.
   */
  private var endTimeInMicroseconds: Long
    get() = trimSettings.endTimeInNanoseconds.let { if (it < 0L) videoState.durationInMicroseconds else it / 1000L }
    set(value) {
      // Keeps the end at least one second after the start and no later than the duration.
      trimSettings.endTimeInNanoseconds = MathUtils.clamp(value, startTimeInMicroseconds + ONE_SECOND_IN_MICROSECONDS, videoState.durationInMicroseconds) * 1000L
      invalidate()
    }

  init {
    timeLineBoundsPaint = Paint().apply {
      isAntiAlias = true
      color = resources.getColor(TIME_LINE_RANGE_THUMB_COLOR_RES)
      style = Paint.Style.FILL
    }
    timeLineRangeThumbMarkPaint = Paint().apply {
      isAntiAlias = true
      strokeWidth = TIME_LINE_RANGE_THUMB_MARK_THICKNESS_IN_DP * uiDensity
      color = resources.getColor(TIME_LINE_RANGE_THUMB_MARK_COLOR_RES)
    }
    cutOutPaint = Paint().apply {
      isAntiAlias = true
      xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    }
    timeLineThumpPaint = Paint().apply {
      isAntiAlias = true
      color = resources.getColor(TIME_LINE_THUMB_COLOR_RES)
    }

    // A ViewGroup skips its own draw pass by default, so without this the overridden draw would
    // not paint the overlay.
    setWillNotDraw(false)
  }

  /**
   * Read by the frame loaders' runnables, so writes from attach and detach must be visible to
   * them.
   */
  @Volatile
  internal var isAttached = false

  @JvmName("onUpdateCurrentTime\$pesdk_mobile_ui_video_trim_release")
  internal fun onUpdateCurrentTime() {
    // Only redraws; the marker position is read again from VideoState in draw.
    invalidate()
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)


    // Resetting to -1 lets the first frame loaded after a resize become the placeholder.
    latestDummyImageTime = -1
    val currentCount = childCount
    val neededCount: Int
    val thumpsArea = obtainTimeLineArea()

    // The number of frames that fit at the target aspect. A 300 px wide, 80 px high area gives 300
    // / (80 × 0.625) = 6.
    neededCount = (thumpsArea.width / (thumpsArea.height * TARGET_FRAME_IMAGE_ASPECT)).roundToInt()
    thumpsArea.recycle()

    val imageSize = (64 * uiDensity).toInt()
    // Adding from currentCount through neededCount inclusive leaves neededCount + 1 children.
    if (neededCount > 0 && neededCount >= currentCount) {
      for (i in currentCount..neededCount) {
        addView(FrameImage(context, imageSize), LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
      }
    } else {
      // From the last child down, keeping neededCount + 1 as the adding above does.
      for (i in currentCount - 1 downTo neededCount + 1) {
        removeViewAt(i)
      }
    }
    // With a 10_000_000 µs video and 6 frames, each step is about 1_666_667 µs.
    thumpTimeSteps = videoState.durationInMicroseconds.toFloat() / neededCount

    // Setting the time runs the FrameImage setter, which schedules a thumbnail load for that time.
    for (i in 0..neededCount) {
      (getChildAt(i) as? FrameImage)?.timeInMicroseconds = (thumpTimeSteps * i).roundToLong()
    }
  }

  /**
   * Maps x linearly across the padded width to the time range [0, duration]. With width 320 and
   * padding 10 on each side, x = 160 gives half the duration.
   */
  private fun convertPosToTime(posX: Float): Long {
    val spanWidth = width - paddingRight - paddingLeft
    return MathUtils.clamp(
        ((posX - paddingLeft) * videoState.durationInMicroseconds / spanWidth).roundToLong(),
        0L,
        videoState.durationInMicroseconds)
  }

  /**
   * The inverse of convertPosToTime, clamped to the padded horizontal span.
   */
  private fun convertTimeToPos(timeInMicroseconds: Long): Float {
    val spanWidth = width - paddingRight - paddingLeft
    return MathUtils.clamp(
      (spanWidth * timeInMicroseconds).toFloat() / videoState.durationInMicroseconds + paddingLeft,
      paddingLeft.toFloat(),
      (width - paddingRight).toFloat()
    )
  }

  /**
   * Returns a pooled MultiRect; the caller must recycle it, as onSizeChanged does.
   */
  private fun obtainTimeLineArea(): MultiRect {
    val spanHeight = height - paddingTop - paddingBottom
    return MultiRect.obtain(paddingLeft, paddingTop, width - paddingRight, paddingTop + spanHeight)
  }

  /**
   * The selection window runs from the x of the start time to the x of the end time, over the
   * padded height.
   */
  private fun obtainTimeLineSelectionArea(): MultiRect {
    val spanHeight = (height - paddingTop).toFloat() - paddingBottom
    return MultiRect.obtain(
      convertTimeToPos(startTimeInMicroseconds),
      paddingTop.toFloat(),
      convertTimeToPos(endTimeInMicroseconds),
      paddingTop + spanHeight
    )
  }

  private fun obtainTimeLineBounds(): MultiRect {
    return obtainTimeLineSelectionArea().apply {
      // Widens the selection by one handle width on each side and by the border thickness above
      // and below, giving the outer frame.
      addMargin(TIME_LINE_RANGE_THUMB_WIDTH_IN_DP * uiDensity, TIME_LINE_RANGE_BORDER_THICKNESS_IN_DP * uiDensity)
    }
  }

  /**
   * A rectangle of the mark size centred on (posX, posY).
   */
  private fun obtainThumbMarkRect(posX: Float, posY: Float): MultiRect {
    return MultiRect.obtain(
      posX - TIME_LINE_RANGE_THUMB_MARK_WIDTH_IN_DP * uiDensity / 2F,
      posY - TIME_LINE_RANGE_THUMB_MARK_HEIGHT_IN_DP * uiDensity / 2,
      posX + TIME_LINE_RANGE_THUMB_MARK_WIDTH_IN_DP * uiDensity / 2,
      posY + TIME_LINE_RANGE_THUMB_MARK_HEIGHT_IN_DP * uiDensity / 2
    )
  }

  /**
   * A thin vertical bar centred on the current time, inset from the top and bottom by the marker
   * padding.
   */
  private fun obtainThumbRect(): MultiRect {
    val playTimeThumpPos = convertTimeToPos(currentTimeInMicroseconds)
    val playTimeThumpPadding = TIME_LINE_THUMB_PADDING_IN_DP * uiDensity
    return MultiRect.obtain(
      playTimeThumpPos - TIME_LINE_THUMB_WIDTH_IN_DP * uiDensity / 2f,
      playTimeThumpPadding,
      playTimeThumpPos + TIME_LINE_THUMB_WIDTH_IN_DP * uiDensity / 2f,
      (height - playTimeThumpPadding)
    )
  }

  /**
   * The strip of one handle width just left of the selection.
   */
  private fun obtainLeftThumbRect(): MultiRect {
    return obtainTimeLineSelectionArea().apply {
      right = left
      left -= TIME_LINE_RANGE_THUMB_WIDTH_IN_DP * uiDensity
    }
  }

  private fun obtainRightThumbRect(): MultiRect {
    return obtainTimeLineSelectionArea().apply {
      left = right
      right += TIME_LINE_RANGE_THUMB_WIDTH_IN_DP * uiDensity
    }
  }

  override fun draw(canvas: Canvas) {
    // Every rect obtained below is registered with this pool and recycled together at the end.
    val pool = RecyclerMark.obtain()
    // Drawing super first puts the thumbnails under the overlay.
    super.draw(canvas)

    val cornerRadius = TIME_LINE_RANGE_CORNER_RADIUS_IN_DP * uiDensity

    val timeLineArea: MultiRect = obtainTimeLineSelectionArea()
    pool.set(timeLineArea)
    val timeLineBounds = obtainTimeLineBounds()
    pool.set(timeLineBounds)

    val playTimeThumpRect = obtainThumbRect()
    pool.set(playTimeThumpRect)

    // Each mark sits midway between the selection edge and the outer frame edge, which is the
    // centre of its handle.
    val thumbMarkLeft = obtainThumbMarkRect(
      (timeLineArea.left + timeLineBounds.left) / 2f,
      timeLineBounds.centerY()
    )
    pool.set(thumbMarkLeft)
    val thumbMarkRight = obtainThumbMarkRect(
      (timeLineArea.right + timeLineBounds.right) / 2f,
      timeLineBounds.centerY()
    )
    pool.set(thumbMarkRight)

    // An offscreen layer makes the DST_OUT rect clear only the frame just drawn, not the
    // thumbnails, so the result is a rounded border with a see-through window.
    canvas.saveLayer(timeLineBounds, null, Canvas.ALL_SAVE_FLAG)
    canvas.drawRoundRect(timeLineBounds, cornerRadius, cornerRadius, timeLineBoundsPaint)
    canvas.drawRect(timeLineArea, cutOutPaint)
    canvas.restore()

    drawRangeMarker(canvas, thumbMarkLeft)
    drawRangeMarker(canvas, thumbMarkRight)


    // The playback marker is hidden while the start or end handle is being dragged.
    if (currentDraggingThump == DraggedThump.TIME || currentDraggingThump == null) {
      canvas.drawRoundRect(playTimeThumpRect, playTimeThumpRect.width(), playTimeThumpRect.width(), timeLineThumpPaint)
    }

    pool.recycle()
  }

  private fun drawRangeMarker(canvas: Canvas, rect: MultiRect) {
    // Insets each line by half its stroke so the stroke stays inside the mark rectangle.
    val offset = timeLineRangeThumbMarkPaint.strokeWidth / 2f
    canvas.drawLine(rect.left + offset, rect.top, rect.left + offset, rect.bottom, timeLineRangeThumbMarkPaint)
    canvas.drawLine(rect.right - offset, rect.top, rect.right - offset, rect.bottom, timeLineRangeThumbMarkPaint)
  }

  override fun onTouchEvent(rawEvent: MotionEvent): Boolean {
    val pool = RecyclerMark.obtain()
    var doRespondToEvent = false
    val event = pool.set(TransformedMotionEvent.obtain(rawEvent))
    // Hit testing runs in a fixed order (left handle, right handle, then marker), so where touch
    // areas overlap the range handles win.
    if (event.isCheckpoint()) {
      val leftThumb = pool.set(obtainLeftThumbRect()).also { it.setMinSize(TIME_LINE_RANGE_THUMB_TOUCH_OFFSET_IN_DP * uiDensity) }
      if (event.isPositionHitting(leftThumb)) {
        currentDraggingThump = DraggedThump.START
        doRespondToEvent = true
      } else {
        val rightThumb = pool.set(obtainRightThumbRect())
              .also { it.setMinSize(TIME_LINE_RANGE_THUMB_TOUCH_OFFSET_IN_DP * uiDensity) }
        if (event.isPositionHitting(rightThumb)) {
          currentDraggingThump = DraggedThump.END
          doRespondToEvent = true
        } else {
          val thumb = pool.set(obtainThumbRect()).also { it.setMinSize(TIME_LINE_RANGE_THUMB_TOUCH_OFFSET_IN_DP * uiDensity) }
          if (event.isPositionHitting(thumb)) {
            currentDraggingThump = DraggedThump.TIME
            doRespondToEvent = true
          } else {
            currentDraggingThump = null
          }
        }
      }
      if(doRespondToEvent) {
        // Seeking starts only when a handle was hit.
        videoState.startSeek()
      }
    } else if (event.isRelease()) {
      // Every release clears the drag and stops seeking, even if no handle was dragged.
      currentDraggingThump = null
      videoState.stopSeek()

    } else {
      // A move maps the current x to a time. The seek uses this unclamped value, and the start and
      // end setters clamp it on their own.
      val diff = pool.set(event.obtainTransformDifference())
      val value = convertPosToTime(diff.currentX)
      if (currentDraggingThump != null) {
        doRespondToEvent = true
        videoState.seekTimeInNanoseconds = 1000 * value
        when (currentDraggingThump) {
          DraggedThump.START -> startTimeInMicroseconds = value
          DraggedThump.TIME -> currentTimeInMicroseconds = value
          DraggedThump.END -> endTimeInMicroseconds = value
          null -> {}
        }
      }
    }
    // A touch that hit no handle falls through to the container's own handling.
    val eaten = doRespondToEvent || super.onTouchEvent(rawEvent)
    pool.recycle()
    return eaten
  }

  internal fun setDummyImage(dummy: Bitmap, timeInUs: Long) {
    if(timeInUs > latestDummyImageTime) {
      latestDummyImageTime = timeInUs
      latestDummyImage = dummy

      // Each frame that has no bitmap of its own takes this image as a faded placeholder.
      for (i in 0..childCount) {
        (getChildAt(i) as? FrameImage)?.showDummyIfNeeded()
      }
    }
  }

  override fun onAttachedToUI(stateHandler: StateHandler) {
    super.onAttachedToUI(stateHandler)
    isAttached = true
  }

  override fun onDetachedFromUI(stateHandler: StateHandler) {
    isAttached = false
    super.onDetachedFromUI(stateHandler)
  }

  /**
   * One thumbnail cell; changing its time triggers a new fetch of its bitmap.
   */
  inner class FrameImage(context: Context, var imageSize: Int) : ImageView(context) {
    var timeInMicroseconds = 0L
      set(value) {
        field = value
        updateThump()
      }
    var bitmap: Bitmap? = null
    lateinit var updateThump: ThreadUtils.SequencedThreadRunnable

    fun showDummyIfNeeded() {
      if(bitmap == null) {
        val bitmap = (latestDummyImage ?: return)
        setImageBitmap(bitmap)
        // The fade drops with distance from the placeholder's time. At one step away, alpha = step
        // / (step + step) = 0.5.
        this.alpha = thumpTimeSteps / (abs(timeInMicroseconds - latestDummyImageTime) + thumpTimeSteps)
      }
    }

    init {
      scaleType = ScaleType.CENTER_CROP
      updateThump = object : ThreadUtils.SequencedThreadRunnable("TrimSlider") {
        override fun run() {
          // Nothing is fetched while the slider is detached from the UI.
          if(isAttached) {
            bitmap = loadState.videoSource?.getThumbnail(timeInMicroseconds, imageSize)
            // View.post hands the result back to the UI thread.
            post {
              // A null thumbnail reassigns the same time, and the setter schedules another fetch.
              if (bitmap == null) {
                timeInMicroseconds = timeInMicroseconds//retry
              } else {
                // A loaded frame also becomes the placeholder for frames that are still waiting.
                setDummyImage(bitmap!!, timeInMicroseconds)
                setImageBitmap(bitmap)
                this@FrameImage.alpha = 1f
              }
            }
          }
        }
      }
    }
  }

  companion object {
    /**
     * The shortest allowed trim range, used by both the start and end setters.
     */
    const val ONE_SECOND_IN_MICROSECONDS = (1000 * 1000)

    /**
     * These are mutable fields. They are read when paints are built, on layout, on draw and on
     * touch, so a change shows only in work that reads them afterwards.
     */
    @JvmField var TARGET_FRAME_IMAGE_ASPECT = 0.625f
    @JvmField var TIME_LINE_THUMB_COLOR_RES = R.color.imgly_thumb_handle_color
    @JvmField var TIME_LINE_THUMB_PADDING_IN_DP = 4f
    @JvmField var TIME_LINE_THUMB_WIDTH_IN_DP = 4f
    @JvmField var TIME_LINE_RANGE_CORNER_RADIUS_IN_DP = 4f
    @JvmField var TIME_LINE_RANGE_THUMB_WIDTH_IN_DP = 24f

    @JvmField var TIME_LINE_RANGE_BORDER_THICKNESS_IN_DP = 4f
    @JvmField var TIME_LINE_RANGE_THUMB_COLOR_RES = R.color.imgly_highlight_color

    @JvmField var TIME_LINE_RANGE_THUMB_MARK_COLOR_RES = R.color.imgly_thumb_handle_color
    @JvmField var TIME_LINE_RANGE_THUMB_MARK_WIDTH_IN_DP = 8f
    @JvmField var TIME_LINE_RANGE_THUMB_MARK_HEIGHT_IN_DP = 20f
    @JvmField var TIME_LINE_RANGE_THUMB_MARK_THICKNESS_IN_DP = 2f
    @JvmField var TIME_LINE_RANGE_THUMB_TOUCH_OFFSET_IN_DP = 46f
  }
}
