/*
 * Shows the end-of-game dialog with the prize reached, a win or loss message and share buttons.
 * The prize string from newInstance drives each choice. It is compared by exact text with the
 * formatted stage-0 and stage-15 prize resources to pick the lost message, the highlighted win
 * message or the top-prize confetti, and it also goes to analytics and into the share text. The
 * hosting activity must implement AdController: an interstitial is loaded on attach, and
 * showInterstitialOrFinish is called when the user taps the dialog or presses back. Each share
 * path sends the share text plus the store link, and the app-specific paths fall back to the
 * system chooser when their target cannot be started.
 */
package de.bradelia.quiz.game.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import app.core.SettingsHandler;

import de.bradelia.quiz.game.callbacks.AdController;
import de.bradelia.quiz.game.utils.AppUtils;
import de.bradelia.quiz.game.tracking.AnalyticsHandler;

import ru.millionair.quiz.game.R;

/**
 * This {@link DialogFragment} is shown after the game is complete
 * and you have either answered falsely or won the game. This dialog prompts
 * the user for sharing with already installed social apps such as WhatsApp and
 * Facebook.
 */
public class GameOverFragment extends DialogFragment {

    /**
     * Display string of the prize reached. It is compared by string equality with formatted prize
     * resources, so it must be formatted exactly the same way.
     */
    private String prize;
    /**
     * Source of the share texts, hashtags and store link.
     */
    private SettingsHandler gameConfig;
    private final String logTag = GameOverFragment.class.getSimpleName();
    private AnalyticsHandler analytics;
    /**
     * Hosting activity, cast in onAttach; used to load the ad and to leave the screen.
     */
    private AdController listener;

