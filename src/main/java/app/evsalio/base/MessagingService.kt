package app.evsalio.base

import android.util.Log

import app.evsalio.base.dao.MessageDAO
import app.evsalio.base.dto.MessageDTO

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d("SVT", "Refreshed token: $token")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // Only messages with a notification payload are saved; data-only messages are ignored. A
        // message with no title or no body is skipped, as NotificationHandler skips one.
        remoteMessage.notification?.let{ notification -> MessageDAO.saveMessage(this, MessageDTO(remoteMessage.sentTime, notification.title ?: return, notification.body ?: return)) }
    }
}
