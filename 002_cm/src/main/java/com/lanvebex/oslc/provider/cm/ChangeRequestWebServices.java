/*
 * Serves change requests as JSON under /services/changerequest. get reads one object and returns
 * its basic fields, five attribute name/value pairs, the first reported-against item, and the
 * reviewer and follower names. create builds a new change request from a JSON body and returns a
 * short summary of it. Both handlers get a database context from the inherited authenticate, work
 * inside a transaction on it, and turn any exception into a 500 response whose body comes from
 * createErrorJson. create hands object creation to createCR, which runs its own ContextUtil
 * transaction step before create connects the item, sets the values and commits.
 */
package com.lanvebex.oslc.provider.cm;

import com.lanvebex.oslc.provider.OslcService;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PersonUtil;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.apps.framework.ui.UIUtil;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import matrix.util.MatrixException;
import matrix.util.StringList;

@Path("/services/changerequest")
public class ChangeRequestWebServices extends OslcService {

	/**
	 * The path value is passed to authenticate and is also used as the id of the object to read;
	 * nothing is written, so the handler only ever aborts its transaction.
	 */
	@Path("/{pid}")
	@GET
	@Consumes({"application/json", "application/ds-json"})
	@Produces({"application/json", "application/ds-json"})
	public Response get(@Context HttpServletRequest request,
			@DefaultValue("") @PathParam("pid") String pid
	)
			throws Exception {
		// Reviewer and follower names come back from the MQL print dump as one string joined by
		// this separator, and are split here into a list.
		String sSeparator = ",";
		Response res = null;
		matrix.db.Context ctx = null;
		String response = null;

		try {
			ctx = authenticate(request, pid);

			// start(false) opens a read-only transaction; on success it is ended by abort at the
			// end of the try block, and the catch aborts it only while it is still active.
			ctx.start(false);

			// The symbolic name is resolved to the schema's relationship name once. It is reused
			// both to build the five reported-against selectables and to look up their values in
			// the getInfo map, so both strings must be built the same way.
			String ChangeReportedAgainstRel = PropertyUtil.getSchemaProperty(ctx, "relationship_ReportedAgainstChange");

			// Selectables
			String ID = "id";
			String PID = "physicalid";
			String NAME = "name";
			String POLICY = "policy";
			String CURRENT = "current";
			String TYPE = "type";
			String ORIGINATOR = DomainObject.SELECT_ORIGINATOR;
			String OWNER = "owner";
			String DESCRIPTION = "description";
			String ORGANIZATION = "organization";

			// Attribute selectables
			String ATTR_CATEGORY_OF_CHANGE = "attribute[" + DomainConstants.ATTRIBUTE_CATEGORY_OF_CHANGE + "]";
			String ATTR_SEVERITY = "attribute[" + DomainConstants.ATTRIBUTE_SEVERITY + "]";
			String ATTRIBUTE_ESTIMATED_COMPLETION_DATE = PropertyUtil.getSchemaProperty(ctx, "attribute_EstimatedCompletionDate");
			String ATTR_EST_COMPLETION = "attribute[" + ATTRIBUTE_ESTIMATED_COMPLETION_DATE + "]";
			String ATTR_REASON_FOR_CHANGE = "attribute[" + DomainConstants.ATTRIBUTE_REASON_FOR_CHANGE + "]";
			String ATTR_DECOMPOSITION = PropertyUtil.getSchemaProperty(ctx, "attribute_ChangeDecomposition");
			String ATTR_DECOMPOSITION_SELECTABLE = "attribute[" + ATTR_DECOMPOSITION + "]";
			String ROUTE_STATE_ACTIVE = DomainConstants.STATE_ROUTE_TEMPLATE_ACTIVE;

			// Selects the name of the object linked by the Change Coordinator relationship; this
			// user name is converted to a full name further down.
			String selChangeCoordinator = "from[" + PropertyUtil.getSchemaProperty(ctx, "relationship_ChangeCoordinator") + "].to.name";

			// Follows Object Route links only to active Route Template objects whose Route Base
			// Purpose is Review, then follows Route Node links from those templates to Person
			// objects, giving the reviewers' user names.
			String selReviewers = "from[" + DomainConstants.RELATIONSHIP_OBJECT_ROUTE + "|to.type==\'"
					+ DomainConstants.TYPE_ROUTE_TEMPLATE + "\'  && to.current == \'" + ROUTE_STATE_ACTIVE
					+ "\' && to.attribute[" + DomainConstants.ATTRIBUTE_ROUTE_BASE_PURPOSE + "]==Review].to."
					+ "from[" + DomainConstants.RELATIONSHIP_ROUTE_NODE + "|to.type==" + DomainConstants.TYPE_PERSON + "].to.name";
			// Followers are the members of the distribution lists linked to the change request,
			// reached through the List Member relationship.
			String selFollowers = "from[" + DomainConstants.RELATIONSHIP_EC_DISTRIBUTION_LIST + "].to.from[" + DomainConstants.RELATIONSHIP_LIST_MEMBER + "].to.name";

			JsonObjectBuilder mainBuilder = Json.createObjectBuilder()
					.add("version", "v0");

			DomainObject obj = new DomainObject(pid);

			@SuppressWarnings("unchecked")
			StringList selectList = new StringList();
			selectList.addElement(ID);
			selectList.addElement(PID);
			selectList.addElement(NAME);
			selectList.addElement(CURRENT);
			selectList.addElement(TYPE);
			selectList.addElement(POLICY);
			selectList.addElement(DomainObject.SELECT_ORIGINATOR);
			selectList.addElement(OWNER);
			selectList.addElement(DESCRIPTION);
			selectList.addElement(ORGANIZATION);

			selectList.addElement(ATTR_CATEGORY_OF_CHANGE);
			selectList.addElement(ATTR_SEVERITY);
			selectList.addElement(ATTR_EST_COMPLETION);
			selectList.addElement(ATTR_REASON_FOR_CHANGE);
			selectList.addElement(ATTR_DECOMPOSITION_SELECTABLE);
			selectList.addElement(ATTR_DECOMPOSITION_SELECTABLE);

			selectList.addElement(selChangeCoordinator);

			selectList.addElement("from[" + ChangeReportedAgainstRel + "].to.type");
			selectList.addElement("from[" + ChangeReportedAgainstRel + "].to.name");
			selectList.addElement("from[" + ChangeReportedAgainstRel + "].to.revision");
			selectList.addElement("from[" + ChangeReportedAgainstRel + "].to.id");
			selectList.addElement("from[" + ChangeReportedAgainstRel + "].to.physicalid");

			// getInfo returns a map keyed by the exact selectable strings above. A select that
			// matches several connected objects can come back as a list rather than a String,
			// which is why the reported-against values pass through toStringList.
			Map changerequest = obj.getInfo(ctx, selectList);
			//producing the changerequest object
			JsonObjectBuilder changeRequestObject = Json.createObjectBuilder()
					.add("id", (String) changerequest.get(ID))
					.add("pid", (String) changerequest.get(PID))
					.add("name", (String) changerequest.get(NAME))
					.add("current", (String) changerequest.get(CURRENT))
					.add("type", (String) changerequest.get(TYPE))
					.add("policy", (String) changerequest.get(POLICY))
					.add("originator", PersonUtil.getFullName(ctx, (String) changerequest.get(ORIGINATOR)))
					.add("owner", PersonUtil.getFullName(ctx, (String) changerequest.get(OWNER)))
					.add("changeCoordinator", changerequest.get(selChangeCoordinator) != null ? PersonUtil.getFullName(ctx, (String) changerequest.get(selChangeCoordinator)) : "")
					.add("description", changerequest.get(DESCRIPTION) != null ? (String) changerequest.get(DESCRIPTION) : "")
					.add("organization", (String) changerequest.get(ORGANIZATION));
			// Description and coordinator are replaced by empty strings above because
			// JsonObjectBuilder.add rejects a null value; any other field that comes back null
			// throws and ends in the 500 response. Each attribute entry is named by the schema
			// attribute name, not the selectable, in a fixed order of five.
			changeRequestObject.add("attributes",
					Json.createArrayBuilder()
							.add(Json.createObjectBuilder()
									.add("name", DomainConstants.ATTRIBUTE_CATEGORY_OF_CHANGE)
									.add("value", (String) changerequest.get(ATTR_CATEGORY_OF_CHANGE)))
							.add(Json.createObjectBuilder()
									.add("name", DomainConstants.ATTRIBUTE_SEVERITY)
									.add("value", (String) changerequest.get(ATTR_SEVERITY)))
							.add(Json.createObjectBuilder()
									.add("name", ATTRIBUTE_ESTIMATED_COMPLETION_DATE)
									.add("value", (String) changerequest.get(ATTR_EST_COMPLETION)))
							.add(Json.createObjectBuilder()
									.add("name", DomainConstants.ATTRIBUTE_REASON_FOR_CHANGE)
									.add("value", (String) changerequest.get(ATTR_REASON_FOR_CHANGE)))
							.add(Json.createObjectBuilder()
									.add("name", ATTR_DECOMPOSITION)
									.add("value", (String) changerequest.get(ATTR_DECOMPOSITION_SELECTABLE))
									)
			);

			// Only the presence of a connected id is checked. When several items are connected,
			// index 0 of each list is taken, on the assumption that the name, type, revision, id
			// and physical id lists share one order.
			if (changerequest.get("from[" + ChangeReportedAgainstRel + "].to.id") != null) {
				changeRequestObject.add("reportedAgainst",
						Json.createObjectBuilder()
								.add("name", OslcResourceUtils.toStringList(changerequest.get("from[" + ChangeReportedAgainstRel + "].to.name")).get(0))
								.add("type", OslcResourceUtils.toStringList(changerequest.get("from[" + ChangeReportedAgainstRel + "].to.type")).get(0))
								.add("revision", OslcResourceUtils.toStringList(changerequest.get("from[" + ChangeReportedAgainstRel + "].to.revision")).get(0))
								.add("id", OslcResourceUtils.toStringList(changerequest.get("from[" + ChangeReportedAgainstRel + "].to.id")).get(0))
								.add("pid", OslcResourceUtils.toStringList(changerequest.get("from[" + ChangeReportedAgainstRel + "].to.physicalid")).get(0))
				);
			}

			JsonObjectBuilder peopleJsonBuilder = Json.createObjectBuilder();

			// Reviewers are fetched with a separate parameterised MQL print, where $1 is the
			// object id and $2 the selectable, rather than through getInfo. The array is added to
			// people only when the split list is non-empty.
			StringList selReviewersList = FrameworkUtil.split(MqlUtil.mqlCommand(ctx, "print bus $1 select $2 dump", new String[]{pid, selReviewers}), sSeparator);
			if (selReviewersList.size() > 0) {
				JsonArrayBuilder reviewers = Json.createArrayBuilder();
				for (Object userName : selReviewersList) {
					reviewers.add(PersonUtil.getFullName(ctx, userName.toString()));
				}
				peopleJsonBuilder.add("reviewers", reviewers);
			}
			// Followers use the same query pattern, and each user name is converted to a full name
			// through PersonUtil.
			StringList selFollowersList = FrameworkUtil.split(MqlUtil.mqlCommand(ctx, "print bus $1 select $2 dump", new String[]{pid, selFollowers}), sSeparator);
			if (selFollowersList.size() > 0) {
				JsonArrayBuilder followers = Json.createArrayBuilder();
				for (Object userName : selFollowersList) {
					followers.add(PersonUtil.getFullName(ctx, userName.toString()));
				}
				peopleJsonBuilder.add("followers", followers);
			}
			// people is always present in the output; it is an empty object when neither list had
			// entries.
			changeRequestObject.add("people", peopleJsonBuilder);

			//add change request object to main object
			mainBuilder.add("changerequest", changeRequestObject);
			// Output shape: {"version":"v0","changerequest":{fields, "attributes":[...], optional
			// "reportedAgainst":{...}, "people":{...}}}.
			response = mainBuilder.build().toString();

			// Nothing was written, so the read transaction is ended with abort.
			ctx.abort();

		} catch (Exception e) {
			e.printStackTrace();
			// ctx stays null when authenticate itself throws, and the isTransactionActive check
			// avoids aborting a transaction that was never started.
			if (ctx != null && ctx.isTransactionActive()) {
				ctx.abort();
			}
			//Creating the error Json Object
			String error = createErrorJson(1, "Unknown error occurred: " + e.getMessage());
			res = Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.entity(error).build();
			return res;
		}
		res = Response.status(200).entity(response).build();
		return res;
	}

