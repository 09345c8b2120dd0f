package ly.img.android.pesdk.backend.text_design.model

class TextDesignUtils {
    companion object {

        /**
         * This will fit the width of two rects into a frame with a given width.
         * Both rects get the same height and keep their aspect ratios.
         *
         * Returns an float array with the new rects size
         * [firstWidth, firstHeight, secondWidth, secondHeight]
         */
        @JvmStatic
        fun fitTwoInWidth(
            frameWidth : Float,
            firstObjWidth: Float, firstObjHeight: Float,
            secondObjWidth: Float, secondObjHeight: Float
        ): FloatArray {

            // For a shared height h, w1*h/h1 + w2*h/h2 = frameWidth gives h =
            // frameWidth*h1*h2/(w1*h2 + w2*h1). When the denominator is zero, Float division
            // yields Infinity or NaN rather than throwing.
            val mul = frameWidth / (firstObjWidth * secondObjHeight + secondObjWidth * firstObjHeight)

            val wl = firstObjWidth * secondObjHeight * mul
            val hl = firstObjHeight * secondObjHeight * mul
            // The second width is the remainder, so both widths sum to frameWidth exactly.
            // Example: frame 300, 100x50 and 100x100 give mul 0.02, widths 200 and 100, height
            // 100.
            val hr = frameWidth - wl
            return floatArrayOf(wl, hl, hr, hl)
        }

        /**
         * This will fit the height of two rects into a frame with a given height.
         * Both rects get the same width and keep their aspect ratios.
         *
         * Returns an float array with the new rects size
         * [firstWidth, firstHeight, secondWidth, secondHeight]
         */
        @JvmStatic
        fun fitTwoInHeight(
            frameHeight: Float,
            firstObjWidth: Float, firstObjHeight: Float,
            secondObjWidth: Float, secondObjHeight: Float
        ): FloatArray {

            // For a shared width W, heights h1*W/w1 + h2*W/w2 = frameHeight. Example: frame 300,
            // 50x100 and 100x100 give mul 0.02, width 100, heights 200 and 100.
            val mul = frameHeight / (firstObjWidth * secondObjHeight + secondObjWidth * firstObjHeight)

            val wr = firstObjWidth * secondObjWidth * mul
            val hr = firstObjHeight * secondObjWidth * mul
            // The second height is the remainder, so both heights sum to frameHeight exactly.
            val hl = frameHeight - hr
            return floatArrayOf(wr, hr, wr, hl)
        }
    }
}
