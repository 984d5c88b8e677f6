/*
 * Holds the cards of one pile from bottom to top, a background view whose position is the pile's
 * position, and a spread style that decides where each card lies. add moves a card off its old
 * pile onto this pile's top, so the card and its pile always point at each other. refresh then
 * places every card at getSlot(i) and raises it in that order, so upper cards draw over lower
 * ones. The placeholder bitmaps are static and shared by all piles, and loadImages must run before
 * any Pile is built, because the constructor shows IMAGE_EMPTY.
 */
package com.selvofen.rmsistemas.cardsgames.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selvofen.rmsistemas.cardsgames.Table;

import java.util.ArrayList;

/**
 * A pile of cards on the board: its cards bottom to top, its place (the place of its background
 * view) and the way its cards spread.
 */
public class Pile {

    // Spread styles
    public static final int STACKED = 0;
    /**
     * The values match the per-pile spreads BaseGame.setSpreads accepts: 0, 1 and 2.
     */
    public static final int SPREAD_DOWN = 1;
    public static final int FANNED = 2;

    // Placeholder images of empty piles
    public static Bitmap IMAGE_EMPTY, EMPTY_WASTE, STOCK_BACK;
    public static Bitmap IMAGE_2, IMAGE_3, IMAGE_4, IMAGE_5, IMAGE_6, IMAGE_7, IMAGE_8, IMAGE_9,
            IMAGE_10, IMAGE_11, IMAGE_12, IMAGE_13;

    /**
     * Index 0 is the bottom card and the last index is the top. Other code changes this list
     * directly, and add on another pile also removes cards from it.
     */
    public final ArrayList<Card> cards = new ArrayList<>();
    // The background view that marks the pile; its position is the pile's position
    public final CardView imageView, image, view;
    /**
     * Position of this pile in Table.piles; it also decides whether BaseGame treats the pile as
     * tableau in getSlot.
     */
    private final int index;
    /**
     * -1 means no style was set, so getSlot chooses a spread from the pile's role.
     */
    private int style = -1;

    public Pile(Context context, View.OnTouchListener listener, int index) {
        this.index = index;
        // The view id is offset by 1000, and the three view fields all name this one CardView.
        imageView = image = view = new CardView(context, listener, CardView.ViewType.STACK, 1000 + index);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setImageBitmap(IMAGE_EMPTY);
    }

    public static void loadImages() {
        // White at alpha 90 of 255, a see-through fill for empty placeholders.
        int grey = Color.argb(90, 255, 255, 255);
        IMAGE_EMPTY = Card.makeImage(grey, Color.WHITE, "");
        EMPTY_WASTE = Card.makeImage(grey, Color.WHITE, "W");
        STOCK_BACK = Card.makeImage(Color.rgb(30, 60, 160), Color.WHITE, "\u21bb");
        // There are 14 slots so that a rank indexes the array directly; slots 0 and 1 stay null
        // and only ranks 2 to 13 get an image.
        Bitmap[] ranks = new Bitmap[14];
        for (int r = 2; r <= 13; r++) {
            ranks[r] = Card.makeImage(grey, Color.WHITE, Card.RANKS[r]);
        }
        IMAGE_2 = ranks[2];
        IMAGE_3 = ranks[3];
        IMAGE_4 = ranks[4];
        IMAGE_5 = ranks[5];
        IMAGE_6 = ranks[6];
        IMAGE_7 = ranks[7];
        IMAGE_8 = ranks[8];
        IMAGE_9 = ranks[9];
        IMAGE_10 = ranks[10];
        IMAGE_11 = ranks[11];
        IMAGE_12 = ranks[12];
        IMAGE_13 = ranks[13];
    }

    // ---- cards ----

    /**
     * Puts the card on top of this pile, taking it off the pile it was on.
     */
    public void add(Card card) {
        // Taking the card off its old list first keeps it in one list only. A card already on this
        // pile is moved to the top: adding the bottom card of a 3-card pile makes it index 2.
        if (card.getPile() != null) {
            card.getPile().cards.remove(card);
        }
        cards.add(card);
        card.setPile(this);
    }

    public int getIndex() {
        return index;
    }

    public int index() {
        return index;
    }

    public int id() {
        return index;
    }

    public boolean isEmpty() {
        return cards.isEmpty();
    }

