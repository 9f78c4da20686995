package com.matrixone.apps.domain;

import com.matrixone.apps.domain.util.FrameworkException;

import hoststub.Store;

import matrix.db.Context;
import matrix.util.MatrixException;

/** Stand-in for the host platform's relationship API, writing the stand-in Store. */
public class DomainRelationship {

	/**
	 * The platform's connect gives back the new relationship, whereas this stub returns nothing.
	 */
	public static void connect(Context context, DomainObject from, String relationship, DomainObject to) throws FrameworkException {
		Store store = Store.get();
		store.connect(context, find(from.getObjectId(context)), relationship, find(to.getObjectId(context)));
	}

	/** Connects the object to each id, the object being the from side when isFrom is true. */
	public static void connect(Context context, DomainObject object, String relationship, boolean isFrom, String[] objectIds) throws FrameworkException {
		Store.Obj self = find(object.getObjectId(context));
		for (String id : objectIds) {
			Store.Obj other = find(id);
			Store.get().connect(context, isFrom ? self : other, relationship, isFrom ? other : self);
		}
	}

	public static void disconnect(Context context, String[] relationshipIds) throws FrameworkException {
		try {
			for (String id : relationshipIds) {
				Store.get().disconnect(context, id);
			}
		} catch (MatrixException e) {
			throw new FrameworkException(e.getMessage());
		}
	}

	private static Store.Obj find(String id) throws FrameworkException {
		Store.Obj obj = Store.get().find(id);
		if (obj == null) {
			throw new FrameworkException("No business object " + id);
		}
		return obj;
	}
}
