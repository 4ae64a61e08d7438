package app.evsalio.base;

import android.app.Notification;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import app.evsalio.base.dao.MessageDAO;
import app.evsalio.base.dto.MessageDTO;

/**
 * Listener class to grab the title and text from notifications of this app and its paired app,
 * and save them using {@link MessageDAO} facilities.
 */
public class NotificationHandler extends NotificationListenerService {
	// These are the phrases that identify the title and description text for the incoming
	// notification.
	private static final String NOTIFICATION_TITLE_KEY = Notification.EXTRA_TITLE;
	private static final String NOTIFICATION_TEXT_KEY = Notification.EXTRA_TEXT;

	/**
	 * Saves the title and text of a posted notification as a message, if both are present.
	 *
	 * @param sbn The entire notification that was just received. This app's own notifications with
	 *            the ID -1 are ignored.
	 */
	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		// Accepts this app's notifications except the ID -1 summary, and every notification from
		// the paired app package named in resources.
		if ((sbn.getPackageName().equals(getApplicationContext().getPackageName()) && sbn.getId() != -1) ||
				sbn.getPackageName().equals(getResources().getString(R.string.paired_app))) {
			// Notifications lacking either a title or a text are dropped.
			if (sbn.getNotification().extras.getString(NOTIFICATION_TITLE_KEY) != null && sbn.getNotification().extras.getString(NOTIFICATION_TEXT_KEY) != null) {
				// The post time, in milliseconds, becomes the message timestamp.
				MessageDAO.saveMessage(this, new MessageDTO(sbn.getPostTime(), sbn.getNotification().extras.getString(NOTIFICATION_TITLE_KEY),
						sbn.getNotification().extras.getString(NOTIFICATION_TEXT_KEY)));
			}
		}
	}

	/**
	 * No action needed on removal, so this is blank.
	 *
	 * @param sbn The notification removed.
	 */
	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
	}
}
