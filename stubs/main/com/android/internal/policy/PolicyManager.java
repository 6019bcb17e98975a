/*
 * Stand-in for the platform's com.android.internal.policy.PolicyManager, which is gone from
 * this SDK: PlayerController asks it for the window that its floating controls live in.
 */
package com.android.internal.policy;

import android.content.Context;
import android.view.Window;

public final class PolicyManager {
    public static Window makeNewWindow(Context context) {
        return new PhoneWindow(context);
    }
}
