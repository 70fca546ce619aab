/*
 * Shows the prize ladder that the game screen finds in its navigation drawer. onCreateView
 * collects the views tagged stageImage and stagePrize and fills each prize label from the
 * stage_prize array, formatted with the local currency symbol. updateStage, called with the
 * previous and the new 1-based level, cross-fades from the current stage image to the new one and
 * recolours the milestone labels at index 4 and 9. currentStage holds the index of the visible
 * image and changes only together with that fade.
 */
package de.bradelia.quiz.game.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.bradelia.quiz.game.utils.AppUtils;
import ru.millionair.quiz.game.R;

import java.util.ArrayList;

/**
 * This fragment shows an overview over the single stages
 * and corresponding prize amounts
 */
public class MoneyTreeFragment extends Fragment {

    /**
     * Index into stageImages of the visible image; updateStage fades out from it.
     */
    private int currentStage = 0;

    // a bunch of images to cross fade in between
    private ArrayList<View> stageImages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // inflate and keep reference to its root view
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_money_tree, container, false);

        stageImages = AppUtils.findViewsByTag(rootView, "stageImage");
        ArrayList<View> stagePrizes = AppUtils.findViewsByTag(rootView, "stagePrize");
        TypedArray localizedPrizes = getResources().obtainTypedArray(R.array.stage_prize);

        // Stops at the shorter of the two lists; entries whose string is null keep the layout's
        // text.
        for(int i=0; i<stagePrizes.size() && i < localizedPrizes.length(); i++) {
            TextView currentPrize = (TextView) stagePrizes.get(i);
            String formatPrize = localizedPrizes.getString(i);
            if(formatPrize != null) {
                currentPrize.setText(String.format(formatPrize, getString(R.string.local_currency_symbol)));
            }
        }

        localizedPrizes.recycle();
        return rootView;
    }

    public void updateStage(int previousLevel, int newLevel) {
        if(previousLevel != newLevel) {
            // Levels are 1-based and indexes 0-based, so level 3 shows stageImages[2]. Equal
            // levels, or indexes outside the list, leave everything unchanged.
            int newStage = newLevel - 1;
            if (newStage >= 0 && newStage < stageImages.size()) {
                final long crossFadeDuration = 1000;
                crossFade(stageImages.get(currentStage), stageImages.get(newStage), crossFadeDuration);
                updatePrizeColors(newStage);
                currentStage = newStage;
            }
        }
    }

    private void crossFade(final View from, final View to, long duration) {
        to.setAlpha(0f);
        to.setVisibility(View.VISIBLE);

        // fade in target view
        to.animate().alpha(1f).setDuration(duration).setListener(null);
        // fade out previous view
        if(from != to) {
            from.animate().alpha(0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    from.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    private void updatePrizeColors(int newStage) {
        // reset highlighted levels
        if (currentStage == 4 || newStage == 4) {
            LinearLayout layout = getView().findViewById(R.id.stage_5_text_layout_id);
            TextView txtPrizeView = layout.findViewById(R.id.stage_5_prize_text_id);
            TextView txtEnumView = layout.findViewById(R.id.stage_5_enum_text_id);

            int newColor = currentStage == 4
                    ? getResources().getColor(android.R.color.holo_orange_light)
                    : Color.WHITE;
            txtPrizeView.setTextColor(newColor);
            txtEnumView.setTextColor(newColor);
        } else if (currentStage == 9 || newStage == 9) {
            LinearLayout layout = getView().findViewById(R.id.stage_10_text_layout_id);
            TextView txtPrizeView = layout.findViewById(R.id.stage_10_prize_text_id);
            TextView txtEnumView = layout.findViewById(R.id.stage_10_enum_text_id);

            int newColor = currentStage == 9
                    ? getResources().getColor(android.R.color.holo_orange_light)
                    : Color.WHITE;
            txtPrizeView.setTextColor(newColor);
            txtEnumView.setTextColor(newColor);
        }
    }
}
