package biz.garvoza.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import biz.garvoza.R;
import biz.garvoza.newanavi.AMapMainActivity;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.openapi.common.PathPointInfo;

/**
 * Single shared handler for the app's one status-bar notification, which every method here posts
 * or cancels under id 10.
 */
public class FTNotiHandler {
	public static final String TAG = "AMAP";
	
	private static FTNotiHandler instance = null;
	
	private static NotificationCompat.Builder notificationBuilder;
    private static NotificationManager notificationManager;
    private static ANaviApplication naviApplication;
    
    private FTNotiHandler() { 
    }

    /**
     * The builder style is fixed by m_nServiceType at the first call and is not rebuilt until
     * FatosNotiCancel clears the instance. Throws ClassCastException if the application context is
     * not an ANaviApplication.
     */
    public static FTNotiHandler getInstance(Context context) {
        if (naviApplication == null) {
            naviApplication = (ANaviApplication) context.getApplicationContext(); 
        }
        if (instance == null) {
            instance = new FTNotiHandler();
            
            notificationManager = (NotificationManager) context.getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // From API 26 a notification shows only in a channel; low importance keeps it silent,
            // as the builder sets no sound.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(
                        new NotificationChannel(TAG, "FATOS Map", NotificationManager.IMPORTANCE_LOW));
            }
            
            ANaviApplication.getRoutePathInfo();
            // This variant sets no priority or category.
            if (PathPointInfo.m_nServiceType == 20) {
                notificationBuilder = new NotificationCompat.Builder(context, TAG)
                        .setSmallIcon(R.drawable.ic_launcher).setContentTitle("FATOS Map").setContentText("");
            }
            else {
                // Priority 1 is NotificationCompat.PRIORITY_HIGH.
                notificationBuilder = new NotificationCompat.Builder(context, TAG)
                        .setSmallIcon(R.drawable.ic_launcher).setContentTitle("FATOS Map").setPriority(1).setCategory(NotificationCompat.CATEGORY_SERVICE)
                        .setContentText("");
            }
            
            // Tapping the notification also dismisses it.
            notificationBuilder.setAutoCancel(true);
        }
        return instance;
    }
    
    /**
     * @brief Cancel the Notification Bar message(FATOS Map)
     * @return void
     */
    public void FatosNotiCancel() {
        // Clears id 10, then every notification this app posted, and drops the instance so the
        // next getInstance builds a fresh builder.
        notificationManager.cancel(10);
        notificationManager.cancelAll();
        instance = null;
    }
    
    /**
     * @brief Update text in the Notification Bar
     * @param 1. notiText(Text to show in the notification)
     * @return void
     */
    public void FatosNotiTextUpdate(String notiText) {
        ANaviApplication.getRoutePathInfo();
        if (PathPointInfo.m_nServiceType != 8 
                && PathPointInfo.m_nServiceType != 12 
                && PathPointInfo.m_nServiceType != 9) {
            // Reuses the shared builder, so a content intent set by createFatosNotification is
            // kept; notify with the same id replaces the shown notification.
            notificationBuilder.setContentText(notiText);
            notificationManager.notify(10, notificationBuilder.build());
        }
    }
    
    /**
     * @brief Post the Notification Bar message with a content intent
     * @param 2. context(Create Notification), intent(Intent started when the notification is tapped)  
     * @return void
     */
    public void createFatosNotification(Context context, Intent intent) {
        // Requires getInstance to have run first, since the builder and manager are created there.
        if (naviApplication == null) {
            naviApplication = (ANaviApplication) context.getApplicationContext(); 
        }
        ANaviApplication.getRoutePathInfo();
        if (PathPointInfo.m_nServiceType != 8 
                && PathPointInfo.m_nServiceType != 12
                && PathPointInfo.m_nServiceType != 9) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // The parent stack of AMapMainActivity goes in first so Back from the opened screen
            // returns through it.
            stackBuilder.addParentStack(AMapMainActivity.class);
            stackBuilder.addNextIntent(intent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent; each call replaces
            // its extras with those of the latest intent. From API 31 the mutability must be given.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.setContentIntent(resultPendingIntent);
            notificationManager.notify(10, notificationBuilder.build());
        }
    }
}
