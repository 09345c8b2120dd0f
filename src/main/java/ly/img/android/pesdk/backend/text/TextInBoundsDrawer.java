package ly.img.android.pesdk.backend.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.TextPaint;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.chunk.RectRecycler;

/**
 * <p>This class is used for drawing a Text, which should be drawn in a specific bounds.
 * If the text is longer then the width it will be line break.</p>
 * <p><strong>Notes:</strong> This class is not Thread Safe</p>
 */
public class TextInBoundsDrawer {
  private static final int DEFAULT_MARKER_BUFFER = 100;

  public static final float DEFAULT_RENDER_FONT_SIZE = 1000f;

  /**
   * Begins of the text chunk
   */
  private static final int FROM_MARKER = 0;
  /**
   * End of the text chunk (not included)
   */
  private static final int TO_MARKER = 1;
  /**
   * Marks the end
   */
  private static final int END_MARKER = -1;
  /**
   * Paint used for (re)drawing
   */
  private TextPaint paint;
  /**
   * The following array represents the breaks,
   * form inside (not dynamic) of the text (single lines).
   */
  private int[][] fixedBreaksMarker;
  /**
   * The following array represents the breaks,
   * form outside (dynamic) of the text due to the width (in linebreak these can differ from the fix-marker
   */
  private int[][] dynamicBreaksMarker;
  /**
   * FontMetrics which is generated on call and save current paint
   */
  private FontMetrics fontMetrics;
  /**
   * The current width
   */
  private int width;
  /**
   * The drawed dynamic line count
   */

  private int dynamicLineCount;
  /**
   * The text
   */
  private String text;
  /**
   * minimalHorizontalPadding is the horizontal overhang of the glyphs to the left of the origin,
   * taken from the negative left text bound of the lines.
   * @see Paint#getTextBounds
   */
  private int minimalHorizontalPadding;
  private WorkerSafe workerSafe;
  private boolean allowInWordBreak;
  private boolean useRealWidth;

  /**
   * Create an (new) TextInBoundsDrawer
   *
   * @param paint Paint which should be used to for the (re)craw, When set null it will create a default {@link Paint}.
   */
  public TextInBoundsDrawer(TextPaint paint) {
    if (paint == null) {
      // If no paint is present create a new one
      paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
      paint.setTextSize(DEFAULT_RENDER_FONT_SIZE);
      paint.setTextAlign(Paint.Align.LEFT);
      paint.setTypeface(Typeface.DEFAULT);
      paint.setAntiAlias(true);
      paint.setSubpixelText(true);
      paint.setHinting(Paint.HINTING_OFF);
    }

    this.paint = paint;

    // Set defaults
    width = 0;
    text = "";
    width = 0;
    dynamicLineCount = 0;

    fixedBreaksMarker = new int[DEFAULT_MARKER_BUFFER][2];
    dynamicBreaksMarker = new int[DEFAULT_MARKER_BUFFER][2];

    minimalHorizontalPadding = 0;
    workerSafe = new WorkerSafe();
    allowInWordBreak = true;
    useRealWidth = false;
  }

  /**
   * Create an (new) TextInBoundsDrawer with a default-paint
   */
  public TextInBoundsDrawer() {
    this(null);
  }

  /**
   * Get the save-worker for an thread save copy
   *
   * @return the WorkerSafe object
   */
  public WorkerSafe getWorkerSafe() {
    return workerSafe;
  }

  /**
   * Get the used paint
   *
   * @return the used paint
   */
  public TextPaint getPaint() {
    return paint;
  }

  /**
   * Set the used paint and invalidate.
   *
   * @param paint the new paint
   * @see #invalidate(boolean)
   */
  public void setPaint(TextPaint paint) {
    fontMetrics = null;
    this.paint = paint;
    // Keeps the current width; only the breaks are recomputed.
    invalidateSize(false);
  }

  /**
   * Use this when there the paint has changed, without set them by {@link #setPaint(TextPaint)}
   *
   * @param setFixSize if true the width will be set to match the fitting size
   * @see #setPaint(TextPaint)
   */
  public void invalidate(boolean setFixSize) {
    fontMetrics = null;
    invalidateSize(setFixSize);
  }

