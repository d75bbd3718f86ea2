/*
 * Builds a horizontally scrolling row of eight bike buttons, plus notice and help buttons, and
 * reports which one was chosen to the host activity as an integer result code. onCreateView
 * inflates the layout and builds each bike column in code. Each bike gets a touch listener that
 * swaps between normal and pressed images and, on release, marks a selection, stops the arrow
 * timer, sometimes clears a preference flag, sends a result code and plays a start sound. A Timer
 * started in onStart runs ArrowUpdateTask every 100 ms, which works out arrow flags from the
 * scroll position and posts updateArrowVisibility to the handler's thread. The bikeSelected flag
 * is shared by every listener and blocks further choices until resetSelection clears it.
 */
package com.torrabex.rideyamaha;

import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.preference.PreferenceManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends the framework android.app.Fragment, so getActivity() supplies the context for
 * preferences, views and media players, and the target for result delivery.
 */
public class BikeMenuFragment extends Fragment {
    /**
     * Root view inflated in onCreateView; the arrow task, updateArrowVisibility and the scroll
     * listener all find their views through it, so none of them can run before onCreateView has
     * set it.
     */
    private View menuView;

    /**
     * Set true on the first release over any bike button. While it is true, notice and help clicks
     * do nothing and bike presses neither highlight nor select. Only resetSelection sets it back
     * to false.
     */
    private boolean bikeSelected;

    /**
     * Both arrow flags are written by ArrowUpdateTask on the timer thread and read by
     * updateArrowVisibility after the post. The starting values match an unscrolled row: no
     * content to the left, more to the right.
     */
    private boolean leftArrowVisible = false;
    private boolean rightArrowVisible = true;

    /**
     * Horizontal row from the layout; spacers and bike columns are appended to it in display
     * order, from MT10 on the left to M1 on the right.
     */
    private LinearLayout bikeContainer;

    /**
     * Created in onCreateView with no arguments, so it is bound to the looper of the thread that
     * runs onCreateView; ArrowUpdateTask posts view updates through it.
     */
    Handler handler;
    /**
     * Consulted first by the scroll view's touch listener; the callbacks of the listener it is
     * given all return false or do nothing.
     */
    GestureDetector gestureDetector = null;

    /**
     * Non-null only between onStart and the next onStop or bike selection, both of which cancel it
     * and set it back to null.
     */
    private Timer scrollTimer = null;

    /**
     * Built only when the "MT10" preference is true at the time onCreateView runs, and otherwise
     * left null; the MT10 release handler hides it.
     */
    ImageView newBadge = null;

    /**
     * Passes resultCode to the host activity by wrapping an empty Intent in a PendingIntent from
     * createPendingResult with request code 0 and sending it at once, so the activity receives it
     * through onActivityResult. Codes used here: 3 notice, 4 help, 5 to 12 for the bikes from M1
     * up to MT10. getActivity() must not be null, so this only works while the fragment is
     * attached.
     */
    private void sendResult(int resultCode) {
        Intent intent = new Intent();

        // FLAG_ONE_SHOT means this PendingIntent can be sent once; each call builds a new one, so
        // repeated results are still delivered.
        final PendingIntent pendingResult = getActivity().createPendingResult(0, intent, PendingIntent.FLAG_ONE_SHOT);
        // If the PendingIntent has been cancelled, the CanceledException is caught and nothing
        // else happens, so callers carry on to their sound playback either way.
        try {
            pendingResult.send(resultCode);
        } catch (PendingIntent.CanceledException exception) {

        }
    }

