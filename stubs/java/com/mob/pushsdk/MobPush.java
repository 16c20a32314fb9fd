/*
 * Stand-in for the MobPush SDK entry class (com.mob.pushsdk.MobPush), which no registry serves.
 * There is no push service here: the registration id is made on the device once per process,
 * alias and tags are accepted without a server, and the added receivers are kept so that a test
 * can deliver a message through them.
 */
package com.mob.pushsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobPush {

    private static final List<MobPushReceiver> receivers = new CopyOnWriteArrayList<>();
    private static String registrationId;

    /** Hands the registration id to the callback on the main thread, as an answer from the service would. */
    public static void getRegistrationId(final MobPushCallback<String> callback) {
        synchronized (MobPush.class) {
            if (registrationId == null) {
                registrationId = UUID.randomUUID().toString().replace("-", "");
            }
        }
        final String id = registrationId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCallback(id);
            }
        });
    }

    /** No push server to register the alias with. */
    public static void setAlias(String alias) {
    }

    /** No push server to register the tags with. */
    public static void addTags(String[] tags) {
    }

    /** The stand-in posts no notifications, so there is nothing to clear. */
    public static void clearAllNotification() {
    }

    public static void addPushReceiver(MobPushReceiver receiver) {
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public static void removePushReceiver(MobPushReceiver receiver) {
        receivers.remove(receiver);
    }

    /** The receivers added so far, for a test that delivers a message through them. */
    public static List<MobPushReceiver> getPushReceivers() {
        return Collections.unmodifiableList(receivers);
    }
}