  private void invalidateSize(boolean setFitSize) {
    // Order matters: fit size and stops both read fixedBreaksMarker, and stops must break against
    // the new width.
    calculateSplitMarker();
    if (setFitSize) {
      width = calculateFitSize();
    }
    calculateStops();
  }

  /**
   * Use this to change Line break method.
   *
   * @param useRealWidth if true it the getRealBounds returns the width from the most right pixel to the most left pixel
   */
  public void setUseRealWidth(boolean useRealWidth) {
    this.useRealWidth = useRealWidth;
  }

  public boolean isUseRealWidth() {
    return useRealWidth;
  }

  /**
   * Use this to allow or disallow word break.
   * <p>
   * Word break is the case when a single word is so long, that is has to be broken.
   *
   * @param allowInWordBreak if true it will allow inner word break.
   */
  public void setInWordBreakAllowed(boolean allowInWordBreak) {
    this.allowInWordBreak = allowInWordBreak;
  }

  public boolean isInWordBreakAllowed() {
    return allowInWordBreak;
  }

  /**
   * Push the state (text,width and paint) to the worker, to allow safe changes on original
   *
   * @see WorkerSafe
   * @see #getWorkerSafe()
   */
  public void pushStateToWorker() {
    MultiRect bounds = MultiRect.obtain();
    getRealBounds(bounds);

    // Hands this state to the worker's next buffers. The worker sees it only after its next
    // update.
    workerSafe.setReadyData(bounds, dynamicBreaksMarker, paint, text, getWidth());

    bounds.recycle();
  }

  /**
   * Set the drawer width and calculate/draw new line-breaks
   *
   * @param width new width in which the text should be drawn
   */
  public void setWidth(int width) {
    this.width = width;

    // Reuses fixedBreaksMarker, so the text must not have changed since the last setText.
    calculateStops();
  }

  /**
   * Get the current width
   *
   * @return the current width
   */
  public int getWidth() {
    return width;
  }

  /**
   * Set the width the biggest line can fit in
   */
  public int resetBoundsToFitSize() {
    return resetBoundsToFitSize(Integer.MAX_VALUE);
  }

  /**
   * Set the width the biggest line can fit in, but maximal to boundWidth
   */
  public int resetBoundsToFitSize(int boundWidth) {
    return width = Math.min(calculateFitSize(), boundWidth);
  }

  /**
   * Set the Text without changing the paint
   *
   * @param text      the new text
   * @param setFitSize if false it will calculate the size on the old width, otherwise set the width to fitting size
   */
  public void setText(String text, boolean setFitSize) {
    setText(text, setFitSize, null);
  }

  /**
   * Get the used text
   *
   * @return the used text
   */
  public String getText() {
    return text;
  }

  /**
   * Set the text and optional the paint, if present recalculate all breaks
   *
   * @param text      new text
   * @param setFitSize if false it will calculate the size on the old width, otherwise set the width to fitting size
   * @param paint     may be null
   */
  public void setText(String text, boolean setFitSize, TextPaint paint) {
    this.text = text;

    // Update paint and calculate the new Size
    if (paint != null) {
      fontMetrics = null;
      this.paint = paint;
    }

    invalidateSize(setFitSize);
  }

  /**
   * Get the height of the text bounds
   *
   * @return the height
   */
  public float getHeight() {
    // Uses bottom - top per line. Example: 3 dynamic lines with top -950 and bottom 250 give 3600.
    return dynamicLineCount * getLineHeight();
  }

