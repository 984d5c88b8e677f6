/*
 * Models one playing card with its on-screen view. The id fixes the rank and the suit slot, and
 * the card tracks its pile, its face and a locked flag, with drawn placeholder images. The
 * constructor places each card in the current game's deck pile through reset, so Table.gameState
 * and its deck must exist before any card is made. Static members size and draw every card in
 * Table.cards at once, and the rule queries pass their drop test to the game.
 */
package com.selvofen.rmsistemas.cardsgames.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selvofen.rmsistemas.cardsgames.Table;

import java.util.Collections;

/**
 * A playing card with its view. Ranks are 1 (ace) to 13 (king); suits are 1 to 4 (clubs, hearts,
 * spades, diamonds), so even suits are red.
 */
public class Card {

    // Card size on the board, set together from the board size
    public static int CARD_WIDTH, WIDTH, cardWidth, width;
    /**
     * All four names in each row hold the same value, since setSize assigns them together.
     */
    public static int CARD_HEIGHT, HEIGHT, cardHeight, height;

    /**
     * Index 0 is empty, so ranks 1 to 13 and suits 1 to 4 index these arrays directly.
     */
    static final String[] RANKS = {"", "A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};
    static final String[] SUITS = {"", "\u2663", "\u2665", "\u2660", "\u2666"};
    /**
     * One back bitmap is shared by all cards. It is null until loadImages runs.
     */
    private static Bitmap back;

    public final CardView view;
    private final int id;
    private final int rank;
    private int suit;
    private boolean faceUp;
    private boolean locked;
    private Pile pile;
    private Bitmap face;

    public Card(Context context, View.OnTouchListener listener, int id) {
        this.id = id;
        // Ranks repeat every 13 ids: id 27 gives 27 % 13 + 1 = 2.
        this.rank = id % 13 + 1;
        view = new CardView(context, listener, CardView.ViewType.CARD, id + 1);
        // FIT_XY stretches the fixed 60 by 84 image to the card size that setSize sets.
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        reset();
    }

    public static void setSize(int w, int h) {
        CARD_WIDTH = WIDTH = cardWidth = width = w;
        CARD_HEIGHT = HEIGHT = cardHeight = height = h;
        for (Card card : Table.cards) {
            // Each card gets new layout params of the new size, so the cards resize together.
            card.view.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
        }
    }

    /**
     * Plain placeholder image: a filled card-sized bitmap with a label.
     */
    public static Bitmap makeImage(int background, int textColor, String label) {
        // A fixed size, with the label drawn at x 4 on a text baseline at y 22.
        Bitmap bitmap = Bitmap.createBitmap(60, 84, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(background);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextSize(20);
        canvas.drawText(label, 4, 22, paint);
        return bitmap;
    }

    /**
     * Makes the face and back images and shows each card's side.
     */
    public static void loadImages() {
        // Deck style "1" selects the second back colour, and any other value selects the first.
        back = makeImage(Table.gameState.getDeckStyle().equals("1") ? Color.rgb(160, 30, 30) : Color.rgb(30, 60, 160), Color.WHITE, "");
        for (Card card : Table.cards) {
            // The label comes from toString, so each face shows the suit the card holds at the
            // time of this call.
            card.face = makeImage(Color.WHITE, card.isRed() ? Color.RED : Color.BLACK, card.toString());
            card.updateImage();
        }
    }

    /**
     * Shuffles the cards of the deck pile.
     */
    public static void shuffle() {
        // Uses Table.random, so the order depends only on the seed and on the deck's order before
        // the call.
        Collections.shuffle(Table.gameState.deck().cards, Table.random);
        Table.gameState.deck().refresh();
    }

    // ---- state ----

    /**
     * Back to the deck pile, with its state reset.
     */
    public void reset() {
        // The card joins the deck pile first, and then its state is reset.
        Table.gameState.deck().add(this);
        resetState();
    }

    /**
     * Face down and unlocked, with the suit the game's suit counts give.
     */
    public void resetState() {
        // Suit slot example: id 27 gives 27 / 13 % 4 = 2, passed to suitFor. The modulo makes
        // slots repeat every 52 ids.
        suit = Table.gameState.suitFor(id / 13 % 4);
        faceUp = false;
        locked = false;
        view.setVisibility(View.VISIBLE);
        updateImage();
    }

    void updateImage() {
        view.setImageBitmap(faceUp ? face : back);
    }

    public void setFaceUp(boolean up) {
        // The image switches at once to the face or back bitmap.
        faceUp = up;
        updateImage();
    }

    public void flipUp() {
        setFaceUp(true);
    }

    public void faceUp() {
        setFaceUp(true);
    }

    public void reveal() {
        setFaceUp(true);
    }

    public void revealCard() {
        setFaceUp(true);
    }

    public void faceDown() {
        setFaceUp(false);
    }

    public void hide() {
        setFaceUp(false);
    }

    public void hideCard() {
        setFaceUp(false);
    }

    public void flip() {
        setFaceUp(true);
    }

    public boolean isFaceUp() {
        return faceUp;
    }

    public boolean isFaceDown() {
        return !faceUp;
    }

    public void lift() {
        // lift sets the locked flag, and settle clears it. moveCard settles every card it moves.
        locked = true;
    }

    public void settle() {
        locked = false;
    }

    public boolean isLocked() {
        return locked;
    }

    public void bringToFront() {
        view.bringToFront();
    }

    public float getX() {
        return view.getX();
    }

    public float getY() {
        return view.getY();
    }

    /**
     * Takes the card off the board into the game's discard pile.
     */
    public void remove() {
        Table.gameState.getDiscard().add(this);
        view.setVisibility(View.GONE);
        pile.view.setVisibility(View.GONE);
    }

    // ---- value ----

    public int getId() {
        return id;
    }

    public int getRank() {
        return rank;
    }

    public int getValue() {
        return rank;
    }

    public int rank() {
        return rank;
    }

    public int suit() {
        return suit;
    }

    public boolean isRed() {
        // Even suit numbers, 2 and 4, count as red.
        return suit % 2 == 0;
    }

    public boolean isKing() {
        return rank == 13;
    }

    @Override
    public String toString() {
        // Needs rank 1 to 13 and suit 1 to 4, or the array index is out of range. For example,
        // rank 13 gives "K" followed by the suit symbol.
        return RANKS[rank] + SUITS[suit];
    }

    // ---- place ----

    void setPile(Pile pile) {
        this.pile = pile;
    }

    public Pile getPile() {
        return pile;
    }

    public Pile pile() {
        return pile;
    }

    public Pile owner() {
        return pile;
    }

    public int getPileIndex() {
        // The pile must be set, or this and the other pile queries below throw
        // NullPointerException.
        return pile.getIndex();
    }

    public int pileIndex() {
        return pile.getIndex();
    }

    public int ownerIndex() {
        return pile.getIndex();
    }

    public int getColumn() {
        return pile.getIndex();
    }

    public int getPosition() {
        return pile.indexOf(this);
    }

    public int position() {
        return getPosition();
    }

    public int index() {
        return getPosition();
    }

    public int runLength() {
        // Counts the card and everything above it. For example, in a pile of 5 with the card at
        // place 2 it gives 3.
        return pile.size() - getPosition();
    }

    public boolean isTopCard() {
        // Compares identity with the pile's top card.
        return pile.top() == this;
    }

    public boolean isOnTop() {
        return isTopCard();
    }

    public boolean isAlone() {
        return isTopCard();
    }

    public boolean isAccessible() {
        return isTopCard();
    }

    public boolean isFoundable() {
        return isTopCard();
    }

    public boolean canGoToFoundation() {
        return isTopCard();
    }

    public boolean isAtPileBottom() {
        // Place 0 is the bottom of the pile.
        return getPosition() == 0;
    }

    public boolean isColumnBase() {
        return getPosition() == 0;
    }

    public boolean isBottom() {
        return getPosition() == 0;
    }

    // ---- rules: the current game's drop test ----

    public boolean canBePlacedOn(Pile target) {
        // The current game decides the drop, and the methods below all return this same test.
        return Table.gameState.canDrop(target, this);
    }

    public boolean fitsOn(Pile target) {
        return canBePlacedOn(target);
    }

    public boolean canPlaceOn(Pile target) {
        return canBePlacedOn(target);
    }

    public boolean canStackOn(Pile target) {
        return canBePlacedOn(target);
    }

    public boolean canMoveTo(Pile target) {
        return canBePlacedOn(target);
    }
}
