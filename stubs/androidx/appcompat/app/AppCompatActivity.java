/*
 * Stand-in for androidx.appcompat's AppCompatActivity, which no registry here serves.
 * The project's screens only need an Activity: this hands everything on to the framework's.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
