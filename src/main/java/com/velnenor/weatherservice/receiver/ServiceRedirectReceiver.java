package com.velnenor.weatherservice.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * BroadcastReceiver responsible for starting Weather Services.
 *
 * On API level 25 and below services are started from this class.
 * From API level 26, services are only started directly from this class if the app is not in background/idle.
 * If the app is in background/idle a alarm is registered for starting the service at a later time.
 */
public class ServiceRedirectReceiver extends BroadcastReceiver {

    /**
     * Only broadcasts with this action are accepted by onReceive; any other action throws.
     */
    private static final String ACTION_SERVICE_REDIRECT = "com.velnenor.weatherservice.receiver.serviceRedirect";
    private static final String EXTRA_REDIRECT_CLASS = "redirectServiceClass";
    private static final String EXTRA_REDIRECT_ACTION = "redirectServiceAction";
    private static final String EXTRA_REDIRECT_BUNDLE = "redirectServiceBundle";

    /**
     * Starts a service.
     *
     * @param context The Context
     * @param serviceClass The Service Class to start
     * @param action The Intent Action to use when starting the service
     * @param extras The extras to include in the intent
     */
    public static void start(final Context context, final Class serviceClass, final String action, final Bundle extras) {
        // A direct start is tried first; the request is deferred only when startService reports
        // failure.
        if (startService(context, serviceClass.getName(), action, extras)) {
            return;
        }
        // Below API 26 a failed start is not retried: nothing further happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //must start the Service at a later time when app is not in background/idle,
            // set an alarm that triggers ServiceRedirectReceiver
            Bundle data = new Bundle();
            // Class name, action and extras travel as extras so onReceive can rebuild the same
            // service intent.
            data.putString(EXTRA_REDIRECT_CLASS, serviceClass.getName());
            data.putString(EXTRA_REDIRECT_ACTION, action);
            data.putBundle(EXTRA_REDIRECT_BUNDLE, extras);

            Intent intent = new Intent(context, ServiceRedirectReceiver.class);
            intent.setAction(ACTION_SERVICE_REDIRECT);
            // The alarm triggers at elapsed time 0, which is already past, so it fires as soon as
            // allowed, even when idle. Every redirect uses request code 0 and the same action, so
            // FLAG_UPDATE_CURRENT lets a newer deferred start replace the extras of one still
            // pending.
            intent.putExtras(data);
            ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).setExactAndAllowWhileIdle(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP, 0,
                    PendingIntent.getBroadcast(context, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT));

        }
    }

    /**
     * Returns false only when startService throws IllegalStateException. An empty class name
     * throws IllegalArgumentException instead.
     */
    private static boolean startService(final Context context, String className, String action, Bundle extras) {
        if (TextUtils.isEmpty(className)) {
            throw new IllegalArgumentException("Unable to start service without component name");
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, className));
        if (action != null) {
            intent.setAction(action);
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        try {
            context.startService(intent);
        } catch (IllegalStateException ignored) { // May be thrown if app is in background/idle
            return false;
        }
        return true;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        if (ACTION_SERVICE_REDIRECT.equals(action)) {
            // Needed so parcelables inside the nested extras bundle can be unmarshalled with the
            // app's classes.
            intent.setExtrasClassLoader(context.getClassLoader());
            startService(context, intent.getStringExtra(EXTRA_REDIRECT_CLASS),
                    intent.getStringExtra(EXTRA_REDIRECT_ACTION), intent.getBundleExtra(EXTRA_REDIRECT_BUNDLE));
        } else {
            throw new IllegalArgumentException("Unsupported broadcast action: " + action);
        }
    }
}
