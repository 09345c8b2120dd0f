package ly.img.android.pesdk.kotlin_extension

/**
 * How [drawImage] puts an image into its rect: FIT stretches it to the whole rect, CENTER keeps its
 * aspect and centres it, as large as fits.
 */
enum class ImageDrawMode {
    FIT,
    CENTER
}
