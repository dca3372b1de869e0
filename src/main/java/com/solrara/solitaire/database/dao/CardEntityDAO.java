/*
 * Saves the current game's cards as game_panel rows and rebuilds card views from those rows. Each
 * row stores the card's container type, an index naming one list in an array, and an order that is
 * either its list position or a tree-walk count. Each insert method pairs with the adapt method
 * for a container of the same type and shape.
 */
package com.solrara.solitaire.database.dao;

import static com.solrara.solitaire.database.table.GamePanelTable.TName;
import static com.solrara.solitaire.database.table.GamePanelTable.T_card_isface;
import static com.solrara.solitaire.database.table.GamePanelTable.T_card_point;
import static com.solrara.solitaire.database.table.GamePanelTable.T_card_suit;
import static com.solrara.solitaire.database.table.GamePanelTable.T_container_index;
import static com.solrara.solitaire.database.table.GamePanelTable.T_container_order;
import static com.solrara.solitaire.database.table.GamePanelTable.T_container_type;
import static com.solrara.solitaire.database.table.GamePanelTable.T_game_id;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.RelativeLayout;

import com.solrara.solitaire.R;
import com.solrara.solitaire.database.entity.CardEntity;
import com.solrara.solitaire.datastructure.CardList;
import com.solrara.solitaire.datastructure.CardTreeNode;
import com.solrara.solitaire.datastructure.CardTreeNodeErgodic;
import com.solrara.solitaire.datastructure.CardTreeNodeQueue;
import com.solrara.solitaire.entity.Card;
import com.solrara.solitaire.entity.CardMultiRootsTree;
import com.solrara.solitaire.game.Game;

import java.util.ArrayList;
import java.util.List;

public class CardEntityDAO extends BaseDAO {
	
	public CardEntityDAO(Game<?> game) {
		super(game);
	}
	
	/**
	 * Removes the current game's card rows of every container type; inserts never replace rows, so
	 * a fresh save needs this first.
	 */
	public void deleteGame() {
		String[] whereArgs = {Integer.toString(game.getGameId())};
		String whereClause = T_game_id + " =?";
		db.delete(TName, whereClause, whereArgs);
	}
	
	private void insert(Card card) {
		insert(card, 0, 0);
	}
	
	/**
	 * The container type comes from the card itself, while index and order come from where the
	 * caller found it.
	 */
	private void insert(Card card, int container_index, int container_order) {
		ContentValues values = new ContentValues();
		values.put(T_game_id, game.getGameId());
		values.put(T_container_type, card.getContainerType());
		values.put(T_container_index, container_index);
		values.put(T_container_order, container_order);
		values.put(T_card_suit, card.getCardSuit());
		values.put(T_card_point, card.getCardPoint());
		values.put(T_card_isface, card.getIsFace());
		
		db.insert(TName, null, values);
	}
	
	/**
	 * Stores each card with index 0 and its list position as order; the third card gets order 2.
	 */
	public void insertCardList(CardList list) {
		int count = list.size();
		Card[] cards = list.getCards();
		for (int i = 0; i < count; i++) {
			insert(cards[i], 0, i);
		}
	}
	
	/**
	 * Card j of lists[i] is stored with index i and order j, so the first card of lists[1] becomes
	 * index 1, order 0.
	 */
	public void insertCardLists(CardList[] lists) {
		int listCount = lists.length;
		for (int i = 0; i < listCount; i++) {
			int count = lists[i].size();
			Card[] cards = lists[i].getCards();
			for (int j = 0; j < count; j++) {
				insert(cards[j], i, j);
			}
		}
	}
	
	/**
	 * Numbers every node the CardTreeNodeQueue walk visits, card or not, so order is the visit
	 * count; a node without a card still advances times.
	 */
	public void insertCardMultiRootsTree(CardMultiRootsTree tree) {
		CardTreeNodeQueue.ergodic(tree.multiRoots, new CardTreeNodeErgodic() {
			
			private int times = 0;
			
			@Override
			public boolean allSearch() {
				return true;
			}
			
			@Override
			public void ergodic(CardTreeNode treeNode) {
				if (treeNode.getCard() != null) {
					insert(treeNode.getCard(), 0, times);
				}
				times++;
			}
		});
	}
	