	/**
	 * Expects a body of the form {"changerequest":{"description":...,
	 * "attributes":[{"name":...,"value":...}], "reportedAgainst":{"pid":...}}}, where
	 * reportedAgainst is optional. A missing description makes getString throw, and a missing
	 * attributes array makes getJsonArray return null; both end in the 500 response.
	 */
	@POST
	@Consumes({"application/json", "application/ds-json"})
	@Produces({"application/json", "application/ds-json"})
	public Response create(@Context HttpServletRequest request,
																   @Context HttpServletResponse httpRes,
																   String entityStream) throws Exception {
		Response res = null;
		matrix.db.Context ctx = null;
		String response = null;
		String PID = "physicalid";

		String changeDescription = "";
		String pidOfReportedAgainst = "";
		Map<String, String> mapOfAttributes = new HashMap<>();

		try {
			ctx = authenticate(request, null);
			// start(true) opens an update transaction, so the connection, attribute values and
			// description are committed together at ctx.commit.
			ctx.start(true);
			String REPORTED_AGAINST_REL = PropertyUtil.getSchemaProperty(ctx, "relationship_ReportedAgainstChange");

			JsonReader jsonReader = Json.createReader(new StringReader(entityStream));
			JsonObject incData = jsonReader.readObject().getJsonObject("changerequest");

			changeDescription = incData.getString("description");
			// Only the pid inside reportedAgainst is read. If the key is absent the value stays an
			// empty string, which skips the connect step below.
			pidOfReportedAgainst = incData.containsKey("reportedAgainst") ? incData.getJsonObject("reportedAgainst").getString("pid") : "";

			JsonArray attrJsonArr = incData.getJsonArray("attributes");

			for (int a = 0; a < attrJsonArr.size(); a++) {
				// Attribute names must be the schema names that setAttributeValues accepts; when
				// the array repeats a name, the later value replaces the earlier one in the map.
				mapOfAttributes.put(attrJsonArr.getJsonObject(a).getString("name"), attrJsonArr.getJsonObject(a).getString("value"));
			}

			jsonReader.close();

			// With all arguments null, createCR falls back to the change request type and policy
			// from the schema and to the context's vault.
			String changeRequestId = createCR(ctx, null, null, null, null);

			DomainObject changeObject = new DomainObject(changeRequestId);

			if (UIUtil.isNotNullAndNotEmpty(pidOfReportedAgainst)) {
				// The connection runs from the new change request to the reported-against object,
				// matching the from[...] direction that get reads.
				DomainRelationship.connect(ctx, changeObject, REPORTED_AGAINST_REL, new DomainObject(pidOfReportedAgainst));
			}

			changeObject.setAttributeValues(ctx, mapOfAttributes);
			changeObject.setDescription(ctx, changeDescription);

			// After the commit, a new read-only transaction is started for reading back the stored
			// values.
			ctx.commit();
			ctx.start(false);

			// The rdf:resource returned is the change request collection path under the apps URL;
			// it does not include the new object's id.
			String url = FrameworkUtil.getMyAppsURL(ctx, request, httpRes) + "/resources/v1/modeler/oslc/cm/changerequest";

			@SuppressWarnings("unchecked")
			StringList slSelects = new StringList();
			slSelects.addElement("id");
			slSelects.addElement(PID);
			slSelects.addElement("name");
			slSelects.addElement("type");
			slSelects.addElement("policy");
			slSelects.addElement("description");

			// Values are read back from the database rather than echoed from the request, so name
			// and type reflect what createCR generated.
			Map domainObjectInfo = changeObject.getInfo(ctx, slSelects);

			JsonObjectBuilder descObjBuilder = Json.createObjectBuilder()
					.add("id", (String) domainObjectInfo.get("id"))
					.add("pid", (String) domainObjectInfo.get(PID))
					.add("type", (String) domainObjectInfo.get("type"))
					.add("name", (String) domainObjectInfo.get("name"))
					.add("policy", (String) domainObjectInfo.get("policy"))
					.add("description", domainObjectInfo.get("description") != null ? (String) domainObjectInfo.get("description") : "")
					.add("rdf:resource", url);

			JsonObjectBuilder responseBuilder = Json.createObjectBuilder()
					.add("version", "v0")
					.add("changerequest", descObjBuilder);

			response = responseBuilder.build().toString();
			// abort only ends the read-only transaction; the data was already committed above.
			ctx.abort();

		} catch (Exception e) {
			e.printStackTrace();
			if (ctx != null && ctx.isTransactionActive()) {
				ctx.abort();
			}
			//Creating the error Json Object
			String error = createErrorJson(1, "Unknown error occurred: " + e.getMessage());
			res = Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.entity(error).build();

			return res;
		}
		res = Response.status(200).entity(response).build();
		return res;
	}

