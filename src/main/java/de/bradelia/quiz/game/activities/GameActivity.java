/*
 * Hosts the game fragment and drives every ad it uses: a rewarded video, a game interstitial, a
 * push-start interstitial and a banner inside the fragment's layout. The fragment reaches these
 * ads through the AdController and InterstitialController methods implemented here. MoPub is told
 * of each lifecycle step. Rewarded video callbacks only set pending flags, and the fragment hears
 * the outcome once the activity window regains focus.
 */
package de.bradelia.quiz.game.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MoPubView;

import ads.BannerAdListenerAdapter;

import app.core.SettingsHandler;

import de.bradelia.quiz.game.callbacks.AdController;
import de.bradelia.quiz.game.callbacks.InterstitialController;
import de.bradelia.quiz.game.fragments.GameActivityFragment;
import de.bradelia.quiz.game.tracking.AnalyticsHandler;

import io.fabric.sdk.android.Kit;

import java.util.Set;

import ru.millionair.quiz.game.R;

public class GameActivity extends AppCompatActivity implements MoPubInterstitial.InterstitialAdListener, MoPubRewardedVideoListener, AdController, InterstitialController {

	/**
	 * Static, so the count of showInterstitialOrFinish calls carries across GameActivity instances
	 * within one process.
	 */
	private static int adCounter;
	private String rewardedAdUnitId;
	GameActivityFragment fragment;
	private AnalyticsHandler analytics;

	private MoPubInterstitial gameInterstitial;
	private MoPubInterstitial pushInterstitial;
	private MoPubView bannerView;
	private boolean rewardedLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		analytics = new AnalyticsHandler(this);

		io.fabric.sdk.android.Fabric.with(this, new Kit[0]);

		MoPub.onCreate(this);

		rewardedAdUnitId = getString(R.string.mopub_rewarded_video_ad_unit_id);
		// The listener is registered before the first load so the load callbacks can clear
		// rewardedLoading.
		MoPubRewardedVideos.setRewardedVideoListener(this);
		loadRewardedVideo();

		String gameInterstitialAdUnitId = getResources().getString(R.string.mopub_game_interstitial_ad_unit_id);
		String pushInterstitialAdUnitId = getResources().getString(R.string.mopub_push_start_interstitial_ad_unit_id);

		gameInterstitial = new MoPubInterstitial(this, gameInterstitialAdUnitId);
		pushInterstitial = new MoPubInterstitial(this, pushInterstitialAdUnitId);

		gameInterstitial.setInterstitialAdListener(this);
		pushInterstitial.setInterstitialAdListener(this);

		gameInterstitial.load();
		pushInterstitial.load();

		setContentView(R.layout.activity_game);

		fragment = ((GameActivityFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_game_id));

		// Must follow setContentView, because the banner lives in the fragment's view, which
		// exists only after the layout is inflated.
		bannerView = fragment.getView().findViewById(R.id.adView);
		bannerView.setAdUnitId(getString(R.string.mopub_banner_ad_unit_id));

		final MoPubView.BannerAdListener bannerAdListener = new BannerAdListenerAdapter() {
			@Override
			public void onBannerLoaded(MoPubView banner) {
				analytics.trackAdView("banner");
			}

			@Override
			public void onBannerClicked(MoPubView banner) {
				analytics.trackAdClick("banner");
			}
		};

