/*
 * Serves change order business objects as JSON over REST, under the services/changeorder path. The
 * GET handler reads one change order by identifier. It builds its response from a single getInfo
 * selection plus three MQL print queries, which gather the approvers, reviewers and followers. The
 * POST handler parses a JSON body and creates the object through createCO. It then links the
 * reported-against item, sets attributes and description, commits, and reads the new object back
 * in a fresh read-only transaction. Both handlers take their database context from the inherited
 * authenticate. Both turn any exception into a 500 response whose body comes from createErrorJson.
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

/**
 * Change Order services implementation.
 */
@Path("/services/changeorder")
public class ChangeOrderWebServices extends OslcService {
	
	/**
	 * The path segment serves both as the argument to authenticate and as the object identifier
	 * for DomainObject and the MQL print command; a missing segment becomes the empty string.
	 */
	@Path("/{pid}")
	@GET
	@Consumes({"application/json", "application/ds-json"})
   	@Produces({"application/json", "application/ds-json"})
	public Response get(@Context HttpServletRequest request, @DefaultValue("") @PathParam("pid") String changeOrderPlmId ) throws Exception {		
		// MQL dump output joins multiple values with commas; splitting on this turns "alice,bob"
		// into two person names.
		String separator = ",";
		String out = null;
		matrix.db.Context ctx = null;		
		String resultMessage="";		
		
		try {
			// The context returned here is the one every later query in this method runs against.
			ctx = authenticate(request, changeOrderPlmId);
			// Starts a transaction with false, so nothing is meant to be written; it is always
			// ended by abort, on success or on failure.
			ctx.start(false);		
			
			// Change Order information
			
			// relationships
			String reportedAgainstRel = PropertyUtil.getSchemaProperty(ctx,"relationship_ReportedAgainstChange");   	
		
			// change order attributes
			String physicalId = "physicalid";
			// These select expressions are used twice: once in the getInfo select list and again
			// as keys into the returned map, so both uses must be the same string.
			String categoryOfChangeAttr = "attribute["+DomainConstants.ATTRIBUTE_CATEGORY_OF_CHANGE+"]";
			String severityAttr = "attribute["+DomainConstants.ATTRIBUTE_SEVERITY+"]";
			// The estimated completion date name comes from the schema property rather than
			// DomainConstants; the resolved name also labels its entry in the attributes array.
			String estimatedCompletionDateAttrName = PropertyUtil.getSchemaProperty(ctx,"attribute_EstimatedCompletionDate");
			String estimatedCompletionDateAttr = "attribute["+estimatedCompletionDateAttrName+"]";
			// parent
			String changeBreakdownRel = PropertyUtil.getSchemaProperty(ctx,"relationship_ChangeBreakdown");			
			// related change request
			String changeOrderRel = PropertyUtil.getSchemaProperty(ctx,"relationship_ChangeOrder");
			
			// Persons Information
			String routeTemplateCurrent = DomainConstants.STATE_ROUTE_TEMPLATE_ACTIVE;
			// Reviewers
			String reviewersQueryString = 
					"from[" + DomainConstants.RELATIONSHIP_OBJECT_ROUTE + "|" +
							"to.type=='" + DomainConstants.TYPE_ROUTE_TEMPLATE + "'" + "  && " + 
							"to.current == '" + routeTemplateCurrent + "'" +
							" && " +
							"to.attribute[" + DomainConstants.ATTRIBUTE_ROUTE_BASE_PURPOSE + "]" + "==Review" + "]" +
							".to.from[" + DomainConstants.RELATIONSHIP_ROUTE_NODE + "|" +
									"to.type==" + DomainConstants.TYPE_PERSON + "]" +
									".to.name";
			
			// Approvers
			String approversQueryString = 
					"from[" + DomainConstants.RELATIONSHIP_OBJECT_ROUTE + "|" +
							"to.type=='" + DomainConstants.TYPE_ROUTE_TEMPLATE + "'" + "  && " + 
							"to.current == '" + routeTemplateCurrent + "'" +
							" && " +
							"to.attribute[" + DomainConstants.ATTRIBUTE_ROUTE_BASE_PURPOSE + "]" + "==Approval" + "]" +
							".to.from[" + DomainConstants.RELATIONSHIP_ROUTE_NODE + "|" +
									"to.type==" + DomainConstants.TYPE_PERSON + "]" +
									".to.name";
			
			// Following
			String followingQueryString = 
					"from[" + DomainConstants.RELATIONSHIP_EC_DISTRIBUTION_LIST + "].to" +
							".from[" + DomainConstants.RELATIONSHIP_LIST_MEMBER + "].to" +
								".name";				
			
			// JSON output
			
			JsonObjectBuilder changeOrderJsonBuilder = Json.createObjectBuilder()
					.add("version", "v0");
			
			// change order object
			DomainObject changeOrderObject = new DomainObject(changeOrderPlmId);			
	
			// Every value the response needs, including values reached through relationships, is
			// fetched in one getInfo call; relationship paths are read from the to side for parent
			// and related request, and from the from side for reported-against items.
			StringList attributeSelect = new StringList();
			attributeSelect.addElement("id");
			attributeSelect.addElement(physicalId);
			attributeSelect.addElement("name");
			attributeSelect.addElement("current");
			attributeSelect.addElement("type");
			attributeSelect.addElement("policy");
			attributeSelect.addElement(DomainObject.SELECT_ORIGINATOR);
			attributeSelect.addElement("owner");
			attributeSelect.addElement("description");
			attributeSelect.addElement("organization");
			attributeSelect.addElement(categoryOfChangeAttr);
			attributeSelect.addElement(severityAttr);
			attributeSelect.addElement(estimatedCompletionDateAttr);
			attributeSelect.addElement("to["+changeBreakdownRel+"].from.name");
			attributeSelect.addElement("to["+changeBreakdownRel+"].from.id");
			attributeSelect.addElement("to["+changeBreakdownRel+"].from."+physicalId);
			attributeSelect.addElement("to["+changeOrderRel+"].from.name");
			attributeSelect.addElement("to["+changeOrderRel+"].from.id");
			attributeSelect.addElement("to["+changeOrderRel+"].from."+physicalId);
			attributeSelect.addElement("from["+reportedAgainstRel+"].to.type");
			attributeSelect.addElement("from["+reportedAgainstRel+"].to.name");
			attributeSelect.addElement("from["+reportedAgainstRel+"].to.revision");
			attributeSelect.addElement("from["+reportedAgainstRel+"].to.id");
			attributeSelect.addElement("from["+reportedAgainstRel+"].to."+physicalId);
			
			// The map is keyed by the exact select strings above; a related object that has
			// several matches may come back as a list instead of a single string.
			Map changeOrderInfo = changeOrderObject.getInfo(ctx,attributeSelect);
			
			// Originator and owner are turned into full names, and a null description is written
			// as the empty string; the other values are added as returned.
			JsonObjectBuilder changeOrderNodeBuilder = Json.createObjectBuilder()
					.add("id", (String)changeOrderInfo.get("id"))
					.add("pid", (String)changeOrderInfo.get(physicalId))
					.add("name", (String)changeOrderInfo.get("name"))
					.add("current", (String)changeOrderInfo.get("current"))
					.add("type", (String)changeOrderInfo.get("type"))
					.add("policy", (String)changeOrderInfo.get("policy"))
					.add("originator", PersonUtil.getFullName(ctx, (String)changeOrderInfo.get(DomainObject.SELECT_ORIGINATOR)))
					.add("owner", PersonUtil.getFullName(ctx, (String)changeOrderInfo.get("owner")))			
					.add("description", changeOrderInfo.get("description")!=null ? (String)changeOrderInfo.get("description"):"")			
					.add("organization", (String)changeOrderInfo.get("organization"));
			
			// The attributes array always has three entries, in a fixed order: category of change,
			// severity, then estimated completion date.
			JsonArrayBuilder attributesNodeBuilder = Json.createArrayBuilder();
			attributesNodeBuilder.add(Json.createObjectBuilder()
								.add("name", DomainConstants.ATTRIBUTE_CATEGORY_OF_CHANGE)
								.add("value", (String)changeOrderInfo.get(categoryOfChangeAttr)));
			attributesNodeBuilder.add(Json.createObjectBuilder()
									.add("name", DomainConstants.ATTRIBUTE_SEVERITY)
									.add("value", (String)changeOrderInfo.get(severityAttr)));
			attributesNodeBuilder.add(Json.createObjectBuilder()
					.add("name", estimatedCompletionDateAttrName)
					.add("value", (String)changeOrderInfo.get(estimatedCompletionDateAttr)));
			
			changeOrderNodeBuilder.add("attributes", attributesNodeBuilder);
			
			// The nested objects below are added only when the related id was selected. Without
			// that relationship the key is left out of the response rather than written empty.
			// With several reported-against items, the first one is given.
			if (changeOrderInfo.get("from["+reportedAgainstRel+"].to.id")!=null) {
				// Each value goes through toStringList and index 0, so with several
				// reported-against items only the first one's fields are used; the "physicalid"
				// key matches the select because physicalId holds that same literal.
				JsonObjectBuilder reportedAgainstObjectBuilder = Json.createObjectBuilder()
						.add("name", OslcResourceUtils.toStringList(changeOrderInfo.get("from["+reportedAgainstRel+"].to.name")).get(0))
						.add("type", OslcResourceUtils.toStringList(changeOrderInfo.get("from["+reportedAgainstRel+"].to.type")).get(0))
						.add("revision", OslcResourceUtils.toStringList(changeOrderInfo.get("from["+reportedAgainstRel+"].to.revision")).get(0))
						.add("id", OslcResourceUtils.toStringList(changeOrderInfo.get("from["+reportedAgainstRel+"].to.id")).get(0))
						.add("pid", OslcResourceUtils.toStringList(changeOrderInfo.get("from["+reportedAgainstRel+"].to.physicalid")).get(0));
				changeOrderNodeBuilder.add("reportedAgainst", reportedAgainstObjectBuilder);
			}
			
			// A Change Breakdown connection coming into this object marks its parent change order;
			// the nested parentCO object is written only when that parent's id was returned.
			if (changeOrderInfo.get("to["+changeBreakdownRel+"].from.id")!=null) {
				JsonObjectBuilder parentCOObjectBuilder = Json.createObjectBuilder()
						.add("name", (String)changeOrderInfo.get("to["+changeBreakdownRel+"].from.name"))
						.add("id", (String)changeOrderInfo.get("to["+changeBreakdownRel+"].from.id"))
						.add("pid", (String)changeOrderInfo.get("to["+changeBreakdownRel+"].from.physicalid"));
				changeOrderNodeBuilder.add("parentCO", parentCOObjectBuilder);
			}
			
			// An incoming Change Order relationship identifies the related change request, written
			// as relatedCR.
			if (changeOrderInfo.get("to["+changeOrderRel+"].from.id")!=null) {
				JsonObjectBuilder relatedCRObjectBuilder = Json.createObjectBuilder()
						.add("name", (String)changeOrderInfo.get("to["+changeOrderRel+"].from.name"))
						.add("id", (String)changeOrderInfo.get("to["+changeOrderRel+"].from.id"))
						.add("pid", (String)changeOrderInfo.get("to["+changeOrderRel+"].from.physicalid"));
				changeOrderNodeBuilder.add("relatedCR", relatedCRObjectBuilder);
			}
			
			// The people object is always added to the response, even when all three lists are
			// left out and it ends up as {}.
			JsonObjectBuilder peopleNodeBuilder = Json.createObjectBuilder();
			
			// Get list of approvers
			StringList approversList = FrameworkUtil.split(MqlUtil.mqlCommand(ctx, "print bus $1 select $2 dump",new String[]{changeOrderPlmId, approversQueryString}),separator);
			// The approvers select follows Object Route to an active Route Template whose base
			// purpose is Approval, then Route Node to Person objects, and dumps their names; the
			// key is written only when the split yields at least one entry.
			if (approversList.size()>0) {
				JsonArrayBuilder approversListBuilder = Json.createArrayBuilder();
				for (Object participant:approversList) {
					// Names keep the order of the dump output and are converted to full names one
					// at a time.
					approversListBuilder.add(PersonUtil.getFullName(ctx, participant.toString()));
				}
				peopleNodeBuilder.add("approvers", approversListBuilder);
			}			
			
			// Get list of reviewers
			StringList reviewersList = FrameworkUtil.split(MqlUtil.mqlCommand(ctx, "print bus $1 select $2 dump",new String[]{changeOrderPlmId, reviewersQueryString}),separator);
			// Same route walk as the approvers, but filtered on base purpose Review.
			if (reviewersList.size()>0) {
				JsonArrayBuilder reviewersListBuilder = Json.createArrayBuilder();
				for (Object participant:reviewersList) {
					reviewersListBuilder.add(PersonUtil.getFullName(ctx, participant.toString()));
				}
				peopleNodeBuilder.add("reviewers", reviewersListBuilder);
			}
			
			// Get list of watchers
			StringList watchersList = FrameworkUtil.split(MqlUtil.mqlCommand(ctx, "print bus $1 select $2 dump",new String[]{changeOrderPlmId, followingQueryString}),separator);
			// Followers are the members reached through EC Distribution List and then List Member;
			// they are written under the key "followers".
			if (watchersList.size()>0) {
				JsonArrayBuilder watchersListBuilder = Json.createArrayBuilder();
				for (Object participant:watchersList) {
					watchersListBuilder.add(PersonUtil.getFullName(ctx, participant.toString()));
				}
				peopleNodeBuilder.add("followers", watchersListBuilder);
			}
			changeOrderNodeBuilder.add("people", peopleNodeBuilder);
			
			// The final shape is {"version":"v0","changeorder":{...}}.
			changeOrderJsonBuilder.add("changeorder", changeOrderNodeBuilder);
			out = changeOrderJsonBuilder.build().toString();
			// Abort closes the read-only transaction; nothing was changed, so no data is lost.
			ctx.abort();
		} 
		catch (Exception e) {
			e.printStackTrace();
			// Abort is called only while a transaction is still open, for example when a query
			// failed after start.
			if((ctx != null) && (ctx.isTransactionActive())) {
				ctx.abort();
			}
			
			// The body becomes {"errorID":1,"errorMessage":"Unknown error occurred: <message>"},
			// sent with status 500.
			resultMessage = createErrorJson(1, "Unknown error occurred: " + e.getMessage());
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(resultMessage).build();
		}			
		return Response.status(Response.Status.OK).entity(out).build();
	}		
	