  /**
   * This calculates the current fixed breaks marker array (which represents the raw text marker)
   *
   * @return the reference to the rawBreaksMarker
   * @see #fixedBreaksMarker
   */
  private int[][] calculateSplitMarker() {
    int markerIndex = 0;
    int splitBeginn = 0;
    for (int c = 0; c < text.length(); c++) {
      if (text.charAt(c) == '\n') {
        if (markerIndex >= fixedBreaksMarker.length) {
          fixedBreaksMarker = updateSplitArraySize(fixedBreaksMarker);
        }

        fixedBreaksMarker[markerIndex][FROM_MARKER] = splitBeginn;
        fixedBreaksMarker[markerIndex][TO_MARKER] = c;

        splitBeginn = c + 1;
        markerIndex++;
      }

    }
    // Text after the last line feed becomes its own line. A text ending in a line feed gets no
    // empty last line. Empty text yields only the terminator, so zero lines and a height of 0.
    if (splitBeginn < text.length()) {
      if (markerIndex >= fixedBreaksMarker.length) {
        fixedBreaksMarker = updateSplitArraySize(fixedBreaksMarker);
      }
      fixedBreaksMarker[markerIndex][FROM_MARKER] = splitBeginn;
      fixedBreaksMarker[markerIndex][TO_MARKER] = text.length();
      markerIndex++;
    }

    // Every marker list ends with a row whose FROM is END_MARKER. Readers stop there, and rows
    // after it are stale.
    if (markerIndex >= fixedBreaksMarker.length) {
      fixedBreaksMarker = updateSplitArraySize(fixedBreaksMarker);
    }
    fixedBreaksMarker[markerIndex][FROM_MARKER] = END_MARKER;


    return fixedBreaksMarker;
  }

  /**
   * Measure the widest line of the fixedBreaksMarker - No change made to the paint
   *
   * @return The Size for the widest line
   * @see #fixedBreaksMarker
   */
  protected int calculateFitSize() {
    int maxWidth = 0;
    int markerLength = fixedBreaksMarker.length;
    for (int i = 0; i < markerLength; i++) {
      if (fixedBreaksMarker[i][FROM_MARKER] == END_MARKER) {
        break;
      }

      int lineWidth = measureTextWidth(text, fixedBreaksMarker[i][FROM_MARKER], fixedBreaksMarker[i][TO_MARKER]);
      maxWidth = (maxWidth < lineWidth) ? lineWidth : maxWidth;
    }
    // Adds one pixel of slack over the widest right bound. Example: a widest right edge of 240
    // gives width 241. binarySearchSplit keeps a line whenever its measured width is not above
    // width.
    return maxWidth + 1;
  }

  /**
   * Calculate (split) new breaks. This use the already new calculated
   * {@link #fixedBreaksMarker raw line char breaks} and brake them into more dynamic lines.
   *
   * @see #fixedBreaksMarker
   * @see #dynamicBreaksMarker
   */
  protected void calculateStops() {
    dynamicLineCount = 0;
    int markerIndex = 0;

    int markerLength = fixedBreaksMarker.length;
    for (int i = 0; i < markerLength; i++) {
      if (fixedBreaksMarker[i][FROM_MARKER] == END_MARKER) {
        break;
      }

      /*
       * A fixed line (between two line feeds) can be split into several
       * dynamic lines depending on the width.
       */
      int elementCastelStart = fixedBreaksMarker[i][FROM_MARKER];
      int elementCastelEnd = fixedBreaksMarker[i][TO_MARKER];

      // An empty fixed line still gets one zero-length dynamic line, so blank lines count toward
      // height and push later lines down in draw.
      if (elementCastelStart == elementCastelEnd) {
        /*
         * Fixed line is empty
         *
         * make just single empty marker
         */

        if (markerIndex >= dynamicBreaksMarker.length) {
          dynamicBreaksMarker = updateSplitArraySize(dynamicBreaksMarker);
        }

        dynamicBreaksMarker[markerIndex][FROM_MARKER] = elementCastelStart;
        dynamicBreaksMarker[markerIndex][TO_MARKER] = elementCastelEnd;

        markerIndex++;

      } else {

        // Split until last one is found
        int nextMarker = elementCastelEnd;
        int startSplit = elementCastelStart;
        while (startSplit < elementCastelEnd) {
          // binarySearchSplit always returns more than startSplit (at least startSplit + 1), so
          // this loop moves forward and ends even when one glyph is wider than width.
          nextMarker = binarySearchSplit(text, startSplit, nextMarker);
          if (markerIndex >= dynamicBreaksMarker.length) {
            dynamicBreaksMarker = updateSplitArraySize(dynamicBreaksMarker);
          }
          dynamicBreaksMarker[markerIndex][FROM_MARKER] = startSplit;
          dynamicBreaksMarker[markerIndex][TO_MARKER] = nextMarker;
          startSplit = nextMarker;
          // Each search starts again from the end of the fixed line, not from the previous split.
          nextMarker = elementCastelEnd;
          markerIndex++;
        }

      }
    }

    dynamicLineCount = markerIndex;

    if (markerIndex >= dynamicBreaksMarker.length) {
      dynamicBreaksMarker = updateSplitArraySize(dynamicBreaksMarker);
    }
    dynamicBreaksMarker[markerIndex][FROM_MARKER] = END_MARKER;

    int maxWidth = 0;
    int minWidth = 0;
    Rect calculateRectDummy = RectRecycler.obtain();
    markerLength = dynamicBreaksMarker.length;
    for (int i = 0; i < markerLength; i++) {
      if (dynamicBreaksMarker[i][FROM_MARKER] == END_MARKER) {
        break;
      }
      paint.getTextBounds(text, dynamicBreaksMarker[i][FROM_MARKER], dynamicBreaksMarker[i][TO_MARKER], calculateRectDummy);

      maxWidth = Math.max(maxWidth, calculateRectDummy.right);

      // getTextBounds gives a negative left when glyphs overhang the origin. The largest overhang
      // becomes minimalHorizontalPadding, and getRealBounds starts at its negative. Example: lefts
      // of -3 and -7 give a padding of 7.
      minWidth = Math.max(minWidth, -calculateRectDummy.left); // Absolut value
    }

    if (useRealWidth) {
      // Replaces width with the right edge of the widest broken line, so a value passed to
      // setWidth is not kept as given.
      width = maxWidth;
    } else if (!allowInWordBreak) {
      // Without in-word breaks a single word can exceed width. Here width only grows, to the
      // widest broken line, and never shrinks.
      width = Math.max(maxWidth, width);
    }

    RectRecycler.recycle(calculateRectDummy);

    minimalHorizontalPadding = Math.max(0, minWidth);
  }


