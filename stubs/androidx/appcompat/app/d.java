// Stand-in for the support library's AppCompatActivity under its obfuscated name: hands on to
// the framework's android.app.Activity.
package androidx.appcompat.app;

import android.app.Activity;

import a.g.a.h;

public class d extends Activity {
    /** The activity's fragment manager. */
    public h d() {
        return new h(getFragmentManager());
    }
}
