// Stand-in for the app-protection library that StartGame starts; it checks nothing here.
package com.google.gms.safe;

import android.content.Context;

public class Defensive {
    private final Context context;

    private Defensive(Context context) {
        this.context = context;
    }

    public static Defensive a(Context context) {
        return new Defensive(context);
    }

    public void a() {
    }
}