    /**
     * Instantiates a new game over fragment.
     *
     * @param prize the prize string reached by the player
     */
    public static GameOverFragment newInstance(String prize) {
        GameOverFragment fragment = new GameOverFragment();
        Bundle args = new Bundle();
        // Read back in onCreate under the same key.
        args.putString("prize", prize);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The interstitial starts loading at attach, ahead of any showInterstitialOrFinish call
        // from a tap or the back key.
        try {
            listener = (AdController) context;
            listener.loadInterstitial();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement GameFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, prize stays null and onCreateView throws on prize.equals, so
        // instances must be created through newInstance.
        if (getArguments() != null) {
            prize = getArguments().getString("prize");
        }
        gameConfig = new SettingsHandler(getContext());
        analytics = new AnalyticsHandler(getContext());
        // This call sits in onCreate, so the game-over event is reported again if the fragment is
        // recreated.
        analytics.trackGameOver(prize);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Check if won and inflate the layout
        boolean didWinGame = prize.equals(
                getString(R.string.prize_at_stage15, getString(R.string.local_currency_symbol)));
        View v = inflater.inflate(R.layout.fragment_game_over, container, false);

        // Make dialog react on back key press or touch
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new BackKeyListener());
        // A tap anywhere on the dialog leaves through the ad controller, the same as pressing
        // back.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showInterstitialOrFinish();
            }
        });

        // Add custom font
        Typeface customFont = Typeface.createFromAsset(getActivity().getAssets(),
                "DTLNobel-T-Bold_14677.ttf");
        TextView headerTextField = v.findViewById(R.id.header_text_id);
        headerTextField.setTypeface(customFont);

        // Color prize string inside a string prompt
        TextView mainText = v.findViewById(R.id.dialog_textView_id);
        Spannable prefixSpan, suffixSpan;
        Spannable prizeSpan;
        // The stage-0 prize means nothing was won, so the default header stays and the lost text
        // is shown. Any other prize, including the top one, takes the won branch.
        if (prize.equals(getString(R.string.prize_at_stage00,
                getString(R.string.local_currency_symbol)))) {
            mainText.setText(getString(R.string.lost_msg));
        } else {
            headerTextField.setText(getString(R.string.won_header));
            // A prize was won, show it highlighted inside the message
            prefixSpan = new SpannableString(getString(R.string.won_msg_part1));
            prefixSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, prefixSpan.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            prizeSpan = new SpannableString(prize);
            prizeSpan.setSpan(new RelativeSizeSpan(2f), 0, prizeSpan.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            prizeSpan.setSpan(new ForegroundColorSpan(getResources().getColor(
                    android.R.color.holo_orange_light)), 0, prizeSpan.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            suffixSpan = new SpannableString(getString(R.string.won_msg_part2));
            suffixSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, suffixSpan.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mainText.setText(prefixSpan);
            mainText.append(prizeSpan);
            mainText.append(suffixSpan);
        }
        mainText.setTypeface(customFont);
        TextView bottomText = v.findViewById(R.id.share_hint_text_id);
        bottomText.setTypeface(customFont);

        // Setup share buttons
        setupShareButtons(v);

        // Show confetti layer if the game was won
        FrameLayout confettiLayout = v.findViewById(R.id.confetti_layout_id);
        // For the top prize only, the message text colour is set to orange and the confetti layer
        // is made visible.
        if (didWinGame) {
            mainText.setTextColor(getResources().getColor(android.R.color.holo_orange_light));
            confettiLayout.setVisibility(View.VISIBLE);
        }

        // Always have no background and no title bar
        Window window = getDialog().getWindow();
        // getWindow can return null, so the window setup is skipped in that case. Otherwise the
        // background becomes transparent and the title bar is removed; requestFeature must come
        // before the window's content is set.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return v;
    }

    /** Prepare the social app share buttons depending on the locale.
     * @param v the root view on caller fragment
     */
    private void setupShareButtons(View v) {
        // These are three generic slots; which app each slot serves depends on the branch below,
        // and a slot stays as inflated unless its app is installed.
        ImageView share01 = v.findViewById(R.id.share_button_01);
        ImageView share02 = v.findViewById(R.id.share_button_02);
        ImageView share03 = v.findViewById(R.id.share_button_03);
        ImageView global = v.findViewById(R.id.global_share_button);

        // Show only intents that work on target Locale and add click listener
        if ("ru".equals("ru")) {
            showRussianShareButtons(share01, share02, share03);
        } else {
            showWesternShareButtons(share01, share02, share03);
        }
        // The global button is always wired, so the system chooser is available whatever apps are
        // installed.
        global.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareViaChooser();
            }
        });
    }

    /** Show the buttons of the installed WhatsApp, Facebook and Twitter apps. */
    private void showWesternShareButtons(ImageView waButton, ImageView fbButton, ImageView twButton) {
        Context context = getContext();
        // A button is made visible and clickable only when AppUtils reports its package installed;
        // otherwise it gets no listener.
        if (AppUtils.isPackageInstalled(context, getString(R.string.whats_app_packagename))) {
            waButton.setVisibility(View.VISIBLE);
            waButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareViaWhatsApp();
                }
            });
        }
        if (AppUtils.isPackageInstalled(context, getString(R.string.facebook_packagename))) {
            fbButton.setVisibility(View.VISIBLE);
            fbButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareViaFacebook();
                }
            });
        }
        if (AppUtils.isPackageInstalled(context, getString(R.string.twitter_app_packagename))) {
            twButton.setVisibility(View.VISIBLE);
            twButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareViaTwitter();
                }
            });
        }
    }

    /** Show the buttons of the installed Viber, WhatsApp and VK apps. */
    private void showRussianShareButtons(ImageView vbButton, ImageView waButton, ImageView vkButton) {
        Context context = getContext();
        // Same pattern as the western set, with the slots filled in the order Viber, WhatsApp, VK.
        if (AppUtils.isPackageInstalled(context, getString(R.string.viber_app_packagename))) {
            vbButton.setVisibility(View.VISIBLE);
            vbButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareViaViber();
                }
            });
        }
        if (AppUtils.isPackageInstalled(context, getString(R.string.whats_app_packagename))) {
            waButton.setVisibility(View.VISIBLE);
            waButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareViaWhatsApp();
                }
            });
        }
        if (AppUtils.isPackageInstalled(context, getString(R.string.vkontakte_packagename))) {
            vkButton.setVisibility(View.VISIBLE);
            vkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareViaVk();
                }
            });
        }
    }

    /** Share via Viber with target package name. */
    private void shareViaViber() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The share text and store link are joined by a newline. setPackage limits the send to
        // that one app, and startActivity throws ActivityNotFoundException if no matching activity
        // is found.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getShareText() + "\n" + gameConfig.getStoreLink());
        sendIntent.setType("text/plain");
        sendIntent.setPackage(getString(R.string.viber_app_packagename));
        try {
            startActivity(sendIntent);
            // Tracked only when startActivity returns, which means the app was launched, not that
            // the user finished sharing.
            trackShare(AnalyticsHandler.ShareMethod.Viber);
        } catch (ActivityNotFoundException e) {
            // On failure the exception is reported to Crashlytics, a toast tells the user, and the
            // chooser is offered instead.
            Crashlytics.logException(e);
            Toast.makeText(getContext(), "Failed to share via Viber! Please make sure " +
                    "Viber is installed correctly.", Toast.LENGTH_LONG).show();
            shareViaChooser();
        }
    }

    /** Share via Vkontakte with target package name. */
    private void shareViaVk() {
        // Same send, tracking and fallback as the Viber path, aimed at the VK package.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getShareText() + "\n" + gameConfig.getStoreLink());
        sendIntent.setType("text/plain");
        sendIntent.setPackage(getString(R.string.vkontakte_packagename));
        try {
            startActivity(sendIntent);
            trackShare(AnalyticsHandler.ShareMethod.VK);
        } catch (ActivityNotFoundException e) {
            Crashlytics.logException(e);
            Toast.makeText(getContext(), "Failed to share via VK! Please make sure " +
                    "VK is installed correctly.", Toast.LENGTH_LONG).show();
            shareViaChooser();
        }
    }

    /** Share with WhatsApp using Android intents. */
    private void shareViaWhatsApp() {
        // Same send, tracking and fallback as the Viber path, aimed at the WhatsApp package.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getShareText() + "\n" + gameConfig.getStoreLink());
        sendIntent.setType("text/plain");
        sendIntent.setPackage(getString(R.string.whats_app_packagename));
        try {
            startActivity(sendIntent);
            trackShare(AnalyticsHandler.ShareMethod.WhatsApp);
        } catch (ActivityNotFoundException e) {
            Crashlytics.logException(e);
            Toast.makeText(getContext(), "Failed to share via WhatsApp! Please make sure " +
                    "WhatsApp is installed correctly.", Toast.LENGTH_LONG).show();
            shareViaChooser();
        }
    }

    /** Share via Facebook. */
    private void shareViaFacebook() {
        // The SDK is initialised lazily on the first Facebook share, using the application
        // context.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        }
        ShareDialog shareDialog = new ShareDialog(this);
        // If the SDK cannot show a link-share dialog, the chooser is used instead.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            String linkedText = getShareText();
            String[] hashtags = gameConfig.getHashtags();
            String linkToStore = gameConfig.getStoreLink();
            ShareLinkContent.Builder linkContentBuilder = new ShareLinkContent.Builder()
                    .setContentTitle(getString(R.string.app_name))
                    .setContentDescription(linkedText)
                    .setContentUrl(Uri.parse(linkToStore));
            // Only the first configured hashtag is attached; a null or empty array adds none.
            if (hashtags != null && hashtags.length >= 1) {
                linkContentBuilder.setShareHashtag(new ShareHashtag.Builder()
                        .setHashtag(hashtags[0]).build());
            }
            ShareLinkContent linkContent = linkContentBuilder.build();
            shareDialog.show(linkContent);
            // Tracked as soon as the dialog is shown, before the user posts anything.
            trackShare(AnalyticsHandler.ShareMethod.Facebook);
        } else {
            Log.d(logTag, "Can't show dialog for ShareLinkContent.class");
            shareViaChooser();
        }
    }

    /** Share via Twitter. */
    private void shareViaTwitter() {
        Intent sendIntent = new Intent();
        sendIntent.setPackage(getString(R.string.twitter_app_packagename));
        sendIntent.setAction(Intent.ACTION_SEND);
        String linkedText = getShareText();
        String[] hashtags = gameConfig.getHashtags();
        String linkToStore = gameConfig.getStoreLink();
        StringBuilder builder = new StringBuilder(linkedText);
        if (hashtags != null) {
            for(String hashtag : hashtags) {
                builder.append(" ").append(hashtag);
            }
        }
        sendIntent.putExtra(Intent.EXTRA_TEXT, builder.append("\n").append(linkToStore).toString());
        sendIntent.setType("text/plain");
        try {
            startActivity(sendIntent);
            trackShare(AnalyticsHandler.ShareMethod.Twitter);
        } catch (ActivityNotFoundException e) {
            Crashlytics.logException(e);
            Toast.makeText(getContext(), "Failed to share via Twitter! Please make sure " +
                    "Twitter is installed correctly.", Toast.LENGTH_LONG).show();
            shareViaChooser();
        }
    }

    /** Share via the system chooser using Android intents. */
    private void shareViaChooser() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getShareText() + "\n" + gameConfig.getStoreLink());
        sendIntent.setType("text/plain");
        // createChooser lets the user pick any app that handles text/plain, since no package is
        // set on this intent.
        Intent shareIntent = Intent.createChooser(sendIntent, getResources().getString(R.string.share_with));
        try {
            startActivity(shareIntent);
            trackShare(AnalyticsHandler.ShareMethod.GlobalShare);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Toast.makeText(getContext(), "Failed to share! Please make sure " +
                    "you have apps installed that support shares.", Toast.LENGTH_LONG).show();
        }
    }

    /** Gets the share with text, depending on whether
     * you have won or lost.
     */
    private String getShareText() {
        String text;
        if (prize.equals(getString(R.string.prize_at_stage00,
                getString(R.string.local_currency_symbol)))) {
            text = gameConfig.getShareTextNoPrize();
        } else {
            text = String.format(gameConfig.getShareText(), prize);
        }
        return text;
    }

    /** Report analytics for the specific social network used. */
    private void trackShare(AnalyticsHandler.ShareMethod shareMethod) {
        // Each share is reported together with the prize reached.
        analytics.trackShare(shareMethod, prize);
    }

    /** Listener for the back key. Notifies the listener on back press. */
    private class BackKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only ACTION_DOWN of the back key is acted on, so one press calls
            // showInterstitialOrFinish once, and returning true consumes it. Other keys return
            // false and pass on.
            if (keyCode == KeyEvent.KEYCODE_BACK &&	event.getAction() == KeyEvent.ACTION_DOWN) {
                GameOverFragment.this.listener.showInterstitialOrFinish();
                return true;
            }
            return false;
        }
    }
}
