package com.evlevan.customview;

import android.content.Context;
import android.widget.TextView;

/**
 * This class represents custom style implementation of TextView object.
 *
 * @see {@link TextView}
 */
public class StyleTextView extends TextView {

    /**
     * Use to create instance of StyleTextView during programmatic creation of
     * TextView.
     *
     * @param context An interface to global information about an application
     *                environment.
     */
    public StyleTextView(Context context) {
        // Only this one-argument constructor is declared, so the view is built from code; layout
        // inflation calls the (Context, AttributeSet) constructor instead.
        super(context);
    }
}
