/*
 * Wraps a centred 18 sp TextView in the sticker frame, 280 by 120 dp at the bottom centre of its
 * parent, and passes text and colour straight to that inner view.
 */
package com.miveza.happyholiwishmaker.utils.sticker;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/** The card's shayari, as a sticker. */
public class TextStickerView extends StickerView {

    private final TextView textView;

    public TextStickerView(Context context) {
        this(context, new TextView(context));
    }

    /**
     * As in the image sticker, the inner view is created first so it can go both to super and into
     * the field.
     */
    private TextStickerView(Context context, TextView textView) {
        super(context, textView, 280, 120, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        this.textView = textView;
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(18);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setColor(int color) {
        textView.setTextColor(color);
    }
}
