/*
 * Serves requirement objects as OSLC RM resources over REST. GET builds an RDF model with the
 * requirement's metadata and links. A second GET builds a compact preview form. PUT writes the
 * description, attributes and relationship links from an RDF body. Every handler first turns the
 * injected servlet request into a database context with performAuthentication, then reads or
 * writes the object named by the path id. PUT depends on GET: the ETag that GET sends is the
 * object's cestamp, and PUT only proceeds when If-Match equals the current cestamp.
 */
package com.lanvebex.oslc.provider.rm;

import com.lanvebex.enovia.webapps.richeditor.util.IRichEditUtil;
import com.lanvebex.enovia.webapps.richeditor.util.RichEditFactory;
import com.lanvebex.oslc.model.OslcCore;
import com.lanvebex.oslc.model.OslcModelUtils;
import com.lanvebex.oslc.provider.OslcException;
import com.lanvebex.oslc.provider.OslcExceptionManager;
import com.lanvebex.oslc.provider.OslcProviderUtils;
import com.lanvebex.oslc.provider.OslcService;
import com.lanvebex.oslc.provider.rm.resource.jaxb.RMResourceModel;
import com.lanvebex.oslc.provider.rm.resource.jaxb.RdfRMDescription;
import com.lanvebex.oslc.utils.MxUtils;
import com.lanvebex.oslc.utils.OslcCommonUtils;
import com.lanvebex.oslc.utils.OslcLogger;
import com.lanvebex.oslc.utils.OslcServiceInvokeHelper;
import com.lanvebex.oslc.utils.UriUtils;
import com.lanvebex.requirements.ReqSchemaUtil;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkLicenseUtil;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.apps.domain.util.StringUtil;
import com.matrixone.apps.domain.util.eMatrixDateFormat;
import com.matrixone.apps.framework.ui.UIUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;
import matrix.util.Pattern;
import matrix.util.StringList;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.impl.Util;
import org.apache.jena.vocabulary.DCTerms;
import org.apache.jena.vocabulary.RDF;
import org.apache.jena.vocabulary.RDFS;
import org.slf4j.Logger;

@Path("/")
public class RmRequirement extends OslcService {
	public static Logger RMLogger = OslcLogger.logBack;

	/**
	 * JAX-RS injects the servlet request and response for each call; the handlers read headers
	 * from one and set status and headers on the other, and private helpers such as
	 * updateRelationships reuse the request.
	 */
	@Context
	private HttpServletRequest httpReq;
	@Context
	private HttpServletResponse httpRes;

	/**
	 * Both names are used in the PUT concurrency check and in the ETag of the full GET, although
	 * the code writes the "cestamp" literal directly rather than CESTAMP.
	 */
	static String IF_MATCH_HEADER = "If-Match";
	static String CESTAMP = "cestamp";