    /**
     * Only forwards to the superclass; the timer has already been released in onStop, which the
     * framework calls before onDestroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // A cancelled Timer cannot schedule again. Nulling it is what lets onStart() create a fresh
        // one.
        if (scrollTimer != null) {
            scrollTimer.cancel();

            scrollTimer = null;
        }

        super.onStop();
    }

    @Override
    public void onStart() {
        // The null check stops repeated onStart() calls from starting a second timer. The task runs
        // at once and then every 100 ms.
        if (scrollTimer == null) {
            scrollTimer = new Timer();
            scrollTimer.schedule(new ArrowUpdateTask(), 0, 100);
        }

        super.onStart();
    }

    /**
     * Builds the entire menu. The fixed sizes below are multiplied by the screen density to get
     * pixels, the bike columns are appended in order, and every listener is attached before the
     * view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Density converts the fixed sizes to pixels. At density 2.0 each bike button is 237*2 =
        // 474 by 150*2 = 300 pixels; casting to int truncates, so at density 1.5, 17 becomes 25
        // rather than 25.5.
        float scale = metrics.density;

        menuView = inflater.inflate(R.layout.fragment_cview_menu, container, false);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults to true, so the MT10 badge shows until the MT10 button is released once and the
        // flag is committed as false.
        boolean mt10New = preferences.getBoolean("MT10", true);

        // onCreateView is called on the main thread, so posts from the timer thread end up running
        // where the views may be changed.
        handler = new Handler();

        gestureDetector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {
            public boolean onDown(MotionEvent e) {
                return false;
            }

            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }

            public void onLongPress(MotionEvent e) {

            }

            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            public void onShowPress(MotionEvent e) {

            }

            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }
        });

        // Returning true consumes every touch on the arrow image, and no action is attached, so
        // tapping an arrow changes nothing.
        ImageView leftArrowImageView = (ImageView) menuView.findViewById(R.id.imageViewLeftArrow);
        leftArrowImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });

        // Same as the left arrow: the right arrow is display-only and swallows its touches.
        ImageView rightArrowImageView = (ImageView) menuView.findViewById(R.id.imageViewRightArrow);
        rightArrowImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });

        // The notice button changes no state, so it can report code 3 any number of times until a
        // bike is selected.
        ImageButton noticeButton = (ImageButton) menuView.findViewById(R.id.imageButtonNotice);
        noticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bikeSelected == true)
                    return;

                sendResult(3);
            }
        });

        // The help button follows the same rule as notice and reports code 4.
        ImageButton helpButton = (ImageButton) menuView.findViewById(R.id.imageButtonHelp);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bikeSelected == true)
                    return;

                sendResult(4);
            }
        });

        // Centering vertically lines up columns of different heights, since the name images under
        // the bikes differ in height.
        bikeContainer = (LinearLayout) menuView.findViewById(R.id.LinearLayoutH);
        bikeContainer.setVerticalGravity(Gravity.CENTER_VERTICAL);

        //
        // MT10
        //
        ImageView emptyImageView = new ImageView(getActivity());
        // A spacer is an empty ImageView whose only size comes from its left padding: 60 units
        // before the first bike, 20 between bikes and 50 after the last, each multiplied by the
        // density.
        int margin = (int) (60.0f * scale);
        emptyImageView.setPadding(margin, 0, 0, 0);
        bikeContainer.addView(emptyImageView);

        // Each bike column stacks the button above its name image. For the first five bikes the
        // button sits inside a RelativeLayout so that a badge could overlay it.
        LinearLayout bikeControlsLayout = new LinearLayout(getActivity());
        bikeControlsLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        bikeControlsLayout.setOrientation(LinearLayout.VERTICAL);
        bikeContainer.addView(bikeControlsLayout);

        // The RelativeLayout wraps its content, so it takes the button's size, and a badge aligned
        // to its right edge sits over the picture's top right.
        RelativeLayout buttonLayout = new RelativeLayout(getActivity());
        buttonLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        buttonLayout.setHorizontalGravity(Gravity.RIGHT);
        bikeControlsLayout.addView(buttonLayout);

        final ImageButton bikeImageButton = new ImageButton(getActivity());
        // w1 and h1 are computed once and reused for all eight bike buttons, so every picture gets
        // the same box.
        int w1 = (int) (237.0f * scale);
        int h1 = (int) (150.0f * scale);
        bikeImageButton.setLayoutParams(new LinearLayout.LayoutParams(w1, h1));
        bikeImageButton.setImageResource(R.drawable.title_bike08_nml);
        bikeImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The alpha byte is zero, so the background is fully transparent and only the FIT_CENTER
        // picture shows, without the ImageButton's default background.
        bikeImageButton.setBackgroundColor(0x00ffffff);
        buttonLayout.addView(bikeImageButton);

        if (mt10New == true) {
            newBadge = new ImageView(getActivity());
            int w2 = (int) (41.0f * scale);
            int h2 = (int) (42.0f * scale);
            newBadge.setLayoutParams(new RelativeLayout.LayoutParams(w2, h2));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) newBadge.getLayoutParams();
            // margin still holds the 60-unit first-spacer value here. ALIGN_PARENT_RIGHT pins the
            // badge to the right edge, and because it is added after the button it is drawn on top
            // of it.
            params.setMargins(margin, 0, 0, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            newBadge.setLayoutParams(params);
            newBadge.setImageResource(R.drawable.title_new);
            newBadge.setScaleType(ImageView.ScaleType.CENTER_CROP);
            buttonLayout.addView(newBadge);
        }

        // Name images get their own width and height per bike; w2 and h2 are reused variables, and
        // later columns sometimes keep an earlier value.
        final ImageView bikeNameImageView = new ImageView(getActivity());
        int w2 = (int) (113.0f * scale);
        int h2 = (int) (10.0f * scale);
        bikeNameImageView.setLayoutParams(new LinearLayout.LayoutParams(w2, h2));
        bikeNameImageView.setImageResource(R.drawable.title_mt10_nml_name);
        bikeNameImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bikeControlsLayout.addView(bikeNameImageView);

        // Each bike listener follows the same pattern. DOWN shows the pressed picture unless a
        // bike is already selected; CANCEL and UP restore both images; UP then selects this bike.
        // Returning true takes ownership of the gesture, so the rest of its events keep coming
        // here and the button's own click handling is not used.
        bikeImageButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                final int action = event.getAction();
                // ACTION_MASK removes the pointer-index bits, so multi-touch variants of these
                // actions match the plain cases.
                switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (bikeSelected == true)
                        return true;

                    // Only the picture changes on press; the name image is set to its normal
                    // drawable on UP and CANCEL but never changed on DOWN.
                    bikeImageButton.setImageResource(R.drawable.title_bike08_ovr);

                    break;
                // Nothing happens on MOVE. If a horizontal drag begins on a button, the
                // HorizontalScrollView takes over the gesture and the button receives CANCEL,
                // which restores the images without selecting.
                case MotionEvent.ACTION_MOVE:
                    break;
                // CANCEL restores the images but does not check or change bikeSelected, so an
                // ended drag leaves the menu as it was.
                case MotionEvent.ACTION_CANCEL:
                    bikeImageButton.setImageResource(R.drawable.title_bike08_nml);
                    bikeNameImageView.setImageResource(R.drawable.title_mt10_nml_name);

                    break;
                case MotionEvent.ACTION_UP:
                    // The images are restored before the selection check, so the button returns to
                    // its normal look even when the release is ignored.
                    bikeImageButton.setImageResource(R.drawable.title_bike08_nml);
                    bikeNameImageView.setImageResource(R.drawable.title_mt10_nml_name);

                    if (bikeSelected == true)
                        return true;

                    // Set before the result and the sound, so any later UP on this or another bike
                    // button returns at the check above.
                    bikeSelected = true;

                    // Arrow updates stop once a bike is chosen. onStart() creates a new timer only
                    // while scrollTimer is null, so updates resume on the next onStart() call.
                    if (scrollTimer != null) {
                        scrollTimer.cancel();

                        scrollTimer = null;
                    }

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // commit writes synchronously, so the next onCreateView() call already reads
                    // false and builds no badge. Only the "MT10" key is read in this class.
                    preferences.edit().putBoolean("MT10", false).commit();

                    // MT10 reports 12. The other bikes count down: R25 11, XSR900 10, BOLT 9,
                    // RZ350 8, SR400 7, YZ450 6, M1 5.
                    sendResult(12);

                    // MediaPlayer.create returns a player that is already prepared, so start can
                    // follow at once. No reference is kept, and the completion listener releases
                    // it when the sound ends. Each bike uses its own sound and volume; MT10 plays
                    // at 0.25 on both channels.
                    MediaPlayer player = MediaPlayer.create(getActivity(), R.raw.mt10_start);
                    player.setVolume(0.25f, 0.25f);
                    player.setOnCompletionListener(MediaPlayer::release);
                    player.start();

                    // newBadge exists only if the "MT10" flag was true when onCreateView() ran.
                    if (newBadge != null) {
                        newBadge.setVisibility(ImageView.INVISIBLE);
                    }

                    break;
                }

                return true;
            }
        });

        //
        // R25
        //
        emptyImageView = new ImageView(getActivity());
        // From here on margin is 20 units, which every spacer between bikes uses, and the badge
        // code above no longer reads it.
        margin = (int) (20.0f * scale);
        emptyImageView.setPadding(margin, 0, 0, 0);
        bikeContainer.addView(emptyImageView);

        bikeControlsLayout = new LinearLayout(getActivity());
        bikeControlsLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        bikeControlsLayout.setOrientation(LinearLayout.VERTICAL);
        bikeContainer.addView(bikeControlsLayout);

        // Same wrapper as MT10, but no badge is ever added to it, so the button is its only child.
        buttonLayout = new RelativeLayout(getActivity());
        buttonLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        buttonLayout.setHorizontalGravity(Gravity.RIGHT);
        bikeControlsLayout.addView(buttonLayout);

        // Uses the shared w1 by h1 box, so this picture lines up with MT10's.
        final ImageButton r25ImageButton = new ImageButton(getActivity());
        r25ImageButton.setLayoutParams(new LinearLayout.LayoutParams(w1, h1));
        r25ImageButton.setImageResource(R.drawable.title_bike07_nml);
        r25ImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        r25ImageButton.setBackgroundColor(0x00ffffff);
        buttonLayout.addView(r25ImageButton);

        final ImageView r25TextImageView = new ImageView(getActivity());
        // w2 and h2 are reassigned for the R25 name image, 94 by 14 units.
        w2 = (int) (94.0f * scale);
        h2 = (int) (14.0f * scale);
        r25TextImageView.setLayoutParams(new LinearLayout.LayoutParams(w2, h2));
        r25TextImageView.setImageResource(R.drawable.title_r25_nml_name);
        r25TextImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bikeControlsLayout.addView(r25TextImageView);

        // Same press, cancel and release handling as MT10; only the drawables, preference key,
        // result code and sound differ.
        r25ImageButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                final int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (bikeSelected == true)
                        return true;

                    r25ImageButton.setImageResource(R.drawable.title_bike07_ovr);

                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_CANCEL:
                    r25ImageButton.setImageResource(R.drawable.title_bike07_nml);
                    r25TextImageView.setImageResource(R.drawable.title_r25_nml_name);

                    break;
                case MotionEvent.ACTION_UP:
                    r25ImageButton.setImageResource(R.drawable.title_bike07_nml);
                    r25TextImageView.setImageResource(R.drawable.title_r25_nml_name);

                    if (bikeSelected == true)
                        return true;

                    bikeSelected = true;

                    // As with MT10, stopping the timer here freezes the arrows until onStart
                    // builds a new timer.
                    if (scrollTimer != null) {
                        scrollTimer.cancel();

                        scrollTimer = null;
                    }

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // Clears the "R25" flag with the same synchronous commit; no badge in this
                    // class depends on it.
                    preferences.edit().putBoolean("R25", false).commit();

                    // Result code 11 identifies R25 to the host activity.
                    sendResult(11);

                    MediaPlayer player = MediaPlayer.create(getActivity(), R.raw.r25_start);
                    // R25's start sound plays at 0.30 on both channels.
                    player.setVolume(0.30f, 0.30f);
                    player.setOnCompletionListener(MediaPlayer::release);
                    player.start();

                    break;
                }

                return true;
            }
        });

        //
        // XSR900
        //
        emptyImageView = new ImageView(getActivity());
        // Still the 20-unit gap set for R25.
        emptyImageView.setPadding(margin, 0, 0, 0);
        bikeContainer.addView(emptyImageView);

        bikeControlsLayout = new LinearLayout(getActivity());
        bikeControlsLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        bikeControlsLayout.setOrientation(LinearLayout.VERTICAL);
        bikeContainer.addView(bikeControlsLayout);

        buttonLayout = new RelativeLayout(getActivity());
        buttonLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        buttonLayout.setHorizontalGravity(Gravity.RIGHT);
        bikeControlsLayout.addView(buttonLayout);

        final ImageButton xsr900ImageButton = new ImageButton(getActivity());
        xsr900ImageButton.setLayoutParams(new LinearLayout.LayoutParams(w1, h1));
        xsr900ImageButton.setImageResource(R.drawable.title_bike06_nml);
        xsr900ImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        xsr900ImageButton.setBackgroundColor(0x00ffffff);
        buttonLayout.addView(xsr900ImageButton);

        final ImageView xsr900TextImageView = new ImageView(getActivity());
        // XSR900's name image is 63 by 23 units, the tallest name image in the row.
        w2 = (int) (63.0f * scale);
        h2 = (int) (23.0f * scale);
        xsr900TextImageView.setLayoutParams(new LinearLayout.LayoutParams(w2, h2));
        xsr900TextImageView.setImageResource(R.drawable.title_xsr900_nml_name);
        xsr900TextImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bikeControlsLayout.addView(xsr900TextImageView);

        // Same handler pattern as the bikes before it.
        xsr900ImageButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                final int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (bikeSelected == true)
                        return true;

                    xsr900ImageButton.setImageResource(R.drawable.title_bike06_ovr);

                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_CANCEL:
                    xsr900ImageButton.setImageResource(R.drawable.title_bike06_nml);
                    xsr900TextImageView.setImageResource(R.drawable.title_xsr900_nml_name);

                    break;
                case MotionEvent.ACTION_UP:
                    xsr900ImageButton.setImageResource(R.drawable.title_bike06_nml);
                    xsr900TextImageView.setImageResource(R.drawable.title_xsr900_nml_name);

                    if (bikeSelected == true)
                        return true;

                    bikeSelected = true;

                    if (scrollTimer != null) {
                        scrollTimer.cancel();

                        scrollTimer = null;
                    }

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // Clears the "XSR900" flag before the result is sent.
                    preferences.edit().putBoolean("XSR900", false).commit();

                    // Result code 10 identifies XSR900.
                    sendResult(10);

                    MediaPlayer player = MediaPlayer.create(getActivity(), R.raw.xsr900_start);
                    // The XSR900 sound plays at 0.80 on both channels.
                    player.setVolume(0.80f, 0.80f);
                    player.setOnCompletionListener(MediaPlayer::release);
                    player.start();

                    break;
                }

                return true;
            }
        });

        //
        // BOLT
        //
        emptyImageView = new ImageView(getActivity());
        emptyImageView.setPadding(margin, 0, 0, 0);
        bikeContainer.addView(emptyImageView);

        bikeControlsLayout = new LinearLayout(getActivity());
        bikeControlsLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        bikeControlsLayout.setOrientation(LinearLayout.VERTICAL);
        bikeContainer.addView(bikeControlsLayout);

        buttonLayout = new RelativeLayout(getActivity());
        buttonLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        buttonLayout.setHorizontalGravity(Gravity.RIGHT);
        bikeControlsLayout.addView(buttonLayout);

        final ImageButton boltImageButton = new ImageButton(getActivity());
        boltImageButton.setLayoutParams(new LinearLayout.LayoutParams(w1, h1));
        boltImageButton.setImageResource(R.drawable.title_bike05_nml);
        boltImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        boltImageButton.setBackgroundColor(0x00ffffff);
        buttonLayout.addView(boltImageButton);

        final ImageView boltTextImageView = new ImageView(getActivity());
        // BOLT's name image is 73 by 17 units; h2 keeps this 17 through the RZ350 and SR400
        // columns.
        w2 = (int) (73.0f * scale);
        h2 = (int) (17.0f * scale);
        boltTextImageView.setLayoutParams(new LinearLayout.LayoutParams(w2, h2));
        boltTextImageView.setImageResource(R.drawable.title_bolt_nml_name);
        boltTextImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bikeControlsLayout.addView(boltTextImageView);

        // Same handler pattern as the bikes before it.
        boltImageButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                final int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (bikeSelected == true)
                        return true;

                    boltImageButton.setImageResource(R.drawable.title_bike05_ovr);

                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_CANCEL:
                    boltImageButton.setImageResource(R.drawable.title_bike05_nml);
                    boltTextImageView.setImageResource(R.drawable.title_bolt_nml_name);

                    break;
                case MotionEvent.ACTION_UP:
                    boltImageButton.setImageResource(R.drawable.title_bike05_nml);
                    boltTextImageView.setImageResource(R.drawable.title_bolt_nml_name);

                    if (bikeSelected == true)
                        return true;

                    bikeSelected = true;

                    if (scrollTimer != null) {
                        scrollTimer.cancel();

                        scrollTimer = null;
                    }

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // Clears the "BOLT" flag.
                    preferences.edit().putBoolean("BOLT", false).commit();

                    // Result code 9 identifies BOLT.
                    sendResult(9);

                    MediaPlayer player = MediaPlayer.create(getActivity(), R.raw.bolt_start);
                    // The BOLT sound plays at 0.70 on both channels.
                    player.setVolume(0.70f, 0.70f);
                    player.setOnCompletionListener(MediaPlayer::release);
                    player.start();

                    break;
                }

                return true;
            }
        });

        //
        // RZ350
        //
        emptyImageView = new ImageView(getActivity());
        emptyImageView.setPadding(margin, 0, 0, 0);
        bikeContainer.addView(emptyImageView);

        bikeControlsLayout = new LinearLayout(getActivity());
        bikeControlsLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        bikeControlsLayout.setOrientation(LinearLayout.VERTICAL);
        bikeContainer.addView(bikeControlsLayout);

        buttonLayout = new RelativeLayout(getActivity());
        buttonLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        buttonLayout.setHorizontalGravity(Gravity.RIGHT);
        bikeControlsLayout.addView(buttonLayout);

        final ImageButton rz350ImageButton = new ImageButton(getActivity());
        rz350ImageButton.setLayoutParams(new LinearLayout.LayoutParams(w1, h1));
        rz350ImageButton.setImageResource(R.drawable.title_bike04_nml);
        rz350ImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        rz350ImageButton.setBackgroundColor(0x00ffffff);
        buttonLayout.addView(rz350ImageButton);

        final ImageView rz350TextImageView = new ImageView(getActivity());
        // Only the width changes here; h2 is still 17 units from BOLT, so at density 1.5 the name
        // image is 165 by 25 pixels.
        w2 = (int) (110.0f * scale);
        rz350TextImageView.setLayoutParams(new LinearLayout.LayoutParams(w2, h2));
        rz350TextImageView.setImageResource(R.drawable.title_rz350_nml_name);
        rz350TextImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bikeControlsLayout.addView(rz350TextImageView);

        // Same handler pattern as the bikes before it.
        rz350ImageButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                final int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (bikeSelected == true)
                        return true;

                    rz350ImageButton.setImageResource(R.drawable.title_bike04_ovr);

                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_CANCEL:
                    rz350ImageButton.setImageResource(R.drawable.title_bike04_nml);
                    rz350TextImageView.setImageResource(R.drawable.title_rz350_nml_name);

                    break;
                case MotionEvent.ACTION_UP:
                    rz350ImageButton.setImageResource(R.drawable.title_bike04_nml);
                    rz350TextImageView.setImageResource(R.drawable.title_rz350_nml_name);

                    if (bikeSelected == true)
                        return true;

                    bikeSelected = true;

                    if (scrollTimer != null) {
                        scrollTimer.cancel();

                        scrollTimer = null;
                    }

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // Clears the "RZ350" flag; this is the last bike that writes a preference.
                    preferences.edit().putBoolean("RZ350", false).commit();

                    // Result code 8 identifies RZ350.
                    sendResult(8);

                    MediaPlayer player = MediaPlayer.create(getActivity(), R.raw.rz350_start);
                    player.setVolume(0.80f, 0.80f);
                    player.setOnCompletionListener(MediaPlayer::release);
                    player.start();

                    break;
                }

                return true;
            }
        });

        //
        // SR400
        //
        emptyImageView = new ImageView(getActivity());
        emptyImageView.setPadding(margin, 0, 0, 0);
        bikeContainer.addView(emptyImageView);

        // From SR400 on, the button goes straight into the vertical column with no RelativeLayout,
        // so these columns have no place for an overlay.
        bikeControlsLayout = new LinearLayout(getActivity());
        bikeControlsLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        bikeControlsLayout.setOrientation(LinearLayout.VERTICAL);
        bikeContainer.addView(bikeControlsLayout);

        final ImageButton sr400ImageButton = new ImageButton(getActivity());
        sr400ImageButton.setLayoutParams(new LinearLayout.LayoutParams(w1, h1));
        sr400ImageButton.setImageResource(R.drawable.title_bike03_nml);
        sr400ImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        sr400ImageButton.setBackgroundColor(0x00ffffff);
        bikeControlsLayout.addView(sr400ImageButton);

        final ImageView sr400TextImageView = new ImageView(getActivity());
        // SR400's name image is 70 units wide and still uses the 17-unit height from BOLT.
        w2 = (int) (70.0f * scale);
        sr400TextImageView.setLayoutParams(new LinearLayout.LayoutParams(w2, h2));
        sr400TextImageView.setImageResource(R.drawable.title_bike03_nml_name);
        sr400TextImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bikeControlsLayout.addView(sr400TextImageView);

        // Same press and cancel handling as the other bikes. On release it writes no preference,
        // so selecting it only stops the timer, sends a result and plays a sound.
        sr400ImageButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                final int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (bikeSelected == true)
                        return true;

                    sr400ImageButton.setImageResource(R.drawable.title_bike03_ovr);

                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_CANCEL:
                    sr400ImageButton.setImageResource(R.drawable.title_bike03_nml);
                    sr400TextImageView.setImageResource(R.drawable.title_bike03_nml_name);

                    break;
                case MotionEvent.ACTION_UP:
                    sr400ImageButton.setImageResource(R.drawable.title_bike03_nml);
                    sr400TextImageView.setImageResource(R.drawable.title_bike03_nml_name);

                    if (bikeSelected == true)
                        return true;

                    bikeSelected = true;

                    if (scrollTimer != null) {
                        scrollTimer.cancel();

                        scrollTimer = null;
                    }

                    // Result code 7 identifies SR400.
                    sendResult(7);

                    MediaPlayer player = MediaPlayer.create(getActivity(), R.raw.sr400_start);
                    // The SR400 sound plays at 0.45 on both channels.
                    player.setVolume(0.45f, 0.45f);
                    player.setOnCompletionListener(MediaPlayer::release);
                    player.start();

                    break;
                }

                return true;
            }
        });

        //
        // YZ450
        //
        emptyImageView = new ImageView(getActivity());
        emptyImageView.setPadding(margin, 0, 0, 0);
        bikeContainer.addView(emptyImageView);

        bikeControlsLayout = new LinearLayout(getActivity());
        bikeControlsLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        bikeControlsLayout.setOrientation(LinearLayout.VERTICAL);
        bikeContainer.addView(bikeControlsLayout);

        final ImageButton yzImageButton = new ImageButton(getActivity());
        yzImageButton.setLayoutParams(new LinearLayout.LayoutParams(w1, h1));
        yzImageButton.setImageResource(R.drawable.title_yz_nml);
        yzImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        yzImageButton.setBackgroundColor(0x00ffffff);
        bikeControlsLayout.addView(yzImageButton);

        final ImageView yzTextImageView = new ImageView(getActivity());
        // YZ450's name image is 144 by 13 units, the widest in the row.
        w2 = (int) (144.0f * scale);
        h2 = (int) (13.0f * scale);
        yzTextImageView.setLayoutParams(new LinearLayout.LayoutParams(w2, h2));
        yzTextImageView.setImageResource(R.drawable.yz_nml_name);
        yzTextImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bikeControlsLayout.addView(yzTextImageView);

        // Same handling as SR400, with no preference written on release.
        yzImageButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                final int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (bikeSelected == true)
                        return true;

                    yzImageButton.setImageResource(R.drawable.title_yz_ovr);

                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_CANCEL:
                    yzImageButton.setImageResource(R.drawable.title_yz_nml);
                    yzTextImageView.setImageResource(R.drawable.yz_nml_name);

                    break;
                case MotionEvent.ACTION_UP:
                    yzImageButton.setImageResource(R.drawable.title_yz_nml);
                    yzTextImageView.setImageResource(R.drawable.yz_nml_name);

                    if (bikeSelected == true)
                        return true;

                    bikeSelected = true;

                    if (scrollTimer != null) {
                        scrollTimer.cancel();

                        scrollTimer = null;
                    }

                    // Result code 6 identifies YZ450.
                    sendResult(6);

                    MediaPlayer player = MediaPlayer.create(getActivity(), R.raw.yz450f_start);
                    // The YZ450 sound plays at 0.60 on both channels.
                    player.setVolume(0.60f, 0.60f);
                    player.setOnCompletionListener(MediaPlayer::release);
                    player.start();

                    break;
                }

                return true;
            }
        });

        //
        // M1
        //
        emptyImageView = new ImageView(getActivity());
        emptyImageView.setPadding(margin, 0, 0, 0);
        bikeContainer.addView(emptyImageView);

        bikeControlsLayout = new LinearLayout(getActivity());
        bikeControlsLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        bikeControlsLayout.setOrientation(LinearLayout.VERTICAL);
        bikeContainer.addView(bikeControlsLayout);

        final ImageButton m1ImageButton = new ImageButton(getActivity());
        m1ImageButton.setLayoutParams(new LinearLayout.LayoutParams(w1, h1));
        m1ImageButton.setImageResource(R.drawable.title_m1_nml);
        m1ImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        m1ImageButton.setBackgroundColor(0x00ffffff);
        bikeControlsLayout.addView(m1ImageButton);

        final ImageView m1TextImageView = new ImageView(getActivity());
        // M1's name image is 72 by 17 units.
        w2 = (int) (72.0f * scale);
        h2 = (int) (17.0f * scale);
        m1TextImageView.setLayoutParams(new LinearLayout.LayoutParams(w2, h2));
        m1TextImageView.setImageResource(R.drawable.m1_nml_name);
        m1TextImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bikeControlsLayout.addView(m1TextImageView);

        // Same press, cancel and release steps as the other bikes, except for what the listener
        // returns at the end.
        m1ImageButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                final int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        if (bikeSelected == true)
                            return true;

                        m1ImageButton.setImageResource(R.drawable.title_m1_ovr);

                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        m1ImageButton.setImageResource(R.drawable.title_m1_nml);
                        m1TextImageView.setImageResource(R.drawable.m1_nml_name);

                        break;
                    case MotionEvent.ACTION_UP:
                        m1ImageButton.setImageResource(R.drawable.title_m1_nml);
                        m1TextImageView.setImageResource(R.drawable.m1_nml_name);

                        if (bikeSelected == true)
                            return true;

                        bikeSelected = true;

                        if (scrollTimer != null) {
                            scrollTimer.cancel();

                            scrollTimer = null;
                        }

                        // Result code 5 identifies M1, the lowest bike code.
                        sendResult(5);

                        MediaPlayer player = MediaPlayer.create(getActivity(), R.raw.ess_m1_starter);
                        // The M1 sound plays at 0.50 on both channels.
                        player.setVolume(0.50f, 0.50f);
                        player.setOnCompletionListener(MediaPlayer::release);
                        player.start();

                        break;
                }

                // Returning false hands each event to the ImageButton's own onTouchEvent as well,
                // so its default press handling runs too; the early returns for an already
                // selected bike return true and skip it.
                return false;
            }
        });

        //
        // Trailing spacer
        //
        emptyImageView = new ImageView(getActivity());
        // The trailing 50-unit spacer lets the last column scroll fully into view, away from the
        // right edge.
        emptyImageView.setPadding((int) (50.0f * scale), 0, 0, 0);
        bikeContainer.addView(emptyImageView);

        HorizontalScrollView scrollView = (HorizontalScrollView) menuView.findViewById(R.id.horizontalScrollView);
        // Hides the scroll bar; the arrow images updated by ArrowUpdateTask show instead whether
        // more bikes lie to either side.
        scrollView.setHorizontalScrollBarEnabled(false);
        // With over-scroll disabled there is no glow or stretch at the ends, and the scroll
        // position stays between zero and the largest scroll offset, which the arrow thresholds
        // assume.
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // The gesture detector sees every event first and ends handling only when it
                // reports the event as used; otherwise the listener goes on below.
                if (gestureDetector.onTouchEvent(event) == true)
                    return true;

                int viewWidth = view.getWidth();

                HorizontalScrollView scrollView = (HorizontalScrollView) view;

                int maxScrollAmount = scrollView.getMaxScrollAmount();

                int scrollX = view.getScrollX();

                maxScrollAmount = scrollView.getMaxScrollAmount();

                final int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The view with id imageViewNew comes from the inflated layout and is
                        // separate from newBadge. It is looked up on each MOVE and hidden on the
                        // first drag, and nothing in this class shows it again.
                        ImageView newImageView = (ImageView)menuView.findViewById(R.id.imageViewNew);
                        newImageView.setVisibility(ImageView.INVISIBLE);

                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }

                // Returning false leaves every event to the HorizontalScrollView's own scrolling,
                // so this listener only watches the events.
                return false;
            }
        });

        return menuView;
    }

    // Allows a bike to be selected again.
    public void resetSelection() {
        // Does not restart the arrow timer. Selection set scrollTimer to null, so arrow updates
        // resume only when onStart runs again.
        bikeSelected = false;
    }

    /**
     * This reads the flags set by ArrowUpdateTask. It needs menuView from onCreateView() and has to
     * run on the thread that owns the views.
     */
    public void updateArrowVisibility() {
        // Both arrows are looked up on every call rather than cached, so each call depends only on
        // menuView.
        ImageView leftArrowImageView = (ImageView) menuView.findViewById(R.id.imageViewLeftArrow);
        ImageView rightArrowImageView = (ImageView) menuView.findViewById(R.id.imageViewRightArrow);

        // INVISIBLE keeps the arrow's layout space, so showing or hiding an arrow never moves the
        // other views.
        if (leftArrowVisible == true)
            leftArrowImageView.setVisibility(ImageView.VISIBLE);
        else
            leftArrowImageView.setVisibility(ImageView.INVISIBLE);

        if (rightArrowVisible == true)
            rightArrowImageView.setVisibility(ImageView.VISIBLE);
        else
            rightArrowImageView.setVisibility(ImageView.INVISIBLE);
    }

