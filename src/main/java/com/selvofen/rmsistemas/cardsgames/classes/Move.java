package com.selvofen.rmsistemas.cardsgames.classes;

/**
 * A card (with the cards above it) and the pile it goes to.
 */
public class Move {

    private final Card card;
    private final Pile target;

    public Move(Card card, Pile target) {
        this.card = card;
        this.target = target;
    }

    public Card getCard() {
        return card;
    }

    public Pile getTarget() {
        return target;
    }
}
