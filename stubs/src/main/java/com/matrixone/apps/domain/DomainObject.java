package com.matrixone.apps.domain;

import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import hoststub.Eval;
import hoststub.Store;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.util.Pattern;
import matrix.util.StringList;

/**
 * Stand-in for the host platform's business object API, reading and writing the stand-in Store.
 * Several values of one select come back joined with the BELL character.
 */
public class DomainObject implements DomainConstants {

	private final String objectId;

	public DomainObject(String objectId) {
		this.objectId = objectId;
	}

	public static DomainObject newInstance(Context context, String objectId) throws FrameworkException {
		return new DomainObject(objectId);
	}

	private Store.Obj obj() throws FrameworkException {
		Store.Obj obj = Store.get().find(objectId);
		if (obj == null) {
			throw new FrameworkException("No business object " + objectId);
		}
		return obj;
	}

	public String getObjectId(Context context) throws FrameworkException {
		return obj().id;
	}

	static HashMap<String, String> row(Object node, Collection<String> selects, String suffix) throws FrameworkException {
		HashMap<String, String> row = new HashMap<>();
		try {
			for (String select : selects) {
				List<String> values = Eval.select(node, select);
				if (!values.isEmpty()) {
					row.put(select + suffix, String.join("\u0007", values));
				}
			}
		} catch (RuntimeException e) {
			throw new FrameworkException(e.getMessage());
		}
		return row;
	}

	private static boolean holds(Object node, String where) throws FrameworkException {
		try {
			return Eval.where(node, where);
		} catch (RuntimeException e) {
			throw new FrameworkException(e.getMessage());
		}
	}

	public String getInfo(Context context, String select) throws FrameworkException {
		return row(obj(), List.of(select), "").get(select);
	}

	public Map<String, String> getInfo(Context context, StringList selects) throws FrameworkException {
		return row(obj(), selects, "");
	}

	public Map<String, String> getInfo(Context context, StringList selects, List<String> multiValueSelects) throws FrameworkException {
		return getInfo(context, selects);
	}

	public static MapList getInfo(Context context, String[] objectIds, StringList selects) throws FrameworkException {
		MapList list = new MapList();
		for (String id : objectIds) {
			list.add(new DomainObject(id).getInfo(context, selects));
		}
		return list;
	}

	public static MapList getInfo(Context context, String[] objectIds, StringList selects, Collection<String> multiValueSelects) throws FrameworkException {
		return getInfo(context, objectIds, selects);
	}

	public boolean isKindOf(Context context, String type) throws FrameworkException {
		return Store.get().isKindOf(obj().type, type);
	}

	public static MapList findObjects(Context context, String typePattern, String namePattern, String revPattern,
			String ownerPattern, String vaultPattern, String where, boolean expandType, StringList selects) throws FrameworkException {
		Store store = Store.get();
		MapList list = new MapList();
		synchronized (store) {
			for (Store.Obj o : store.objects.values()) {
				if ((expandType ? store.typeMatches(o.type, typePattern) : Store.nameMatches(o.type, typePattern))
						&& Store.nameMatches(o.name, namePattern) && Store.nameMatches(o.revision, revPattern)
						&& Store.nameMatches(o.owner, ownerPattern) && Store.nameMatches(o.vault, vaultPattern) && holds(o, where)) {
					list.add(row(o, selects, ""));
				}
			}
		}
		return list;
	}

	public MapList getRelatedObjects(Context context, String relPattern, String typePattern, StringList objectSelects,
			StringList relSelects, boolean getTo, boolean getFrom, short recurseToLevel, String objectWhere, String relWhere,
			int limit, Pattern includeType, Pattern includeRelationship, Map includeMap) throws FrameworkException {
		return expand(relPattern, typePattern, getTo, getFrom, recurseToLevel, objectSelects, relSelects, objectWhere,
				relWhere, limit, includeType == null ? "" : includeType.getPattern(),
				includeRelationship == null ? "" : includeRelationship.getPattern());
	}

	public MapList getRelatedObjects(Context context, String relPattern, String typePattern, boolean getTo, boolean getFrom,
			int recurseToLevel, StringList objectSelects, StringList relSelects, String objectWhere, String relWhere,
			int limit, String postRelPattern, String postTypePattern, Map postPatterns) throws FrameworkException {
		return expand(relPattern, typePattern, getTo, getFrom, recurseToLevel, objectSelects, relSelects, objectWhere,
				relWhere, limit, postTypePattern, postRelPattern);
	}

	/**
	 * Walks the relationships level by level (0: all levels). getFrom follows those from the
	 * object, getTo those to it. Objects that fail the where clause or the include patterns are
	 * left out of the result but still walked through.
	 */
	private MapList expand(String relPattern, String typePattern, boolean getTo, boolean getFrom, int recurse,
			StringList objectSelects, StringList relSelects, String objectWhere, String relWhere, int limit,
			String includeType, String includeRel) throws FrameworkException {
		Store store = Store.get();
		MapList list = new MapList();
		Set<Store.Obj> seen = new HashSet<>();
		Deque<Store.Obj> level = new ArrayDeque<>();
		level.add(obj());
		seen.add(obj());
		synchronized (store) {
			for (int depth = 1; !level.isEmpty() && (recurse == 0 || depth <= recurse); depth++) {
				Deque<Store.Obj> next = new ArrayDeque<>();
				for (Store.Obj current : level) {
					for (Store.Rel rel : store.rels.values()) {
						Store.Obj other = getFrom && rel.from == current ? rel.to : getTo && rel.to == current ? rel.from : null;
						if (other == null || !Store.nameMatches(rel.type, relPattern) || !store.typeMatches(other.type, typePattern)
								|| !holds(rel, relWhere) || !seen.add(other)) {
							continue;
						}
						next.add(other);
						if (holds(other, objectWhere) && store.typeMatches(other.type, includeType)
								&& Store.nameMatches(rel.type, includeRel) && (limit == 0 || list.size() < limit)) {
							HashMap<String, String> row = row(other, objectSelects, "");
							row.putAll(row(rel, relSelects, "[connection]"));
							row.put("level", Integer.toString(depth));
							list.add(row);
						}
					}
				}
				level = next;
			}
		}
		return list;
	}

	public void setAttributeValue(Context context, String attribute, String value) throws FrameworkException {
		Store.get().setAttribute(context, obj(), attribute, value);
	}

	public void setAttributeValues(Context context, Map attributes) throws FrameworkException {
		for (Object entry : attributes.entrySet()) {
			Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
			setAttributeValue(context, (String) e.getKey(), (String) e.getValue());
		}
	}

	public void setDescription(Context context, String description) throws FrameworkException {
		Store.get().setDescription(context, obj(), description);
	}
}
