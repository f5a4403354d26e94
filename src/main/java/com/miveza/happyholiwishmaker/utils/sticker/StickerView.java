/*
 * Frames one child view with padding of half a handle and handles its own touches: a press inside
 * the lower-right handle square resizes the frame, and any other press drags it. onTouchEvent
 * keeps the last raw screen position between events and applies the difference on each move.
 * dispatchDraw paints the border and handle over the children unless setControlItemsHidden(true)
 * has been called, so the same flag controls both what is drawn and whether a resize can start.
 */
package com.miveza.happyholiwishmaker.utils.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A piece of the card that the user drags to move, and resizes by dragging the handle at its lower
 * right corner. Its control items, a border and that handle, show while editing and are hidden
 * before the card is captured.
 */
public abstract class StickerView extends FrameLayout {

    private final Paint controlPaint = new Paint();
    private final int handleSize;
    private boolean controlItemsHidden;
    private boolean resizing;
    private float lastX, lastY;

    protected StickerView(Context context, View content, int widthDp, int heightDp, int gravity) {
        super(context);
        // Sizes come in dp and are turned into pixels with the display density; at density 2 the
        // handle is 48 px and a 160 dp sticker is 320 px wide.
        float density = getResources().getDisplayMetrics().density;
        handleSize = (int) (24 * density);
        controlPaint.setColor(Color.DKGRAY);
        controlPaint.setStrokeWidth(2 * density);
        setWillNotDraw(false);
        // An inset of half a handle keeps the child's content inside the border and clear of the
        // handle in the corner.
        int inset = handleSize / 2;
        setPadding(inset, inset, inset, inset);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setLayoutParams(new LayoutParams((int) (widthDp * density), (int) (heightDp * density), gravity));
    }

    /**
     * invalidate forces a redraw, so the border and handle appear or vanish at the next draw;
     * while hidden, a press on the handle also stops starting a resize.
     */
    public void setControlItemsHidden(boolean hidden) {
        controlItemsHidden = hidden;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first so that the border and handle land on top of the content.
        super.dispatchDraw(canvas);
        if (controlItemsHidden) {
            return;
        }
        int width = getWidth(), height = getHeight();
        controlPaint.setStyle(Paint.Style.STROKE);
        // The rectangle is drawn one pixel in from each edge so more of the stroke stays inside
        // the view's bounds.
        canvas.drawRect(1, 1, width - 1, height - 1, controlPaint);
        controlPaint.setStyle(Paint.Style.FILL);
        // The handle is a filled square, handleSize on each side, in the lower-right corner: the
        // same area onTouchEvent tests for a resize.
        canvas.drawRect(width - handleSize, height - handleSize, width, height, controlPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The deltas use raw screen coordinates because getX and getY are relative to this view,
        // which moves under the finger during a drag; on ACTION_DOWN the delta is measured from
        // the previous gesture and goes unused.
        float dx = event.getRawX() - lastX, dy = event.getRawY() - lastY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // With the controls hidden, no press starts a resize, so any touch only drags the
                // sticker.
                resizing = !controlItemsHidden
                        && event.getX() >= getWidth() - handleSize && event.getY() >= getHeight() - handleSize;
                break;
            case MotionEvent.ACTION_MOVE:
                if (resizing) {
                    ViewGroup.LayoutParams params = getLayoutParams();
                    // The size grows by the finger's movement and never drops below two handles;
                    // with a 48 px handle, dragging 500 px up and left from 320 px gives 96 px.
                    params.width = Math.max(2 * handleSize, getWidth() + (int) dx);
                    params.height = Math.max(2 * handleSize, getHeight() + (int) dy);
                    setLayoutParams(params);
                } else {
                    // setX and setY move the view by translation, so the layout params and the
                    // gravity position stay as they are.
                    setX(getX() + dx);
                    setY(getY() + dy);
                }
                break;
        }
        // The position is stored after every event, including DOWN, so the first MOVE is measured
        // from the press point.
        lastX = event.getRawX();
        lastY = event.getRawY();
        // Returning true claims the whole gesture, so MOVE and UP events keep arriving at this
        // view.
        return true;
    }
}