	/**
	 * Builds {"errorID":id,"errorMessage":message} as a JSON string. A failure while adding is
	 * printed, and whatever was added so far is still returned.
	 */
	private static String createErrorJson(int id, String message) throws FrameworkException {
		JsonObjectBuilder objBuilder = Json.createObjectBuilder();
		String ERROR_ID = "errorID";
		String ERROR_MESSAGE = "errorMessage";
		try {
			objBuilder.add(ERROR_ID, id);
			objBuilder.add(ERROR_MESSAGE, message);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return objBuilder.build().toString();
	}



	/**
	 * Creates an empty change request and returns its id. Null or empty type, policy and vault
	 * fall back to the schema's change request type and policy and to the context's vault.
	 * autoName generates the next name and creates the object, and the Originator attribute is
	 * then set to the context user. Any failure aborts the transaction and is rethrown as a
	 * FrameworkException that carries only the message.
	 */
	private String createCR(matrix.db.Context context, String type, String policy, String vault, String sRelToParent)
			throws FrameworkException, Exception, MatrixException {
		String id = "";
		try {
			ContextUtil.startTransaction(context, true);
			String schemaPolicy = PropertyUtil.getSchemaProperty(context, "policy_ChangeRequest");
			String schemaType = PropertyUtil.getSchemaProperty(context, "type_ChangeRequest");
			String strPolicy = (policy != null && !"".equals(policy)) ? policy : schemaPolicy;
			String strVault = (vault != null && !"".equals(vault)) ? vault : context.getVault().getName();
			String strType = (type != null && !"".equals(type)) ? type : schemaType;
			// A value containing "policy_" after its first character is used unchanged. Any other
			// value is mapped to its symbolic alias, so autoName receives symbolic names for both
			// policy and type.
			String policyAlias = (strPolicy.indexOf("policy_") > 0) ? strPolicy
					: FrameworkUtil.getAliasForAdmin(context, "policy", strPolicy, true);
			String policyType = (strType.indexOf("type_") > 0) ? strType
					: FrameworkUtil.getAliasForAdmin(context, "type", strType, true);
			DomainObject obj = null;
			// The value autoName returns is used as the new object's id, both to open the object
			// here and as the method's return value.
			String nextSeq = FrameworkUtil.autoName(context, policyType, "", policyAlias, strVault, "", false, false);
			obj = DomainObject.newInstance(context, nextSeq);
			String attrOriginator = PropertyUtil.getSchemaProperty(context, "attribute_Originator");
			obj.setAttributeValue(context, attrOriginator, context.getUser());
			id = nextSeq;
			ContextUtil.commitTransaction(context);
		} catch (Exception e) {
			e.printStackTrace();
			ContextUtil.abortTransaction(context);
			throw new FrameworkException(e.getMessage());
		}
		return id;
	}
}
