/*
 * Selects how a built intent is delivered: start an activity, start a service, or send a
 * broadcast.
 */
package com.selnolix.keyinterceptor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public enum KeyIntentType {

    ACTIVITY, SERVICE, BROADCAST;

    public void invoke(Context context, Intent intent) {
        if (ACTIVITY == this) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else if (SERVICE == this) {
            context.startService(intent);
        } else if (BROADCAST == this) {
            context.sendBroadcast(intent);
        }
    }

}
