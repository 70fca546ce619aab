package de.bradelia.quiz.game.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class AppUtils {

    /**
     * Both bounds are inclusive. min 1 and max 6 give a value from 1 to 6, because Math.random()
     * is below 1.
     */
    public static int randomInt(int min, int max) {
        return min + (int) (Math.random() * ((max - min) + 1));
    }

    /**
     * Collects all views below the given ViewGroup, nested ones included, whose tag equals the given value
     *
     * @param root      - starting ViewGroup
     * @param tagValue  - tag value to compare with
     * @return ArrayList Views whose tag equals tagValue
     */
    public static ArrayList<View> findViewsByTag(final ViewGroup root, final String tagValue) {
        final ArrayList<View> foundViews = new ArrayList<View>();
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            // Descendants are added before the child itself, so a matching ViewGroup comes after
            // its matching children. The root itself is never checked.
            if (child instanceof ViewGroup) {
                foundViews.addAll(findViewsByTag((ViewGroup) child, tagValue));
            }

            final Object tag = child.getTag();
            // Uses equals, so any tag object equal to the string matches. Views without a tag are
            // skipped.
            if (tag != null && tag.equals(tagValue)) {
                foundViews.add(child);
            }
        }
        return foundViews;
    }

    /**
     * Check if given package installed in the device
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = true;
        try {
            // NameNotFoundException means the package is absent. Any other exception leaves the
            // result true.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }catch (Exception ignore) {
        }
        return installed;
    }
}
