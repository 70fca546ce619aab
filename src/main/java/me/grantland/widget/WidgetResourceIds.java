package me.grantland.widget;

/**
 * Styleable attribute ids and indices used by the autofit text view.
 */
public final class WidgetResourceIds {

    public static final class AutofitTextViewStyleable {
        public static final int AutofitTextView_minTextSize = 0;
        public static final int AutofitTextView_precision = 1;
        public static final int AutofitTextView_sizeToFit = 2;
        /**
         * Order matters: each AutofitTextView_* constant above is the position of its attribute id
         * here.
         */
        public static final int[] AutofitTextView = new int[] {
                2130968907,
                2130968933,
                2130968976
        };
    }

}