	/**
	 * Status codes are chosen by where the flow stops: authentication or license failure gives
	 * 401, a missing If-Match gives 400, a stamp mismatch or failed stamp read gives 412, a failed
	 * update gives 409, and any other exception gives 400. A successful update returns 200 with an
	 * empty RDF body.
	 */
	@PUT
	@Consumes({ "application/rdf+xml", "application/xml" })
	@Produces({ "application/rdf+xml", "application/xml" })
	@Path("/requirement/{strReqId}")
	public Response putRequirementRDF(RMResourceModel rootNode, @PathParam("strReqId") String strReqId,
			@Context UriInfo uriInfo, @QueryParam("oslc.properties") String strProperties,
			@QueryParam("oslc.prefix") String strPrefix) throws Exception {
		RMLogger.debug("putChangeRequestRDF :: ACCEPT--" + this.httpReq.getHeader("Accept"));
		matrix.db.Context context = null;
		StringList listProperties = null;
		try {
			try {
				// A null context and a FrameworkException from the license check both land in the
				// second catch below, so either one produces a 401 carrying the exception's
				// message.
				context = performAuthentication(this.httpReq, this.httpRes, strReqId);
				if (context == null) {
					throw new FrameworkException("Invalid authentication: no matrix context");
				}
				FrameworkLicenseUtil.checkLicenseReserved(context, new String[] { "TRM", "ENO_RMF_TP" });
			} catch (WebApplicationException e) {
				this.httpRes.setStatus(401);
				this.httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
				return new OslcExceptionManager().toResponse(new OslcException(
						jakarta.servlet.http.HttpServletResponse.SC_UNAUTHORIZED, "Error in processing request"));

			} catch (FrameworkException e) {

				this.httpRes.setStatus(401);
				this.httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
				return new OslcExceptionManager().toResponse(new OslcException(
						jakarta.servlet.http.HttpServletResponse.SC_UNAUTHORIZED, e.getLocalizedMessage()));
			}

			// The If-Match value must equal the object's cestamp, the same value the full GET
			// sends as ETag; a client must therefore GET first and echo that ETag back.
			String If_match_Hdr = this.httpReq.getHeader(IF_MATCH_HEADER);
			if (UIUtil.isNullOrEmpty(If_match_Hdr)) {

				OslcException oslcExep = new OslcException(400,
						"If-Match header is missing in the Header");

				OslcExceptionManager exepManger = new OslcExceptionManager();
				return exepManger.toResponse(oslcExep);
			}

			// Every failure in this block is reported as 412, including a mismatch (signalled by
			// the bare FrameworkException), a null cestamp reaching equals, and an id that cannot
			// be resolved.
			try {
				String strCestamp = DomainObject.newInstance(context, strReqId).getInfo(context,
						"cestamp");
				if (strCestamp.equals(If_match_Hdr)) {
					// stamp matches, proceed with the update
				} else {
					throw new FrameworkException();
				}
			} catch (Exception e) {
				OslcException oslcExep = new OslcException(412, "If-Match header does not match");
				OslcExceptionManager exepManger = new OslcExceptionManager();
				return exepManger.toResponse(oslcExep);
			}

			// When oslc.properties is absent, listProperties stays null and is passed as is to the
			// field-map helpers; otherwise it is split on commas, so "a,b" becomes two entries.
			if (UIUtil.isNotNullAndNotEmpty(strProperties)) {
				listProperties = StringUtil.split(strProperties, ",");
			}

			String strURL = MxUtils.getRealURl(this.httpReq);

			// Any exception from the update, including a relationship that cannot be parsed or
			// resolved, is turned into a 409 with the exception's message.
			try {
				updateRequirement(context, rootNode, (List) listProperties, strReqId, strURL);
				return Response.status(jakarta.servlet.http.HttpServletResponse.SC_OK).type("application/rdf+xml")
						.entity("").build();
			} catch (Exception e) {
				OslcException oslcExep = new OslcException(409, e.getMessage());
				OslcExceptionManager exepManger = new OslcExceptionManager();
				return exepManger.toResponse(oslcExep);
			}

		} catch (Exception e) {

			OslcException oslcExep = new OslcException(400, e.getMessage());
			OslcExceptionManager exepManger = new OslcExceptionManager();
			return exepManger.toResponse(oslcExep);
		}

	}

	/**
	 * Applies the parsed RDF description inside a single transaction in three steps: the
	 * description text through the rich-edit utility, plain attributes through setAttributeValues,
	 * and relationship links through updateRelationships. Only the first value of each field's
	 * list is used. Every exception is rethrown as a FrameworkException prefixed "Failed to update
	 * Requirement:".
	 */
	@SuppressWarnings("unchecked")
	private void updateRequirement(matrix.db.Context context, RMResourceModel rootNode, List<String> listProperties,
			String strReqId, String strURL) throws FrameworkException {
		boolean contextPushed = false;
		try {
			OslcResourceUtils oRMUtils = new OslcResourceUtils();
			RdfRMDescription rd = rootNode.getRd();

			// The transaction starts before any write, so the description, attribute and
			// relationship changes are committed together at commitTransaction. contextPushed
			// records that the transaction was started, so the finally block calls
			// abortTransaction only in that case.
			ContextUtil.startTransaction(context, true);
			contextPushed = true;

			DomainObject doReq = DomainObject.newInstance(context, strReqId);
			Map<String, List<String>> fieldMap = oRMUtils.getBasicFieldMap(rd, listProperties);
			String strResponse = "";
			if (fieldMap != null) {
				for (String strKey : fieldMap.keySet()) {
					// Only the key that matches the dcterms description name gets special handling
					// here; other keys in the basic field map are read but not written.
					if (oRMUtils.getValue(OslcResourceUtils.DCTERMS_DESC).equals(strKey)) {
						strResponse = fieldMap.get(strKey).get(0);
						String sFormattedDescription = strResponse;
						// Text containing both '<' and '>' is taken as HTML and stored unchanged,
						// for example "<b>x</b>". Anything else is wrapped in a paragraph, so
						// "Brake test" becomes "<p>Brake test</p>". The unwrapped text is passed
						// as the last argument.
						if ((strResponse.contains("<")) && (strResponse.contains(">"))) {
							sFormattedDescription = strResponse;
						} else {
							sFormattedDescription = "<p>" + sFormattedDescription + "</p>";
						}
						RichEditFactory.getRichEditUtil()
								.saveContent(context, strReqId, IRichEditUtil.Format.HTML, sFormattedDescription, strResponse);

					}
				}
			}
			Map<String, List<String>> attrMap = oRMUtils.getAttributeFieldMap(rd, listProperties);

			if (attrMap != null) {
				Map<String, String> attributeMap = new HashMap<String, String>();
				for (String strKey : attrMap.keySet()) {
					// Multi-valued fields are collapsed to their first value. An empty list for a
					// key throws IndexOutOfBoundsException, which the caller reports as a failed
					// update.
					attributeMap.put(strKey, attrMap.get(strKey).get(0));
				}
				doReq.setAttributeValues(context, attributeMap);

			}

			// The relationship map is passed on even when null; updateRelationships does nothing
			// in that case.
			Map<String, List<String>> relMap = oRMUtils.getRelationshipFieldMap(rd, listProperties);
			updateRelationships(context, doReq, relMap, strReqId, strURL);

			ContextUtil.commitTransaction(context);

		} catch (FrameworkException e) {
			throw new FrameworkException("Failed to update Requirement" + ":" + e.getMessage());
		} catch (Exception e) {
			throw new FrameworkException("Failed to update Requirement" + ":" + e.getMessage());
		} finally {
			if (contextPushed) {
				ContextUtil.abortTransaction(context);
			}

		}

	}

