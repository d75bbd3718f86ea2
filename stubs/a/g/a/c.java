// Stand-in for the support library's Fragment under its obfuscated name: hands on to the
// framework's android.app.Fragment and renames the lifecycle calls the app overrides.
package a.g.a;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class c extends android.app.Fragment {
    /** Builds the fragment's view (onCreateView). */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** The fragment is destroyed (onDestroy). */
    public void H() {
    }

    /** The fragment stops (onStop). */
    public void L() {
    }

    /** The fragment starts (onStart). */
    public void M() {
    }

    /** The fragment comes on screen (onResume). */
    public void N() {
    }

    /** The activity the fragment is in. */
    public final Activity d() {
        return getActivity();
    }

    /** The fragment's arguments. */
    public final Bundle i() {
        return getArguments();
    }

    /** Sets the fragment's arguments. */
    public void m(Bundle args) {
        setArguments(args);
    }

    /** The resources of the activity the fragment is in. */
    public final Resources u() {
        return getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        M();
    }

    @Override
    public void onResume() {
        super.onResume();
        N();
    }

    @Override
    public void onStop() {
        L();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        H();
        super.onDestroy();
    }
}
