// Stand-in for the Facebook share SDK: link content (content not kept).
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    public static class Builder {
        public Builder setContentTitle(String s) { return this; }
        public Builder setContentDescription(String s) { return this; }
        public Builder setContentUrl(Uri u) { return this; }
        public Builder setShareHashtag(ShareHashtag h) { return this; }

        public ShareLinkContent build() { return new ShareLinkContent(); }
    }
}