  /**
   * Get the current {@link FontMetrics}
   *
   * @return returns the cached FontMetrics, creates it if needed
   * @see FontMetrics
   */
  public FontMetrics getFontMetrics() {
    // Cached until the paint is replaced through setPaint, setText with a paint, or invalidate.
    // After changing the paint in place, call invalidate, or the old metrics and breaks stay in
    // use.
    FontMetrics fontMetrics = this.fontMetrics;
    if (this.fontMetrics == null) {
      this.fontMetrics = fontMetrics = paint.getFontMetrics();
    }
    return fontMetrics;
  }

  /**
   * Get the Line height from the top to the bottom of the font metrics.
   *
   * @return the line height
   * @see #getFontMetrics()
   * @see #getUnsafeLineHeight()
   */
  public float getLineHeight() {
    FontMetrics fontMetrics = getFontMetrics();
    return fontMetrics.bottom - fontMetrics.top;
  }


  /**
   * Get the Line height from the ascent to the bottom of the font metrics.
   *
   * @return the line height
   * @see #getFontMetrics()
   * @see #getLineHeight()
   */
  public float getUnsafeLineHeight() {
    FontMetrics fontMetrics = getFontMetrics();
    return fontMetrics.bottom - fontMetrics.ascent;
  }

  /**
   * Draw the text line by line on the canvas.
   * It uses the {@link FontMetrics font metrics} for the line height, the lines are taken from the calculated breaks.
   *
   * @param canvas the canvas on which  the text is drawed.
   * @see FontMetrics
   */
  public void draw(Canvas canvas) {
    float previousTextBounds = 0;

    float xPosition;
    boolean emptyStartLine = true;
    switch (paint.getTextAlign()) {
      case LEFT:
        xPosition = 0;
        break;
      case CENTER:
        // Integer division: width 241 gives x = 120.
        xPosition = getWidth() / 2;
        break;
      case RIGHT:
        xPosition = getWidth();
        break;
      default:
        // Only LEFT, CENTER and RIGHT are handled.
        throw new RuntimeException("Paint has not Align align");
    }

    float yPosition = 0;
    float lineHeight = getLineHeight();
    int markerLength = dynamicBreaksMarker.length;
    for (int i = 0; i < markerLength; i++) {
      if (dynamicBreaksMarker[i][FROM_MARKER] == END_MARKER) {
        break;
      }
      int startCharPos = dynamicBreaksMarker[i][FROM_MARKER];
      int endCharPos = Math.min(dynamicBreaksMarker[i][TO_MARKER], text.length());

      /*
       * This remove the white space at the end of each line.
       *
       * They are not needed and irrelevant for the end result.
       */
      if (endCharPos > 1 && text.charAt(endCharPos - 1) <= ' ') {
        endCharPos -= 1;
      }

      // The first baseline sits at -top, so the tallest glyph reaches y = 0. Each later row, empty
      // or not, moves the baseline down by one lineHeight.
      if (i == 0) {
        FontMetrics fontMetrics = getFontMetrics();
        yPosition -= fontMetrics.top;
        previousTextBounds = yPosition;
      }

      if (!emptyStartLine) {
        previousTextBounds += lineHeight;
      } else {
        emptyStartLine = false;
      }

      if (endCharPos > startCharPos) {
        canvas.drawText(text, startCharPos, endCharPos, xPosition, previousTextBounds, paint);
      }
    }
  }

