package de.bradelia.quiz.game.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.SettingsHandler;

import ru.millionair.quiz.game.R;

/**
 * This {@link Fragment} is the Start screen
 * of the game, showing the logo and the tap to start text.
 */
public class StartFragment extends Fragment {

    private ImageView logoView;
    private View rootView;
    private TextView tapTextView;
    private Animation logoDownAnimation, logoUpAnimation, tapAnimation;
    private StartFragmentListener listener;
    private Handler handler;
    private TapPromptRunnable promptRunnable;

    /**
     * Implemented by the hosting activity to receive the
     * events of the start screen.
     */
    public interface StartFragmentListener {
        void onStartRequested();
        void onTapPromptReady();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Make sure parent activity implements interface
        if (context instanceof StartFragmentListener) {
            listener = (StartFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement StartFragmentListener");
        }

        // Pre-load main animations Xml file
        tapAnimation = AnimationUtils.loadAnimation(context, R.anim.tap_animation);
        logoUpAnimation = AnimationUtils.loadAnimation(context, R.anim.start_logo_up_animation);
        logoDownAnimation = AnimationUtils.loadAnimation(context, R.anim.start_logo_down_animation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_start, container, false);
        logoView = rootView.findViewById(R.id.logo_start_id);
        tapTextView = rootView.findViewById(R.id.tap_to_start_txt_id);
        Typeface tapFont = Typeface.createFromAsset(getActivity().getAssets(), "DTLNobel-T-Bold_14677.ttf");
        tapTextView.setTypeface(tapFont);
        tapTextView.startAnimation(tapAnimation);
        // The flag starts out true, so the first screen accepts taps at once.
        rootView.setClickable(true);
        rootView.setOnTouchListener(new TapTouchListener());
        return rootView;
    }

    @Override
    public void onDetach() {
        // The listener is cleared below, and TapPromptRunnable and the logo-up animation's end
        // check that to skip their work after detach.
        super.onDetach();
        // Release references
        listener = null;
    }

    /**
     * Disables the start screen and shows the loading text
     * until the configured delay has passed.
     */
    public void beginTapToShowAdLoad() {
        rootView.setClickable(false);
        logoView.setColorFilter(getResources().getColor(R.color.button_disabled));
        tapTextView.setText(getString(R.string.loading_data));
        tapTextView.clearAnimation();
        // Define font type
        Typeface tapFont = Typeface.createFromAsset(getActivity().getAssets(), "DTLNobel-T-Bold_14677.ttf");
        tapTextView.setTypeface(tapFont);
        // Schedule the change with the delay from config
        handler = new Handler();
        promptRunnable = new TapPromptRunnable();
        SettingsHandler config = new SettingsHandler(getActivity());
        handler.postDelayed(promptRunnable, config.getStartAdDelay());
    }

    /**
     * Accelerate the tap to start prompting by
     * removing the existing runnable callback and
     * scheduling it to be run immediately.
     */
    public void acceleratePrompting() {
        // This does nothing before beginTapToShowAdLoad has run. If the delayed run has already
        // happened, posting again shows the prompt and notifies the listener a second time.
        if (handler != null && promptRunnable != null) {
            handler.removeCallbacks(promptRunnable);
            handler.post(promptRunnable);
        }
    }

    /** Show the tap to start text and notify the listener.
     * When done invoke tap prompt ready callback. */
    private class TapPromptRunnable implements Runnable {
        @Override
        public void run() {
            // listener is null once the fragment is detached, so a run that arrives after that
            // changes no views and sends no event.
            if (listener != null) {
                logoView.setColorFilter(null);
                tapTextView.setText(getString(R.string.tap_to_start));
                tapTextView.startAnimation(tapAnimation);
                rootView.setClickable(true);
                listener.onTapPromptReady();
            }
        }
    }

    /**
     *  Listener for touch events on the tap to start and
     *  invokes the main listener start callback.
     */
    private class TapTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The clickable flag doubles as the enabled state. beginTapToShowAdLoad clears it and
            // TapPromptRunnable sets it again, so touches during loading return false and are not
            // handled here.
            if (!v.isClickable()) {
                return false;
            }
            int action = event.getAction();
            // Returning true on ACTION_DOWN is what makes this listener receive the following
            // ACTION_UP. Moves, cancels and all other actions return false.
            if (action == MotionEvent.ACTION_DOWN) {
                logoView.startAnimation(logoDownAnimation);
                tapTextView.clearAnimation();
                tapTextView.setTextColor(getResources().getColor(R.color.gold));
                return true;
            } else if (action == MotionEvent.ACTION_UP) {
                // The animation listener is replaced on every tap, so only the latest one fires.
                // The start request waits until the logo-up animation has ended.
                logoUpAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Skipped once the fragment is detached, as in TapPromptRunnable.
                        if (listener != null) {
                            tapTextView.setTextColor(getResources().getColor(R.color.tap_indicator));
                            tapTextView.startAnimation(tapAnimation);
                            listener.onStartRequested();
                        }
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
                logoView.startAnimation(logoUpAnimation);
                return true;
            } else {
                return false;
            }
        }
    }
}
