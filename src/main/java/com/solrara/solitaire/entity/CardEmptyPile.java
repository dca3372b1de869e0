/*
 * A CardList that starts empty, set up only with its capacity, position, card spacing and
 * container type.
 */
package com.solrara.solitaire.entity;

import android.graphics.Point;

import com.solrara.solitaire.datastructure.CardList;

public class CardEmptyPile extends CardList {

	public CardEmptyPile(int emptyPileSize, Point emptyPilePos, int emptyPileDis, int emptyPileType) {
		super(emptyPileSize);
		this.pilePosition = emptyPilePos;
		this.cardDistance = emptyPileDis;
		containerType = emptyPileType;
	}

}
