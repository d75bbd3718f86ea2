// Stand-in for the support library's FragmentManager under its obfuscated name: hands on to the
// framework's android.app.FragmentManager.
package a.g.a;

import android.app.FragmentManager;

public class h {
    private final FragmentManager manager;

    public h(FragmentManager manager) {
        this.manager = manager;
    }

    /** Begins a transaction. */
    public m a() {
        return new m(manager.beginTransaction());
    }

    /** The fragment added under the tag, or null. */
    public c a(String tag) {
        return (c) manager.findFragmentByTag(tag);
    }
}
