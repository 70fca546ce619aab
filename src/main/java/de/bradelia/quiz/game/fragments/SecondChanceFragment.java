/*
 * Offers the player a second chance, with a ten-second countdown and yes/no buttons. A tap sends 1
 * for yes or 0 for no to the GameActivityFragment at fragment_game_id, through
 * SecondChanceListener, and then closes the dialog. onCreate records that the offer was shown, and
 * a yes tap also records a click. The countdown starts in onCreateView and only changes the text
 * and progress bar. When it runs out it neither picks a choice nor closes the dialog.
 */
package de.bradelia.quiz.game.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.bradelia.quiz.game.tracking.AnalyticsHandler;
import ru.millionair.quiz.game.R;

public class SecondChanceFragment extends DialogFragment implements View.OnClickListener {

    private ProgressBar progressBar;
    private TextView countDownText;

    private SecondChanceListener listener;
    private AnalyticsHandler analyticsHandler;

    public SecondChanceFragment() {
    }

    public static SecondChanceFragment newInstance() {
        return new SecondChanceFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Allow GameActivityFragment to handle action
        FragmentActivity activity = (FragmentActivity) context;
        // The cast throws ClassCastException if another fragment type sits at fragment_game_id.
        // Assigning fragment to listener without a cast compiles only because GameActivityFragment
        // implements SecondChanceListener. So the instanceof test fails only when no fragment is
        // found, and then the exception is thrown.
        GameActivityFragment fragment = (GameActivityFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_game_id);
        if (fragment instanceof SecondChanceListener) {
            listener = fragment;
        } else {
            throw new RuntimeException(GameActivityFragment.class.getSimpleName() + " must implement SecondChanceFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs on every onCreate, so a fragment recreated by the system records another
        // showing.
        analyticsHandler = new AnalyticsHandler(getContext());
        analyticsHandler.trackRewardedVideoShown();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_second_chance, container, false);

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "DTLNobel-T-Bold_14677.ttf");

        TextView header = rootView.findViewById(R.id.header_text_id);
        header.setTypeface(tf);

        progressBar = rootView.findViewById(R.id.pbar_count_down);
        countDownText = rootView.findViewById(R.id.text_count_down);
        countDownText.setTypeface(tf);
        TextView text = rootView.findViewById(R.id.dialog_textView_id);
        text.setTypeface(tf);

        ImageView yesBtn = rootView.findViewById(R.id.yes_button_id);
        yesBtn.setOnClickListener(this);
        ImageView noButton = rootView.findViewById(R.id.no_button_id);
        noButton.setOnClickListener(this);

        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        // Each call of onCreateView starts its own timer, and a timer from an earlier view keeps
        // running alongside it.
        startCountDown();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // After onDetach the listener is null, so a tap sends no choice and records no
            // analytics click, but the dialog still closes.
            switch (v.getId()) {
                case R.id.yes_button_id:
                    listener.onSecondChanceChoice(1);
                    analyticsHandler.trackRewardedVideoClicked();
                    break;
                case R.id.no_button_id:
                    listener.onSecondChanceChoice(0);
                    break;
            }
        }
        // dismiss() runs on every click, even when the listener is null or the id matches neither
        // button.
        this.dismiss();
    }

    private void startCountDown() {
        new CountDownTimer(10000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The timer is never cancelled, so each view update first checks isAdded().
                if (isAdded()) {
                    // Integer division drops the remainder: 9,998 ms left shows 9. The long is
                    // passed as a format argument to rv_seconds_left, so that string needs a
                    // matching placeholder.
                    countDownText.setText(getString(R.string.rv_seconds_left, millisUntilFinished/1000));
                }
            }

            @Override
            public void onFinish() {
                if (isAdded()) {
                    countDownText.setText(R.string.rv_watch_now);
                    progressBar.setVisibility(View.GONE);
                }
            }
        }.start();
    }

    public interface SecondChanceListener {
        void onSecondChanceChoice(int result);
    }
}
