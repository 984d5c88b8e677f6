/*
 * Runs the card animations for the table: the dealing intro, card moves with a fade out and fade
 * in, flips through the middle, and the deal button fade in. Dealing is a chain. dealAllCards
 * gathers every card at the board centre and restarts the timer. The first tick spreads the cards
 * off the board edges and restarts the timer again, and the second tick resets the phase and calls
 * onDealFinished on the manager. Move durations grow with distance and shrink with the cached
 * speed, so refreshSpeed must run after the preference changes.
 */
package com.selvofen.rmsistemas.cardsgames.core;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.graphics.PointF;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.selvofen.rmsistemas.cardsgames.R;
import com.selvofen.rmsistemas.cardsgames.Table;
import com.selvofen.rmsistemas.cardsgames.classes.AutoPlayTimer;
import com.selvofen.rmsistemas.cardsgames.classes.Card;
import com.selvofen.rmsistemas.cardsgames.classes.CardView;
import com.selvofen.rmsistemas.cardsgames.classes.Pile;
import com.selvofen.rmsistemas.cardsgames.ui.GameManager;

import java.util.Random;

/**
 * Card animations.
 */
public class CardAnimator {
	public AutoPlayTimer timer;
	/**
	 * The intro step that the timer's next tick runs: 1 spreads the cards to the edges, and 2 ends
	 * the deal.
	 */
	int phase = 1;
	/**
	 * Animation speed, read from the preferences once in the constructor and again in
	 * refreshSpeed.
	 */
	private float speed;
	private GameManager manager;

	public CardAnimator(GameManager manager){
		this.manager = manager;
		this.speed = Table.preferences.getAnimationSpeed();
		this.timer = new AutoPlayTimer(manager, 
				new AutoPlayTimer.TimerListener(){ // Intro phase chaining
					@Override
					public void onTick(){
						if(phase == 1){
		        			CardAnimator.this.moveCardsFromEdges();
		        			phase = 2;
		        			timer.restart();
		        		}
		        		else{
		        			phase = 1;
		        			CardAnimator.this.manager.onDealFinished();
		        		}
					}
					@Override
					public boolean isFinished(){return false;}
				});
	}
	
	/**
	 * Card "from middle" animation, reveals or hides the card when it starts
	 */
	private void animateFromMiddle(final Card card, final boolean revealCard){
		AnimatorSet animatorset = (AnimatorSet) AnimatorInflater.loadAnimator(manager, R.animator.card_from_middle);
		animatorset.addListener(new Animator.AnimatorListener(){
			public void onAnimationEnd(Animator animation) {}
			public void onAnimationCancel(Animator animation) {}
			public void onAnimationRepeat(Animator animation) {}
			public void onAnimationStart(Animator animation) {
				// The face changes as the second half starts, which is the midpoint of the flip
				// begun by moveToMiddle.
				if(revealCard)card.revealCard();
				else card.hideCard();
			}
		});
		animatorset.setTarget(card.view);
		animatorset.start();	
	}
	
