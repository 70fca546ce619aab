package ads;

import com.mopub.mobileads.MoPubView;

/**
 * A MoPubView.BannerAdListener whose methods do nothing, so callers override only what they need.
 */
public class BannerAdListenerAdapter implements MoPubView.BannerAdListener {

	@Override
	public void onBannerLoaded(MoPubView banner) {
	}

	@Override
	public void onBannerClicked(MoPubView banner) {
	}
}
