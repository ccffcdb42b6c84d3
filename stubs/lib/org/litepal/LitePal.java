/*
 * Stand-in for LitePal's org.litepal.LitePal (not served by any registry here): initialize(Context)
 * gives LitePal the application context that its database (see crud.DataSupport) opens with.
 */
package org.litepal;

import android.content.Context;

public class LitePal {

    public static void initialize(Context context) {
        LitePalApplication.sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
