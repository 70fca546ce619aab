/*
 * Single interstitial-showing operation, implemented by GameActivity.
 */
package de.bradelia.quiz.game.callbacks;

public interface InterstitialController {
	void showInterstitial();
}
