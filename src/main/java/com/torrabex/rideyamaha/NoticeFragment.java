/*
 * Shows a notice overlay. onResume slides the inflated view up from 1080 pixels below over 400 ms
 * and, if the fragment is still attached, clears the activity's navLocked flag when it lands. The
 * close button calls hideNotice, which slides the view back down and, once it is off screen, sends
 * result code 1 to the activity. The notice image consumes every touch so nothing behind the
 * overlay receives it.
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

public class NoticeFragment extends Fragment {
    private View noticeView;

    /**
     * When the fragment is detached, getActivity() returns null and the resulting
     * NullPointerException is caught, so no result is sent. Otherwise the activity gets code as an
     * activity result with request code 0.
     */
    private void sendResultCode(int code) {
        try {
            Intent i = new Intent();
            PendingIntent myPendingIntent = getActivity().createPendingResult(0, i, PendingIntent.FLAG_ONE_SHOT);
            try {
                myPendingIntent.send(code);
            } catch (PendingIntent.CanceledException e) {
            }
        } catch(NullPointerException e) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {

        // Runs on every resume, starting 1080 pixels below the view's place and reaching 0 after
        // 400 ms.
        ObjectAnimator animation = ObjectAnimator.ofFloat(
                noticeView,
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
        noticeView = inflater.inflate(R.layout.fragment_cview_notice, container, false);

        ImageButton close = (ImageButton) noticeView.findViewById(R.id.imageButtonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideNotice();
            }
        });

        final ImageView imageView = (ImageView)noticeView.findViewById(R.id.imageViewNotice);

        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        return noticeView;
    }

    /**
     * View.animate() returns the same animator on each call, so these lines configure one 400 ms
     * slide to 1080 pixels, and the result is sent only when it ends.
     */
    public void hideNotice () {
        noticeView.animate().translationY(1080);
        noticeView.animate().setDuration(400);
        noticeView.animate().setListener(new Animator.AnimatorListener() {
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
        noticeView.animate().start();
    }
}
