/*
 * Ad operations a host activity offers: rewarded video and interstitials.
 */
package de.bradelia.quiz.game.callbacks;

public interface AdController {
    boolean hasRewardedVideo();
    void showRewardedVideo();
    void loadInterstitial();
    void showInterstitialOrFinish();
}