	/**
	 * Expects a body like
	 * {"changeorder":{"policy":..,"description":..,"reportedAgainst":{"pid":..},"attributes":[{"name":..,"value":..}]}};
	 * a missing key or a non-string value makes the Jakarta JSON getters throw, which yields a
	 * 500.
	 */
	@POST
	@Consumes({"application/json", "application/ds-json"})
   	@Produces({"application/json", "application/ds-json"})
	public Response create(@Context HttpServletRequest request, @Context HttpServletResponse response, String body) throws Exception {
		String resultMessage = null;
		matrix.db.Context ctx = null;
   		String physicalId = "physicalid";
   		String out = "";
   		// attributes map
		Map<String,String> attributesMap = new HashMap<String,String>();
		
		try {
			// No object identifier exists yet, so null is passed to authenticate.
			ctx = authenticate(request, null);
			// Starts the update transaction in which the object is created, linked and edited.
			ctx.start(true);
			String reportedAgainstRel = PropertyUtil.getSchemaProperty(ctx,"relationship_ReportedAgainstChange"); // relationships
			
			JsonReader reader = Json.createReader(new StringReader(body));
		    JsonObject jsonParametersContent = reader.readObject();		    
		    JsonObject changeOrder = jsonParametersContent.getJsonObject("changeorder");
		    String policy = changeOrder.getString("policy");
		    String description = changeOrder.getString("description");
		    JsonObject reportedAgainst = changeOrder.getJsonObject("reportedAgainst");
		    String reportedAgainstPid = reportedAgainst.getString("pid");
		    JsonArray attributes = changeOrder.getJsonArray("attributes");
		    // Each entry's name and value go into a HashMap, so a repeated name keeps only its
		    // last value; for example, two "Severity" entries with values "Low" and "High" leave
		    // "High".
		    for (int i=0;i<attributes.size();i++) {		    	
		    	attributesMap.put(attributes.getJsonObject(i).getString("name"), attributes.getJsonObject(i).getString("value"));		    	
		    }
		    reader.close();
		    
		    // Type, vault and identifier are passed as null, so createCO falls back to the default
		    // change order type and the context's vault; an empty policy falls back too.
		    String changeOrderName = createCO(ctx, null, policy, null, null);
			
			DomainObject changeOrderObject = new DomainObject(changeOrderName);
			
			// The link to the reported-against item is skipped when its pid is empty, but the
			// reportedAgainst object itself must still be present in the body.
			if (UIUtil.isNotNullAndNotEmpty(reportedAgainstPid)) {
				DomainRelationship.connect(ctx, changeOrderObject, reportedAgainstRel, new DomainObject(reportedAgainstPid));
			}
			
			// set attributes
			changeOrderObject.setAttributeValues(ctx, attributesMap);
			// set description
			changeOrderObject.setDescription(ctx, description);
			
			// Commit makes the creation, link and attribute edits permanent before the new object
			// is read back in a separate read-only transaction.
			ctx.commit();
			ctx.start(false);
			
			// The rdf:resource value is the apps base URL followed by the fixed path, giving for
			// example "<base>/resources/v1/modeler/oslc/cm/changeorder".
			String baseURL = FrameworkUtil.getMyAppsURL(ctx, request, response);
			String servicesURI="/resources/v1/modeler/oslc/cm/changeorder";
			String rdfResource=baseURL+servicesURI;
			
			StringList selectedAttributes = new StringList();
			selectedAttributes.addElement("id");
			selectedAttributes.addElement(physicalId);
			selectedAttributes.addElement("name");
			selectedAttributes.addElement("type");
			selectedAttributes.addElement("policy");
			selectedAttributes.addElement("description");
			
			// Only the identity fields and description are re-read, so this response is smaller
			// than the one from get.
			Map changeOrderInfo = changeOrderObject.getInfo(ctx,selectedAttributes);
			
			out = Json.createObjectBuilder().add("version", "v0")
				.add("changeorder", Json.createObjectBuilder()
										.add("id", (String)changeOrderInfo.get("id"))
										.add("pid", (String)changeOrderInfo.get(physicalId))		
										.add("type", (String)changeOrderInfo.get("type"))
										.add("name", (String)changeOrderInfo.get("name"))			
										.add("policy", (String)changeOrderInfo.get("policy"))
										.add("description", changeOrderInfo.get("description")!=null ? (String)changeOrderInfo.get("description"):"")											
										.add("rdf:resource", rdfResource)).build().toString();
			
			// Ends the read-only transaction; the change order itself was already committed above.
			ctx.abort();
			
		} 
		catch (Exception e) {
			e.printStackTrace();
			// If the failure happened before commit, this abort drops whatever the still-open
			// transaction holds.
			if((ctx != null) && (ctx.isTransactionActive())) {
				ctx.abort();
			}
			
			resultMessage = createErrorJson(1, "Unknown error occurred: " + e.getMessage());
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(resultMessage).build();
		}			
		return Response.status(Response.Status.OK).entity(out).build();
	}
	
