package ly.img.android.pesdk.backend.model.state.layer

/**
 * The colours of the guide lines SnappingHelper draws while a layer snaps: position, rotation and
 * bounding box each in its own colour.
 */
object SnappingStyle {
  const val posSnapLineColor = 0xFF29B6F6.toInt()
  const val rotationSnapLineColor = 0xFFFFCA28.toInt()
  const val boundingBoxSnapLineColor = 0xFFEC407A.toInt()
}