  /**
   * Get the bounds of the drawn/calculated text without any space-characters
   *
   * @param out Rect holds the bounds
   * @return the passed Rect out
   */
  public synchronized MultiRect getRealBounds(MultiRect out) {
    out.set(-minimalHorizontalPadding, 0, width, getHeight());
    return out;
  }

  /**
   * This methode search fore the bigest width and height pair to fit into the aspect using {@link #width}
   *
   * @param aspect of the content
   */
  public void searchAndSetAspectFit(float aspect) {
    // A single word cannot be broken into shorter lines, so only the fit width is used.
    if (!allowInWordBreak && !this.text.trim().contains(" ")) {
      resetBoundsToFitSize();
      return;
    }
    String text = this.text;
    int to = measureTextWidth(text, 0, text.length());
    int from = 1;
    int maximal = to - from;
    int startPoint = maximal;
    int left = 0;
    // Binary search over width in [0, 2 * (full width - 1)]. Each probe runs setWidth, which
    // redoes all line breaks, and then compares width / height with aspect.
    int right = (to - from) << 1;
    while (left <= right) {
      startPoint = left + ((right - left) >> 1);

      setWidth(startPoint);

      float targetAspect = ((float) startPoint / getHeight());

      if (aspect < targetAspect) {
        right = startPoint - 1;
        maximal = startPoint - 1;
      } else if (aspect > targetAspect) {
        left = startPoint + 1;
        // The probe is already wide enough for the whole text on one line, and a wider one gives
        // no new layout.
        if (from + startPoint >= to) {
          maximal = to;
          break;
        }
      } else {
        maximal = startPoint - 1;
        break;
      }
    }
    // maximal is one below the chosen width, hence the + 1. In the one-line case this gives full
    // width + 1, as calculateFitSize does.
    setWidth(maximal + 1);

  }

  /**
   * Calculate the size which is need to rend the string from start to end into the bounds.
   *
   * @param str   string which will be drawn
   * @param start start position in string
   * @param end   end position in string
   * @return the calculated bounds of the rendered string
   */
  protected int measureTextWidth(String str, int start, int end) {
    int out;

    Rect dest = RectRecycler.obtain();
    paint.getTextBounds(str, start, end, dest);
    out = dest.right;
    RectRecycler.recycle(dest);

    return out;
  }

