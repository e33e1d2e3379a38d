/*
 * Listens for notifications posted on the device and rebroadcasts each one inside the app as a
 * local "Msg" intent carrying its id, package, ticker, title and body text. onCreate stores the
 * application context that onNotificationPosted needs for the local broadcast, so posting relies
 * on onCreate having run first. extractText picks the body from the notification extras.
 */
package biz.garvoza.notification;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * @brief Relays posted notifications as local "Msg" broadcasts within the app.
 * 
 */
public class FTNotificationMessageService extends NotificationListenerService {
    public static final String TAG = "AMAP";

    private Context context;

    /**
     * Returns the first non-empty body in this order: joined text lines, big text, text, summary
     * text, else null. For example, lines "a", "" and "b" give "a\nb", since empty lines are
     * skipped.
     */
    private String extractText(Bundle extras) {
        CharSequence[] lines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        if (lines != null && lines.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (CharSequence cs : lines) {
                if (!TextUtils.isEmpty(cs)) {
                    sb.append(cs.toString());
                    sb.append('\n');
                }
            }
            // Trimming drops the last newline; if every line was empty the result is empty and the
            // search falls through to big text.
            String joined = sb.toString().trim();
            if (!joined.isEmpty())
                return joined;
        }
        CharSequence text = extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
        if (!TextUtils.isEmpty(text))
            return text.toString();
        
        text = extras.getCharSequence(Notification.EXTRA_TEXT);
        if (!TextUtils.isEmpty(text))
            return text.toString();
        
        text = extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT);
        if (!TextUtils.isEmpty(text))
            return text.toString();
        
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept for the LocalBroadcastManager lookup in onNotificationPosted.
        context = getApplicationContext();
    }

    @Override
    public void onDestroy() {
        stopSelf();
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        int id = sbn.getId();
        String packageName = sbn.getPackageName();
        CharSequence tick = sbn.getNotification().tickerText;
        // The ticker defaults to an empty string, while the title and text extras may be put as
        // null.
        String ticker = "";
        if (!TextUtils.isEmpty(tick)) {
            ticker = tick.toString();
        }
        
        Notification notification = sbn.getNotification();
        Bundle extras = notification.extras;

        CharSequence titleSeq = extras.getCharSequence(Notification.EXTRA_TITLE);
        String title = titleSeq != null ? titleSeq.toString() : null;
        String text = extractText(extras);

        Intent intent = new Intent("Msg");
        intent.putExtra("id", id);
        intent.putExtra("package", packageName);
        intent.putExtra("ticker", ticker);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        
        // The broadcast reaches only receivers registered in this app's process for the "Msg"
        // action.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

}
