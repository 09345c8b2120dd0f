/*
 * Sets a determinate progress bar on the builder, so a progress of 0.5 shows as 50 out of 100.
 */
package ly.img.android.pesdk.backend.operator.headless

import androidx.core.app.NotificationCompat
import kotlin.math.roundToInt

internal object UpdateNotificationProgress : (NotificationCompat.Builder, Float) -> NotificationCompat.Builder {
  override fun invoke(builder: NotificationCompat.Builder, progress: Float) = builder
      .setProgress(100, (100 * progress).roundToInt(), false)
}
