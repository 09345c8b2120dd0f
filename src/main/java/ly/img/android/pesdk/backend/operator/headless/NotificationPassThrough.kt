/*
 * Notification hook that returns the given builder unchanged, adding nothing to the notification.
 */
package ly.img.android.pesdk.backend.operator.headless

import androidx.core.app.NotificationCompat

internal object NotificationPassThrough : (NotificationCompat.Builder) -> NotificationCompat.Builder {
  override fun invoke(notification: NotificationCompat.Builder) = notification
}
