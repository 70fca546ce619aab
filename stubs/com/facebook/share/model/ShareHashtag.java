// Stand-in for the Facebook share SDK: a hashtag (content not kept).
package com.facebook.share.model;

public class ShareHashtag {
    public static class Builder {
        public Builder setHashtag(String tag) { return this; }

        public ShareHashtag build() { return new ShareHashtag(); }
    }
}