  /**
   * This function search for the maximal possible sub-string with the given width and height
   * <p/>
   *
   * @param str   string which will be searched for a sub-string
   * @param start start position in string
   * @param end   end position in string
   * @return End index of the in the paramter {@link #width} maximal matches sub-string
   * @see #measureTextWidth(String, int, int)
   */
  protected int binarySearchSplit(String str, int start, int end) {
    int maximal = end - start;
    int out = end - start;
    int left = 0;
    // The first probe is out = end - start, the whole remainder. If it fits, end is returned at
    // once; otherwise right drops below it, so no later probe measures past end.
    int right = out << 1;
    while (left <= right) {
      out = left + ((right - left) >> 1);
      int maturedWidth = measureTextWidth(str, start, start + out);

      if (width < maturedWidth) {
        right = out - 1;
        maximal = out - 1;
      } else if (width > maturedWidth) {
        left = out + 1;
        if (start + out >= end) {
          return end;
        }
      } else {
        if (start + out >= end) {
          return end;
        }
        maximal = out;
        break;
      }
    }

    // A single glyph wider than width still becomes its own line, so the caller always moves
    // forward.
    if (maximal < 1) {
      // Minimal one char
      return start + 1;
    }
    if (start + maximal > str.length()) {
      // Do not walk over the end (of the string)
      return str.length();
    }

    /*
     * So there was a match.
     *
     * But we want to respect words, while splitting.
     *
     * So Search for a char which is a white space.
     */
    for (int i = start + maximal - 1; i > start + 1; i--) {
      if (("" + str.charAt(i)).trim().isEmpty()) {
        // Move one behind the white space
        return i + 1;
      }
    }

    // The line then runs past width, up to and including the next space, or to end. calculateStops
    // widens width afterwards to cover it.
    if (!allowInWordBreak) {
      // No break inside a word, so the line goes on until the next space
      for (int i = start + maximal; i < end; i++) {
        if (str.charAt(i) == ' ') {
          return i + 1;
        }
      }
      return end;
    }

    return start + maximal;
  }

  /**
   * Copy the given array and extend it.
   *
   * @param array the to update
   * @return reference to the new array
   */
  protected static int[][] updateSplitArraySize(int[][] array) {
    // Grows by DEFAULT_MARKER_BUFFER rows. Existing rows are moved over by reference, and new rows
    // start at 0.
    int newLength = array.length + DEFAULT_MARKER_BUFFER;
    int[][] out = new int[newLength][2];

    System.arraycopy(array, 0, out, 0, array.length);

    return out;
  }

  public MultiRect obtainRealRectWithBounds() {
    MultiRect dest = MultiRect.obtain();
    this.getRealBounds(dest);
    dest.addMargin(this.getTextPadding());
    return dest;
  }

  public float getTextPadding() {
    // Example: a line height of 1200 gives a padding of 240.
    return getLineHeight() / 5f;
  }

  /**
   * Double buffer for drawing on another thread. setReadyData fills the next fields under the
   * lock, and copyToSafeData moves them to the safe fields that draw and the getters read. Call
   * update on the drawing thread before draw.
   */
  public static class WorkerSafe {
    private final Lock lock;
    private final MultiRect safeBounds;
    private final MultiRect nextBounds;
    private int[][] nextDynamicBreaksMarker;
    private int[][] safeDynamicBreaksMarker;
    private volatile boolean hasNewData;
    private TextPaint safePaint;
    private TextPaint nextPaint;
    private int safeWidth;
    private int nextWidth;
    private String safeText;
    private String nextText;

    public WorkerSafe() {
      // fair lock
      lock = new ReentrantLock(true);

      nextBounds = MultiRect.permanent();
      safeBounds = MultiRect.permanent();

      nextDynamicBreaksMarker = new int[DEFAULT_MARKER_BUFFER][2];
      safeDynamicBreaksMarker = new int[DEFAULT_MARKER_BUFFER][2];

      nextPaint = new TextPaint();
      safePaint = new TextPaint();

      safeText = null;
      nextText = null;

      safeWidth = 0;
      nextWidth = 0;
      hasNewData = false;
    }

    protected void setReadyData(MultiRect bounds, final int[][] splitMarker, TextPaint paint, String text,
                                int width) {
      lock.lock();
      nextText = text;
      nextWidth = width;
      nextPaint.set(paint);
      nextBounds.set(bounds);

      if (splitMarker.length != nextDynamicBreaksMarker.length) {
        nextDynamicBreaksMarker = Arrays.copyOf(splitMarker, splitMarker.length);
      } else {
        System.arraycopy(splitMarker, 0, nextDynamicBreaksMarker, 0, splitMarker.length);
      }
      for (int i = 0; i < splitMarker.length; i++) {
        nextDynamicBreaksMarker[i] = splitMarker[i].clone();
      }
      hasNewData = true;
      lock.unlock();
    }

