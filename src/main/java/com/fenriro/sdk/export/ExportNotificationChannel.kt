/*
 * Registers a default-importance export notification channel with the system as soon as an
 * instance is constructed.
 */
package com.fenriro.sdk.export

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

/**
 * Registers the notification channel used by the export service.
 */
class ExportNotificationChannel(context: Context, private val manager: NotificationManager) :
    ExportTag {

    companion object {
        /**
         * Id that export notifications must name to appear in this channel.
         */
        private const val EXPORT_CHANNEL_ID = "ExportService"
        private const val EXPORT_CHANNEL_NAME = "ExportServiceChannelId"
    }

    init {
        // Channels exist only from API 26, so older versions register nothing and post without
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(
                    EXPORT_CHANNEL_ID,
                    EXPORT_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }
    }
}
