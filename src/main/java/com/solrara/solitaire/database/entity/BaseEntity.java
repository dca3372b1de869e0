/*
 * Serializable base for row objects; its cursor constructor reads nothing, so subclasses fill
 * their own fields.
 */
package com.solrara.solitaire.database.entity;

import android.database.Cursor;

import java.io.Serializable;

public abstract class BaseEntity implements Serializable {
	
	private static final long serialVersionUID = -6943084674618476885L;
	
	public BaseEntity() {
	}
	
	public BaseEntity(Cursor cursor) {

	}
}
