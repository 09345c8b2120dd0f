package ly.img.android.pesdk.backend.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * A track of a media file that an encoder can take its samples from: either the compressed
 * samples as they are (copy mode) or the decoded raw frames.
 */
public interface MediaSource {

  /**
   * The format of the track, as the extractor reports it.
   */
  MediaFormat getFormat();

  /**
   * A buffer large enough for the biggest compressed sample of the track.
   */
  ByteBuffer createSampleBuffer();

  /**
   * Reads the next compressed sample into the buffer and its size, time and flags into info,
   * then advances. At the end of the track the size is 0 and the end-of-stream flag is set.
   */
  void pullNextSampleData(ByteBuffer buffer, MediaCodec.BufferInfo info);

  /**
   * Decodes on and hands each decoded frame to onFrameReached.
   *
   * @return false once the end of the track is reached.
   */
  boolean pullNextRawData(Function2<MediaCodec.BufferInfo, byte[], Unit> onFrameReached) throws IOException;
}
