/*
 * Shows the audience vote as a four-bar chart in a borderless dialog with no title. newInstance
 * stores the answer-to-percentage map in the arguments, and onCreate copies the four values into
 * int fields. onCreateView registers a layout listener that crops each bar drawable to its share
 * of the height and attaches one shared grow animation to all four bars. When that animation ends,
 * the percentages appear on the bars and a tap anywhere dismisses the dialog. The cached bar
 * bounds and the barsAnimated flag carry state between repeated layout passes.
 */
package de.bradelia.quiz.game.fragments;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.bradelia.quiz.game.model.Answer;

import java.util.HashMap;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

import ru.millionair.quiz.game.R;

/**
 * This {@link DialogFragment} shows a bar chart which the audience
 * has voted. It shows what the audience thought of the question answer.
 */
public class AudienceFragment extends DialogFragment {

    /**
     * Vote map read back from the arguments; it must contain keys A to D.
     */
    private HashMap<Answer, Integer> votes;
    /**
     * Per-answer values used both as a percentage of the bar height and as label text, so they are
     * expected to lie in 0..100.
     */
    private int votesA, votesB, votesC, votesD;
    /**
     * Cropped bounds computed on the first layout pass and reapplied on later passes; each is null
     * until then.
     */
    private Rect barBoundsA, barBoundsB, barBoundsC, barBoundsD;
    /**
     * Set once the grow animation is attached, so later layout passes do not attach it again.
     */
    private boolean barsAnimated = false;

    /**
     * Instantiates a new audience fragment.
     *
     * @param votes the collection of votes which will be shown
     *              with a pretty bar charts on screen.
     */
    public static AudienceFragment newInstance(Map<Answer, Integer> votes) {
        AudienceFragment fragment = new AudienceFragment();
        Bundle args = new Bundle();
        // The cast means callers must pass a HashMap, because any other Map implementation throws
        // ClassCastException here; HashMap is Serializable, which putSerializable requires.
        args.putSerializable("param1", (HashMap<Answer, Integer>) votes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            votes = (HashMap<Answer, Integer>) getArguments().getSerializable("param1");
            // Each get is unboxed to int, so a missing entry for any answer throws
            // NullPointerException; the map must carry all four keys.
            votesA = votes.get(Answer.A);
            votesB = votes.get(Answer.B);
            votesC = votes.get(Answer.C);
            votesD = votes.get(Answer.D);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_audience, container, false);

        // Add custom font to msg text view
        Typeface customFont = Typeface.createFromAsset(getActivity().getAssets(),
                "DTLNobel-T-Bold_14677.ttf");
        TextView headerTextField = rootView.findViewById(R.id.header_text_id);
        headerTextField.setTypeface(customFont);

        // Text fields on each bar
        final AutofitTextView barTextA = rootView.findViewById(R.id.audience_bar_a_text_id);
        final AutofitTextView barTextB = rootView.findViewById(R.id.audience_bar_b_text_id);
        final AutofitTextView barTextC = rootView.findViewById(R.id.audience_bar_c_text_id);
        final AutofitTextView barTextD = rootView.findViewById(R.id.audience_bar_d_text_id);

        // Animate bars after drawn
        final LinearLayout barsLayout = rootView.findViewById(R.id.voting_bars_layout_id);
        // The listener is never removed, so onGlobalLayout runs on every layout pass of the bars
        // layout. The null checks and the barsAnimated flag below keep repeated passes from
        // cropping or animating twice.
        barsLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        final Animation growAnimation = AnimationUtils.loadAnimation(getContext(),
                                R.anim.voting_animation);
                        growAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {}
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Enable click
                                rootView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dismiss();
                                    }
                                });
                                // Display text percentages
                                barTextA.setText(Integer.toString(votesA) + "%");
                                barTextB.setText(Integer.toString(votesB) + "%");
                                barTextC.setText(Integer.toString(votesC) + "%");
                                barTextD.setText(Integer.toString(votesD) + "%");
                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {}
                        });
                        // Resize bar A
                        ImageView imageView = barsLayout.findViewById(R.id.voting_bar_a_id);
                        Drawable drawable = imageView.getDrawable();
                        // Computed once from the drawable's original bounds, because on later
                        // passes getBounds already returns the cropped rect and recomputing from
                        // it would shrink the bar again. The new top is height - height*votes/100,
                        // with left, right and bottom kept. For example, height 200 and votesA 30
                        // give a top of 200 - 60 = 140, which is a 60-pixel bar. Integer division
                        // truncates: height 199 and 33 votes give 6567/100 = 65, so the top is
                        // 134.
                        if (barBoundsA == null) {
                            barBoundsA = drawable.getBounds();
                            barBoundsA = new Rect(barBoundsA.left,
                                    barBoundsA.height() - ((barBoundsA.height() * votesA) / 100),
                                    barBoundsA.right, barBoundsA.bottom);
                        }
                        drawable.setBounds(barBoundsA);

                        // Resize bar B
                        imageView = barsLayout.findViewById(R.id.voting_bar_b_id);
                        drawable = imageView.getDrawable();
                        // Same cropping as bar A, using votesB.
                        if (barBoundsB == null) {
                            barBoundsB = drawable.getBounds();
                            barBoundsB = new Rect(barBoundsB.left,
                                    barBoundsB.height() - ((barBoundsB.height() * votesB) / 100),
                                    barBoundsB.right, barBoundsB.bottom);
                        }
                        drawable.setBounds(barBoundsB);

                        // Resize bar C
                        imageView = barsLayout.findViewById(R.id.voting_bar_c_id);
                        drawable = imageView.getDrawable();
                        // Same cropping as bar A, using votesC.
                        if (barBoundsC == null) {
                            barBoundsC = drawable.getBounds();
                            barBoundsC = new Rect(barBoundsC.left,
                                    barBoundsC.height() - ((barBoundsC.height() * votesC) / 100),
                                    barBoundsC.right, barBoundsC.bottom);
                        }
                        drawable.setBounds(barBoundsC);

                        // Resize bar D
                        imageView = barsLayout.findViewById(R.id.voting_bar_d_id);
                        drawable = imageView.getDrawable();
                        // Same cropping as bar A, using votesD.
                        if (barBoundsD == null) {
                            barBoundsD = drawable.getBounds();
                            barBoundsD = new Rect(barBoundsD.left,
                                    barBoundsD.height() - ((barBoundsD.height() * votesD) / 100),
                                    barBoundsD.right, barBoundsD.bottom);
                        }
                        drawable.setBounds(barBoundsD);

                        // Animate only once
                        if (!barsAnimated) {
                            ImageView barA = barsLayout.findViewById(R.id.voting_bar_a_id);
                            ImageView barB = barsLayout.findViewById(R.id.voting_bar_b_id);
                            ImageView barC = barsLayout.findViewById(R.id.voting_bar_c_id);
                            ImageView barD = barsLayout.findViewById(R.id.voting_bar_d_id);
                            barA.setAnimation(growAnimation);
                            barB.setAnimation(growAnimation);
                            barC.setAnimation(growAnimation);
                            barD.setAnimation(growAnimation);
                            barsAnimated = true;
                        }

                    }
                }
        );

        // No background and no title bar
        Window window = getDialog().getWindow();
        // getWindow can return null, so the window setup is skipped in that case. When a window is
        // present, the background becomes transparent and the title bar is removed. requestFeature
        // has to run before the window's content is set.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return rootView;
    }
}