	/**
	 * Animates a fade out effect of the card
	 */
	public void fadeOutCard(final Card card){
		Animation anim = AnimationUtils.loadAnimation(manager.getApplicationContext(), R.anim.card_fade_out);
		anim.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationEnd(Animation animation) {
				// The card is hidden before the fade in starts, and fadeInCard makes it visible
				// again as that animation begins.
				card.view.setVisibility(View.INVISIBLE);
				fadeInCard(card);
			}
		    public void onAnimationRepeat(Animation animation) {}
		    public void onAnimationStart(Animation animation) {} 
		});
		card.view.startAnimation(anim);
	}
	
	/**
	 * Animates a fade in effect of the card
	 */
	private void fadeInCard(final Card card){
		Animation anim = AnimationUtils.loadAnimation(manager.getApplicationContext(), R.anim.card_fade_in);
		anim.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationEnd(Animation animation) {}
		    public void onAnimationRepeat(Animation animation) {}
		    public void onAnimationStart(Animation animation) {
		    	// Ends the slide, fade-out and fade-in chain started by moveCardToSlot.
		    	card.settle();
		    	card.view.setVisibility(View.VISIBLE);
		    }
		});
		card.view.startAnimation(anim);
	}

	/**
	 * Card "to slot" animation (with fade in, fade out between)
	 */
	public void moveCardToSlot(final Card card, final int slot, final Pile pile){
		card.lift();
		card.bringToFront();
		PointF slotPos = pile.getSlot(slot);
		float deltaX = slotPos.x - card.getX();
		float deltaY = slotPos.y - card.getY();
		int dist = (int) Math.sqrt(deltaX*deltaX + deltaY*deltaY);
		TranslateAnimation anim = new TranslateAnimation(0, deltaX, 0, deltaY);
		// Duration scales with distance in card widths divided by speed. A card 150 px away with a
		// 100 px card width at speed 1 gets 150 * 100 / 100 / 1 = 150 ms, and halving the speed
		// doubles it.
		int duration = dist * 100;
		try {
			anim.setDuration((long)(duration / Card.WIDTH / speed));
		} catch (ArithmeticException e) {
			anim.setDuration(100);
			Log.e("Animate moveCard()", e.toString());
		}

		anim.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationEnd(Animation animation) {
				// A TranslateAnimation only moves the drawing, so the view's real x and y are set
				// to the slot here, once the slide ends and before the fade starts.
				PointF pos = pile.getSlot(slot);
				card.view.setX(pos.x);
				card.view.setY(pos.y);
				fadeOutCard(card);
			}
		    public void onAnimationRepeat(Animation animation) {}
		    public void onAnimationStart(Animation animation) {}
		});
		card.view.startAnimation(anim);
	}
	
	/**
	 * Checks is any card is animating
	 */
	public boolean isAnimating(){
		for (Card c : Table.cards) {
			// Any animating card makes the result true; with no cards it is false.
			if(c.view.isAnimating())return true;
		}
		return false;
	}
	
	/**
	 * Card "to middle" animation
	 */
	public void moveToMiddle(final Card card, final boolean revealCard){
		AnimatorSet animatorset = (AnimatorSet) AnimatorInflater.loadAnimator(manager, R.animator.card_to_middle);
		animatorset.addListener(new Animator.AnimatorListener(){
			public void onAnimationEnd(Animator animation) {
				animateFromMiddle(card, revealCard);
			}
			public void onAnimationCancel(Animator animation) { }
			public void onAnimationRepeat(Animator animation) { }
			public void onAnimationStart(Animator animation) { }
		});
		animatorset.setTarget(card.view);
		animatorset.start();	
	}

	/**
	 * Moves card to a position using View coordinates
	 * 
	 * @param card
	 * @param x
	 * @param y
	 */
	public void slideCardTo(Card card, float x, float y) {
		CardView view = card.view;
		int dist = (int) Math.sqrt(Math.pow(x - view.getX(), 2) +  Math.pow(y - view.getY(), 2));
		TranslateAnimation anim = new TranslateAnimation(0, x - view.getX(), 0, y - view.getY());
		int duration = dist * 100;
		try {
			anim.setDuration((long)(duration / Card.WIDTH / speed));
		} catch (ArithmeticException e) {
			anim.setDuration(100);
			Log.e("Animate moveCard()", e.toString());
		}
		
		anim.setFillEnabled(true);
		// The translate deltas were computed from the old position before moveTo is called, and
		// the animation starts afterwards.
		view.moveTo(x, y);

		view.startAnimation(anim);
	}

	/**
	 * Moves an unlocked card to a position using View coordinates
	 * 
	 * @param card
	 * @param x
	 * @param y
	 */
	public void placeCardTo(Card card, float x, float y) {
		CardView view = card.view;
		// Locked cards are left where they are and are not animated.
		if(card.isLocked())return;
		int dist = (int) Math.sqrt(Math.pow(x - view.getX(), 2) +  Math.pow(y - view.getY(), 2));
		TranslateAnimation anim = new TranslateAnimation(0, x - view.getX(), 0, y - view.getY());
		int duration = dist * 100;
		try {
			// Unlike slideCardTo, this ignores the speed preference and falls back to 200 ms.
			anim.setDuration(duration / Card.WIDTH);
		} catch (ArithmeticException e) {
			anim.setDuration(200);
			Log.e("Animate moveCard()", e.toString());
		}
		
		anim.setFillEnabled(true);
		view.moveTo(x, y);

		view.startAnimation(anim);
	}

	public void clearCardAnimations(){
		for (Card card : Table.cards) {
			card.view.stopAnimation();
		}
	}

	/**
	 * Deal button fade in
	 */
	public void fadeInButton(){
		Animation anim = AnimationUtils.loadAnimation(manager.getApplicationContext(), R.anim.button_fade_in);
		anim.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationEnd(Animation animation) {}
		    public void onAnimationRepeat(Animation animation) {}
		    public void onAnimationStart(Animation animation) {
		    	// The button is shown when the animation starts, so it stays visible for the whole
		    	// fade in.
		    	manager.dealButton.setVisibility(View.VISIBLE);
		    }
		});
		manager.dealButton.startAnimation(anim);
	}

	public void refreshSpeed(){
		// Later moves use the new speed; animations already started keep the duration they were
		// given.
		this.speed = Table.preferences.getAnimationSpeed();
	}
	
	public void dealAllCards(){
		// The centre point puts the card's middle at the board's middle: a 1000 px wide board and
		// a 100 px card give x = 500 - 50 = 450.
		float dealPointX = manager.board.getWidth()/2 - Card.WIDTH/2;
        float dealPointY = manager.board.getHeight()/2 - Card.HEIGHT/2;
        // Deal all cards to front card at center of board
        for (Card card : Table.cards) {
			placeCardTo(card, dealPointX, dealPointY);
		}
        Table.scoreStore.update();
        // Restarts the intro timer so that its first tick, in phase 1, spreads the gathered cards
        // to the edges.
        timer.restart();
	}
	
	/**
	 * Places the cards along the board edges, going round from the right edge
	 */
	public void moveCardsFromEdges(){
        Random r = new Random();
        PointF[] positions = new PointF[Table.cards.length];
        int edge = 0;
        int advance = 0;
        // Walks the edges in turn: right edge downward, bottom rightward, left downward, top
        // rightward, then right again. Each step moves one card height on the vertical edges and
        // one card width on the horizontal ones.
        for (int n = 0; n < Table.cards.length; n++) {
			switch (edge) {
			case 1: // bottom
				// Every position lies just outside the board: y is the height plus a card height
				// here, x is -WIDTH on the left, y is -HEIGHT on top, and x is the board width on
				// the right.
				positions[n] = new PointF(advance, manager.board.getHeight()+Card.HEIGHT);
				advance += Card.WIDTH;
				if(advance >= manager.board.getWidth()){ // change edge
					advance = r.nextInt(Card.WIDTH);
					edge = 2;
				}
				break;
			case 2: // left
				positions[n] = new PointF(-Card.WIDTH, advance);
				advance += Card.HEIGHT;
				if(advance >= manager.board.getHeight()){ // change edge
					advance = r.nextInt(Card.HEIGHT);
					edge = 3;
				}
				break;
			case 3: // top
				positions[n] = new PointF(advance, -Card.HEIGHT);
				advance += Card.WIDTH;
				if(advance >= manager.board.getWidth()){ // change edge
					advance = r.nextInt(Card.WIDTH);
					edge = 0;
				}
				break;
			default: // right
				positions[n] = new PointF(manager.board.getWidth(), advance);
				advance += Card.HEIGHT;
				if(advance >= manager.board.getHeight()){ // change edge
					// Example: a board height of 1000 and a card height of 300 give right-edge y
					// values of 0, 300, 600 and 900. Reaching 1200 switches to the bottom edge
					// with a random start offset below one card height.
					advance = r.nextInt(Card.HEIGHT);
					edge = 1;
				}
				break;
			}
		}
        // Deal all cards to startup point
        for (int n = 0; n < Table.cards.length; n++) {
            // Card n goes to position n, so the cards keep their array order around the edges.
            placeCardTo(Table.cards[n], positions[n].x, positions[n].y);
		}
	}
}
