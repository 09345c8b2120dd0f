package ly.img.android.pesdk.utils

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.util.TypedValue
import ly.img.android.PESDK
import ly.img.android.R

object BitmapFactoryUtils {

    /** A 1 x 1 transparent bitmap, drawn where there is nothing to draw; shared, never changed. */
    @JvmField
    val NOTHING_BITMAP: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

    /**
     * The bitmap of a drawable resource: decoded if it is a picture, else (an XML drawable) drawn
     * at its own size, 64 x 64 if it has none.
     */
    @JvmStatic
    fun decodeResource(resources: Resources, resourceId: Int): Bitmap {
        BitmapFactory.decodeResource(resources, resourceId)?.let { return it }
        val drawable = resources.getDrawable(resourceId, null)
        val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 64
        val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 64
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(Canvas(bitmap))
        return bitmap
    }

    /** The picture shown for an image that is missing or can't be read. */
    @JvmStatic
    fun missingOrBrokenIcon(): Bitmap = decodeResource(PESDK.getAppResource(), R.drawable.imgly_broken_or_missing_file)

    @JvmStatic
    fun checkIsXMLResource(resourceId: Int) = resourceFileName(resourceId).endsWith(".xml", true)

    @JvmStatic
    fun checkIsGifResource(resourceId: Int) = resourceFileName(resourceId).endsWith(".gif", true)

    private fun resourceFileName(resourceId: Int): String {
        val value = TypedValue()
        PESDK.getAppResource().getValue(resourceId, value, true)
        return value.string?.toString() ?: ""
    }
}
