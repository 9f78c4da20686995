package com.lanvebex.requirements.rest.browsing;

import com.lanvebex.requirements.rest.util.RequirementUtilities;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkUtil;

import jakarta.json.Json;
import jakarta.json.JsonObjectBuilder;
import jakarta.ws.rs.core.Response;

import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

/** Stand-in for the host's requirements attribute service: the values of some selects of an object. */
public class TRMGetAttributes {

	/** select: comma-separated selects; {"pid": id, "values": {select: value}}. */
	public Response fetchObjects(Context context, String pid, String select, String language) {
		try {
			StringList selects = FrameworkUtil.split(select, ",");
			Map<String, String> info = new DomainObject(pid).getInfo(context, selects);
			JsonObjectBuilder values = Json.createObjectBuilder();
			for (String s : selects) {
				values.add(s, info.getOrDefault(s, ""));
			}
			return RequirementUtilities.buildResponseWithNoCache(true, Json.createObjectBuilder().add("pid", pid).add("values", values).build().toString()).build();
		} catch (Exception e) {
			return TRMBrowsing.error(e);
		}
	}
}
