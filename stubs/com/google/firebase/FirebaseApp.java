// Stand-in for the Firebase SDK: keeps the application context for the other Firebase stand-ins.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context c) { context = c; }

    public static synchronized FirebaseApp initializeApp(Context c) {
        Log.d("FirebaseApp", "initializeApp");
        instance = new FirebaseApp(c.getApplicationContext());
        return instance;
    }

    public static synchronized FirebaseApp getInstance() { return instance; }

    public Context getApplicationContext() { return context; }
}
