/*
 * Base for anything that holds cards, tagged with an integer type code naming the game and the
 * pile. The codes are grouped by tens per game, and UNKNOWN is the type a Card has before any
 * container is set.
 */
package com.solrara.solitaire.entity;

public abstract class CardContainer {
	
	public static final int UNKNOWN = -1;
	public static final int PYRAMID_DRAWPILE = 21;
	public static final int PYRAMID_USEDPILE = 22;
	public static final int PYRAMID_CARDCASTLE = 23;
	public static final int PYRAMID_DISCARDPILE = 24;
	public static final int TRIPEAKS_DRAWPILE = 11;
	public static final int TRIPEAKS_DISCARDPILE = 12;
	public static final int TRIPEAKS_CARDCASTLE = 13;
	public static final int SPIDER_DRAWPILE = 31;
	public static final int SPIDER_MOVING_PILE = 32;
	public static final int SPIDER_COMPLETE_PILE = 33;
	public static final int SPIDER_INITIAL_DRAWPILE = 34;
	public static final int FREECELL_MOVING_PILE = 51;
	public static final int FREECELL_TEMPORARY_PILE = 52;
	public static final int FREECELL_DESTINATION_PILE = 53;
	public static final int FREECELL_INITIAL_DRAWPILE = 54;
	public static final int KLONDIKE_DRAWPILE = 41;			
	public static final int KLONDIKE_MULTILIST = 42;		
	public static final int KLONDIKE_MOVING_PILE = 43;	
	public static final int KLONDIKE_COMPLETE_PILE = 44;
	
	/**
	 * Card.setCardContainer copies this value when a card is attached, so changing it later does
	 * not update cards already attached.
	 */
	protected int containerType;
	
	public int getContainerType() {
		return containerType;
	}

	public void setContainerType(int containerType) {
		this.containerType = containerType;
	}

	public abstract Card getCard();
	
	public abstract Card draw();
	
	public abstract void deal(Card card);
	
	public abstract void setCard(Card card);

}
