/*
 * Shows an animated GIF as a 2D GL texture whose displayed frame is picked by time. setInputStream
 * decodes the stream under the write lock and builds a map from each frame's start time to its
 * index. setTime wraps a time into one loop and seeks to the matching frame, and updateTexture
 * uploads that frame. All three share the decoded GIF and the frame map through a fair read-write
 * lock, and updateTexture returns false until setInputStream has installed a GIF.
 */
package ly.img.android.opengl.textures

import android.opengl.GLES20
import android.util.Log

import java.io.InputStream
import java.util.TreeMap
import java.util.concurrent.locks.ReentrantReadWriteLock

import ly.img.android.opengl.canvas.GlObject
import ly.img.android.pesdk.utils.ThreadUtils

import pl.droidsonroids.gif.GifOptions
import pl.droidsonroids.gif.GifTexImage2D
import pl.droidsonroids.gif.InputSource

open class GlGifTexture : GlTexture(GLES20.GL_TEXTURE_2D), AsyncTextureInterface {

  protected var gifTexture: GifTexImage2D? = null
  protected var completeDuration: Long = 0L
  override var textureWidth = 1
  override var textureHeight = 1
  /**
   * Keys are cumulative frame start times; durations 100 and 50 give {0=0, 100=1} and
   * completeDuration 150.
   */
  protected val frameList = TreeMap<Long, Int>()
  private val readWriteLock = ReentrantReadWriteLock(true)


  fun setInputStream(stream: InputStream) {
    val readLock = readWriteLock.readLock()
    // Release the read locks held by this thread before taking the write lock.
    val readHoldCount = if (readWriteLock.writeHoldCount == 0) readWriteLock.readHoldCount else 0
    repeat(readHoldCount) { readLock.unlock() }
    val writeLock = readWriteLock.writeLock()
    writeLock.lock()
    try {
      val oldGifTexture = gifTexture
      val newGifTexture = InputSource.InputStreamSource(stream).let { source ->
        val opt = GifOptions()
        opt.setInIsOpaque(false)
        opt.setInSampleSize(0) // Best quality
        GifTexImage2D(source, opt)
      }
      // Nearly stops the GIF's own playback so the shown frame is the one chosen by setTime.
      newGifTexture.setSpeed(.00001f)
      completeDuration = 0L
      frameList.clear()
      val numberOfFrames = newGifTexture.numberOfFrames
      for (i in 0 until numberOfFrames) {
        frameList[completeDuration] = i
        completeDuration += newGifTexture.getFrameDuration(i).toLong()
      }
      textureWidth = newGifTexture.width
      textureHeight = newGifTexture.height
      gifTexture = newGifTexture
      // Recycled only after replacement, while no reader can hold it.
      oldGifTexture?.recycle()
    } finally {
      // Read holds are restored before the write lock is released, downgrading without a gap.
      repeat(readHoldCount) { readLock.lock() }
      writeLock.unlock()
    }
    setTime(0L)
  }

  override val isExternalTexture
    get() = false

  override fun onAttach(handle: Int) {

  }

  override fun onRelease() {
    super.onRelease()
    val lock = readWriteLock.readLock()
    lock.lock()
    try {
      gifTexture?.recycle()
    } finally {
      lock.unlock()
    }
  }

  fun setTime(time: Long) {
    val lock = readWriteLock.readLock()
    lock.lock()
    try {
      // Time 260 with total 150 gives 110, floorKey 100, frame 1.
      val newFrameIndex = frameList.floorKey(time % completeDuration) ?: return
      val newFrame = frameList[newFrameIndex] ?: return
      try {
        gifTexture?.seekToFrame(newFrame)
      } catch (ignored: Exception) {
        ignored.printStackTrace()
      }
    } finally {
      lock.unlock()
    }
  }

  override fun updateTexture(): Boolean {
    val lock = readWriteLock.readLock()
    lock.lock()
    try {
      val currentGifTexture = gifTexture ?: return false
      attach()
      if (textureHandle != -1) {

        var successfullyUploaded = false
        // Up to 5 rounds of 10 uploads, freeing render memory after each out-of-memory failure and
        // sleeping 1 ms between rounds.
        rounds@ for (round in 5 downTo 1) {
          for (attempt in 10 downTo 1) {
            GLES20.glBindTexture(textureTarget, textureHandle)


            currentGifTexture.glTexImage2D(textureTarget, 0)

            if (!GlObject.glIsOutOfMemory()) {
              successfullyUploaded = true
              break@rounds
            } else {
              ThreadUtils.getGlRenderIfExists()?.freeMemory()
            }
          }
          Thread.sleep(1)
        }

        return if (successfullyUploaded) {
          textureChanged()
          true
        } else {
          false
        }
      } else {
        Log.e("Texture", "Error loading texture.")
      }
    } finally {
      lock.unlock()
    }
    return false
  }

}
