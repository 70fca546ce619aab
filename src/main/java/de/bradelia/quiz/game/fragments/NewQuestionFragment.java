package de.bradelia.quiz.game.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.core.SettingsHandler;
import de.bradelia.quiz.game.callbacks.InterstitialController;
import ru.millionair.quiz.game.R;

/**
 * Shows a progress bar, then after SettingsHandler.getStartAdDelay() swaps it for a check mark and
 * the new-questions text. The host context must implement InterstitialController.
 */
public class NewQuestionFragment extends DialogFragment implements View.OnClickListener {

    private InterstitialController listener;
    private Handler handler;
    private String newQuestionsText;
    private ProgressBar progressBar;
    private SettingsHandler delayProvider;

    public NewQuestionFragment() {
        // The handler is created in the constructor, so both delayed steps run on the looper of
        // the thread that constructs the fragment.
        handler = new Handler();
    }

    public static NewQuestionFragment newInstance() {
        return new NewQuestionFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast is checked here so a wrong host fails on attach, not later at
            // showInterstitial().
            listener = (InterstitialController) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement NewQuestionFragmentListener");
        }

        newQuestionsText = getResources().getString(R.string.new_questions_available);
        delayProvider = new SettingsHandler(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_questions, container, false);

        rootView.setOnClickListener(this);
        // Taps do nothing until the result is shown. The first delayed step turns clicking back
        // on.
        rootView.setClickable(false);

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "DTLNobel-T-Bold_14677.ttf");

        TextView header = rootView.findViewById(R.id.header_text_id);
        header.setTypeface(tf);
        final ImageView checkMark = rootView.findViewById(R.id.check_mark_image_id);

        final TextView progressText = rootView.findViewById(R.id.progress_textView_id);
        progressText.setTypeface(tf);
        progressBar = rootView.findViewById(R.id.progress_bar_id);

        final View dialogView = rootView;

        // Show the result after the configured delay, then close automatically
        int delay = delayProvider.getStartAdDelay();
        handler.postDelayed(new Runnable() {
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);

                checkMark.setVisibility(View.VISIBLE);
                progressText.setText(newQuestionsText);

                dialogView.setClickable(true);
                setCancelable(true);

                // After the result appears, the dialog closes on its own after a fixed 3000 ms, by
                // the same dismiss() path a tap uses.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        dismiss();
                    }
                }, 3000);
            }
        }, delay);

        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The delayed steps hold the views and would dismiss a dialog that is already gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Only the root view has this listener, so its layout id must be new_questions_fragment_id
        // for a tap to do anything. A tap closes the panel, so the pending automatic close is
        // dropped.
        if (v.getId() == R.id.new_questions_fragment_id) {
            handler.removeCallbacksAndMessages(null);
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // The timer and a tap both end up here. The isStateSaved() check decides whether either one
        // reaches showInterstitial().
        if (!isStateSaved()) {
            listener.showInterstitial();
            super.dismiss();
        }
    }
}