	/**
	 * Brings each relationship named in relMap to exactly the set of targets given by the URIs.
	 * Existing connections whose far end is not in the new set are disconnected, and new targets
	 * not yet connected are then connected. For example, existing {A,B} and new {B,C} disconnect A
	 * and connect C. A field with an empty URI list disconnects every existing link of that
	 * relationship.
	 */
	@SuppressWarnings("unchecked")
	private void updateRelationships(matrix.db.Context context, DomainObject doReq, Map<String, List<String>> relMap,
			String Id, String sRMBaseUrl) throws FrameworkException {

		try {
			if (relMap != null) {
				// The config list is read once and reused for every URI resolution in all fields.
				List config = OslcServiceInvokeHelper.readConfigFile();
				for (Iterator<String> iterator = relMap.keySet().iterator(); iterator.hasNext();) {
					String strField = iterator.next();
					List<String> newRel = new ArrayList<>();
					List<String> connectIds = new ArrayList<>();
					List<String> disconnectIds = new ArrayList<>();
					StringList objectSelect = new StringList();
					objectSelect.add("physicalid");
					objectSelect.add("name");
					StringList relSelect = new StringList();
					relSelect.add("id");

					// Field keys carry the relationship name between the first '[' and ']' and the
					// direction after the first '.'. For example, "rel[Derived Requirement].to"
					// yields "Derived Requirement" and "to".
					String strRelFlag = parseRelationship(strField);
					String strRelDirection = parseRelationshipDirection(strField);
					// Any direction other than "to", in any case, is treated as the reverse. This
					// includes a key with no '.', whose parsed direction is the whole key.
					boolean bDirection = "to".equalsIgnoreCase(strRelDirection);

					for (Iterator uriIterator = relMap.get(strField).iterator(); uriIterator.hasNext();) {
						String strUri = (String) uriIterator.next();
						// The proxy type passed to the resolver depends only on the key text: keys
						// containing "Reported Against Change" resolve as "Change Proxy" and all
						// others as "Requirement Proxy".
						if(strField.contains("Reported Against Change")) {
				             newRel.add(OslcServiceInvokeHelper.getPhysicalId(this.httpReq, context, strUri,
			 							 config, sRMBaseUrl, "Change Proxy"));
						}else {
						newRel.add(OslcServiceInvokeHelper.getPhysicalId(this.httpReq, context, strUri,
								config, sRMBaseUrl, "Requirement Proxy"));
						}
					}
					// The query goes one level deep, and its two direction flags are always
					// opposite, derived from bDirection. It therefore matches the same side that
					// connect uses below.
					MapList connectedRel = doReq.getRelatedObjects(context, strRelFlag, "*", !bDirection, bDirection, (short)1, objectSelect, relSelect, "", "", 0, "","", new HashMap());
					for (Iterator relIterator = connectedRel.iterator(); relIterator.hasNext();) {
						Map<String, String> relMapData = (Map<String, String>) relIterator.next();
						// Each target is compared by physicalid against the resolved ids, but a
						// connection is removed by its connection id, read under the
						// "id[connection]" key.
						if (!newRel.contains(relMapData.get("physicalid"))) {
							disconnectIds.add(relMapData.get("id[connection]"));
						}
					}
					if (!disconnectIds.isEmpty()) {
						DomainRelationship.disconnect(context, disconnectIds.toArray(new String[disconnectIds.size()]));
					}

					// oldRel is built from the list fetched before the disconnect, so targets just
					// disconnected are still in it. Targets are never both disconnected and
					// reconnected in one pass, because a disconnected target is by definition
					// absent from newRel.
					List<String> oldRel = new ArrayList<String>();
					for (Iterator relIterator = connectedRel.iterator(); relIterator.hasNext();) {
						Map<String, String> relMapData = (Map<String, String>) relIterator.next();
						oldRel.add(relMapData.get("physicalid"));
					}

					// Duplicates in newRel are not filtered, so a URI listed twice for a new
					// target is added twice to connectIds.
					for (String relID : newRel) {
						  if (!oldRel.contains(relID)) {
							  connectIds.add(relID);
						  }
					}
					if (!connectIds.isEmpty()) {
						DomainRelationship.connect(context, doReq, strRelFlag, bDirection,
								connectIds.toArray(new String[connectIds.size()]));
					}

				}
			}

		} catch (MatrixException e) {
			throw new FrameworkException(e.getMessage());
		}
	}

