/*
 * Exposes Change Actions over REST: a GET looks one up by physical id and a POST creates one. The
 * GET opens a non-update transaction, fetches basic fields, four attributes, the reported-against
 * item and the governing change order with one getInfo call. It then runs three MQL print commands
 * for reviewer, assignee and follower names, and converts each name to a full name. The POST
 * parses the JSON body, creates the object and sets its attributes and description in an update
 * transaction, commits, then reads the object back in a second transaction. Both endpoints turn
 * any exception into a 500 response whose body comes from createErrorJson.
 */
package com.lanvebex.oslc.provider.cm;

import com.lanvebex.enovia.changeaction.factory.ChangeActionFactory;
import com.lanvebex.oslc.provider.OslcService;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PersonUtil;
import com.matrixone.apps.domain.util.PropertyUtil;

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
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import matrix.util.StringList;

/**
 * Service for retrieving and creation of Change Action objects in ENOVIA
 *
 */
@Path("/services/changeaction")
public class ChangeActionWebServices extends OslcService {

  /**
   * Service for retrieving Change Action object in ENOVIA
   *
   * @param pid - the physical ID
   * @return Response
   */
  @Path("/{pid}")
  @GET
  @Consumes({"application/json", "application/ds-json"})
  @Produces({"application/json", "application/ds-json"})
  public Response get(@Context HttpServletRequest request, @DefaultValue("") @PathParam("pid") String pid)
      throws Exception {

    // Must match the separator MQL dump uses when none is given, which is a comma; the three
    // people queries below split their output on it.
    String delimiter = ",";
    // Starts as null so the catch block can tell whether authentication got far enough to produce
    // a context worth aborting.
    matrix.db.Context context = null;
    String payload = "";

    try {

      // The path pid is passed along with the request, and the returned context is used for every
      // database call that follows.
      context = this.authenticate(request, pid);
      // Transaction without update intent; it is only read from and is ended by the abort after
      // the payload is built.
      context.start(false);

      // schema properties
      String SYMBOLIC_relationship_ChangeRequest = PropertyUtil.getSchemaProperty(context,
          "relationship_ReportedAgainstChange");
      // Schema properties map symbolic names to the admin names actually used in select
      // expressions; the same resolved strings are reused later as keys into the getInfo result
      // map.
      String SYMBOLIC_relationship_ChangeAction = PropertyUtil.getSchemaProperty(context,
          "relationship_ChangeAction");
      String SYMBOLIC_type_CO = PropertyUtil.getSchemaProperty(context, "type_ChangeOrder");
      String SYMBOLIC_relationship_ChangeReviewer = PropertyUtil.getSchemaProperty(context,
          "relationship_ChangeReviewer");
      String SYMBOLIC_relationship_TechnicalAssignee = PropertyUtil.getSchemaProperty(context,
          "relationship_TechnicalAssignee");
      String SYMBOLIC_relationship_ChangeFollower = PropertyUtil.getSchemaProperty(context,
          "relationship_ChangeFollower");

      // select statements
      String select_physicalId = "physicalid";
      // Each select string doubles as the key for reading its value from caMap, so the expression
      // and the lookup must stay identical.
      String select_attrCategoryOfChange = "attribute[" + DomainConstants.ATTRIBUTE_CATEGORY_OF_CHANGE + "]";
      String select_severity = "attribute[" + DomainConstants.ATTRIBUTE_SEVERITY + "]";
      String SYMBOLIC_attribute_EstimatedDateOfCompletion = PropertyUtil.getSchemaProperty(context,
          "attribute_EstimatedCompletionDate");
      String select_EstimatedDateOfCompletion = "attribute[" + SYMBOLIC_attribute_EstimatedDateOfCompletion + "]";
      String SYMBOLIC_attribute_Synopsis = PropertyUtil.getSchemaProperty(context, "attribute_Synopsis");
      String select_Synopsis = "attribute[" + SYMBOLIC_attribute_Synopsis + "]";

      String templateState = DomainConstants.STATE_ROUTE_TEMPLATE_ACTIVE;
      // Follows Object Route links to Route Templates that are in the active template state and
      // have base purpose Approval, then Route Node links to Person objects, returning their
      // names; this is how route approvers join the reviewer list.
      String select_approverList =

          "from[" + DomainConstants.RELATIONSHIP_OBJECT_ROUTE + "|to.type=='" + DomainConstants.TYPE_ROUTE_TEMPLATE + "'" + "" + "  && to.current == '"
              + templateState + "' && to.attribute[" + DomainConstants.ATTRIBUTE_ROUTE_BASE_PURPOSE + "]==Approval].to.from["
              + DomainConstants.RELATIONSHIP_ROUTE_NODE + "|to.type==" + DomainConstants.TYPE_PERSON + "].to.name";

      // Follower, assignee and reviewer selects each return the names of the objects at the far
      // end of one relationship.
      String select_followerList = "from[" + SYMBOLIC_relationship_ChangeFollower + "].to.name";
      String select_assigneeList = "from[" + SYMBOLIC_relationship_TechnicalAssignee + "].to.name";
      String select_reviewerList = "from[" + SYMBOLIC_relationship_ChangeReviewer + "].to.name";

      // The response root always carries "version": "v0", with the change action nested under
      // "changeaction".
      JsonObjectBuilder resBuildRoot = Json.createObjectBuilder().add("version", "v0");

      DomainObject caObj = new DomainObject(pid);

      // All fields are fetched in one getInfo call; every key read from caMap must appear in this
      // list.
      StringList busSelect = new StringList();
      busSelect.addElement("id");
      busSelect.addElement(select_physicalId);
      busSelect.addElement("name");
      busSelect.addElement("current");
      busSelect.addElement("type");
      busSelect.addElement("policy");
      busSelect.addElement(DomainObject.SELECT_ORIGINATOR);
      busSelect.addElement("owner");
      busSelect.addElement("description");
      busSelect.addElement("organization");

      busSelect.addElement(select_attrCategoryOfChange);
      busSelect.addElement(select_severity);
      busSelect.addElement(select_EstimatedDateOfCompletion);
      busSelect.addElement(select_Synopsis);

      // Reported-against selects follow the ChangeRequest-resolved relationship outward; several
      // objects may be connected, which is why their values are passed through toStringList later.
      busSelect.addElement("from[" + SYMBOLIC_relationship_ChangeRequest + "].to.type");
      busSelect.addElement("from[" + SYMBOLIC_relationship_ChangeRequest + "].to.name");
      busSelect.addElement("from[" + SYMBOLIC_relationship_ChangeRequest + "].to.revision");
      busSelect.addElement("from[" + SYMBOLIC_relationship_ChangeRequest + "].to.id");
      busSelect.addElement("from[" + SYMBOLIC_relationship_ChangeRequest + "].to.physicalid");

      // The kindof filter keeps only ChangeAction links whose from-side is a Change Order or a
      // subtype of it, so other parents are ignored.
      busSelect.addElement("to[" + SYMBOLIC_relationship_ChangeAction + "|from.type.kindof[" + SYMBOLIC_type_CO + "]" + "]" + ""
          + ".from.name");
      busSelect.addElement("to[" + SYMBOLIC_relationship_ChangeAction + "|from.type.kindof[" + SYMBOLIC_type_CO + "]" + "]" + ""
          + ".from.id");
      busSelect.addElement("to[" + SYMBOLIC_relationship_ChangeAction + "|from.type.kindof[" + SYMBOLIC_type_CO + "]" + "]" + ""
          + ".from.physicalid");

      // get ca object
      Map caMap = caObj.getInfo(context, busSelect);

      // create ca json
      JsonObjectBuilder resBuildCA = Json.createObjectBuilder().add("id", (String) caMap.get("id"))
          .add("pid", (String) caMap.get(select_physicalId)).add("name", (String) caMap.get("name"))
          .add("current", (String) caMap.get("current")).add("type", (String) caMap.get("type")).add("policy", (String) caMap.get("policy"))
          .add("originator",
              PersonUtil.getFullName(context, (String) caMap.get(DomainObject.SELECT_ORIGINATOR)))
          .add("owner", PersonUtil.getFullName(context, (String) caMap.get("owner")))
          .add("description", caMap.get("description") != null ? (String) caMap.get("description") : "")
          .add("organization", (String) caMap.get("organization"));

      // add custom attributes
      resBuildCA.add("attributes",
          Json.createArrayBuilder()
              .add(Json.createObjectBuilder().add("name", DomainConstants.ATTRIBUTE_CATEGORY_OF_CHANGE)
                  .add("value", (String) caMap.get(select_attrCategoryOfChange)))
              .add(Json.createObjectBuilder().add("name", DomainConstants.ATTRIBUTE_SEVERITY).add("value",
                  (String) caMap.get(select_severity)))
              .add(Json.createObjectBuilder().add("name", SYMBOLIC_attribute_EstimatedDateOfCompletion)
                  .add("value", (String) caMap.get(select_EstimatedDateOfCompletion)))
              .add(Json.createObjectBuilder().add("name", SYMBOLIC_attribute_Synopsis).add("value",
                  (String) caMap.get(select_Synopsis))));

      // add reported against if exists
      if (caMap.get("from[" + SYMBOLIC_relationship_ChangeRequest + "].to.id") != null) {
        // Each select value goes through toStringList and only element 0 is kept, so when several
        // objects are reported against, only the first of each list is emitted.
        resBuildCA.add("reportedAgainst",
            Json.createObjectBuilder().add("name", OslcResourceUtils.toStringList(caMap.get("from[" + SYMBOLIC_relationship_ChangeRequest + "].to.name")).get(0))
                .add("type", OslcResourceUtils.toStringList(caMap.get("from[" + SYMBOLIC_relationship_ChangeRequest + "].to.type")).get(0))
                .add("revision", OslcResourceUtils.toStringList(caMap.get("from[" + SYMBOLIC_relationship_ChangeRequest + "].to.revision")).get(0))
                .add("id", OslcResourceUtils.toStringList(caMap.get("from[" + SYMBOLIC_relationship_ChangeRequest + "].to.id")).get(0))
                .add("pid", OslcResourceUtils.toStringList(caMap.get("from[" + SYMBOLIC_relationship_ChangeRequest + "].to.physicalid")).get(0)));
      }

      // add governing change if exists
      if (caMap.get("to[" + SYMBOLIC_relationship_ChangeAction + "|from.type.kindof[" + SYMBOLIC_type_CO + "]].from.id") != null) {
        // Unlike reportedAgainst, the governing change order values are cast straight to String
        // rather than normalised through toStringList.
        resBuildCA.add("governingCO", Json.createObjectBuilder()
            .add("name", (String) caMap.get("to[" + SYMBOLIC_relationship_ChangeAction + "|from.type.kindof[" + SYMBOLIC_type_CO + "]].from.name"))
            .add("id", (String) caMap.get("to[" + SYMBOLIC_relationship_ChangeAction + "|from.type.kindof[" + SYMBOLIC_type_CO + "]].from.id"))
            .add("pid", (String) caMap.get("to[" + SYMBOLIC_relationship_ChangeAction + "|from.type.kindof[" + SYMBOLIC_type_CO + "]].from.physicalid")));
      }

      /*************************** Get Associated People ************************/

      JsonObjectBuilder resBuildPeople = Json.createObjectBuilder();

      /** Get all reviewers (approvers defined in route and change reviewers) **/

      String[] mqlArgsReviewers = { pid, select_approverList, select_reviewerList };
      // Raw dump output per people query; each string is split on the delimiter below.
      String resReviewers = "";
      String resFollowers = "";
      String resAssignees = "";

      // One print with two selects, so dump emits route approvers and change reviewers on a single
      // comma-separated line and both end up in one list.
      resReviewers = MqlUtil.mqlCommand(context, "print bus $1 select $2 $3 dump", mqlArgsReviewers);

      StringList reviewerListPersonPIDs = FrameworkUtil.split(resReviewers, delimiter);
      // A HashSet removes names that appear in both sources, e.g. "alice,bob,alice" becomes
      // {alice, bob}, but the original order is lost.
      HashSet reviewerCleanListPIDs = new HashSet(reviewerListPersonPIDs);
      // The "reviewers" key is added only when at least one name was found, so clients must handle
      // its absence.
      if (reviewerCleanListPIDs.size() > 0) {

        JsonArrayBuilder resBuildReviewers = Json.createArrayBuilder();

        // Each login name is turned into a display name through PersonUtil.getFullName.
        Iterator iterReviewerCleanListPIDs = reviewerCleanListPIDs.iterator();
        while (iterReviewerCleanListPIDs.hasNext()) {
          resBuildReviewers
              .add(PersonUtil.getFullName(context, iterReviewerCleanListPIDs.next().toString()));
        }

        resBuildPeople.add("reviewers", resBuildReviewers);
      }

      /** Get all assignees **/
      String[] mqlArgsAssignees = { pid, select_assigneeList };

      // Assignees come from one select and, unlike reviewers, are not de-duplicated.
      resAssignees = MqlUtil.mqlCommand(context, "print bus $1 select $2 dump", mqlArgsAssignees);

      StringList assigneeListPersonPIDs = FrameworkUtil.split(resAssignees, delimiter);

      // As with reviewers, "assignees" is left out entirely when the list is empty.
      if (assigneeListPersonPIDs.size() > 0) {

        JsonArrayBuilder resBuildAssignees = Json.createArrayBuilder();

        Iterator iterAssigneesCleanListPIDs = assigneeListPersonPIDs.iterator();
        while (iterAssigneesCleanListPIDs.hasNext()) {
          resBuildAssignees
              .add(PersonUtil.getFullName(context, iterAssigneesCleanListPIDs.next().toString()));
        }

        resBuildPeople.add("assignees", resBuildAssignees);
      }

      /** Get all followers **/
      String[] mqlArgsFollowers = { pid, select_followerList };

      // Followers follow the same pattern: one select, no de-duplication, key omitted when empty.
      resFollowers = MqlUtil.mqlCommand(context, "print bus $1 select $2 dump", mqlArgsFollowers);

      StringList followerListPersonPIDs = FrameworkUtil.split(resFollowers, delimiter);

      if (followerListPersonPIDs.size() > 0) {

        JsonArrayBuilder resBuildFollowers = Json.createArrayBuilder();

        Iterator iterFollowersCleanListPIDs = followerListPersonPIDs.iterator();
        while (iterFollowersCleanListPIDs.hasNext()) {
          resBuildFollowers
              .add(PersonUtil.getFullName(context, iterFollowersCleanListPIDs.next().toString()));
        }

        resBuildPeople.add("followers", resBuildFollowers);
      }

      /************************** Done with People related stuff ****************/

      resBuildCA.add("people", resBuildPeople);
      // People are nested inside the change action object, which is then placed under the root.
      resBuildRoot.add("changeaction", resBuildCA);

      payload = resBuildRoot.build().toString();

      // Abort ends the read transaction; nothing was written, so there is nothing to commit.
      context.abort();

    } catch (Exception ex) {
      ex.printStackTrace();
      // The transaction check covers failures before start() or after the abort, when there is
      // nothing to roll back.
      if (context != null && context.isTransactionActive()) {
        context.abort();
      }

      // The error id is always 1; the exception message is appended to a fixed prefix.
      payload = createErrorJson(1,
          "Unknown error occurred: " + ex.getMessage());
      return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(payload).build();
    }
    // Success always returns 200 with the JSON built above.
    return Response.status(HttpServletResponse.SC_OK).entity(payload).build();
  }

