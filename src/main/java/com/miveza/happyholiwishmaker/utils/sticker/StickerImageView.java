/*
 * Wraps a plain ImageView in the draggable sticker frame, sized 160 by 160 dp at the top centre of
 * its parent, and passes drawables straight to that inner view.
 */
package com.miveza.happyholiwishmaker.utils.sticker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;

/** The card's picture, as a sticker. */
public class StickerImageView extends StickerView {

    private final ImageView imageView;

    public StickerImageView(Context context) {
        this(context, new ImageView(context));
    }

    /**
     * The ImageView comes in as a parameter so one instance can go both to super and into the
     * field, which can't be set before super runs.
     */
    private StickerImageView(Context context, ImageView imageView) {
        super(context, imageView, 160, 160, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        this.imageView = imageView;
    }

    public void setImageDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }
}