	/**
	 * Builds the error body as two keys, errorID and errorMessage. If an add call throws, the
	 * exception is printed, and whatever was already added is still built and returned.
	 */
	private static String createErrorJson(int errorId, String message) throws FrameworkException {
		
		JsonObjectBuilder resultMessageBuilder = Json.createObjectBuilder();
		String ERROR_ID = "errorID";
		String ERROR_MESSAGE = "errorMessage";
		
		try {
			  resultMessageBuilder.add(ERROR_ID, errorId);
			  resultMessageBuilder.add(ERROR_MESSAGE, message);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	    return resultMessageBuilder.build().toString();	    
	}
	
	/**
	 * Runs in its own transaction opened through ContextUtil. It resolves type, policy and vault,
	 * then returns what autoName produces; create passes that value to the DomainObject
	 * constructor. On failure it aborts and rethrows only the message, wrapped in a
	 * FrameworkException.
	 */
	private String createCO(matrix.db.Context context, String type, String policy, String vault, String plmId)
	        throws FrameworkException, Exception, MatrixException
	    {
	        String vResult = "";
	        try
	        {
	            ContextUtil.startTransaction(context, true);
	            
	            String DEFAULT_TYPE_CHANGE_ORDER= PropertyUtil.getSchemaProperty(context,"type_ChangeOrder");
	            String DEFAULT_POLICY_CHANGE_ORDER = PropertyUtil.getSchemaProperty(context,"policy_FasttrackChange");

	            // A null or empty argument falls back to a default: the Fasttrack Change policy
	            // and Change Order type from the schema properties, and the vault of the current
	            // context.
	            String pPolicy = null != policy && !"".equals(policy) ? policy
	                    : DEFAULT_POLICY_CHANGE_ORDER;
	            String pVault = null != vault && !"".equals(vault) ? vault : context.getVault()
	                    .getName();
	            String pType = null != type && !"".equals(type) ? type : DEFAULT_TYPE_CHANGE_ORDER;

	            // A value that already contains "policy_" or "type_" is kept as is. Any other
	            // value, including the defaults resolved just above, is mapped to its symbolic
	            // alias through getAliasForAdmin.
	            pPolicy = pPolicy.indexOf("policy_") != -1 ? pPolicy : FrameworkUtil.getAliasForAdmin(context, "policy", pPolicy, true);
	            pType = pType.indexOf("type_") != -1 ? pType : FrameworkUtil.getAliasForAdmin(context, "type", pType, true);

	            // Creates an object with an automatically generated name for the resolved type,
	            // policy and vault, and keeps the returned string as the result.
	            vResult = FrameworkUtil.autoName(context, pType, "", pPolicy, pVault, "", false, false);

	            ContextUtil.commitTransaction(context);
	        }
	        catch (Exception ex)
	        {
	            ex.printStackTrace();
	            // The stack trace is printed before the transaction is aborted, because the
	            // rethrown FrameworkException carries only the message.
	            ContextUtil.abortTransaction(context);
	            throw new FrameworkException(ex.getMessage());
	        }
	        return vResult;
	    }
	
}
