/*
 * Stand-in for the MobPush SDK callback interface (com.mob.pushsdk.MobPushCallback).
 */
package com.mob.pushsdk;

public interface MobPushCallback<T> {
    void onCallback(T data);
}
