/*
 * A card drawn as an image view that tracks its suit, point, face-up and selected flags, a logical
 * position and the container holding it. The setters for suit, point, face and selection redraw
 * through updateImage only when the value actually changes. setPosition snaps the view at once,
 * while moveTo pushes an animation onto the game's animation set and updates the logical position
 * right away. A container attaches itself through setCardContainer, which also copies its type
 * code.
 */
package com.solrara.solitaire.entity;

import android.graphics.Point;
import android.widget.ImageView;

import com.solrara.solitaire.R;
import com.solrara.solitaire.database.entity.CardEntity;
import com.solrara.solitaire.game.Game;
import com.solrara.solitaire.util.GameAnimation;

public class Card extends ImageView {
	
	public static final int SUIT_TYPE_SPADE = 0;
	public static final int SUIT_TYPE_HEART = 1;
	public static final int SUIT_TYPE_DIAMOND = 2;
	public static final int SUIT_TYPE_CLUB = 3;
	public static final int SUIT_TYPE_JOKER = -1;
	/** 每套牌的数量 */
	public static final int CARD_PER_SUIT = 13;
	/** 花色种类的数量 */
	public static final int SUIT_OF_CARDS = 4;
	/** 一副牌的数量 */
	public static final int DECK_OF_CARD = SUIT_OF_CARDS * CARD_PER_SUIT + 2;
	
	/**
	 * Starts false, so a new card shows its back until it is turned over.
	 */
	private boolean isFace = false;//为true时显示卡牌
	private boolean isSelected = false;
	private Game<?> game;
	private CardContainer cardContainer;
	private int cardSuit; // 卡牌的花色
	private int cardPoint; // 卡牌的点数
	/**
	 * Logical position, which moveTo updates before its animation has played, so it can run ahead
	 * of where the view is drawn.
	 */
	private Point position;
	private int containerType;
	
	/**
	 * Creates a card with suit 0 and point 0.
	 */
	public Card(Game<?> game) {
		this(game, 0, 0);
	}
	
	public Card(Game<?> game, int cardSuit, int cardPoint) {
		super(game.getActivity());
		this.game = game;
		this.cardContainer = null;
		this.cardSuit = cardSuit;
		this.cardPoint = cardPoint;
		this.position = new Point();
		this.containerType = CardContainer.UNKNOWN;
		// Draws the card at construction, so it first appears as a back image.
		updateImage();
	}
	
	public void updateImage() {
		if (!isFace) {// 当显示卡牌背面时 
			this.setImageResource(R.drawable.cardback);
		} else {
			// 正面图片资源按花色和点数连续排列
			if (!isSelected) {
				// The face image is card01's id plus suit*CARD_PER_SUIT + point - 1. For example,
				// suit 1 and point 5 give card01 + 17, and suit 4 with point 0 gives card01 + 51.
				this.setImageResource(R.drawable.card01 + cardSuit*CARD_PER_SUIT + cardPoint - 1);
			} else {
				// Selected face images start at card_select_01 with the same offsets.
				this.setImageResource(R.drawable.card_select_01 + cardSuit*CARD_PER_SUIT + cardPoint - 1);
			}
		}
	}
	
	public void setPosition(Point position) {
		setPosition(position.x, position.y);
	}
	
	/**
	 * Moves the view immediately and keeps the logical position in step, so later moveTo offsets
	 * are measured from here.
	 */
	public void setPosition(int x, int y) {
		this.setX(x);
		this.setY(y);
		this.position.x = x;
		this.position.y = y;
	}
	
	public void moveTo(int x, int y, int duration, int stagnation) {
		// The animation gets an offset from the logical position, not absolute coordinates; from
		// (100,50) to (160,50) it pushes dx 60 and dy 0. Updating position at once lets moveTo
		// calls made back to back add up.
		game.getGameAnimationSet().push(new GameAnimation(this, x - position.x, y - position.y, duration, stagnation));
		position.x = x;
		position.y = y;
	}
	
	public void moveTo(int x, int y) {
		moveTo(x, y, GameAnimation.DEFAULT_DURATION, GameAnimation.DEFAULT_STAGNATION);
	}
	
	/** 
	 *  通过CardEntity对象设置Card对象的基本数据，对象动画属性不受影响
	 */
	public void setByCardEntity(CardEntity cardEntity) {
		this.isFace = cardEntity.cardIsFace;
		this.cardSuit = cardEntity.cardSuit;
		this.cardPoint = cardEntity.cardPoint;
		this.updateImage();
	}
	
	/**
	 *	true为黑色，false为红色，王的情况另作判断
	 */
	public boolean getCardColor() {
		// Black for spades, clubs, or a card with the joker suit and point 0; every other
		// combination reports red.
		return cardSuit == SUIT_TYPE_SPADE || cardSuit == SUIT_TYPE_CLUB || 
				(cardSuit == SUIT_TYPE_JOKER && cardPoint == 0);
	}
	
	public int getCardSuit() {
		return cardSuit;
	}

	public void setCardSuit(int cardSuit) {
		if (this.cardSuit != cardSuit) {
			this.cardSuit = cardSuit;
			updateImage();
		}
	}

	public int getCardPoint() {
		return cardPoint;
	}

	public void setCardPoint(int cardPoint) {
		if (this.cardPoint != cardPoint) {
			this.cardPoint = cardPoint;
			updateImage();
		}
	}

	public boolean getIsFace() {
		return isFace;
	}
	
	public void setIsFace(boolean isFace) {
		if (this.isFace != isFace) {
			this.isFace = isFace;
			updateImage();
		}
	}
	
	@Override
	public boolean isSelected() {
		return isSelected;
	}
	
	@Override
	public void setSelected(boolean isSelected) {
		// Overrides the View flag, so a framework call to setSelected also switches the face
		// image.
		if (this.isSelected != isSelected) {
			this.isSelected = isSelected;
			updateImage();
		}
	}

	public Game<?> getGame() {
		return game;
	}

	public void setGame(Game<?> game) {
		this.game = game;
	}

	public int getContainerType() {
		return containerType;
	}

	public CardContainer getCardContainer() {
		return cardContainer;
	}

	public void setCardContainer(CardContainer cardContainer) {
		this.cardContainer = cardContainer;
		// Reads the type field directly, so passing null throws NullPointerException.
		this.containerType = cardContainer.containerType;
	}
	
}