    public int size() {
        return cards.size();
    }

    public int count() {
        return cards.size();
    }

    public int indexOf(Card card) {
        return cards.indexOf(card);
    }

    public Card getCard(int i) {
        return cards.get(i);
    }

    public Card cardAt(int i) {
        return getCard(i);
    }

    public Card get(int i) {
        return getCard(i);
    }

    public Card getCardAt(int i) {
        return getCard(i);
    }

    public Card peekAt(int i) {
        return getCard(i);
    }

    public Card getCardFromTop(int n) {
        // n counts down from the top: 0 is the top card and 1 the card under it. Any n of size or
        // more throws.
        return cards.get(cards.size() - 1 - n);
    }

    public Card fromTop(int n) {
        return getCardFromTop(n);
    }

    public Card top() {
        // Returns null on an empty pile, whereas getCard throws.
        return cards.isEmpty() ? null : cards.get(cards.size() - 1);
    }

    public Card getTopCard() {
        return top();
    }

    public Card peek() {
        return top();
    }

    public Card getTop() {
        return top();
    }

    public Card topCard() {
        return top();
    }

    /**
     * Index of the lowest face-up card, or -1 when none is face up.
     */
    public int firstFaceUpIndex() {
        // The scan starts at the bottom, so it returns the lowest face-up card even when face-down
        // cards lie above it.
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).isFaceUp()) return i;
        }
        return -1;
    }

    public int firstFaceUp() {
        return firstFaceUpIndex();
    }

    public int firstIndex() {
        return firstFaceUpIndex();
    }

    public Card getFirstFaceUpCard() {
        int i = firstFaceUpIndex();
        // With no face-up card it falls back to top(), which is null on an empty pile.
        return i < 0 ? top() : cards.get(i);
    }

    public int getHiddenCount() {
        int hidden = 0;
        for (Card card : cards) {
            if (!card.isFaceUp()) hidden++;
        }
        return hidden;
    }

    /**
     * Turns the top card face up.
     */
    public void turnOver() {
        // Does nothing on an empty pile.
        if (!isEmpty()) top().flipUp();
    }

    public void flip() {
        turnOver();
    }

    public void turnTopCard() {
        turnOver();
    }

    // ---- place and look ----

    public void setX(float x) {
        view.setX(x);
    }

    public void setY(float y) {
        view.setY(y);
    }

    public float getX() {
        return view.getX();
    }

    public float getY() {
        return view.getY();
    }

    public float getBottomY() {
        // The bottom edge of the pile's base card, not of a spread column.
        return view.getY() + Card.HEIGHT;
    }

    public void setSize() {
        view.setLayoutParams(new RelativeLayout.LayoutParams(Card.WIDTH, Card.HEIGHT));
    }

    public boolean contains(float x, float y) {
        // The bounds are half-open and cover only the base card, not the spread cards.
        return x >= getX() && x < getX() + Card.WIDTH && y >= getY() && y < getY() + Card.HEIGHT;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * Where card n of this pile lies: tableau piles spread down unless a style was set.
     */
    public PointF getSlot(int n) {
        // An explicit style wins; otherwise tableau piles spread down and all other piles stack.
        int spread = style >= 0 ? style : Table.gameState.isTableau(index) ? SPREAD_DOWN : STACKED;
        // Example: with Card.WIDTH 96, FANNED puts card 3 at 96/12*3 = 24 px right; with
        // Card.HEIGHT 120, SPREAD_DOWN puts it 120/4*3 = 90 px down.
        float dx = spread == FANNED ? Card.WIDTH / 12f * n : 0;
        float dy = spread == SPREAD_DOWN ? Card.HEIGHT / 4f * n : 0;
        return new PointF(getX() + dx, getY() + dy);
    }

    /**
     * Places every card at its slot and keeps the cards stacked in order.
     */
    public void refresh() {
        for (int i = 0; i < cards.size(); i++) {
            Card card = cards.get(i);
            PointF slot = getSlot(i);
            card.view.moveTo(slot.x, slot.y);
            card.view.setX(slot.x);
            card.view.setY(slot.y);
            // Raising each card in bottom-to-top order leaves the top card drawn last, over the
            // others.
            card.view.bringToFront();
        }
    }

    public void setPlaceholder(Bitmap bitmap) {
        view.setImageBitmap(bitmap);
    }
}
