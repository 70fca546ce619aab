// Stand-in for the Facebook share SDK: a share dialog that can never show (callers fall back).
package com.facebook.share.widget;

import android.support.v4.app.Fragment;
import android.util.Log;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public ShareDialog(Fragment f) { }

    public static boolean canShow(Class<?> contentType) { Log.d("ShareDialog", "canShow -> false"); return false; }

    public void show(ShareLinkContent content) { Log.d("ShareDialog", "show"); }
}
