// Stand-in for the MoPub SDK: the reward a completed rewarded video grants.
package com.mopub.common;

public class MoPubReward {
}
