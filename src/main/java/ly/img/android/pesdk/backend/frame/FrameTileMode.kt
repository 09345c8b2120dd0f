package ly.img.android.pesdk.backend.frame

/**
 * How the middle piece of a [FrameImageGroup] fills the space between its corners.
 */
enum class FrameTileMode {
    /** One piece, stretched along the edge. */
    Stretch,
    /** The piece at its scaled size, repeated along the edge; the last one is cut off. */
    Repeat
}
