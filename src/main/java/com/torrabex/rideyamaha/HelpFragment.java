/*
 * onCreateView must run first, because onResume and hideHelp both animate the view it inflates.
 * The entry animation clears the activity's navLocked flag when it ends, but only if the fragment
 * is still attached. The close button's slide-out sends the result only once the view is off
 * screen. Taps along the left edge of the help image switch between two pages, and both images
 * consume touches, so nothing reaches views behind the overlay.
 */
package com.torrabex.rideyamaha;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * Help overlay that slides up in onResume() and slides down when closed, then reports result code 1.
 */
public class HelpFragment extends Fragment {
    private View helpView;

    /**
     * createPendingResult makes a one-shot PendingIntent with request code 0, and sending it
     * delivers code to the activity as an activity result; a cancelled intent is ignored.
     */
    private void sendResultCode(int code){
        Intent i = new Intent();
        PendingIntent myPendingIntent= getActivity().createPendingResult(0, i, PendingIntent.FLAG_ONE_SHOT);
        try {
            myPendingIntent.send(code);
        } catch (PendingIntent.CanceledException e) {}
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {

        // Starts 1080 pixels below the view's place and reaches 0 after 400 ms; this runs on every
        // resume, not only the first.
        ObjectAnimator animation = ObjectAnimator.ofFloat(
                helpView,
                "translationY",
                1080, 0);
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The fragment may have left its activity during the slide.
                if (getActivity() != null) ((MainActivity)getActivity()).navLocked = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animation.setDuration(400);
        animation.start();

        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        helpView = inflater.inflate(R.layout.fragment_cview_help, container, false);

        ImageButton close = (ImageButton) helpView.findViewById(R.id.imageButtonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideHelp();
            }
        });

        final ImageView imageView = (ImageView)helpView.findViewById(R.id.imageViewHelp);

        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_MASK strips the pointer index bits, so the comparison also holds for
                // multi-touch events.
                final int action = event.getAction() & MotionEvent.ACTION_MASK;
                if (action == MotionEvent.ACTION_DOWN) {

                } else if (action == MotionEvent.ACTION_UP) {
                    // a tap on the left edge switches between the two help pages
                    if (event.getX() < v.getWidth() * .2) {
                        // Only releases in the leftmost fifth get here; the lower half shows the
                        // riding page and the upper half the blipping page. On a 1000 × 1200 view,
                        // a release at x 150, y 700 is under 200 and below the midline of 600, so
                        // it shows riding.
                        if (event.getY() > (v.getHeight() / 2)) {
                            ((ImageView) v).setImageResource(R.drawable.howto_riding);
                        } else {
                            ((ImageView) v).setImageResource(R.drawable.howto_blipping);
                        }
                    }

                }
                // Consumes every touch, including ones outside the left edge that change nothing.
                return true;
            }
        });

        final ImageView imageViewBg = (ImageView)helpView.findViewById(R.id.imageViewHelpBase);

        // The background also consumes touches, so taps anywhere on the overlay stay with it.
        imageViewBg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        return helpView;
    }

    /**
     * View.animate() returns the same animator on each call, so these lines build one 400 ms slide
     * to 1080 pixels, and result code 1 is sent only when that slide ends.
     */
    public void hideHelp () {
        helpView.animate().translationY(1080);
        helpView.animate().setDuration(400);
        helpView.animate().setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                sendResultCode(1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        helpView.animate().start();
    }
}
