// Stand-in for the in-house kit library's event helper (com.abs.kit.KitEvent), over EventBus's default bus.
package com.abs.kit;

import org.greenrobot.eventbus.EventBus;

public class KitEvent {
    /** Registers once; a screen that builds its views again does not register twice. */
    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    /** Posts an event to the subscribers. */
    public static void normal(Object event) {
        EventBus.getDefault().post(event);
    }
}