	/**
	 * The relationship name is the text between the first '[' and the first ']'. A missing ']'
	 * makes substring fail, and that failure is rethrown as a parsing FrameworkException. A null
	 * or empty field returns "".
	 */
	private static String parseRelationship(String strField) throws FrameworkException {

		String strRel = "";
		if (UIUtil.isNotNullAndNotEmpty(strField)) {
			try {
				strRel = strField.substring(strField.indexOf("[") + 1, strField.indexOf("]"));
			} catch (Exception e) {
				throw new FrameworkException("Relationship Parsing error, invalid Relationship ");

			}
		}
		return strRel;
	}

	/**
	 * The direction is everything after the first '.'. With no '.', indexOf gives -1, so the whole
	 * string is returned. A null or empty field returns "".
	 */
	private static String parseRelationshipDirection(String strField) throws FrameworkException {

		String strRelDirection = "";
		if (UIUtil.isNotNullAndNotEmpty(strField)) {
			try {
				strRelDirection = strField.substring(strField.indexOf(".") + 1, strField.length());
			} catch (Exception e) {
				throw new FrameworkException("Relationship Direction Parsing error, invalid Relationship ");

			}
		}
		return strRelDirection;
	}

	/**
	 * Takes the last '/'-separated segment of the URL as a candidate id, for example "X1" from
	 * ".../requirement/X1". It returns "" when FrameworkUtil does not accept that segment as an
	 * object id.
	 */
	private static String getPhysicalId(matrix.db.Context context, String strUrl) throws FrameworkException {
		String[] sBaseURI = strUrl.split("/");
		String strReqPhysicalId = sBaseURI[sBaseURI.length - 1];
		try {
			if (!FrameworkUtil.isObjectId(context, strReqPhysicalId)) {
				strReqPhysicalId = "";
			}
		} catch (Exception e) {
			throw new FrameworkException(e.getMessage());
		}
		return strReqPhysicalId;
	}

	@DELETE
	@Produces({ "application/rdf+xml", "application/xml" })
	@Path("/requirement/{strReqId}")
	public Response deleteRequirementRDF(@Context UriInfo uriInfo, @PathParam("strReqId") String strReqId)
			throws Exception {
		throw new Exception("not implemented");
	}