    // Shows each scroll arrow only while there is more content in that direction.
    private class ArrowUpdateTask extends TimerTask {
        /**
         * Runs on the timer thread every 100 ms. It only reads sizes and the scroll position and
         * sets the two flags; the view changes are posted to the handler.
         */
        @Override
        public void run() {
            // The views are looked up again on every tick through menuView, which onCreateView() sets.
            final HorizontalScrollView scrollView = (HorizontalScrollView) menuView.findViewById(R.id.horizontalScrollView);

            LinearLayout linearLayoutHorizontal = (LinearLayout) menuView.findViewById(R.id.LinearLayoutH);

            // containerWidth is the full width of the bike row and viewWidth is the visible width,
            // so containerWidth - viewWidth is how far the row can scroll.
            int containerWidth = linearLayoutHorizontal.getWidth();
            int viewWidth = scrollView.getWidth();

            int maxScrollAmount = scrollView.getMaxScrollAmount();

            int scrollX = scrollView.getScrollX();

            // distance is the number of pixels still hidden to the right. For example, with a row
            // 2000 wide, a view 800 wide and scrollX 1000, distance is 200.
            int distance = containerWidth - viewWidth - scrollX;
            // Both thresholds are fractions of the whole row width rather than of the view. For a
            // 2000-wide row the right arrow hides below 300 pixels remaining and the left arrow
            // hides below scrollX 260.
            int minimum = (int) (containerWidth * 0.15);

            // At scrollX 0 the left arrow is hidden; once the row has scrolled at least 13% of its
            // width, here 260 of 2000, it is shown.
            if (scrollX < (int) (containerWidth * 0.13))
                leftArrowVisible = false;
            else
                leftArrowVisible = true;

            // In the 2000-wide example, at scrollX 1000 only 200 pixels remain, which is under
            // 300, so the right arrow hides although the row can still scroll further right.
            if (distance < minimum)
                rightArrowVisible = false;
            else
                rightArrowVisible = true;

            // The timer calls run on its own thread. Posting through handler makes the visibility
            // change run on the thread that created handler in onCreateView().
            handler.post(new Runnable() {
                public void run() {
                    updateArrowVisibility();
                }
            });
        }
    }
}
