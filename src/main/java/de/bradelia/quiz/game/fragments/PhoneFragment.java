/*
 * Shows the phone joker: a dialog with a random picture from the phone_joker_images array and a
 * random phrase, followed by the suggested answer unless that answer is Unknown. The answer label
 * and text arrive as fragment arguments, written by newInstance and read in onCreate. A tap
 * anywhere on the panel closes it without reporting anything back.
 */
package de.bradelia.quiz.game.fragments;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import de.bradelia.quiz.game.model.Answer;
import ru.millionair.quiz.game.R;

public class PhoneFragment extends DialogFragment {

    private final String tag = PhoneFragment.class.getSimpleName();

    /**
     * Both stay null when the fragment has no arguments, and fillPhoneAnswer calls
     * answerEnum.equals, so callers must build the fragment with newInstance and a non-null label.
     */
    private String answerEnum;
    private String answerTxt;

    public PhoneFragment() {
    }

    public static PhoneFragment newInstance(String answerEnum, String answerTxt) {
        PhoneFragment fragment = new PhoneFragment();
        Bundle args = new Bundle();
        args.putString("answerEnum", answerEnum);
        args.putString("answerTxt", answerTxt);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            answerEnum = getArguments().getString("answerEnum");
            answerTxt = getArguments().getString("answerTxt");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_phone, container, false);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneFragment.this.dismiss();
            }
        });

        ImageView celebImage = rootView.findViewById(R.id.phone_celeb_image_id);
        TypedArray images = getResources().obtainTypedArray(R.array.phone_joker_images);
        int numberOfImages = images.length();

        // (int)(Math.random() * n) yields an index from 0 to n-1: with four images, a random value
        // of 0.99 gives 3.96, which truncates to 3. The image_tel_joker_01 fallback applies when
        // the entry at that index holds no resource id.
        int imageId = images.getResourceId((int) (Math.random() * numberOfImages), R.drawable.image_tel_joker_01);
        celebImage.setImageResource(imageId);
        // recycle() hands the TypedArray back for reuse, so it must come after the id has been
        // read.
        images.recycle();

        TextView telText = rootView.findViewById(R.id.phone_textView_id);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "DTLNobel-T-Bold_14677.ttf");
        telText.setTypeface(tf);
        fillPhoneAnswer(telText);

        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.requestFeature(Window.FEATURE_NO_TITLE);

        return rootView;
    }

    /**
     * Fills TextView with a random phone answer and, unless the answer is unknown, the suggested answer
     *
     * @param phoneTextView the view that shows the phone joker's answer
     */
    private void fillPhoneAnswer(TextView phoneTextView) {
        String randomAnswer;
        Resources res = getResources();
        String[] answersTxt;

        // The label is compared with the string form of Answer.Unknown, so the caller must produce
        // it the same way. Both phrase arrays must be non-empty, because an empty array still
        // yields index 0 and the lookup throws.
        if (answerEnum.equals(Answer.Unknown.toString())) {
            answersTxt = res.getStringArray(R.array.wrong_phone_answer);
            int rndAnswer = (int) (Math.random() * answersTxt.length);
            randomAnswer = answersTxt[rndAnswer];
            phoneTextView.setText(randomAnswer);
        } else {
            answersTxt = res.getStringArray(R.array.cor_phone_answer);
            int rndAnswer = (int) (Math.random() * answersTxt.length);
            randomAnswer = answersTxt[rndAnswer];
            phoneTextView.setText(randomAnswer);

            // highlighted label of the suggested answer, followed by its text
            SpannableString s = new SpannableString("\n" + answerEnum + ": ");
            // The span covers the whole label, newline included: for label B the string is "\nB:
            // ", of length 4, so the span runs from 0 to 4. The answer text appended after it is
            // uppercased but not coloured.
            s.setSpan(new ForegroundColorSpan(res.getColor(android.R.color.holo_orange_light)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            phoneTextView.append(s);
            phoneTextView.append(answerTxt.toUpperCase());
        }
    }
}
