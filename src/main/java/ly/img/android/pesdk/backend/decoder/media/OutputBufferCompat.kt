package ly.img.android.pesdk.backend.decoder.media

import android.media.MediaCodec
import java.nio.ByteBuffer

/**
 * The output buffers of a started [MediaCodec], by index.
 */
class OutputBufferCompat(private val codec: MediaCodec) {
    operator fun get(index: Int): ByteBuffer? = codec.getOutputBuffer(index)

    /**
     * Called on [MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED]. Buffers are fetched per index on every
     * [get] (API 21 on), so there is no cached array to renew.
     */
    fun refresh() {}
}