	/**
	 * Returns the requirement as an OSLC RM resource.
	 */
	@GET
	@Produces({ "application/rdf+xml", "application/xml" })
	@Path("/requirement/{strReqId}")
	public Response getRequirementRDF(@Context UriInfo uriInfo, @PathParam("strReqId") String strReqId)
			throws Exception {
		Model model = ModelFactory.createDefaultModel();
		model.setNsPrefix("rdf", RDF.getURI());

		RMLogger.debug("prefixes---" + model.getNsPrefixMap());
		matrix.db.Context context = null;
		this.httpRes.setHeader("OSLC-Core-Version", "2.0");
		String strOrigin = this.httpReq.getHeader("Origin");
		this.httpRes.setHeader("Access-Control-Allow-Origin", strOrigin);

		String sBaseURl = MxUtils.getRealURl(this.httpReq);
		Resource resource = null;
		Resource resourseSmall;
		try {
			RMLogger.debug("Absolute path -----" + uriInfo.getAbsolutePath().toString());

			model.setNsPrefix("rdfs", RDFS.getURI());
			model.setNsPrefix("dcterms", DCTerms.getURI());
			model.setNsPrefix("dsx", "http://www.3ds.com/ns/oslc#");
			model.setNsPrefix("oslc", "http://open-services.net/ns/core#");
			model.setNsPrefix("oslc_rm", "http://open-services.net/ns/rm#");

			// The resource header's URI is the real base URL joined with this request's service
			// path. getReqServiceProvider later cuts this URI at "resources" to derive its base.
			resource = OslcModelUtils.createRdfResourceHeader(model,
					UriUtils.join(new String[] { sBaseURl, OslcCommonUtils.getServicePath(this.httpReq) }));

			// Only WebApplicationException is mapped to 401 here. Other authentication exceptions
			// fall to the outer catch and become a 400.
			try {
				context = performAuthentication(this.httpReq, this.httpRes, strReqId);
			} catch (WebApplicationException e) {
				this.httpRes.setStatus(401);
				this.httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
				return new OslcExceptionManager().toResponse(new OslcException(
						jakarta.servlet.http.HttpServletResponse.SC_UNAUTHORIZED, "Error in processing request"));

			}
			RMLogger.debug("strReqId-----------" + strReqId);
			DomainObject doObjValue = DomainObject.newInstance(context, strReqId);
			StringList slObjSelect = new StringList();
			slObjSelect.add("type");
			slObjSelect.add("name");
			slObjSelect.add("revision");
			slObjSelect.add(DomainConstants.SELECT_ATTRIBUTE_TITLE);
			slObjSelect.add("modified");
			slObjSelect.add("originated");
			slObjSelect.add(DomainConstants.SELECT_ORIGINATOR);
			slObjSelect.add("current");
			slObjSelect.add("owner");
			slObjSelect.add("cestamp");

			// Each relationship is selected in both directions. from[...].to gives targets this
			// requirement points to, and to[...].from gives sources that point to it. These five
			// selects feed the link properties added further down.
			String strDerivedSelect = "from[" + ReqSchemaUtil.getDerivedRequirementRelationship(context)
					+ "].to.physicalid";
			String strSDerivedSelect = "to[" + ReqSchemaUtil.getDerivedRequirementRelationship(context)
					+ "].from.physicalid";
			String strSubReqSelect = "from[" + ReqSchemaUtil.getSubRequirementRelationship(context) + "].to.physicalid";
			String strSSubReqSelect = "to[" + ReqSchemaUtil.getSubRequirementRelationship(context) + "].from.physicalid";
			String strChangeSelect = "to["
					+ PropertyUtil.getSchemaProperty(context, "relationship_ReportedAgainstChange")
					+ "].from.physicalid";

			slObjSelect.add(strDerivedSelect);
			slObjSelect.add(strSDerivedSelect);
			slObjSelect.add(strSubReqSelect);
			slObjSelect.add(strSSubReqSelect);
			slObjSelect.add(strChangeSelect);
			slObjSelect.add("physicalid");
			slObjSelect.add("attribute[" + ReqSchemaUtil.getRequirementCategoryAttribute(context) + "]");
			slObjSelect.add("attribute[" + ReqSchemaUtil.getContentDataAttribute(context) + "]");
			// The four derived and sub-requirement selects are also passed in this set as the last
			// getInfo argument. Their values are later split into separate ids by getStrSpliList.
			Collection<String> colBusSelect = new HashSet<>(4);
			colBusSelect.add(strDerivedSelect);
			colBusSelect.add(strSDerivedSelect);
			colBusSelect.add(strSubReqSelect);
			colBusSelect.add(strSSubReqSelect);

			// Only one id is requested, so the single map at index 0 holds every selected value,
			// keyed by its select string.
			Map mpData = (Map) DomainObject
					.getInfo(context, new String[] { strReqId }, slObjSelect, colBusSelect).get(0);
			RMLogger.debug("mpData----" + mpData);
			String strCstamp = (String) mpData.get("cestamp");
			// This ETag is the value a later PUT must send back in If-Match.
			this.httpRes.setHeader("ETag", strCstamp);
			String strTitle = (String) mpData.get(DomainConstants.SELECT_ATTRIBUTE_TITLE);
			String strName = (String) mpData.get("name");
			String strType = (String) mpData.get("type");
			String strRev = (String) mpData.get("revision");
			String strDesc = (String) mpData.get("attribute[" + ReqSchemaUtil.getContentDataAttribute(context) + "]");

			// Missing or empty link selects are normalised to "", so the isNotNullAndNotEmpty
			// checks below simply skip the property.
			String strDerived = UIUtil.isNotNullAndNotEmpty((String) mpData.get(strDerivedSelect))
					? (String) mpData.get(strDerivedSelect)
					: "";
			String strSDerived = UIUtil.isNotNullAndNotEmpty((String) mpData.get(strSDerivedSelect))
					? (String) mpData.get(strSDerivedSelect)
					: "";
			String strSubReq = UIUtil.isNotNullAndNotEmpty((String) mpData.get(strSubReqSelect))
					? (String) mpData.get(strSubReqSelect)
					: "";
			String strSSubReq = UIUtil.isNotNullAndNotEmpty((String) mpData.get(strSSubReqSelect))
					? (String) mpData.get(strSSubReqSelect)
					: "";
			String strChange = UIUtil.isNotNullAndNotEmpty((String) mpData.get(strChangeSelect))
					? (String) mpData.get(strChangeSelect)
					: "";

			String physicalId = (String) mpData.get("physicalid");
			String owner = (String) mpData.get("owner");
			String originated = (String) mpData.get("originated");
			String originator = (String) mpData.get(DomainConstants.SELECT_ORIGINATOR);
			String modified = (String) mpData.get("modified");
			String category = (String) mpData.get("attribute[" + ReqSchemaUtil.getRequirementCategoryAttribute(context)
					+ "]");

			// Title and name are passed through Jena's XML entity substitution before becoming
			// literals. The description, creator and contributor are added without substitution.
			resource.addProperty(DCTerms.title, model.createLiteral(Util.substituteEntitiesInElementContent(strTitle), true));
			resource.addProperty(OslcCore.shortTitle, model.createLiteral(Util.substituteEntitiesInElementContent(strName), true));
			// new String(...) throws on a null physicalid, and likewise on a null category further
			// down. The outer catch then answers 400.
			resource.addProperty(DCTerms.identifier, model.createTypedLiteral(new String(physicalId)));
			resource.addProperty(DCTerms.creator, model.createLiteral(originator, true));
			resource.addProperty(DCTerms.contributor, model.createLiteral(owner, true));
			resource.addProperty(DCTerms.description, model.createLiteral(strDesc, true));
			// Both dates are parsed with the server's eMatrix date format, and one Calendar is
			// reused for the created and modified values. A value that does not match the format
			// throws ParseException, which leads to a 400.
			SimpleDateFormat inputDateFormat = new SimpleDateFormat(eMatrixDateFormat.getEMatrixDateFormat());
			Calendar cal = Calendar.getInstance();
			cal.setTime(inputDateFormat.parse(originated));
			resource.addProperty(DCTerms.created, model.createTypedLiteral(cal));
			cal.setTime(inputDateFormat.parse(modified));
			resource.addProperty(DCTerms.modified, model.createTypedLiteral(cal));
			resource.addProperty(RDF.type, "http://open-services.net/ns/rm#Requirement");
			resource.addProperty(DCTerms.subject, model.createTypedLiteral(new String(category)));

			// Each direction maps to its own OSLC RM property: outgoing derived gives satisfiedBy,
			// incoming derived gives satisfies, outgoing sub-requirement gives decomposedBy,
			// incoming gives decomposes, and incoming reported-against-change gives affectedBy.
			// Every id is turned into a resource URI by getOSLCResourceURI.
			if (UIUtil.isNotNullAndNotEmpty(strDerived)) {
				for (Object object : getStrSpliList(strDerived)) {
					resource.addProperty(OslcRm.satisfiedBy,
							model.createResource(OslcCommonUtils.getOSLCResourceURI(context, (String) object, this.httpReq)));
				}
			}

			if (UIUtil.isNotNullAndNotEmpty(strSDerived)) {
				for (Object object : getStrSpliList(strSDerived)) {
					resource.addProperty(OslcRm.satisfies,
							model.createResource(OslcCommonUtils.getOSLCResourceURI(context, (String) object, this.httpReq)));
				}
			}

			if (UIUtil.isNotNullAndNotEmpty(strSubReq)) {
				for (Object object : getStrSpliList(strSubReq)) {
					resource.addProperty(OslcRm.decomposedBy,
							model.createResource(OslcCommonUtils.getOSLCResourceURI(context, (String) object, this.httpReq)));
				}
			}

			if (UIUtil.isNotNullAndNotEmpty(strSSubReq)) {
				for (Object object : getStrSpliList(strSSubReq)) {
					resource.addProperty(OslcRm.decomposes,
							model.createResource(OslcCommonUtils.getOSLCResourceURI(context, (String) object, this.httpReq)));
				}
			}

			if (UIUtil.isNotNullAndNotEmpty(strChange)) {
				for (Object object : getStrSpliList(strChange)) {
					resource.addProperty(OslcRm.affectedBy,
							model.createResource(OslcCommonUtils.getOSLCResourceURI(context, (String) object, this.httpReq)));
				}
			}

			StringList slObjSelectSmall = new StringList();
			slObjSelectSmall.add("type");
			slObjSelectSmall.add("name");
			slObjSelectSmall.add("revision");
			slObjSelectSmall.add("physicalid");

			// The returned resource is the same one passed in, now carrying its service-provider
			// links. Its URI is what responseRdf below serialises the model around.
			resourseSmall = getReqServiceProvider(resource.getURI(), model,
					resource, context, doObjValue);

		} catch (Exception e) {
			e.printStackTrace();
			RMLogger.error("Exception--------" + e);
			OslcException oslcExep = new OslcException(400, "Error in processing request");
			OslcExceptionManager exepManger = new OslcExceptionManager();
			return exepManger.toResponse(oslcExep);
		}
		return OslcProviderUtils.responseRdf(model, resourseSmall.getURI());
	}

