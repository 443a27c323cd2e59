/*
 * Posts simple notifications on a single app channel. notify returns silently when
 * POST_NOTIFICATIONS is missing on Android 13+, and creates the channel itself, so callers need
 * not call ensureChannel first.
 */
package com.mitaro.obra.device

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

object Notifier {
    /**
     * The builder must use the same channel id, or on API 26+ the notification targets a channel
     * that does not exist.
     */
    private const val CH = "a7_obra"

    fun ensureChannel(ctx: Context) {
        // Channels exist only from API 26; creating one that already exists is a no-op.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val ch = NotificationChannel(CH, "A7 Obra Suite",
                NotificationManager.IMPORTANCE_DEFAULT)
            (ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(ch)
        }
    }

    fun notify(ctx: Context, title: String, body: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            !hasPerm(ctx, Manifest.permission.POST_NOTIFICATIONS)) return
        ensureChannel(ctx)
        val n = NotificationCompat.Builder(ctx, CH)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title).setContentText(body)
            .setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()
        // The id is current millis truncated to Int, so notifications usually stack instead of
        // replacing each other; runCatching swallows posting failures.
        runCatching { NotificationManagerCompat.from(ctx).notify(System.currentTimeMillis().toInt(), n) }
    }
}
