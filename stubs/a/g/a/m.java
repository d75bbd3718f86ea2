// Stand-in for the support library's FragmentTransaction under its obfuscated name: hands on to
// the framework's android.app.FragmentTransaction.
package a.g.a;

import android.app.FragmentTransaction;

public class m {
    private final FragmentTransaction transaction;

    public m(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** Adds the fragment to the container under the tag. */
    public m a(int containerId, c fragment, String tag) {
        transaction.add(containerId, fragment, tag);
        return this;
    }

    /** Replaces what the container holds with the fragment. */
    public m b(int containerId, c fragment, String tag) {
        transaction.replace(containerId, fragment, tag);
        return this;
    }

    /** Removes the fragment. */
    public m a(c fragment) {
        transaction.remove(fragment);
        return this;
    }

    /** Commits the transaction. */
    public int a() {
        return transaction.commit();
    }
}
