/*
 * Text view that draws its text in the bundled icon font, so its characters appear as icon glyphs.
 */
package com.galridex.reader.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.witbox.courses.R;

/**
 * A text view drawn in the IcoMoon icon font, so its text is shown as icon glyphs.
 */
public class IcoMoonFont extends AppCompatTextView {

    public IcoMoonFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The typeface is set after super has applied the XML attributes, so it overrides any font
        // family given there.
        setTypeface(ResourcesCompat.getFont(context, R.font.icomoon));
    }
}
