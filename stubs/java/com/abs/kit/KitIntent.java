// Stand-in for the in-house kit library's intent builder (com.abs.kit.KitIntent):
// KitIntent.get(context).put(key, value)...activity(Class[, requestCode]).
package com.abs.kit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class KitIntent {
    private final Context context;
    private final Intent intent = new Intent();

    private KitIntent(Context context) {
        this.context = context;
    }

    public static KitIntent get(Context context) {
        return new KitIntent(context);
    }

    /** Puts the value as the Intent extra of its own type (String, int, boolean, list of Parcelables, Parcelable, Serializable). */
    @SuppressWarnings("unchecked")
    public KitIntent put(String key, Object value) {
        if (value instanceof String) {
            intent.putExtra(key, (String) value);
        } else if (value instanceof Integer) {
            intent.putExtra(key, (int) (Integer) value);
        } else if (value instanceof Boolean) {
            intent.putExtra(key, (boolean) (Boolean) value);
        } else if (value instanceof ArrayList && isParcelables((ArrayList<?>) value)) {
            intent.putParcelableArrayListExtra(key, (ArrayList<? extends Parcelable>) value);
        } else if (value instanceof Parcelable) {
            intent.putExtra(key, (Parcelable) value);
        } else if (value instanceof Serializable) {
            intent.putExtra(key, (Serializable) value);
        }
        return this;
    }

    private static boolean isParcelables(ArrayList<?> list) {
        for (Object o : list) {
            if (!(o instanceof Parcelable)) return false;
        }
        return true;
    }

    public void activity(Class<?> cls) {
        intent.setClass(context, cls);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void activity(Class<?> cls, int requestCode) {
        intent.setClass(context, cls);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
