/*
 * Runs one riding screen. onCreateView inflates the layout, picks the base and logo images for the
 * vehicle type passed in the arguments, and wires the sensor-rate, neutral and return buttons. The
 * first onResume after inflation plays a two-stage flip on the activity's container when the
 * activity's cardVisible flag is set, then starts or hides the lesson image and tells the activity
 * which bike to select. The activity calls showGear and setArrowVisibility to update the screen.
 * Results go back to the activity as result codes through a one-shot PendingIntent, with code 2
 * after a stop.
 */
package com.torrabex.rideyamaha;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class HandleFragment extends Fragment {
    /**
     * Every lookup in this class goes through this view, so showGear, setArrowVisibility and
     * hideLessonImage work only after onCreateView has run.
     */
    public View rootView;
    /**
     * Chooses how the entry ends in onResume: true plays lessonAnimation, which must then have
     * been given through setLessonAnimation; false hides the static lesson image two seconds
     * later.
     */
    public boolean animateLesson;
    /**
     * Set on the first onResume() and reset in onCreateView(), so the entry transition plays once
     * per inflated view; later onResume() calls only reach super.onResume().
     */
    public boolean entered = false;

    /**
     * Frame animation from setLessonAnimation; onResume reads its first frame for sizing and
     * starts it at the end of the entry when animateLesson is set.
     */
    private AnimationDrawable lessonAnimation;
    /**
     * Taken from the VehicleType argument; 5 to 12 choose images here, and onResume passes
     * vehicleType - 5 to selectBike, so type 7 selects index 2.
     */
    private int vehicleType;
    /**
     * Blocks repeat taps on the return button; onCreateView() resets it for each new view.
     */
    private boolean returning = false;

    /**
     * All three levels always move together. registerSensors runs after the fields change, so it sees
     * the new value.
     */
    private void applyLevel(int level) {
        AppState.accelDelay = level;
        AppState.magDelay = level;
        AppState.gyroDelay = level;
        ((MainActivity)getActivity()).registerSensors();
    }

    /**
     * createPendingResult makes a one-shot PendingIntent with request code 0, and sending it with
     * code delivers code to the activity as an activity result; if the intent is cancelled the
     * exception is swallowed and nothing is delivered.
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

        // Later resumes of the same view, such as coming back from the background, skip the
        // transition.
        if (entered){
            super.onResume();
            return;
        }

        entered = true;

        // Show bike view.
        if (((MainActivity)getActivity()).cardVisible) {
            final ImageView lessonImage;
            lessonImage = (ImageView) rootView.findViewById(R.id.imageViewLesson);

            // Caps the lesson image at the first frame's intrinsic size, so the view is sized for
            // the animation before the animation is attached at the end of the entry.
            if (animateLesson) {
                Drawable drawable = lessonAnimation.getFrame(0);
                lessonImage.setMaxHeight(drawable.getIntrinsicHeight());
                lessonImage.setMaxWidth(drawable.getIntrinsicWidth());
            }

            // The fragment stays hidden while the container turns away and becomes visible only
            // when the second stage starts.
            rootView.setVisibility(View.INVISIBLE);
            final FrameLayout container = ((MainActivity)getActivity()).container;
            // Second stage, played by cSet: the container comes back from -60 degrees, 80% scale
            // and zero alpha to its normal pose, the mirror of the first stage below.
            ObjectAnimator cAnim1 = ObjectAnimator.ofFloat(container, "rotationX", -60, 0);
            ObjectAnimator cAnim2 = ObjectAnimator.ofFloat(container, "scaleX", .8f, 1f);
            ObjectAnimator cAnim3 = ObjectAnimator.ofFloat(container, "scaleY", .8f, 1f);
            ObjectAnimator cAnim4 = ObjectAnimator.ofFloat(container, "alpha", 0f, 1f);

            // Only cAnim1 gets a listener; all four animators share one 400 ms duration and start
            // together, so its end marks the end of the entry.
            cAnim1.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                // The bike selection, navLocked = false and cardVisible = false are set only here,
                // so none of them change when cardVisible was already false on entry.
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Either attach and start the lesson animation, or post hideLessonImage to run
                    // 2000 ms later on the main thread's handler.
                    if (animateLesson) {
                        lessonImage.setImageDrawable(lessonAnimation);
                        lessonAnimation.start();
                    } else {
                        new Handler().postDelayed(hideLessonImage, 2000);
                    }

                    ((MainActivity)getActivity()).selectBike(null,vehicleType-5);
                    ((MainActivity)getActivity()).navLocked = false;
                    ((MainActivity)getActivity()).cardVisible = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            cAnim1.setDuration(400);
            cAnim2.setDuration(400);
            cAnim3.setDuration(400);
            cAnim4.setDuration(400);

            final AnimatorSet cSet = new AnimatorSet();
            cSet.playTogether(cAnim1, cAnim2, cAnim3, cAnim4);

            // First stage: View.animate() hands back the same ViewPropertyAnimator for the
            // container on each call, so these lines build one animation to 60 degrees, 80% scale
            // and zero alpha, lasting 400 ms after a 200 ms delay.
            container.animate().rotationX (60);
            container.animate().scaleX (.8f);
            container.animate().scaleY (.8f);
            container.animate().alpha(0);
            container.animate().setDuration(400);
            container.animate().setStartDelay(200);
            // When the first stage ends, the fragment is shown and cSet turns the container back
            // from the other side, so the whole flip takes about 200 + 400 + 400 = 1000 ms.
            container.animate().setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    rootView.setVisibility(View.VISIBLE);
                    cSet.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            container.animate().start();

        }

        // super.onResume() is reached whether or not the transition ran.
        super.onResume();
    }

    /**
     * Looks the lesson image up again at run time through rootView and makes it invisible, so it
     * keeps its space in the layout.
     */
    private final Runnable hideLessonImage = new Runnable() {
        @Override
        public void run() {
            ImageView lessonImage = (ImageView) rootView.findViewById (R.id.imageViewLesson);
            lessonImage.setVisibility(View.INVISIBLE);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_cview_handle, container, false);

        float scale = getResources().getDisplayMetrics().density;

        final ImageView arrow;
        final ImageButton nButton;

        // Both flags belong to one inflated view, so a recreated view plays the entry again and
        // accepts a new return tap.
        returning = false;
        entered = false;

        arrow = (ImageView)rootView.findViewById(R.id.imageViewUpArrow);
        nButton = (ImageButton)rootView.findViewById(R.id.imageButtonN);
        // Both stay hidden until the activity calls setArrowVisibility.
        arrow.setVisibility(View.INVISIBLE);
        nButton.setVisibility(View.INVISIBLE);

        // With a gyroscope the neutral button gets no click handler.
        if (!AppState.hasGyroscope) {
            nButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets only in first gear below 6000 rpm: gear 1 at 5500 rpm resets, while
                    // gear 1 at 6000 rpm or gear 2 at any rpm does nothing.
                    if (((MainActivity) getActivity()).getCurrentGear() == 1 && ((MainActivity) getActivity()).getCurrentRpm() < 6000) {
                        ((MainActivity) getActivity()).triggerReset();
                    }
                }
            });
        }

        rootView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
            }
        });

        // button3 sets the normal rate, button2 the game rate, button the fastest.
        Button button3 = (Button) rootView.findViewById(R.id.button3);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyLevel(SensorManager.SENSOR_DELAY_NORMAL);
            }
        });

        Button button2 = (Button) rootView.findViewById(R.id.button2);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyLevel(SensorManager.SENSOR_DELAY_GAME);
            }
        });

        Button button = (Button) rootView.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyLevel(SensorManager.SENSOR_DELAY_FASTEST);
            }
        });

        // process return button
        ImageButton returnButton = (ImageButton) rootView.findViewById(R.id.imageButtonReturn);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tap gets through; stopLesson then stops through the activity and
                // sends result code 2.
                if (returning) return;
                returning = true;
                stopLesson();

            }
        });

        // The fragment must be created with arguments holding VehicleType, because getArguments()
        // is used directly.
        vehicleType = getArguments().getInt("VehicleType");

        final ImageView imageView = (ImageView)rootView.findViewById(R.id.imageViewHandle);
        final ImageView imageViewLogo = (ImageView)rootView.findViewById(R.id.imageViewLogo);
        // Returning true consumes every touch on the base image, so touches do not pass through to
        // views behind it.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        int resource = 0;
        int resourceLogo = 0;

        // Each type sizes the logo in density-independent units times 1.5, or 1.7 for type 12. At
        // density 2.0, type 5 gives 107 × 2 × 1.5 = 321 by 25 × 2 × 1.5 = 75 pixels, and the int
        // cast drops any fraction.
        if (vehicleType == 5) {
            resource         = R.drawable.handle_base_m1;
            resourceLogo     = R.drawable.handle_m1_logo;
            RelativeLayout.LayoutParams imgParam = (RelativeLayout.LayoutParams) imageViewLogo.getLayoutParams();
            imgParam.width = (int)(107 * scale * 1.5);
            imgParam.height = (int)(25 * scale * 1.5);
            imageViewLogo.setLayoutParams(imgParam);
        } else if (vehicleType == 6) {
            resource         = R.drawable.handle_base_yz450f;
            resourceLogo     = R.drawable.handle_yz450f_logo;
            RelativeLayout.LayoutParams imgParam = (RelativeLayout.LayoutParams) imageViewLogo.getLayoutParams();
            imgParam.width = (int)(187 * scale * 1.5);
            imgParam.height = (int)(16 * scale * 1.5);
            imageViewLogo.setLayoutParams(imgParam);
        } else if (vehicleType == 7) {
            resource         = R.drawable.handle_base_sr400;
            resourceLogo     = R.drawable.handle_sr400_logo;
            RelativeLayout.LayoutParams imgParam = (RelativeLayout.LayoutParams) imageViewLogo.getLayoutParams();
            imgParam.width = (int)(117 * scale * 1.5);
            imgParam.height = (int)(29 * scale * 1.5);
            imageViewLogo.setLayoutParams(imgParam);
        } else if (vehicleType == 8) {
            resource         = R.drawable.handle_base_rz350;
            resourceLogo     = R.drawable.handle_rz350_logo;
            RelativeLayout.LayoutParams imgParam = (RelativeLayout.LayoutParams) imageViewLogo.getLayoutParams();
            imgParam.width = (int)(132 * scale * 1.5);
            imgParam.height = (int)(21 * scale * 1.5);
            imageViewLogo.setLayoutParams(imgParam);
        } else if (vehicleType == 9) {
            resource         = R.drawable.handle_bolt;
            resourceLogo     = R.drawable.handle_bolt_logo;
            RelativeLayout.LayoutParams imgParam = (RelativeLayout.LayoutParams) imageViewLogo.getLayoutParams();
            imgParam.width = (int)(94 * scale * 1.5);
            imgParam.height = (int)(22 * scale * 1.5);
            imageViewLogo.setLayoutParams(imgParam);
        } else if (vehicleType == 10) {
            resource         = R.drawable.handle_xsr900;
            resourceLogo     = R.drawable.handle_xsr900_logo;
            RelativeLayout.LayoutParams imgParam = (RelativeLayout.LayoutParams) imageViewLogo.getLayoutParams();
            imgParam.width = (int)(87 * scale * 1.5);
            imgParam.height = (int)(31 * scale * 1.5);
            imageViewLogo.setLayoutParams(imgParam);
        } else if (vehicleType == 11) {
            resource         = R.drawable.handle_r25;
            resourceLogo     = R.drawable.handle_r25_logo;
            RelativeLayout.LayoutParams imgParam = (RelativeLayout.LayoutParams) imageViewLogo.getLayoutParams();
            imgParam.width = (int)(133 * scale * 1.5);
            imgParam.height = (int)(20 * scale * 1.5);
            imageViewLogo.setLayoutParams(imgParam);
        } else if (vehicleType == 12) {
            resource         = R.drawable.handle_mt10;
            resourceLogo     = R.drawable.handle_mt10_logo;
            RelativeLayout.LayoutParams imgParam = (RelativeLayout.LayoutParams) imageViewLogo.getLayoutParams();
            imgParam.width = (int)(150 * scale * 1.7);
            imgParam.height = (int)(14 * scale * 1.7);
            imageViewLogo.setLayoutParams(imgParam);
        } else {
            // Any other type returns without setting either image, so both image views keep what
            // the layout inflated.
            return rootView;
        }

        imageView.setImageResource(resource);
        imageViewLogo.setImageResource(resourceLogo);

        return rootView;

    }

    public void setLessonAnimation(AnimationDrawable animation) {
        lessonAnimation = animation;
    }

    /**
     * Stops through the activity first, then reports result code 2 to it.
     */
    public void stopLesson () {
        ((MainActivity)getActivity()).onClickStop(null);
        sendResultCode(2);
    }

    public void showGear (int gear) {
        final ImageView gearImage = (ImageView)rootView.findViewById(R.id.imageViewshift);

        int resource = 0;

        // Gears 0 to 6 each map to one drawable; any other value returns early and leaves the
        // shown gear image unchanged.
        switch (gear) {
            case 0:
                resource = R.drawable.g0;
                break;
            case 1:
                resource = R.drawable.g1;
                break;
            case 2:
                resource = R.drawable.g2;
                break;
            case 3:
                resource = R.drawable.g3;
                break;
            case 4:
                resource = R.drawable.g4;
                break;
            case 5:
                resource = R.drawable.g5;
                break;
            case 6:
                resource = R.drawable.g6;
                break;
            default:
                return;
        }

        gearImage.setImageResource(resource);
    }

    /**
     * The arrow and the neutral button always share one visibility value, such as View.VISIBLE or
     * View.INVISIBLE.
     */
    public void setArrowVisibility(int visibility) {
        final ImageView arrow = (ImageView)rootView.findViewById(R.id.imageViewUpArrow);
        final ImageButton neutral = (ImageButton)rootView.findViewById(R.id.imageButtonN);
        arrow.setVisibility(visibility);
        neutral.setVisibility(visibility);
    }
}