    public WorkerSafe update() {
      copyToSafeData();
      return this;
    }

    public TextPaint getPaint() {
      return safePaint;
    }

    protected void copyToSafeData() {
      // if there is new data
      if (hasNewData) {
        // than copy
        lock.lock();

        safeText = nextText;
        safeWidth = nextWidth;
        safePaint.set(nextPaint);
        safeBounds.set(nextBounds);

        if (nextDynamicBreaksMarker.length != safeDynamicBreaksMarker.length) {
          safeDynamicBreaksMarker = Arrays.copyOf(nextDynamicBreaksMarker, nextDynamicBreaksMarker.length);
        } else {
          System.arraycopy(nextDynamicBreaksMarker, 0, safeDynamicBreaksMarker, 0, nextDynamicBreaksMarker.length);
        }

        hasNewData = false;
        lock.unlock();
      }
    }

    public MultiRect getRealBounds(MultiRect out) {
      out.set(safeBounds);
      return out;
    }

    public MultiRect obtainRealRectWithBounds() {
      MultiRect dest = MultiRect.obtain();
      this.getRealBounds(dest);
      dest.addMargin(this.getTextPadding());
      return dest;
    }

    public float getTextPadding() {
      return getLineHeight() / 5f;
    }

    public float getLineHeight() {
      FontMetrics fontMetrics = getFontMetrics();
      return fontMetrics.bottom - fontMetrics.top;
    }

    public FontMetrics getFontMetrics() {
      // Not cached; each call asks safePaint again.
      return safePaint.getFontMetrics();
    }

    public void draw(Canvas canvas) {
      float previousTextBounds = 0;
      // safeText is null until the first update.
      String text = safeText != null ? safeText : "";
      float xPosition;
      boolean emptyStartLine = true;
      switch (safePaint.getTextAlign()) {
        case LEFT:
          xPosition = 0;
          break;
        case CENTER:
          xPosition = safeWidth / 2;
          break;
        case RIGHT:
          xPosition = safeWidth;
          break;
        default:
          throw new RuntimeException("Paint has not Align align");
      }

      float yPosition = 0;
      float lineHeight = getLineHeight();
      // Before the first update the rows are all zero and have no terminator, so every row is an
      // empty range and nothing is drawn.
      int markerLength = safeDynamicBreaksMarker.length;
      for (int i = 0; i < markerLength; i++) {
        if (safeDynamicBreaksMarker[i][FROM_MARKER] == END_MARKER) {
          break;
        }
        int startCharPos = Math.max(safeDynamicBreaksMarker[i][FROM_MARKER], 0);
        int endCharPos = Math.min(safeDynamicBreaksMarker[i][TO_MARKER], text.length());

        /*
         * This remove the white space at the end of each line.
         *
         * They are not needed and irrelevant for the end result.
         */
        if (endCharPos > 1 && text.charAt(endCharPos - 1) <= ' ') {
          endCharPos -= 1;
        }

        if (i == 0) {
          yPosition -= getFontMetrics().top;
          previousTextBounds = yPosition;
        }

        if (!emptyStartLine) {
          previousTextBounds += lineHeight;
        } else {
          emptyStartLine = false;
        }

        if (endCharPos > startCharPos) {
          canvas.drawText(text, startCharPos, endCharPos, xPosition, previousTextBounds, safePaint);
        }
      }
    }
  }

  /**
   * Filter that rejects input containing surrogate characters (like emojis) or other symbols
   *
   * @return A InputFilter
   */
  public static InputFilter getEditTextFilterEmoji() {
    return (source, start, end, dest, dstart, dend) -> {
      for (int i = start; i < end; i++) {
        int type = Character.getType(source.charAt(i));
        if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
          // Returning "" drops the whole inserted range if any char is a surrogate or other
          // symbol. Returning null keeps the input unchanged.
          return "";
        }
      }
      return null;
    };
  }
}
