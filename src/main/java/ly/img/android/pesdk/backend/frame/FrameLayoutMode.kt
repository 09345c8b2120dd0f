package ly.img.android.pesdk.backend.frame

/**
 * Which groups of a [CustomPatchFrameAsset] lie inside, between the others.
 */
enum class FrameLayoutMode {
    /** Left and right run the full height; top and bottom lie between them. */
    HorizontalInside,
    /** Top and bottom run the full width; left and right lie between them. */
    VerticalInside
}