	/**
	 * Turns a multi-valued select result into a StringList. A String is split on a one-byte
	 * separator built in the method, so a value with no separator yields a one-element list. An
	 * empty String returns null. Any non-String value, including null, is cast directly to
	 * StringList.
	 */
	private StringList getStrSpliList(Object obj) {

		StringList strList = null;
		byte[] sAttrValueCharArray = new byte[1];
		sAttrValueCharArray[0] = 7;
		String sAttrValueSeperator = new String(sAttrValueCharArray);
		if (obj instanceof String && null != obj) {
			String objStrLst = (String) obj;
			if (!objStrLst.isEmpty()) {
				String[] sAttrValues = null;
				// String.split treats the separator as a regular expression; trailing empty pieces
				// are dropped, so a value ending with the separator yields no empty last element.
				sAttrValues = objStrLst.split(sAttrValueSeperator);
				int length = sAttrValues.length;
				strList = new StringList(length);
				for (int ctr = 0; ctr < length; ctr++) {
					strList.addElement(sAttrValues[ctr]);
				}
			}
		} else {
			strList = (StringList) obj;
		}
		return strList;
	}

	/**
	 * Adds a service provider link for each requirement specification containing the requirement.
	 */
	private Resource getReqServiceProvider(String strSelfUri,
			Model model, Resource resource, matrix.db.Context context, DomainObject doCtRequest)
			throws FrameworkException {

		// Finds every requirement specification whose structure contains this requirement and adds
		// an oslc:serviceProvider link for each one. The link is built from the self URI's base
		// and the specification's physicalid.
		StringList slObjSelect = new StringList(10);
		slObjSelect.addElement("type");
		slObjSelect.addElement("name");
		slObjSelect.addElement("id");
		slObjSelect.addElement("physicalid");

		// pType is the post-type filter, so only specifications are returned. Chapters and
		// requirements are listed in the traversal type pattern so the walk can pass through them
		// to reach the specifications.
		Pattern pType = new Pattern(ReqSchemaUtil.getRequirementSpecificationType(context));
		StringList slRelSelect = new StringList(2);
		Pattern pRel = new Pattern(ReqSchemaUtil.getSpecStructureRelationship(context));
		pRel.addPattern(ReqSchemaUtil.getSubRequirementRelationship(context));

		Pattern pChildType = new Pattern(ReqSchemaUtil.getChapterType(context));
		pChildType.addPattern(ReqSchemaUtil.getRequirementSpecificationType(context));
		pChildType.addPattern(ReqSchemaUtil.getRequirementType(context));

		// Recursion level 0 with the two direction flags true and false walks the spec-structure
		// and sub-requirement relationships in one direction only, across as many levels as exist.
		MapList listRSPData = doCtRequest.getRelatedObjects(context, pRel.getPattern(),
				pChildType.getPattern(), slObjSelect, slRelSelect, true, false, (short) 0, "", "", 0,
				pType, null, null);

		RMLogger.debug("listRSPData-----------" + listRSPData);
		// The base is everything before the last "resources" in the self URI; for a URI shaped
		// like base/resources/rest it is "base/". A URI without "resources" gives lastIndexOf -1,
		// so substring throws, and getRequirementRDF answers that with a 400.
		String strBaseURL = strSelfUri.substring(0, strSelfUri.lastIndexOf("resources"));
		RMLogger.debug("strBaseURL--------55-------" + strBaseURL);
		// With no containing specification, the resource is returned without any serviceProvider
		// property.
		if (listRSPData != null && listRSPData.size() > 0) {
			Map<String, String> mapServiceSelfURL = new HashMap<>();
			for (int ctr = 0; ctr < listRSPData.size(); ctr++) {
				Map<String, String> mapRSPData = (Map<String, String>) listRSPData.get(ctr);
				String strRSPId = mapRSPData.get("physicalid");

				// One property is added per row. A specification reached along two paths may
				// appear twice, but the model holds identical statements only once.
				resource.addProperty(OslcCore.serviceProvider, model.createResource(
						UriUtils.join(new String[] { strBaseURL, "application/v1/oslc/rm/rs_services", strRSPId })));

			}
		}
		return resource;

	}