		bannerView.setBannerAdListener(bannerAdListener);
		bannerView.loadAd();
	}

	@Override
	public void onPause() {
		super.onPause();
		MoPub.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MoPub.onResume(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		MoPub.onStart(this);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		MoPub.onRestart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		MoPub.onStop(this);

	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		MoPub.onDestroy(this);
		// Clears the static listener so rewarded callbacks no longer reach this destroyed
		// activity.
		MoPubRewardedVideos.setRewardedVideoListener(null);

		if (gameInterstitial != null) {
			gameInterstitial.destroy();
		}

		if (pushInterstitial != null) {
			pushInterstitial.destroy();

		}
		bannerView.destroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		MoPub.onBackPressed(this);
	}

	@Override
	public void showInterstitial() {
		// Shows the push-start ad only when the launch intent carries a question id and the ad has
		// finished loading; otherwise does nothing.
		if (hasQuestionId() && pushInterstitial != null && pushInterstitial.isReady()) {
			pushInterstitial.show();
		}
	}

	@Override
	public void loadInterstitial() {
		if (gameInterstitial != null && !gameInterstitial.isReady()) {
			gameInterstitial.load();
		}
	}

	private boolean finishOnDismiss = false;

	@Override
	public void showInterstitialOrFinish() {
		// Set before the decision, so when the ad is shown the activity finishes later in
		// onInterstitialDismissed instead of here.
		finishOnDismiss = true;
		adCounter++;
		SettingsHandler settingsHandler = new SettingsHandler(this);
		int firstAd = settingsHandler.getFirstAdTrigger();

		// Shows the ad on every adCycle-th call, offset by firstAdTrigger: with adCycle 3 and
		// firstAdTrigger 1, calls 1, 4 and 7 show it. adCycle must be nonzero, and a
		// firstAdTrigger of adCycle or more never matches.
		if (adCounter % settingsHandler.getAdCycle() == firstAd && gameInterstitial != null && gameInterstitial.isReady()) {
			gameInterstitial.show();
		} else {
			finish();
		}
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {

	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {

	}

	public void loadRewardedVideo() {
		// rewardedLoading blocks a second request while one is in flight; the load success and
		// failure callbacks clear it.
		if (!isRewardedLoading() && !MoPubRewardedVideos.hasRewardedVideo(rewardedAdUnitId)) {
			MoPubRewardedVideos.loadRewardedVideo(rewardedAdUnitId);
			rewardedLoading = true;
		}
	}

	/**
	 * run calls back if user closes rewarded video early
	 */

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// A completed video takes precedence over an aborted one, and each flag is cleared after
		// use so the fragment is told once.
		if (hasFocus) {
			if (isResumePending()) {
				fragment.onRewardWatched();
				setResumePending(false);
			} else if (isPausePending()) {
				fragment.onRewardAborted();
				setPausePending(false);
			}
		}
	}

	@Override
	public boolean hasRewardedVideo() {
		return MoPubRewardedVideos.hasRewardedVideo(rewardedAdUnitId);
	}

	@Override
	public void showRewardedVideo() {
		if (MoPubRewardedVideos.hasRewardedVideo(rewardedAdUnitId)) {
			MoPubRewardedVideos.showRewardedVideo(rewardedAdUnitId);
		}
	}

	@Override
	public void onRewardedVideoLoadSuccess(String adUnitId) {
		rewardedLoading = false;
	}

	@Override
	public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
		rewardedLoading = false;
	}

	@Override
	public void onRewardedVideoStarted(String adUnitId) {
		analytics.trackAdView("rewarded_video");
	}

	@Override
	public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {

	}

	@Override
	public void onRewardedVideoClicked(String adUnitId) {
		analytics.trackAdClick("rewarded_video");
	}

	private boolean resumePending = false;
	private boolean pausePending = false;
	private boolean rewardEarned = false;

	@Override
	public void onRewardedVideoClosed(String adUnitId) {
		// If onRewardedVideoCompleted ran first, the close belongs to a rewarded view and only
		// resets the flag. Otherwise the close counts as an early exit and sets pausePending.
		if (rewardEarned) {
			rewardEarned = false;
		} else {
			setPausePending(true);
		}

	}

	@Override
	public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
		rewardEarned = true;
		setResumePending(true);
	}

	private boolean hasQuestionId() {
		int questionId = -1;
		Intent i = getIntent();
        if (i != null) {
            // A missing extra and a stored value of -1 both count as no question id.
            if (i.hasExtra("questionID")) {
                questionId = i.getIntExtra("questionID", -1);
            }
        }
		return questionId != -1;
	}

	private boolean isRewardedLoading() {
		return rewardedLoading;
	}

	private void setResumePending(boolean resumePending) {
		this.resumePending = resumePending;
	}

	private void setPausePending(boolean pausePending) {
		this.pausePending = pausePending;
	}

	private boolean isResumePending() {
		return resumePending;
	}

	private boolean isPausePending() {
		return pausePending;
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {
		analytics.trackAdView("interstitial");
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {
		analytics.trackAdClick("interstitial");
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
		// While finishOnDismiss is still false, dismissing an interstitial leaves the activity
		// open.
		if (finishOnDismiss) {
			finish();
		}
	}

}