	/**
	 * Returns the current game's rows of one type, sorted by order, from every container index;
	 * the list is empty if nothing matches.
	 */
	private List<CardEntity> findByType(int container_type) {
		List<CardEntity> ens = new ArrayList<CardEntity>();
		String[] whereArgs = {Integer.toString(game.getGameId()),
				Integer.toString(container_type)};
		String whereClause = T_game_id + " = ? AND "
				+ T_container_type + " = ? ";
		String orderBy = T_container_order;

		Cursor cursor = db.query(TName, null, whereClause, whereArgs, null,
				null, orderBy, null);

		if (cursor.moveToFirst()) {
			do {
				ens.add(new CardEntity(cursor));

			} while (cursor.moveToNext());
		}
		cursor.close();

		return ens;
	}
	
	/**
	 * The argument array follows the placeholder order: game id, type, index.
	 */
	private List<CardEntity> findByType(int container_index, int container_type) {
		List<CardEntity> ens = new ArrayList<CardEntity>();
		String[] whereArgs = {Integer.toString(game.getGameId()),
				Integer.toString(container_type),
				Integer.toString(container_index)};
		String whereClause = T_game_id + " = ? AND "
				+ T_container_type + " = ? AND "
				+ T_container_index + " = ? ";
		String orderBy = T_container_order;
		
		Cursor cursor = db.query(TName, null, whereClause, whereArgs, null,
				null, orderBy, null);
		
		if (cursor.moveToFirst()) {
			do {
				ens.add(new CardEntity(cursor));
				
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		return ens;
	}
	
	/**
	 * Rebuilds the list from stored rows in their saved order. Each card is added to the game
	 * layout and gets mainFlow as its click listener.
	 */
	public void adaptCardList(CardList list, View.OnClickListener mainFlow) {
		int container_type = list.getContainerType();
		List<CardEntity> ens = findByType(container_type);
		
		RelativeLayout layout = (RelativeLayout) game.getActivity()
				.findViewById(R.id.gameLayout);
		// Rows are taken from the front, so cards are dealt in ascending stored order.
		while (!ens.isEmpty()) {
			CardEntity en = ens.remove(0);
			Card card = new Card(game);
			layout.addView(card);
			card.setByCardEntity(en);
			card.setOnClickListener(mainFlow);
			list.dealInstant(card);
		}
	}
	
	/**
	 * Each lists[i] gets back exactly the rows saved with index i.
	 */
	public void adaptCardLists(CardList[] lists, View.OnClickListener mainFlow) {
		int listCount = lists.length;
		for (int i = 0; i < listCount; i++) {
			int container_type = lists[i].getContainerType();
			List<CardEntity> ens = findByType(i, container_type);
			
			RelativeLayout layout = (RelativeLayout) game.getActivity()
					.findViewById(R.id.gameLayout);
			while (!ens.isEmpty()) {
				CardEntity en = ens.remove(0);
				Card card = new Card(game);
				layout.addView(card);
				card.setByCardEntity(en);
				card.setOnClickListener(mainFlow);
				lists[i].dealInstant(card);
			}
		}
	}
	
	/**
	 * Takes the first root's container type for the whole tree and repeats the insert walk,
	 * dealing the next row into the node whose visit count equals the row's order.
	 */
	public void adaptCardMultiRootsTree(CardMultiRootsTree tree,
			final View.OnClickListener mainFlow) {
		int container_type = tree.multiRoots[0].getContainerType();
		final List<CardEntity> ens = findByType(container_type);
		
		final RelativeLayout layout = (RelativeLayout) game.getActivity()
				.findViewById(R.id.gameLayout);
		CardTreeNodeQueue.ergodic(tree.multiRoots, new CardTreeNodeErgodic() {
			
			private int times = 0;
			
			@Override
			public boolean allSearch() {
				return true;
			}
			
			@Override
			public void ergodic(CardTreeNode treeNode) {
				// Nodes are counted only while rows remain, and a node whose count differs from
				// the head row's order stays empty; with saved orders 0 and 2, node 1 is skipped
				// and the second row lands on node 2.
				if (!ens.isEmpty()) {
					CardEntity en = ens.get(0);
					if (en != null && en.containerOrder == times) {
						Card card = new Card(game);
						layout.addView(card);
						card.setByCardEntity(en);
						card.setOnClickListener(mainFlow);
						treeNode.dealInstant(card);
						ens.remove(0);
					}
					times++;
				}
			}
		});
	}
}