	/**
	 * Returns the compact representation of the requirement with its preview links.
	 */
	@GET
	@Produces({ "application/x-oslc-compact+xml" })
	@Path("/requirement/{strReqId}")
	public Response getRequirementCompactRDF(@Context UriInfo uriInfo, @PathParam("strReqId") String strReqId)
			throws Exception {
		// Builds the compact representation: authenticate, read name and title, then attach large
		// and small preview URIs and the title properties. Failures after the compact resource is
		// created become a 400; a WebApplicationException during authentication becomes a 401.
		Model model = OslcModelUtils.createEnoviaOslcModel();

		matrix.db.Context context = null;
		this.httpRes.setHeader("OSLC-Core-Version", "2.0");
		String strOrigin = this.httpReq.getHeader("Origin");
		this.httpRes.setHeader("Access-Control-Allow-Origin", strOrigin);

		String sBaseURl = MxUtils.getRealURl(this.httpReq);
		Resource resourceCompact = null;

		try {
			resourceCompact = OslcModelUtils.createCompactRdfResource(model,
					UriUtils.join(new String[] { sBaseURl, OslcCommonUtils.getServicePath(this.httpReq) }));

			try {
				context = performAuthentication(this.httpReq, this.httpRes, strReqId);
			} catch (WebApplicationException e) {
				this.httpRes.setStatus(401);
				this.httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
				return new OslcExceptionManager().toResponse(new OslcException(
						jakarta.servlet.http.HttpServletResponse.SC_UNAUTHORIZED, "Error in processing request"));

			}

			// The object is read with the context authenticated just above; getInfo needs that
			// context, so authentication must succeed first.
			DomainObject doRqObj = new DomainObject(strReqId);

			StringList selectStmts = new StringList();
			selectStmts.add("name");
			selectStmts.add(DomainConstants.SELECT_ATTRIBUTE_TITLE);
			Map mpData = doRqObj.getInfo(context, selectStmts);
			RMLogger.debug("mpData----" + mpData);
			RMLogger.debug("NAME-----" + (String) mpData.get("name"));
			String strName = (String) mpData.get("name");
			String strTitle = (String) mpData.get(DomainConstants.SELECT_ATTRIBUTE_TITLE);

			String strIcon,strIcon16 = "";

			// Both preview URIs reuse the path id unchanged: the large view is served at
			// largeView/<id> and the small view at smallView/<id> under the same base.
			String strPreviewDgUri = sBaseURl + "/view/v1/oslc/rm/requirement/largeView/" + strReqId;
			strIcon16 = sBaseURl + "/view/v1/oslc/rm/requirement/smallView/" + strReqId;
			RMLogger.debug("strPreviewDgUri--" + strPreviewDgUri);
			OslcModelUtils.createLargePreviewRdfResource(resourceCompact, strPreviewDgUri);
			OslcModelUtils.createSmallPreviewRdfResource(resourceCompact, strIcon16);
			// new String(...) throws NullPointerException when the title or name select returned
			// null, and the catch answers 400. The title is used for both dcterms:title and
			// oslc:label.
			resourceCompact.addProperty(DCTerms.title, model.createTypedLiteral(new String(strTitle)));
			resourceCompact.addProperty(OslcCore.shortTitle, model.createTypedLiteral(new String(strName)));
			resourceCompact.addProperty(OslcCore.label, model.createTypedLiteral(new String(strTitle)));

			this.httpRes.setHeader("Content-Type", "application/x-oslc-compact+xml");
			this.httpRes.setHeader("Accept", "application/x-oslc-compact+xml");

		} catch (Exception e) {
			e.printStackTrace();
			RMLogger.error("Exception--------" + e);
			OslcException oslcExep = new OslcException(400, "Error in processing request");
			OslcExceptionManager exepManger = new OslcExceptionManager();
			return exepManger.toResponse(oslcExep);
		}

		// The compact model is serialised around the URI of the compact resource created at the
		// start of the try block.
		return OslcProviderUtils.responseCompactRdf(model, resourceCompact.getURI());

	}

}
