/*
 * Shows one ongoing download notification and updates its percentage text. createNotification must
 * run first, because it sets the manager, notification, title and content intent that
 * progressUpdate and completed use. All calls share NOTIFICATION_ID, so each update replaces the
 * shown notification and completed removes it.
 */
package com.lanlarix.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotificationHelper {

	private Context mContext;

	private NotificationManager mNotificationManager;

	private Notification mNotification;

	private int NOTIFICATION_ID = 1;

	private CharSequence mContentTitle;

	private PendingIntent mContentIntent;

	public NotificationHelper(
			Context context) {
		mContext = context;
	}

	public void createNotification() {
		// Get the notification manager serivce.
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Create the notification to be shown.
		int icon = android.R.drawable.stat_sys_download;
		long when = System.currentTimeMillis();
		mNotification = new Notification(
				icon,
				"download_ticker",
				when);

		mContentTitle = "Mi--------> ";
		CharSequence contentText = "0% complete";
		// The intent has no component or action set.
		Intent notificationIntent = new Intent();
		mContentIntent = PendingIntent.getActivity(
				mContext,
				0,
				notificationIntent,
				0);

		// recoverBuilder turns the initial Notification into a Builder so the title, text and
		// content intent can be set on it.
		mNotification = Notification.Builder.recoverBuilder(mContext, mNotification)
				.setContentTitle(mContentTitle).setContentText(contentText)
				.setContentIntent(mContentIntent).build();

		mNotification.flags = Notification.FLAG_ONGOING_EVENT;

		// Send the notification.
		mNotificationManager.notify(
				NOTIFICATION_ID,
				mNotification);
	}

	/**
	 * For example, 42 gives the text "42% complete"; the notification is rebuilt from the current
	 * one with the same title and content intent.
	 */
	public void progressUpdate(
			int percentageComplete) {
		// Build the new contentText that will show the current progress of the
		// downloading file.
		CharSequence contentText = new StringBuilder(
				String.valueOf(percentageComplete)).append("% complete")
				.toString();

		// Update the existing notification with new values.
		mNotification = Notification.Builder.recoverBuilder(mContext, mNotification)
				.setContentTitle(mContentTitle).setContentText(contentText)
				.setContentIntent(mContentIntent).build();

		// Send the notification.
		mNotificationManager.notify(
				NOTIFICATION_ID,
				mNotification);
	}

	public void completed() {
		mNotificationManager.cancel(NOTIFICATION_ID);
	}

}
