package com.lanvebex.requirements.rest.authoring;

import com.lanvebex.requirements.ReqSchemaUtil;
import com.lanvebex.requirements.rest.util.RequirementUtilities;

import hoststub.Store;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.ws.rs.core.Response;

import matrix.db.Context;

/**
 * Stand-in for the host's requirements authoring services. Body {"parentId", "title",
 * "description"}: creates an object of the type below the parent (a specification, a chapter or a
 * requirement; below a collaborative space it is created alone) and answers {"pid", "name", "title"}.
 */
public class TRMAuthoring {

	public Response createFunction(Context context, String type, JsonObject body, String language) {
		Store store = Store.get();
		Store.Obj parent = store.find(body.getString("parentId", ""));
		if (!store.typeParents.containsKey(type) || parent == null) {
			return RequirementUtilities.buildResponseWithNoCache(false, "{\"status\":\"error\", \"message\":\"Unknown type or parent\"}").build();
		}
		Store.Obj obj = store.create(context, type, type.substring(0, 3).toUpperCase() + "-" + System.currentTimeMillis(), "A", type, "vplm");
		store.setAttribute(context, obj, "Title", body.getString("title", ""));
		store.setAttribute(context, obj, ReqSchemaUtil.getContentDataAttribute(context), body.getString("description", ""));
		if (!store.isKindOf(parent.type, "PnOProject")) {
			store.connect(context, parent, store.isKindOf(parent.type, ReqSchemaUtil.getRequirementType(context))
					? ReqSchemaUtil.getSubRequirementRelationship(context) : ReqSchemaUtil.getSpecStructureRelationship(context), obj);
		}
		return RequirementUtilities.buildResponseWithNoCache(true, Json.createObjectBuilder().add("pid", obj.physicalid)
				.add("name", obj.name).add("title", body.getString("title", "")).build().toString()).build();
	}

	public Response insertNewFunction(Context context, String type, JsonObject body, String language) {
		return createFunction(context, type, body, language);
	}
}
