/*
 * Stand-in for the MobPush SDK custom (pass-through) message (com.mob.pushsdk.MobPushCustomMessage).
 */
package com.mob.pushsdk;

import java.io.Serializable;

public class MobPushCustomMessage implements Serializable {

    private final String content;

    public MobPushCustomMessage(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "MobPushCustomMessage{content=" + content + "}";
    }
}
