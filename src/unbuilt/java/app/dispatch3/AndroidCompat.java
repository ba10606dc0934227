/*
 * Wraps single Android platform calls as static helpers covering job constraints, broadcast
 * receiver registration, notification channels, storage statistics and text or view styling. Each
 * helper passes its arguments straight through and returns the platform result. The class holds no
 * state and, being abstract, cannot be instantiated directly. Several of these calls exist only on
 * newer API levels, so callers must check the device API level before reaching them.
 */
package app.dispatch3;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.internal.ads.mg;
import com.google.android.gms.internal.measurement.dd_2;

import java.io.IOException;

import yads.dz1;

public abstract class AndroidCompat {
    public static void requireStorageNotLow(JobInfo.Builder builder, boolean required) {
        builder.setRequiresStorageNotLow(required);
    }

    public static void registerUnexportedReceiver(Context context, mg receiver, IntentFilter intentFilter) {
        // The flag 4 is Context.RECEIVER_NOT_EXPORTED, so only this app or the system can deliver
        // broadcasts here. The other registration helpers that pass 4 work the same way.
        context.registerReceiver(receiver, intentFilter, 4);
    }

    public static void registerBillingReceiver(Context context, billing.BillingReceiver receiver, IntentFilter intentFilter, int flags) {
        // Only senders holding the billing-library broadcast permission named here can deliver to
        // this receiver. The caller's flags are passed through unchanged, and the null scheduler
        // makes onReceive run on the main thread.
        context.registerReceiver(receiver, intentFilter, "com.google.android.finsky.permission.PLAY_BILLING_LIBRARY_BROADCAST", null, flags);
    }

    public static void registerLocalReceiver(Context context, mg receiver, IntentFilter intentFilter) {
        context.registerReceiver(receiver, intentFilter, 4);
    }

    public static NotificationChannel getAvailabilityChannel(NotificationManager notificationManager) {
        // Returns null when no channel with this id has been created, which tells a caller that
        // the channel still has to be made.
        return notificationManager.getNotificationChannel("com.google.android.gms.availability");
    }

    public static NotificationChannel createAvailabilityChannel(String name) {
        // Importance 4 is NotificationManager.IMPORTANCE_HIGH. The channel takes effect only once
        // it is passed to createNotificationChannel.
        return new NotificationChannel("com.google.android.gms.availability", name, 4);
    }

    public static StorageStats queryAppStorageStats(StorageStatsManager storageStatsManager, int uid) throws IOException {
        // UUID_DEFAULT selects the primary internal storage volume; an IOException from the lookup
        // is left to the caller.
        return storageStatsManager.queryStatsForUid(StorageManager.UUID_DEFAULT, uid);
    }

    public static Intent registerReceiverWithHandler(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, Handler handler) {
        // Broadcasts arrive on the given handler's thread instead of the main thread. The returned
        // Intent is the current sticky broadcast matching the filter, or null.
        return context.registerReceiver(broadcastReceiver, intentFilter, null, handler, 4);
    }

    public static void hideBadge(NotificationChannel notificationChannel) {
        notificationChannel.setShowBadge(false);
    }

    public static void requireBatteryNotLow(JobInfo.Builder builder, boolean required) {
        builder.setRequiresBatteryNotLow(required);
    }

    public static void registerDefaultReceiver(Context context, mg receiver, IntentFilter intentFilter) {
        context.registerReceiver(receiver, intentFilter, 4);
    }

    public static void registerMeasurementReceiver(Context context, dd_2 receiver, IntentFilter intentFilter) {
        context.registerReceiver(receiver, intentFilter, 4);
    }

    public static void registerReceiverWithFlags(Context context, billing.BillingReceiver receiver, IntentFilter intentFilter, int flags) {
        // Unlike the other receiver helpers, this one takes the export flag from the caller.
        context.registerReceiver(receiver, intentFilter, flags);
    }

    public static void clearFontVariation(Paint paint) {
        // Passing null removes any font variation settings on the paint.
        paint.setFontVariationSettings(null);
    }

    public static void disableDefaultFocusHighlight(View view) {
        view.setDefaultFocusHighlightEnabled(false);
    }

    public static void setFontVariation(TextView textView, String settings) {
        textView.setFontVariationSettings(settings);
    }

    public static void disableFocusHighlightOn(dz1 view) {
        view.setDefaultFocusHighlightEnabled(false);
    }

    public static NotificationChannel getOfflineNotificationChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("offline_notification_channel");
    }
}