  /**
   * Method for creating Change Action object in ENOVIA
   *
   * @param jsonInput - JSON input data for creating CA type object in 3DSpace
   * @return Response
   */
  @POST
  @Consumes({"application/json", "application/ds-json"})
  @Produces({"application/json", "application/ds-json"})
  public Response create(@Context HttpServletRequest request, @Context HttpServletResponse response, String jsonInput)
      throws Exception {

    String select_physicalId = "physicalid";
    matrix.db.Context context = null;

    String payload = "";

    try {
      // No pid exists yet, so null is passed in its place.
      context = this.authenticate(request, null);
      // Update transaction, needed because the object is created and modified before the commit.
      context.start(true);

      // Expected body: {"changeaction": {"description": string, "attributes": [{"name", "value"},
      // ...]}}; a missing key or a wrong type throws and becomes a 500.
      JsonReader jRdr = Json.createReader(new StringReader(jsonInput));
      JsonObject jObjRoot = jRdr.readObject();
      JsonObject jObjCA = jObjRoot.getJsonObject("changeaction");
      String inputDescription = jObjCA.getString("description");
      Map inputPLMAttrMap = new HashMap<>();
      JsonArray jArrCA = jObjCA.getJsonArray("attributes");

      // Attribute names map to values; if a name repeats, the later entry overwrites the earlier
      // one.
      for (int index = 0; index < jArrCA.size(); index++) {
        inputPLMAttrMap.put(jArrCA.getJsonObject(index).getString("name"),
            jArrCA.getJsonObject(index).getString("value"));
      }

      // Close the JsonReader
      jRdr.close();

      // The object must exist before attributes and description can be set on it, so creation
      // comes first in the same transaction.
      String caNewId = createCA(context);
      DomainObject domCAObj = new DomainObject(caNewId);
      // Map keys are used as attribute names, so the input must use real attribute names, such as
      // those the GET returns.
      domCAObj.setAttributeValues(context, inputPLMAttrMap);
      domCAObj.setDescription(context, inputDescription);

      // commit and continue reading values
      context.commit();

      // After the commit a new non-update transaction is opened just to read the stored values
      // back; it is aborted once the payload is built.
      context.start(false);

      // Base URL of this service, built from the application URL for the current request and
      // response.
      String caURL = FrameworkUtil.getMyAppsURL(context, request, response)
          + "/resources/v1/modeler/oslc/cm/changeaction";

      // get properties of new change action
      StringList busSelect = new StringList();
      // Only basic fields are read back; attributes set above are not echoed in the response.
      busSelect.addElement("id");
      busSelect.addElement(select_physicalId);
      busSelect.addElement("name");
      busSelect.addElement("type");
      busSelect.addElement("policy");
      busSelect.addElement("description");

      Map caMap = domCAObj.getInfo(context, busSelect);

      // create the output
      JsonObjectBuilder resBuildRoot = Json.createObjectBuilder().add("version", "v0")
          .add("changeaction",
              Json.createObjectBuilder().add("id", (String) caMap.get("id"))
                  .add("pid", (String) caMap.get(select_physicalId)).add("type", (String) caMap.get("type"))
                  .add("name", (String) caMap.get("name"))
                  .add("policy", (String) caMap.get("policy"))
                  .add("description", caMap.get("description") != null ? (String) caMap.get("description") : "")
                  .add("rdf:resource", caURL));

      payload = resBuildRoot.build().toString();
      // Closes the read-back transaction opened after the commit.
      context.abort();

    } catch (Exception ex) {
      ex.printStackTrace();
      // If the failure happens before the commit, this abort rolls back the creation; after the
      // commit the new object remains.
      if (context != null && context.isTransactionActive()) {
        context.abort();
      }
      // Same error body and 500 status as the GET endpoint.
      payload = createErrorJson(1,
          "Unknown error occurred: " + ex.getMessage());
      return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(payload).build();
    }

    // The 200 response carries the summary of the newly created object.
    return Response.status(HttpServletResponse.SC_OK).entity(payload).build();
  }

