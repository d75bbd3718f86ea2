/*
 * Replaces Activity.createPendingResult with a broadcast round trip. The PendingIntent it returns
 * targets a receiver registered once per activity; firing it re-enters the activity through its
 * result-dispatch path. The carrier intent holds the request code and a copy of the caller's data
 * under two private extra keys. Extras that a sender adds as fill-in arrive beside them and are
 * merged into the result.
 */
package com.torrabex.rideyamaha;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part: Activity.createPendingResult as a phone has it (stock Robolectric returns
 * null). send(code) delivers onActivityResult(requestCode, code, data) on the main looper, with
 * the pause and resume a phone gives a resumed activity around a result (the resume reaching the
 * activity's fragments too).
 */
@Implements(Activity.class)
public class ShadowCreatePendingResult extends ShadowActivity {
    private static final String EXTRA_RQ = "robolectric.pendingResult.requestCode";
    private static final String EXTRA_DATA = "robolectric.pendingResult.data";
    /**
     * Stays null until the first call; the activity's identity hash keeps the actions of different
     * activities apart.
     */
    private String action; // one receiver per activity instance, registered lazily

    @Implementation
    protected PendingIntent createPendingResult(int requestCode, Intent data, int flags) {
        if (action == null) {
            action = "robolectric.PENDING_RESULT." + System.identityHashCode(realActivity);
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override public void onReceive(Context context, Intent carrier) {
                    if (realActivity.isDestroyed()) return; // a device drops results for dead activities
                    Bundle extras = carrier.getExtras();
                    Intent result = new Intent((Intent) extras.getParcelable(EXTRA_DATA));
                    // The two bookkeeping keys are removed, so only the sender's fill-in extras
                    // are merged into the result.
                    extras.remove(EXTRA_DATA);
                    extras.remove(EXTRA_RQ);
                    if (!extras.isEmpty()) result.putExtras(extras);
                    android.app.Instrumentation inst = org.robolectric.util.ReflectionHelpers.getField(realActivity, "mInstrumentation");
                    // The order pause, then result, then resume applies only when the activity is
                    // resumed at delivery; otherwise the result is dispatched alone.
                    boolean resumed = realActivity.isResumed();
                    if (resumed) inst.callActivityOnPause(realActivity);
                    // getResultCode here is the receiver's own method, not ShadowActivity's method
                    // of the same name, because the anonymous class's members take precedence; it
                    // yields the code the PendingIntent was sent with. A null who sends the result
                    // to the activity rather than to a fragment.
                    internalCallDispatchActivityResult(null, carrier.getIntExtra(EXTRA_RQ, 0), getResultCode(), result);
                    // performResume, as a phone resumes, also resumes the activity's fragments.
                    if (resumed) org.robolectric.util.ReflectionHelpers.callInstanceMethod(realActivity, "performResume",
                            org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, false),
                            org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "result"));
                }
            };
            // A non-exported receiver, together with the carrier's setPackage, keeps the broadcast
            // within the app.
            realActivity.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        }
        Intent carrier = new Intent(action)
                .setPackage(realActivity.getPackageName())
                .putExtra(EXTRA_RQ, requestCode)
                .putExtra(EXTRA_DATA, new Intent(data));
        // The default applies only when the caller chose neither mutability flag; an explicit
        // choice is kept.
        if ((flags & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE)) == 0) {
            flags |= PendingIntent.FLAG_MUTABLE; // device: createPendingResult PIs accept fill-in
        }
        // Extras do not tell PendingIntents apart, so the request code is what keeps the results
        // of different requests separate.
        return PendingIntent.getBroadcast(realActivity, requestCode, carrier, flags);
    }
}
