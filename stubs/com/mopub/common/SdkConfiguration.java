// Stand-in for the MoPub SDK: initialization settings (ad unit id, mediated networks).
package com.mopub.common;

import java.util.List;

public class SdkConfiguration {
    private final String adUnitId;
    private final List<String> networks;

    SdkConfiguration(String adUnitId, List<String> networks) { this.adUnitId = adUnitId; this.networks = networks; }

    @Override public String toString() { return adUnitId + " networks=" + networks; }

    public static class Builder {
        private final String adUnitId;
        private List<String> networks;

        public Builder(String adUnitId) { this.adUnitId = adUnitId; }

        public Builder withNetworksToInit(List<String> networks) { this.networks = networks; return this; }

        public SdkConfiguration build() { return new SdkConfiguration(adUnitId, networks); }
    }
}
