/*
 * An image view that is marked at construction as either a card or a stack, tracks whether a view
 * animation is running, and can hold a position to apply once that animation ends.
 */
package com.selvofen.rmsistemas.cardsgames.classes;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class CardView extends AppCompatImageView {

    private boolean stack;
    private boolean card;

    /**
     * Each constructor call sets exactly one of the card and stack flags from this type.
     */
    public enum ViewType {CARD, STACK}

    private boolean animating;
    private boolean moveQueued; // move pending until the current animation ends
    private float targetX, targetY; // position applied when the animation ends


    public CardView(Context context, View.OnTouchListener touchListener, ViewType type, int id) {
        super(context);
        if (touchListener != null) {
            setOnTouchListener(touchListener);
        }
        setId(id);
        switch (type) {
            case CARD:
                card = true;
                break;
            case STACK:
                stack = true;
                break;
        }
    }

    public boolean isCard() {
        return card;
    }

    public boolean isStack() {
        return stack;
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * Only stores the target; onAnimationEnd applies it, and a later call before then replaces the
     * earlier target.
     */
    public void moveTo(float x, float y) {
        moveQueued = true;
        targetX = x;
        targetY = y;
    }

    public void stopAnimation() {
        animating = false;
        clearAnimation();
    }

    /**
     * The animation is cleared before setX and setY so it no longer acts on the view once the
     * stored target is set.
     */
    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        animating = false;
        if (moveQueued) {
            moveQueued = false;
            clearAnimation();
            setX(targetX);
            setY(targetY);
        }
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        animating = true;
    }

}
