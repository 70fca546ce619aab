/*
 * Asks the player to confirm quitting in a dialog whose header and message come from fragment
 * arguments. The yes and no image buttons share one ButtonClickListener. It passes the clicked
 * view id to an OnQuitListener and then closes the dialog. That listener is the
 * GameActivityFragment found in the host activity at fragment_game_id. onAttach sets it and
 * onDetach clears it, so choices reach it only while the dialog is attached.
 */
package de.bradelia.quiz.game.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import ru.millionair.quiz.game.R;

public class QuitFragment extends DialogFragment {

    private final String tag = QuitFragment.class.getSimpleName();

    /**
     * These keys are written in newInstance() and read in onCreate(Bundle). Both places must use the
     * same key.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private OnQuitListener listener;
    private String headerText;
    private String messageText;


    public QuitFragment() {
    }

    /**
     * Use this rather than the empty constructor: the texts travel in the argument Bundle, so
     * onCreate can read them again when the system recreates the fragment.
     */
    public static QuitFragment newInstance(String headerText, String messageText) {
        QuitFragment fragment = new QuitFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, headerText);
        args.putString(ARG_PARAM2, messageText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            headerText = getArguments().getString(ARG_PARAM1);
            messageText = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_quit, container, false);

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "DTLNobel-T-Bold_14677.ttf");

        TextView headerTxt = rootView.findViewById(R.id.header_text_id);
        headerTxt.setText(headerText);
        headerTxt.setTypeface(tf);

        TextView messageTextView = rootView.findViewById(R.id.dialog_textView_id);
        messageTextView.setText(messageText);
        messageTextView.setTypeface(tf);

        TextView textConfirm = rootView.findViewById(R.id.confirm_text_id);
        textConfirm.setTypeface(tf);

        // A single listener instance serves both buttons. The choice is told apart only by the
        // view id, so the receiver must compare it with yes_button_id and no_button_id.
        ButtonClickListener buttonClickListener = new ButtonClickListener();
        ImageView btnYes = rootView.findViewById(R.id.yes_button_id);
        btnYes.setOnClickListener(buttonClickListener);
        ImageView btnNo = rootView.findViewById(R.id.no_button_id);
        btnNo.setOnClickListener(buttonClickListener);

        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.requestFeature(Window.FEATURE_NO_TITLE);

        return rootView;
    }

    public void notifyQuit(int viewId) {
        // After onDetach() has cleared the listener, a choice is dropped without error.
        if (listener != null) {
            listener.onQuitChoice(viewId);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be a FragmentActivity, and the fragment at fragment_game_id must be a
        // GameActivityFragment, or the casts throw ClassCastException. A null result goes to the
        // else branch, where fragment.toString() throws NullPointerException.
        FragmentActivity activity = (FragmentActivity) context;
        GameActivityFragment fragment = (GameActivityFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_game_id);
        if (fragment instanceof OnQuitListener) {
            listener = (OnQuitListener) fragment;
        } else {
            throw new RuntimeException(fragment.toString() + " must implement OnQuitFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * The choice is passed on before dismiss(), so the listener gets it while the fragment is
     * still attached and the listener field is still set.
     */
    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // notify listener
            QuitFragment.this.notifyQuit(v.getId());
            // dismiss fragment
            QuitFragment.this.dismiss();
        }
    }

    /**
     * viewId is the id of the tapped button, yes_button_id or no_button_id, because those are the
     * only views given ButtonClickListener.
     */
    public interface OnQuitListener {
        void onQuitChoice(int viewId);
    }
}
