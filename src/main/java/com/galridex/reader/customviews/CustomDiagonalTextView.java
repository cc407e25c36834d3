/*
 * Sets up a faint, centred white text at construction and, in onDraw, rotates the canvas about the
 * view's centre so the text runs along the diagonal.
 */
package com.galridex.reader.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A faint text drawn diagonally across the whole view, laid over a video as a watermark (the
 * viewer's name or phone).
 */
public class CustomDiagonalTextView extends AppCompatTextView {

    public CustomDiagonalTextView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // An alpha of 70 out of 255 gives white at roughly 27% opacity, so the video shows
        // through. setTextSize with no unit uses sp.
        setTextColor(Color.argb(70, 255, 255, 255));
        setTextSize(22);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore bracket the rotation, so it affects only this text and not anything
        // drawn after it.
        canvas.save();
        // The angle of the view's diagonal, negated. For example, a 400 by 300 view gives
        // atan2(300, 400) ≈ 36.87°, so the canvas turns −36.87° and the text runs from bottom-left
        // to top-right.
        float angle = (float) -Math.toDegrees(Math.atan2(getHeight(), getWidth()));
        canvas.rotate(angle, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