  /**
   * Create the Error JSON
   *
   * @param errorCode
   * @param errorMessage
   * @return Returns JSON data
   * @throws FrameworkException
   *
   */
  private static String createErrorJson(int errorCode, String errorMessage) throws FrameworkException {
    // Builds {"errorID": code, "errorMessage": message}; the callers always pass a non-null
    // message because they concatenate a prefix.
    JsonObjectBuilder resBuild = Json.createObjectBuilder();

    String SYMBOLIC_error_errorID = "errorID";
    String SYMBOLIC_error_errorMessage = "errorMessage";

    // Any failure while adding fields is only printed, and whatever the builder holds is still
    // returned.
    try {
      resBuild.add(SYMBOLIC_error_errorID, errorCode);
      resBuild.add(SYMBOLIC_error_errorMessage, errorMessage);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    String jsonError = resBuild.build().toString();
    return jsonError;
  }

  /***********************************************************************************************************
   * Change Action creation method
   * 
   * @param context
   * 
   * @return the object id of the new Change Action
   * 
   * @throws Exception
   ******************************************************************************************************************/
  private String createCA(matrix.db.Context context) throws Exception {
    // Resolves the admin type name that is handed to the factory.
    String CA_SYMBOLIC_type = PropertyUtil.getSchemaProperty(context, "type_ChangeAction");

    // The factory creates a Change Action of that type, with null for its other two arguments, and
    // the object id of its underlying business object is returned for the caller to open as a
    // DomainObject.
    String caNewId = ChangeActionFactory.CreateChangeActionFactory()
        .CreateChangeAction(context, CA_SYMBOLIC_type, null, null)
        .getCaBusinessObject().getObjectId(context);

    return caNewId;
  }
}
