/*
 * Stand-in for LitePal's org.litepal.LitePalApplication (the LitePal ORM is not served by any
 * registry here): an Application that keeps itself as the context LitePal's database opens with.
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    static Context sContext;

    public LitePalApplication() {
        sContext = this;
    }

    public static Context getContext() {
        if (sContext == null) {
            throw new IllegalStateException("LitePal is not initialized: call LitePal.initialize(context)");
        }
        return sContext;
    }
}
