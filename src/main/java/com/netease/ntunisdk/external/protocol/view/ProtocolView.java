/*
 * Draws one page of protocol text (a Layout set by ContentView). A horizontal swipe turns the page
 * (left: next, right: previous); a tap reports the character offset under it within the page.
 */
package com.netease.ntunisdk.external.protocol.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ProtocolView extends View {

    public interface OnPageListener {
        void nextPage();

        void prePage();

        void openLink(int off);
    }

    /**
     * Set by setLayout and drawn at the canvas origin, so touch coordinates map straight onto
     * layout coordinates.
     */
    private Layout mLayout;
    private OnPageListener mListener;
    private float mDownX;

    public ProtocolView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayout(Layout layout) {
        mLayout = layout;
        invalidate();
    }

    public Layout getLayout() {
        return mLayout;
    }

    /**
     * Keeps a single listener; a later call replaces the earlier one.
     */
    public void addOnPageListener(OnPageListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mLayout != null) {
            mLayout.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only DOWN and UP matter and moves are ignored; true is always returned so the view keeps
        // receiving the gesture through to its UP.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP && mListener != null && mLayout != null) {
            float dx = event.getX() - mDownX;
            // A swipe needs more than a quarter of the width: on an 800-pixel view, a dx of -250
            // turns to the next page, +250 to the previous one, and 150 either way counts as a
            // tap.
            if (dx < -getWidth() / 4f) {
                mListener.nextPage();
            } else if (dx > getWidth() / 4f) {
                mListener.prePage();
            } else {
                // The tap's y picks the line, then x picks the nearest character offset on that
                // line, which openLink receives.
                int line = mLayout.getLineForVertical((int) event.getY());
                mListener.openLink(mLayout.getOffsetForHorizontal(line, event.getX()));
            }
        }
        return true;
    }
}
