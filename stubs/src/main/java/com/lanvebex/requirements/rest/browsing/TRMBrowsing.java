package com.lanvebex.requirements.rest.browsing;

import com.lanvebex.enovia.webapps.richeditor.util.JsonUtil;
import com.lanvebex.requirements.ReqSchemaUtil;
import com.lanvebex.requirements.rest.util.RequirementUtilities;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MapList;

import hoststub.Store;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;

import java.util.Map;
import java.util.TreeSet;

import matrix.db.Context;
import matrix.util.Pattern;
import matrix.util.StringList;

/**
 * Stand-in for the host's requirements browsing services: the structure below an object, its
 * rich content, the types of a kind.
 */
public class TRMBrowsing {

	/** Body {"pid": id}: {"pid": id, "children": [{"pid", "type", "name", "title", "level"}]}, all levels. */
	public Response getExpandData(Context context, String body, String language) {
		try {
			String pid = JsonUtil.buildJsonObj(body).getString("pid");
			Pattern rels = new Pattern(ReqSchemaUtil.getSpecStructureRelationship(context));
			rels.addPattern(ReqSchemaUtil.getSubRequirementRelationship(context));
			MapList children = new DomainObject(pid).getRelatedObjects(context, rels.getPattern(), "*",
					new StringList("physicalid", "type", "name", "attribute[Title]"), new StringList(), false, true, (short) 0, "", "", 0, null, null, null);
			JsonArrayBuilder list = Json.createArrayBuilder();
			for (Object row : children) {
				Map<?, ?> child = (Map<?, ?>) row;
				list.add(Json.createObjectBuilder().add("pid", (String) child.get("physicalid")).add("type", (String) child.get("type"))
						.add("name", (String) child.get("name")).add("title", (String) child.get("attribute[Title]"))
						.add("level", Integer.parseInt((String) child.get("level"))));
			}
			return RequirementUtilities.buildResponseWithNoCache(true, Json.createObjectBuilder().add("pid", pid).add("children", list).build().toString()).build();
		} catch (Exception e) {
			return error(e);
		}
	}

	/** {"pid": id, "content": the Content Data attribute}. */
	public Response getContentFunction(Context context, String pid, String language) {
		try {
			String content = new DomainObject(pid).getInfo(context, "attribute[" + ReqSchemaUtil.getContentDataAttribute(context) + "]");
			return RequirementUtilities.buildResponseWithNoCache(true, Json.createObjectBuilder().add("pid", pid).add("content", content).build().toString()).build();
		} catch (Exception e) {
			return error(e);
		}
	}

	/** {"type": type, "types": [the type and its sub types]}. */
	public Response getCustomTypesFunction(HttpServletRequest request, Context context, String type) {
		Store store = Store.get();
		TreeSet<String> types = new TreeSet<>();
		for (String t : store.typeParents.keySet()) {
			if (store.isKindOf(t, type)) {
				types.add(t);
			}
		}
		if (types.isEmpty()) {
			return error(new IllegalArgumentException("Unknown type " + type));
		}
		return RequirementUtilities.buildResponseWithNoCache(true, Json.createObjectBuilder().add("type", type)
				.add("types", Json.createArrayBuilder(types)).build().toString()).build();
	}

	static Response error(Exception e) {
		return RequirementUtilities.buildResponseWithNoCache(false, Json.createObjectBuilder().add("status", "error")
				.add("message", String.valueOf(e.getMessage())).build().toString()).build();
	}
}
