/*
 * Serves change objects over JAX-RS at /{domain}/{id} as OSLC Change Management resources, with
 * three GET representations (full RDF/XML, compact RDF, and a JSON-style tree of nested maps) and
 * a PUT that updates the object. Every handler first calls performAuthentication to get a matrix
 * context and checks reserved licenses, answering 401 with an OAuth WWW-Authenticate header when
 * either step fails. The GETs read selectables from the object and map them onto DCTerms and OSLC
 * CM properties; the full RDF and JSON GETs finish by attaching a service provider URI built from
 * the physical id of the object's project through one of the two getChangeServiceProvider
 * overloads. The GETs publish the object's cestamp as ETag, and PUT requires If-Match to equal
 * that cestamp inside a started transaction before updateChange writes the description and
 * updateRelationships brings connected objects in line with the URLs in the body.
 */
package com.lanvebex.oslc.provider.cm;

import com.lanvebex.oslc.model.OslcCore;
import com.lanvebex.oslc.model.OslcModelUtils;
import com.lanvebex.oslc.provider.OslcException;
import com.lanvebex.oslc.provider.OslcExceptionManager;
import com.lanvebex.oslc.provider.OslcProviderUtils;
import com.lanvebex.oslc.provider.OslcService;
import com.lanvebex.oslc.provider.cm.resource.CMResourceModel;
import com.lanvebex.oslc.provider.cm.resource.RdfCMDescription;
import com.lanvebex.oslc.utils.MxUtils;
import com.lanvebex.oslc.utils.OslcCommonUtils;
import com.lanvebex.oslc.utils.OslcLogger;
import com.lanvebex.oslc.utils.OslcServiceInvokeHelper;
import com.lanvebex.oslc.utils.OslcStatePredicates;
import com.lanvebex.oslc.utils.UriUtils;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkLicenseUtil;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.apps.domain.util.StringUtil;
import com.matrixone.apps.domain.util.eMatrixDateFormat;
import com.matrixone.apps.framework.ui.UIUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.Consumes;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import matrix.util.MatrixException;
import matrix.util.StringList;

import org.apache.jena.datatypes.xsd.XSDDatatype;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.impl.Util;
import org.apache.jena.vocabulary.DCTerms;
import org.apache.jena.vocabulary.RDF;
import org.apache.jena.vocabulary.RDFS;
import org.slf4j.Logger;

@Path("/")
public class CmResource
extends OslcService
{
	// Logger
	public static Logger CMLogger = OslcLogger.logBack;
	/**
	 * Selectable whose value is sent as the ETag on GET and compared with the If-Match header on
	 * PUT, so the same string must be used in both places.
	 */
	static String CESTAMP = "cestamp";
	/**
	 * Maps lowercase path domain segments to capitalised labels; "issue" has no entry here
	 * although getChangeRDF accepts it.
	 */
	private Map<String, String> domainName = new HashMap<String, String>();
	{
		domainName.put("changerequest", "ChangeRequest");
		domainName.put("changeorder", "ChangeOrder");
		domainName.put("changeaction", "ChangeAction");
	}
    /**
     * Injected per request by JAX-RS; getChangeJSON takes its own request parameter but still
     * writes its 401 status and header through httpRes.
     */
    @Context
    private HttpServletRequest httpReq;
    @Context
    private HttpServletResponse httpRes;
    
    // Init
    public CmResource(){}
    
	// GET CM Resource
    @GET
    @Produces({"application/rdf+xml", "application/xml"})
    @Path("/{strDomain}/{strChangeId}")
    @SuppressWarnings({ "deprecation", "unchecked", "unused", "rawtypes" })
	public Response getChangeRDF(@PathParam("strDomain") String strDomain, @PathParam("strChangeId") String strChangeId,@Context UriInfo info,@QueryParam("oslc.properties") String strPropertyFilters, @QueryParam("oslc.prefix") String strPrefix) throws Exception
    {
    	matrix.db.Context context = null;
    	DomainObject domainObj = null;
    	// The model starts with only the rdf prefix; the other prefixes are added inside the try
    	// once the header resource exists, and they only affect how the model is serialised.
    	Model model = ModelFactory.createDefaultModel();
    	model.setNsPrefix("rdf", RDF.getURI());    
        
        // The resource URI is this base URL joined with the service path of the request, so the
        // subject of every triple below depends on how the request reached the server.
        String baseUrl = MxUtils.getRealURl(httpReq);
        Resource resource = null;
        try
        {
        	
			// Create the main Resource for the Change
        	resource = CmModelUtils.createChangeRdfResourceHeader(model, UriUtils.join(new String[] {baseUrl, CmModelUtils.getServicePath(httpReq)}));
        	model.setNsPrefix("rdfs", RDFS.getURI());
        	model.setNsPrefix("dcterms", DCTerms.getURI());
        	model.setNsPrefix("oslc", "http://open-services.net/ns/core#");
        	model.setNsPrefix("oslc_cm", "http://open-services.net/ns/cm#");
          	// Authentication
            try
            {
                // Authentication can fail by throwing WebApplicationException or by returning
                // null; the null case is turned into a FrameworkException so both failures reach
                // the 401 branches below.
                context = performAuthentication(httpReq, httpRes, null);
                
                if (context == null) {
                	throw new FrameworkException("Invalid authentication: no matrix context");
                }
                                             
                // License check
                FrameworkLicenseUtil.checkLicenseReserved(context, new String[] {"PCS","ENO_BPS_TP"});                      
            }
            catch (WebApplicationException e)
            {
	    		// Status and header are set on the raw servlet response as well as on the returned
	    		// Response, so the client sees 401 with the OAuth realm challenge.
	    		httpRes.setStatus(401);
	    		httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
	    		return new OslcExceptionManager().toResponse( new OslcException(401, "Error in processing request"));
            }
            catch (FrameworkException e)
            {
	    		httpRes.setStatus(401);
	    		httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
	    		return new OslcExceptionManager().toResponse( new OslcException(401, e.getLocalizedMessage()));
            }
            
	     
	     // Admin names are looked up from symbolic names through schema properties, so the selects
	     // below follow whatever names the schema maps them to.
	     String strChangeOrderType = PropertyUtil.getSchemaProperty(context,"type_ChangeOrder");
	     String strChangeActionType = PropertyUtil.getSchemaProperty(context,"type_ChangeAction");
	     String strChangeRequestType = PropertyUtil.getSchemaProperty(context,"type_ChangeRequest");
	     String strIssueType = PropertyUtil.getSchemaProperty(context,"type_ISSUE");
	     // Each select string is used twice: once in the request list and once as the key for
	     // reading its value out of mpData, so both uses must stay identical.
	     String strSeverity = "attribute["+PropertyUtil.getSchemaProperty(context,"attribute_Severity")+"]";
	     String strEstimatedCompletionDate = "attribute["+PropertyUtil.getSchemaProperty(context,"attribute_EstimatedCompletionDate")+"]";
	     String strReportedAgainstDefault = "from["+PropertyUtil.getSchemaProperty(context,"relationship_ReportedAgainstChange")+"].to.physicalid";
	     String strOriginator = "attribute["+PropertyUtil.getSchemaProperty(context,"attribute_Originator")+"]";	     
	     String strSynopsis = "attribute["+PropertyUtil.getSchemaProperty(context,"attribute_Synopsis")+"]";
	     String strCategoryofChange = "attribute["+PropertyUtil.getSchemaProperty(context,"attribute_CategoryOfChange")+"]";
	     String strRelatedChangeRequestCA = "from["+PropertyUtil.getSchemaProperty(context,"relationship_ChangeAction")+"].to.physicalid";
	     String strRelatedChangeRequestCO = "from["+PropertyUtil.getSchemaProperty(context,"relationship_ChangeOrder")+"].to.physicalid";
	     String strRelatedChangeRequestCB = "from["+PropertyUtil.getSchemaProperty(context,"relationship_ChangeBreakdown")+"].to.physicalid";
	     // Walks the Resolved To relationship in the inbound direction, limited to objects of the
	     // Issue type on its from side.
	     String strRelatedissuesCA = "to["+PropertyUtil.getSchemaProperty(context,"relationship_ResolvedTo")+"].from["+PropertyUtil.getSchemaProperty(context,"type_Issue")+"].physicalid";
	     // The inbound Change Order and Change Action selects give the objects pointing at this
	     // change, while the outbound ones above give the objects this change points at.
	     String strRelatedissuesCO = "to["+PropertyUtil.getSchemaProperty(context,"relationship_ChangeOrder")+"].from.physicalid";	     
	     String strRelatedissuesCAction = "to["+PropertyUtil.getSchemaProperty(context,"relationship_ChangeAction")+"].from.physicalid";
	     
	     // These selects can yield several values, read further down as lists under exactly these
	     // keys.
	     List<String> relPattern = new ArrayList<String>();
	   	 relPattern.add(strRelatedChangeRequestCA);
	   	 relPattern.add(strRelatedChangeRequestCO);
	   	 relPattern.add(strRelatedChangeRequestCB);
	   	 relPattern.add(strRelatedissuesCA);
	   	 relPattern.add(strRelatedissuesCO);
	   	 relPattern.add(strRelatedissuesCAction);	   	 
	   	 
	   	 
	     // These headers are set only after authentication succeeds, so the 401 responses above go
	     // out without them.
	     httpRes.setHeader("OSLC-Core-Version", "2.0");
	     httpRes.setHeader("Access-Control-Allow-Origin", "*");
	     // The path segment strChangeId is used directly as the object id for every read below.
	     domainObj = new DomainObject(strChangeId);
	     
    	 //Properties to fetch
	     StringList listProperties = new StringList();
	     
	     // The order of selects does not matter because the result map is keyed by select string.
	     listProperties.add("type");
	     listProperties.add("name");
	     listProperties.add("revision");
	     listProperties.add("current");
	     listProperties.add("policy");
	     listProperties.add("description");
	     listProperties.add(DomainConstants.SELECT_ATTRIBUTE_TITLE);
	     listProperties.add("modified");
	     listProperties.add("originated");	   
	     listProperties.add(strOriginator);
	     listProperties.add(strSeverity);
	     listProperties.add(strSynopsis);
	     listProperties.add(strEstimatedCompletionDate);
	     listProperties.add(strCategoryofChange);
	     listProperties.add(strReportedAgainstDefault);
	     listProperties.add(strRelatedChangeRequestCA);
	     listProperties.add(strRelatedChangeRequestCO);
	     listProperties.add(strRelatedChangeRequestCB);
	     listProperties.add(strRelatedissuesCA);
	     listProperties.add(strRelatedissuesCO);
	     listProperties.add(strRelatedissuesCAction);
	     listProperties.add("physicalid");
	     listProperties.add(CESTAMP);
	     String strType ="";
	     
	     // An unrecognised or empty domain leaves strType as the empty string; none of these
	     // branches rejects the request.
	     if(UIUtil.isNotNullAndNotEmpty(strDomain) && strDomain.equals("changerequest"))
	     {
	    	 strType = strChangeRequestType;	    	 
	     }
	     else if(UIUtil.isNotNullAndNotEmpty(strDomain) && strDomain.equals("changeorder"))
	     {
	    	 strType = strChangeOrderType;
	     }
	     else if(UIUtil.isNotNullAndNotEmpty(strDomain) && strDomain.equals("changeaction"))
	     {
	    	 strType = strChangeActionType;
	     }	     
	     else if(UIUtil.isNotNullAndNotEmpty(strDomain) && strDomain.equals("issue"))
	     {
	    	 strType = strIssueType;
	     }
	     
	     domainObj.getInfo(context, listProperties,relPattern);
	     
	     // The static getInfo takes an array of ids and returns one map per id, so with a single
	     // id the first entry at index 0 holds this object's values.
	     String[] arrayObjectIds = new String[1];
	     arrayObjectIds[0] = strChangeId;
	     MapList changeMapList = DomainObject.getInfo(context, arrayObjectIds, listProperties);
	     //CMLogger debug statements
	     CMLogger.debug("changeMapList----"+changeMapList);
	     
	     Map mpData = (Map) changeMapList.get(0);
	     CMLogger.debug("mpData----" + mpData);

	     CMLogger.debug("NAME-----"+domainObj.getInfo(context, DomainConstants.SELECT_ATTRIBUTE_TITLE));
	     String strTitle = (String) mpData.get(DomainConstants.SELECT_ATTRIBUTE_TITLE);
	     String strName = (String) mpData.get("name");
	     String strResultantType = (String) mpData.get("type");
	     String strRevision = (String) mpData.get("revision");
	     String strDescription = (String) mpData.get("description");
	     String strCurrent = (String) mpData.get("current");
	     String strPolicy = (String) mpData.get("policy");
	     String strId     = (String) mpData.get("physicalid"); 
	     
	     String strOriginated = (String)mpData.get("originated");
	     String strModified = (String)mpData.get("modified");
	     // Reported Against is read as a single String, so only the relationship-list selects in
	     // relPattern are treated as multi-valued.
	     String strReportedAgainst = (String) mpData.get(strReportedAgainstDefault);
	  	 // These selects were flagged in relPattern as possibly multi-valued, so they are read as
	  	 // lists rather than cast to String.
	  	 StringList relatedChangeRequestCAList = OslcResourceUtils.toStringList(mpData.get(strRelatedChangeRequestCA));
	  	 StringList relatedChangeRequestCOList = OslcResourceUtils.toStringList(mpData.get(strRelatedChangeRequestCO));
	  	 StringList relatedChangeRequestCBList = OslcResourceUtils.toStringList(mpData.get(strRelatedChangeRequestCB));
	  	 String strSeverityVal =  (String)mpData.get(strSeverity);
	  	 String strSynopsisVal =  (String)mpData.get(strSynopsis);
	  	 String strCategoryofChangeVal =  (String)mpData.get(strCategoryofChange);
	  	 String strEstimatedCompletionDateVal =  (String)mpData.get(strEstimatedCompletionDate);
	  	 String strOriginatorVal =  (String)mpData.get(strOriginator);
	  
		 StringList strResolvedtoCA = OslcResourceUtils.toStringList(mpData.get(strRelatedissuesCA));
	  	 StringList strResolvedtoCO = OslcResourceUtils.toStringList(mpData.get(strRelatedissuesCO));
	  	 StringList strResolvedtoCAction = OslcResourceUtils.toStringList(mpData.get(strRelatedissuesCAction));	  	 
		     
	  	 //Adding default properties
	     resource.addProperty(DCTerms.identifier, model.createTypedLiteral(new String(strId)));
	     resource.addProperty(DCTerms.creator, model.createLiteral(strOriginatorVal, true));
	     resource.addProperty(DCTerms.description, model.createLiteral(strDescription, true));
	     // Stored dates come back in the platform's eMatrix date format, are parsed with it and
	     // rewritten as ISO strings typed xsd:dateTime; a value that does not parse throws
	     // ParseException, which the outer catch turns into a 400.
	     SimpleDateFormat format = new SimpleDateFormat(eMatrixDateFormat.getEMatrixDateFormat());
	     resource.addProperty(DCTerms.created, model.createTypedLiteral(OslcResourceUtils.toISODateString(format.parse(strOriginated)),XSDDatatype.XSDdateTime) );
	     resource.addProperty(DCTerms.modified, model.createTypedLiteral(OslcResourceUtils.toISODateString(format.parse(strModified)),XSDDatatype.XSDdateTime) );
	     // Severity is added as a subject here without a datatype, and again further down as an
	     // xsd:string literal.
	     resource.addProperty(DCTerms.subject, model.createTypedLiteral(strSeverityVal)); //Severity
	     // Category of change becomes an extra subject only when it has a value.
	     if(strCategoryofChangeVal != null && !strCategoryofChangeVal.isEmpty())
	     {
	     resource.addProperty(DCTerms.subject, model.createTypedLiteral(strCategoryofChangeVal));
	     }
	     // With an estimated completion date the close date is an xsd:dateTime literal; otherwise
	     // closeDate is added as an empty plain literal.
	     if(UIUtil.isNotNullAndNotEmpty(strEstimatedCompletionDateVal))
	     {
		     resource.addProperty(OslcCm.closeDate, model.createTypedLiteral(OslcResourceUtils.toISODateString(format.parse(strEstimatedCompletionDateVal)),XSDDatatype.XSDdateTime));
	     }
	     else
	     {
	    	 resource.addProperty(OslcCm.closeDate, "");
	     }
	     // Status is the name of the current lifecycle state, typed as xsd:string.
	     resource.addProperty(OslcCm.status, model.createTypedLiteral(strCurrent,XSDDatatype.XSDstring));
	     // XML entities in the object name are substituted before it becomes the short title.
	     resource.addProperty(OslcCore.shortTitle, model.createLiteral(Util.substituteEntitiesInElementContent(strName),true)); 
	     resource.addProperty(DCTerms.subject, model.createTypedLiteral(strSeverityVal,XSDDatatype.XSDstring));
	     // The rdf:type is the CM ChangeRequest class for every domain, including order, action
	     // and issue.
	     resource.addProperty(model.createProperty(RDF.getURI()+"type"),model.createResource("http://open-services.net/ns/cm#ChangeRequest"));
	     // The cestamp goes out as ETag; a client has to send this value back as If-Match for
	     // putChangeRequestRDF to accept an update.
	     httpRes.setHeader("ETag", (String) mpData.get(CESTAMP));
	     // Change actions get a title from the Synopsis attribute instead of the requirement and
	     // related-change links that the other domains get.
	     if(!strDomain.equals("changeaction")){	    	 
		    	 if(UIUtil.isNotNullAndNotEmpty(strReportedAgainst))
			     {
			     	resource.addProperty(OslcCm.affectsRequirement, model.createResource(OslcCommonUtils.getOSLCResourceURI(context, strReportedAgainst, httpReq)));
			     }
		    	// The three outbound lists are merged; the same id appearing twice yields the same
		    	// statement, which a Jena model holds only once.
		    	StringList strChangeRequestList = new StringList();
		    	strChangeRequestList.addAll(relatedChangeRequestCAList);
		    	strChangeRequestList.addAll(relatedChangeRequestCOList);
		    	strChangeRequestList.addAll(relatedChangeRequestCBList);
				     if(strChangeRequestList != null && !strChangeRequestList.isEmpty()){
							for (Iterator iterator = strChangeRequestList.iterator(); iterator.hasNext();) {
								String strChangeRequestId = (String) iterator.next();
								// Empty entries are skipped so that no resource is built from an
								// empty id.
								if(UIUtil.isNotNullAndNotEmpty(strChangeRequestId)){
									resource.addProperty(OslcCm.relatedChangeRequest, model.createResource(OslcCommonUtils.getOSLCResourceURI(context, strChangeRequestId, httpReq)));
								}
							} 
					 }
	     
	     }else{
	    	 resource.addProperty(DCTerms.title, model.createLiteral(strSynopsisVal, true));
	     }
	     
	     // Issues and changes connected to this change
	     StringList strEffectedChangeOrderORAction = new StringList();
	     strEffectedChangeOrderORAction.addAll(strResolvedtoCA);
             strEffectedChangeOrderORAction.addAll(strResolvedtoCO);
             strEffectedChangeOrderORAction.addAll(strResolvedtoCAction);
             if(strEffectedChangeOrderORAction != null && !strEffectedChangeOrderORAction.isEmpty()){
		 for (Iterator iterator = strEffectedChangeOrderORAction.iterator(); iterator.hasNext();) 
		 {
			 String strIssueOrChangeId = (String) iterator.next();
			 if(UIUtil.isNotNullAndNotEmpty(strIssueOrChangeId))
			 {
				 resource.addProperty(OslcCm.affectedByDefect, model.createResource(OslcCommonUtils.getOSLCResourceURI(context, strIssueOrChangeId, httpReq)));
			 }
		  }
	  }          
	     
        // Each comma-separated entry becomes one state name, so the list holds six names; together
        // with the policy and current state it is passed to OslcStatePredicates, and the resource
        // that call returns replaces the local one.
        String states = "oslc_cm:inprogress,oslc_cm:fixed,oslc_cm:closed,oslc_cm:approved,oslc_cm:reviewed,oslc_cm:verified";
        StringList StatesCollections = new StringList(); 
        StatesCollections.addAll(states.split(",")); 
        OslcStatePredicates lifecycleMapping = new OslcStatePredicates(); 
        resource = lifecycleMapping.getStatePredicateProperties(context, StatesCollections, resource, model, strPolicy, strCurrent);
        
        //Adding Change Request Service Provider
        resource = getChangeServiceProvider(resource.getURI(), model, resource, context, domainObj);
        }
        catch(Exception e)
      	{
         	// Any failure after authentication, including parse errors and missing objects, ends
         	// as a 400 that carries the exception message.
         	e.printStackTrace();
         	CMLogger.error("Exception--------"+e);
         	return new OslcExceptionManager().toResponse( new OslcException(HttpServletResponse.SC_BAD_REQUEST, "Error in processing request : "+e.getLocalizedMessage()));
      	}
        // Serialises the model with the change resource as the main subject.
        return OslcProviderUtils.responseRdf(model, resource.getURI());
    }
    
    
    
    /**
     * Update flow: authenticate, check the license, require If-Match, start a transaction, compare
     * If-Match with the stored cestamp, apply the body through updateChange and commit; each
     * failure maps to its own status code.
     */
    @PUT
    @Consumes({"application/rdf+xml", "application/xml"})
    @Produces({"application/rdf+xml", "application/xml"})
    @Path("/{strDomain}/{strChangeId}")
    public Response putChangeRequestRDF(CMResourceModel resourceModel, @PathParam("strDomain") final String strDomain, @PathParam("strChangeId") final String strChangeId,@Context UriInfo info, @QueryParam("oslc.properties") String strPropertyFilters, @QueryParam("oslc.prefix") String strPrefix) throws Exception{
    	CMLogger.debug("putChangeRequestRDF :: ACCEPT--"+httpReq.getHeader("Accept"));
    	
    	matrix.db.Context context = null;
    	Response response = null;
    	DomainObject domainObj = null;
    	boolean bTxStarted = false;
    	try {
    		StringList sListProperties = null;
    		// Authentication
            try {
                context = performAuthentication(httpReq, httpRes, null);
                
                if (context == null) {
                	throw new FrameworkException("Invalid authentication: no matrix context");
                }
                             
                // License check
                String[] sLicense = null;
                
                // A changerequest reserves the same license pair as the GETs; every other domain,
                // change action included, reserves the other pair.
                if(strDomain.equals("changerequest")){
                	sLicense = new String[] {"PCS","ENO_BPS_TP"};
        		}
        		else{
        			sLicense = new String[] {"CHG","ENO_ECM_TP"};
        		}
                FrameworkLicenseUtil.checkLicenseReserved(context, sLicense);
                
                        
            }catch (WebApplicationException e) {
	    		httpRes.setStatus(401);
	    		httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
	    		return new OslcExceptionManager().toResponse( new OslcException(401, "Error in processing request"));
            }catch (FrameworkException e) {
	    		httpRes.setStatus(401);
	    		httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
	    		return new OslcExceptionManager().toResponse( new OslcException(401, e.getLocalizedMessage()));
            }
    		// Authentication Successful
    		// Checking ETAG, whether it has changed, if not proceed further
    		String strEtag = httpReq.getHeader("If-Match");
    		
    		// A missing or empty If-Match is rejected with 400 before any transaction is started.
    		if(UIUtil.isNullOrEmpty(strEtag))
    		{
    			return new OslcExceptionManager().toResponse( new OslcException(HttpServletResponse.SC_BAD_REQUEST, "If-Match header is missing in the Header"));   			
    		}
    		else 
    		{
    			try{
    				// The transaction is opened before the cestamp is read so that the check and
    				// the update that follows run in the same transaction; bTxStarted is set only
    				// after the start succeeds.
    				ContextUtil.startTransaction(context, true);
    				bTxStarted=true;
    				//Fetch the current cestamp
    				domainObj = DomainObject.newInstance(context, strChangeId);
    				String strCESTAMP = domainObj.getInfo(context, CESTAMP);
    				
    				// The comparison is an exact string match; for example If-Match "124" against
    				// a stored cestamp "125" throws, the catch aborts the transaction and the
    				// client gets 412.
    				if(strCESTAMP.equals(strEtag) != true)
    				{
    					throw new FrameworkException();
    				}            			
    			}
    			catch(Exception e){
    				// A failure to open the object or read its cestamp, for example an unknown id,
    				// also ends in this branch and is reported as 412 rather than 404.
    				ContextUtil.abortTransaction(context);
    				return new OslcExceptionManager().toResponse( new OslcException(HttpServletResponse.SC_PRECONDITION_FAILED, "If-Match header does not match"));
    			}   			    			
    		}
    		
    		// oslc.properties is a comma-separated filter on which fields the body may change;
    		// when it is absent sListProperties stays null and is passed down as null.
    		if(UIUtil.isNotNullAndNotEmpty(strPropertyFilters)){
		          	sListProperties = StringUtil.split(strPropertyFilters,",");
	        }
    		
    		try{
    			// Commit happens only when updateChange returns normally; any update error becomes
    			// a 409 carrying the "Failed to update Change:" message.
    			updateChange(context, strDomain, resourceModel, sListProperties, strChangeId, httpReq);
    			ContextUtil.commitTransaction(context);
    			response = Response.status(200).type("application/rdf+xml").entity("").build();
    		}
    		catch(Exception e) 
    		{
    			return new OslcExceptionManager().toResponse( new OslcException(HttpServletResponse.SC_CONFLICT, e.getMessage()));
    		}
    		
    	}    	
    	catch(Exception e)
    	{
    		// Errors outside the inner blocks, such as a failure before authentication or while
    		// splitting the filter, become a 400.
    		return new OslcExceptionManager().toResponse( new OslcException(HttpServletResponse.SC_BAD_REQUEST, e.getMessage()));
    	}finally{
    	    // Always call abortTransaction if transaction is ongoing
    	    if (bTxStarted) ContextUtil.abortTransaction(context);
    	}

    	// On success the body is an empty string typed as RDF/XML with status 200.
    	return response;
    }    
    
    //Assign Change Request Service Provider
    @SuppressWarnings({ "rawtypes", "unchecked" })
	private Resource getChangeServiceProvider(String strChangeURI, Model model,Resource resource, matrix.db.Context context, DomainObject domainObj) throws FrameworkException{
		// Builds the service provider link for the RDF model; only strChangeURI, the object's
		// project and the model are used to derive it.
		StringList selectables = new StringList(10);			
		
		selectables.addElement("type");
		selectables.addElement("name");
		selectables.addElement("physicalid");
		
		CMLogger.debug ("strChangeURI-----------"+strChangeURI);

        String strBaseURL = strChangeURI.substring(0, strChangeURI.lastIndexOf("resources"));
      

        CMLogger.debug ("strBaseURL--------77-------"+strBaseURL);
        
       
        //Fetch the Project ID
        String strProject = domainObj.getInfo(context, "project");
        // Parameterised MQL: the positional arguments fill in type PnOProject, the object's
        // project as name, revision "-" and the physicalid select, and dump prints only the bare
        // value.
        String strProjectPhysicalIdQuery = "print bus $1 $2 $3 select $4 dump";
        String strProjectQueryResults = MqlUtil.mqlCommand(context,strProjectPhysicalIdQuery,new String[]{"PnOProject", strProject, "-", "physicalid"});
		// The provider URI is the base URL, the fixed path "application/v1/oslc/cm/services" and
		// the project physical id joined together.
		resource.addProperty(OslcCm.serviceProvider, model.createResource(UriUtils.join(new String[] {strBaseURL, "application/v1/oslc/cm/services", strProjectQueryResults})));
		
		return resource;
	}
    
    //Assign Change Request Service Provider
    @SuppressWarnings({ "rawtypes", "unchecked" })
	private Resource getChangeServiceProvider(String strChangeURI, TreeMap aboutNode,Resource resource, matrix.db.Context context, DomainObject domainObj) throws FrameworkException{
		// Same derivation as the Model overload, but the provider URI goes into a map instead of
		// the RDF model.
		StringList selectables = new StringList(10);			
		
		selectables.addElement("type");
		selectables.addElement("name");
		selectables.addElement("physicalid");
		
		CMLogger.debug ("strChangeURI-----------"+strChangeURI);

        // Same rule as above: text before the last "resources", and a URI without it throws.
        String strBaseURL = strChangeURI.substring(0, strChangeURI.lastIndexOf("resources"));
      
        CMLogger.debug ("strBaseURL--------77-------"+strBaseURL);
        
       
        //Fetch the Project ID
        String strProject = domainObj.getInfo(context, "project");
        String strProjectPhysicalIdQuery = "print bus $1 $2 $3 select $4 dump";
        String strProjectQueryResults = MqlUtil.mqlCommand(context,strProjectPhysicalIdQuery,new String[]{"PnOProject", strProject, "-", "physicalid"});
        // Stored under the key "oslcCm.serviceProvider" in the map passed in; the resource
        // argument is returned unchanged, which is null when getChangeJSON calls it.
        aboutNode.put("oslcCm.serviceProvider",UriUtils.join(new String[] {strBaseURL, "application/v1/oslc/cm/services", strProjectQueryResults}));
		return resource;
	}
    
    //GET CM Resource - Compact
    @SuppressWarnings("deprecation")
	@GET
    @Produces("application/x-oslc-compact+xml")
    @Path("/{strDomain}/{strChangeId}")
    public Response getChangeCompactRDF(@PathParam("strDomain") String strDomain,@PathParam("strChangeId") String strChangeId,@Context UriInfo info) throws Exception{
    	
    	
    	matrix.db.Context context = null;
    	DomainObject domainObj = null;
		Resource resource = null;
    	// The compact view uses a separate model factory and does not set the namespace prefixes
    	// that getChangeRDF adds.
    	Model model = OslcModelUtils.createEnoviaOslcModel();
         String strCreateDgUri = "";
         String strBaseUri = "";
         String baseUrl = MxUtils.getRealURl(httpReq);
         try
         {
          // Same subject URI rule as getChangeRDF: base URL joined with the service path of the
          // request.
          resource = OslcModelUtils.createCompactRdfResource(model, UriUtils.join(new String[] {baseUrl, CmModelUtils.getServicePath(httpReq)}));
         
         	// Unlike getChangeRDF, these headers are set before authentication, so they are also
         	// present on the 401 responses.
         	httpRes.setHeader("OSLC-Core-Version", "2.0");
         	httpRes.setHeader("Access-Control-Allow-Origin", "*");
         	// Authentication
            try
            {
                context = performAuthentication(httpReq, httpRes, null);
                
                if (context == null) {
                	throw new FrameworkException("Invalid authentication: no matrix context");
                }
                             
                // License check
                FrameworkLicenseUtil.checkLicenseReserved(context, new String[] {"PCS","ENO_BPS_TP"});
                
                        
            }catch (WebApplicationException e)
            {
	    		httpRes.setStatus(401);
	    		httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
	    		return new OslcExceptionManager().toResponse( new OslcException(401, "Error in processing request"));
            }

            catch (FrameworkException e)
            {
	    		httpRes.setStatus(401);
	    		httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
	    		return new OslcExceptionManager().toResponse( new OslcException(401, e.getLocalizedMessage()));
            }
            

    	     domainObj = new DomainObject(strChangeId);
    	     
	       	 //Properties to fetch
		     StringList listProperties = new StringList();
		     
		     listProperties.add("type");
		     listProperties.add("name");
		     listProperties.add("revision");
		     listProperties.add(DomainConstants.SELECT_ATTRIBUTE_TITLE);
		     listProperties.add(CESTAMP);	   
		    
		     // The instance form of getInfo with a list of selects returns one Map directly, keyed
		     // by select string.
		     Map mpData = domainObj.getInfo(context, listProperties);
		     
		     //CMLogger debug statements
		     CMLogger.debug("mpData----"+mpData);
		     
		     
		     CMLogger.debug("NAME-----"+domainObj.getInfo(context, DomainConstants.SELECT_ATTRIBUTE_TITLE));
		     
		     String strName = (String) mpData.get("name");
		     String strResultantType = (String) mpData.get("type");
		     String strRevision = (String) mpData.get("revision");
		     String strTitle = (String) mpData.get(DomainConstants.SELECT_ATTRIBUTE_TITLE);
		     
		   //Adding default properties
		     resource.addProperty(DCTerms.title, model.createTypedLiteral(new String(strTitle)));
		     resource.addProperty(OslcCore.label, model.createTypedLiteral(new String(strTitle)));
             
             // The base URI is the part before "/resources/v1/modeler/oslc"; if that text is
             // absent, split returns the whole URI as element 0 and the preview links are built on
             // it.
             strBaseUri = resource.getURI().split("/resources/v1/modeler/oslc")[0];
             
             CMLogger.debug("strCreateDgUri--"+strCreateDgUri);
             CMLogger.debug("strBaseUri CM--"+strBaseUri);
             
             // Preview links follow the pattern base + "/view/v1/oslc/cm/" + domain +
             // "/smallView/" or "/largeView/" + id, using the id from the path.
             String smallIconUrl = strBaseUri +"/view/v1/oslc/cm/"+strDomain+"/smallView/"+strChangeId;
             OslcModelUtils.createLargePreviewRdfResource(resource, strBaseUri +"/view/v1/oslc/cm/"+strDomain+"/largeView/"+strChangeId);
             OslcModelUtils.createSmallPreviewRdfResource(resource, smallIconUrl);
             // Content-Type is set on the servlet response in addition to what responseCompactRdf
             // produces.
             httpRes.setHeader("Content-Type", "application/x-oslc-compact+xml");
             httpRes.setHeader("Accept", "application/x-oslc-compact+xml");
             
             // The compact view sends the same cestamp ETag as the full view, so either
             // representation gives a usable If-Match for PUT.
             httpRes.setHeader("ETag", (String) mpData.get(CESTAMP));
        }
        catch(Exception e)
      	{
         	e.printStackTrace();
         	CMLogger.error("Exception--------"+e);
         	return new OslcExceptionManager().toResponse( new OslcException(HttpServletResponse.SC_BAD_REQUEST, "Error in processing request"));
      	}
      	 // The compact model is serialised around the resource URI created at the start of the
      	 // method.
      	 return OslcProviderUtils.responseCompactRdf(model, resource.getURI());
    }
    
    
    //GET CM Resource - Compact JSON
    @SuppressWarnings({"deprecation","unused"})
	@GET
    @Produces("application/x-oslc-compact+json")
    @Path("/{strDomain}/{strChangeId}")
    public Response getChangeJSON(@Context HttpServletRequest httpRequest,@Context UriInfo info, @Context HttpServletResponse httpResp,@PathParam("strChangeId") String strChangeId,@PathParam("strDomain") String strDomain) throws Exception{
    	matrix.db.Context context = null;
    	DomainObject domainObj = null;
    	Resource resource = null;
    	// The response body is built from nested TreeMaps, so keys come out sorted: "prefixes"
    	// before "rdf:about", and property keys alphabetically.
    	TreeMap jsonTree = new TreeMap();
    	TreeMap prefixNode = new TreeMap();
    	TreeMap aboutProperties = new TreeMap();
         String baseUrl = MxUtils.getRealURl(httpRequest);
         try
       	{
        	prefixNode.put("rdf", RDF.getURI());
        	prefixNode.put("rdfs", RDFS.getURI());
        	prefixNode.put("dcterms", DCTerms.getURI());
        	prefixNode.put("oslc", "http://open-services.net/ns/core#");
        	prefixNode.put("oslc_cm", "http://open-services.net/ns/cm#");
        	prefixNode.put("dsx", "http://www.3ds.com/ns/oslc#");
        	jsonTree.put("prefixes", prefixNode);
  	     	// Only OSLC-Core-Version is set here; unlike the RDF GETs this handler adds no ETag or
  	     	// Access-Control-Allow-Origin header.
  	     	httpResp.setHeader("OSLC-Core-Version", "2.0");
  	     
         	// Authentication
            try
            {
                // Authenticates with the request passed as a method parameter, while failures are
                // written to the injected httpRes field.
                context = performAuthentication(httpRequest, httpRes, null);
                
                if (context == null) {
                	throw new FrameworkException("Invalid authentication: no matrix context");
                }
                                             
                // License check
                FrameworkLicenseUtil.checkLicenseReserved(context, new String[] {"PCS","ENO_BPS_TP"});                      
            }
            catch (WebApplicationException e)
            {
	    		httpRes.setStatus(401);
	    		httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
	    		return new OslcExceptionManager().toResponse( new OslcException(401, "Error in processing request"));
            }
            catch (FrameworkException e)
            {
	    		httpRes.setStatus(401);
	    		httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
	    		return new OslcExceptionManager().toResponse( new OslcException(401, e.getLocalizedMessage()));
            }
         	
         	CMLogger.debug("context---USER------"+context.getUser());
    	     
    	     String strChangeOrderType   = PropertyUtil.getSchemaProperty(context,"type_ChangeOrder");
    	     String strChangeRequestType = PropertyUtil.getSchemaProperty(context,"type_ChangeRequest");
    	     String strIssueType = PropertyUtil.getSchemaProperty(context,"type_ISSUE");
    	     domainObj = new DomainObject(strChangeId);
    	     
	       	 //Properties to fetch
		     StringList listProperties = new StringList();
		     
		     listProperties.add("type");
		     listProperties.add("name");
		     listProperties.add("revision");
		     listProperties.add("current");
		     listProperties.add("description");
		     listProperties.add(DomainConstants.SELECT_ATTRIBUTE_TITLE);
		     listProperties.add("modified");
		     listProperties.add("originated");	   
		     // This select names the relationship and the HD_OSLC_URI attribute literally instead
		     // of resolving symbolic names, and reads that stored URI rather than a physical id.
		     listProperties.add("from[Reported Against Change].to.attribute[HD_OSLC_URI]");
		     listProperties.add("physicalid");
		     domainObj.getInfo(context, listProperties);
		   
		     // GET ALL THE MAIN CHANGE AND ITS PROPERTIES
		     
		     String[] arrayObjectIds = new String[1];
		     arrayObjectIds[0] = strChangeId;
		     // As in getChangeRDF, a one-element id array gives a one-element MapList whose first
		     // entry holds this object's values.
		     MapList changeMapList = DomainObject.getInfo(context, arrayObjectIds, listProperties);
		     
		     //CMLogger debug statements
		     CMLogger.debug("changeMapList----"+changeMapList);
		     
		     Map mpData = (Map) changeMapList.get(0);
		     CMLogger.debug("mpData----"+mpData);

		     CMLogger.debug("NAME-----"+domainObj.getInfo(context, DomainConstants.SELECT_ATTRIBUTE_TITLE));
		     String strTitle = (String) mpData.get(DomainConstants.SELECT_ATTRIBUTE_TITLE);
		     String strDescription = (String) mpData.get("description");
		     String strId     = (String) mpData.get("physicalid"); 
		     
		     String strOriginated = (String)mpData.get("originated");
		     String strModified = (String)mpData.get("modified");
		     String strReportedAgainst = (String) mpData.get("from[Reported Against Change].to.attribute[HD_OSLC_URI]");	    
		     
		     // Creator is the authenticated user from the context, not the Originator attribute
		     // that the RDF view uses, and the dates are the raw database strings rather than
		     // ISO-converted ones.
		     aboutProperties.put("dcterms.title",strTitle);
		     aboutProperties.put("dcterms.identifier",strId);
		     aboutProperties.put("dcterms.creator",context.getUser());
		     aboutProperties.put("dcterms.description",strDescription);
		     aboutProperties.put("dcterms.created",strOriginated);
		     aboutProperties.put("dcterms.modified",strModified);
		     // The map is stored by reference, so entries added after this line, including
		     // affectsRequirement and the service provider, still appear under "rdf:about".
		     jsonTree.put("rdf:about",aboutProperties);
		     
		     if(UIUtil.isNotNullAndNotEmpty(strReportedAgainst)){
			     	aboutProperties.put("oslcCm.affectsRequirement", strReportedAgainst);
			 } 
             
             //Adding Change Request Service Provider
             resource = getChangeServiceProvider(UriUtils.join(new String[] {baseUrl, CmModelUtils.getServicePath(httpRequest)}), aboutProperties, resource, context, domainObj);
        }
        catch(Exception e)
      	{
        	e.printStackTrace();
         	CMLogger.error("Exception--------"+e);
         	return new OslcExceptionManager().toResponse( new OslcException(HttpServletResponse.SC_BAD_REQUEST, "Error in processing request"));
      	}
        // The nested TreeMaps are handed to the JAX-RS runtime as the entity for the compact JSON
        // media type.
        return Response.ok(jsonTree).build();
    }
    
    /**
     * Applies a PUT body. Of the basic fields only the description is written, taking the first
     * value of its list. Relationships are synchronised for changerequest and changeorder. All
     * failures are rethrown with a "Failed to update Change:" prefix, which the caller returns as
     * 409.
     */
    @SuppressWarnings({ "unused", "unchecked", "rawtypes" })
	private static void updateChange(matrix.db.Context context, String strDomain, CMResourceModel resourceModel, List<String> sListProperties, final String strChangeId, HttpServletRequest httpReq) throws FrameworkException {

		try{
			
			// The helper instance supplies both the field maps built from the body and the key
			// used to recognise the description field.
			OslcResourceUtils oslcResourceUtils = new OslcResourceUtils();
			RdfCMDescription rdf = resourceModel.getRd();
			
			DomainObject changeObj = DomainObject.newInstance(context, strChangeId);
			
			// The basic field map is keyed by property name with a list of string values per key,
			// filtered by sListProperties; a null map skips basic updates entirely.
			Map basicFieldMap = oslcResourceUtils.getBasicFieldMap(rdf, sListProperties);
			if (basicFieldMap != null) {
				final Set keys = basicFieldMap.keySet();
				final Iterator iterBasicUpdate = keys.iterator();

				while (iterBasicUpdate.hasNext()) {
					String keyValue = (String) iterBasicUpdate.next();

					// Only the key equal to the DCTERMS description key is acted on; other keys in
					// the map are iterated but not written.
					if (oslcResourceUtils.getValue(OslcResourceUtils.DCTERMS_DESC).equals(keyValue))
						changeObj.setDescription(context, ((List<String>) basicFieldMap.get(keyValue)).get(0));
				}
			}

			if(!strDomain.equals("changeaction")){
				
				// The relationship field map groups target URLs by key and is filtered by the same
				// property list as the basic fields.
				Map relationshipFieldMap = oslcResourceUtils.getRelationshipFieldMap(rdf, sListProperties);
				updateRelationships(context, httpReq, strDomain, changeObj, relationshipFieldMap);
			}
			
		}catch (FrameworkException ex) {
			// Both catch blocks wrap the message with the same prefix, so putChangeRequestRDF can
			// report every failure here uniformly as 409.
			throw new FrameworkException("Failed to update Change:"+ex.getMessage());
		} catch (Exception ex) {
			throw new FrameworkException("Failed to update Change:"+ex.getMessage());
		}
	}   
    
    /**
     * Brings the outbound relationships of a change request or change order in line with the URLs
     * in the body: builds per-domain relationship definitions, reads currently connected objects
     * one level deep, disconnects those not requested and connects requested ones not yet present.
     */
    @SuppressWarnings({ "rawtypes", "unchecked", "unused" })
	private static void updateRelationships(matrix.db.Context context, HttpServletRequest httpReq, String strDomain, DomainObject changeObj, Map<String, List<String>> relationshipFieldMap) throws FrameworkException {
    	
    	// Symbolic names are resolved once here and reused both for the definition lists and for
    	// the proxy lookup map.
    	final String changeActionRelSymName = PropertyUtil.getSchemaProperty(context, "relationship_ChangeAction");
    	final String changeOrderRelSymName = PropertyUtil.getSchemaProperty(context, "relationship_ChangeOrder");
    	final String changeBreakdownRelSymName = PropertyUtil.getSchemaProperty(context, "relationship_ChangeBreakdown");
    	final String reportedAgainstChangeRelSymName = PropertyUtil.getSchemaProperty(context, "relationship_ReportedAgainstChange");
    	
    	final String changeActionTypeSymName = PropertyUtil.getSchemaProperty(context, "type_ChangeAction");
    	final String changeOrdeTypeSymName = PropertyUtil.getSchemaProperty(context, "type_ChangeOrder");
    	final String requirementTypeSymName = PropertyUtil.getSchemaProperty(context, "type_Requirement");
    	final String changeProxyTypeSymName = PropertyUtil.getSchemaProperty(context, "type_ChangeProxy");
    	final String requirementProxyTypeSymName = PropertyUtil.getSchemaProperty(context, "type_RequirementProxy");
    	
    	// Domain to list of {relation, direction, type} definitions; changerequest gets five
    	// entries and changeorder four, and any other domain has no entry.
    	final Map relationshipDefMap = new HashMap();
    	MapList relChangeRequestMapList = new MapList();
    	
    	Map relInfoMap = new HashMap();
    	relInfoMap.put("relation", changeActionRelSymName);
    	relInfoMap.put("direction", "from");
    	relInfoMap.put("type", changeActionTypeSymName);
    	
    	// Change Action appears twice in the changerequest list, once for the change action type
    	// and once for the change proxy type, so the same relationship serves both target types.
    	relChangeRequestMapList.add(relInfoMap);
    	
    	relInfoMap = new HashMap();
    	relInfoMap.put("relation", changeOrderRelSymName);
    	relInfoMap.put("direction", "from");
    	relInfoMap.put("type", changeOrdeTypeSymName);
    	
    	relChangeRequestMapList.add(relInfoMap);
    	
    	relInfoMap = new HashMap();
    	relInfoMap.put("relation", reportedAgainstChangeRelSymName);
    	relInfoMap.put("direction", "from");
    	relInfoMap.put("type", requirementTypeSymName);
    	
    	relChangeRequestMapList.add(relInfoMap);
    	
    	relInfoMap = new HashMap();
    	relInfoMap.put("relation", changeActionRelSymName);
    	relInfoMap.put("direction", "from");
    	relInfoMap.put("type", changeProxyTypeSymName);
    	
    	relChangeRequestMapList.add(relInfoMap);
    	
    	relInfoMap = new HashMap();
    	relInfoMap.put("relation", reportedAgainstChangeRelSymName);
    	relInfoMap.put("direction", "from");
    	relInfoMap.put("type", requirementProxyTypeSymName);
    	
    	relChangeRequestMapList.add(relInfoMap);
    	
    	relationshipDefMap.put("changerequest", relChangeRequestMapList);
    	
    	
    	MapList relChangeOrderMapList = new MapList();
    	
    	// For a change order the first definition uses Change Breakdown, pointing at change order
    	// targets.
    	relInfoMap = new HashMap();
    	relInfoMap.put("relation", changeBreakdownRelSymName);
    	relInfoMap.put("direction", "from");
    	relInfoMap.put("type", changeOrdeTypeSymName);
    	
    	relChangeOrderMapList.add(relInfoMap);
    	
    	relInfoMap = new HashMap();
    	relInfoMap.put("relation", reportedAgainstChangeRelSymName);
    	relInfoMap.put("direction", "from");
    	relInfoMap.put("type", requirementTypeSymName);
    	
    	relChangeOrderMapList.add(relInfoMap);
    	
    	relInfoMap = new HashMap();
    	relInfoMap.put("relation", changeActionRelSymName);
    	relInfoMap.put("direction", "from");
    	relInfoMap.put("type", changeProxyTypeSymName);
    	
    	relChangeOrderMapList.add(relInfoMap);
    	
    	relInfoMap = new HashMap();
    	relInfoMap.put("relation", reportedAgainstChangeRelSymName);
    	relInfoMap.put("direction", "from");
    	relInfoMap.put("type", requirementProxyTypeSymName);
    	
    	relChangeOrderMapList.add(relInfoMap);
    	
    	relationshipDefMap.put("changeorder", relChangeOrderMapList);
    			
    	// Maps a real target type to its proxy type: requirement to requirement proxy and change
    	// action to change proxy.
    	Map relaationshipProxyMap = new HashMap();
    	
    	relaationshipProxyMap.put(requirementTypeSymName, PropertyUtil.getSchemaProperty(context, "type_RequirementProxy"));
    	relaationshipProxyMap.put(changeActionTypeSymName, PropertyUtil.getSchemaProperty(context, "type_ChangeProxy"));
    	
    	    	
    	try {
    		
    		// A domain with no relationships above, such as issue, leaves its relationships alone.
    		if (relationshipFieldMap != null && relationshipDefMap.containsKey(strDomain)) {
				final Iterator relIterator = ((MapList)relationshipDefMap.get(strDomain)).iterator();
				Map typeRelMap = new HashMap();
				StringList slRelsList = new StringList();
				
				// typeRelMap maps each target type to its relationship; slRelsList may hold the
				// same relationship twice, which only repeats a name in the comma-joined pattern.
				while (relIterator.hasNext()) {
					Map relDefMap = (Map) relIterator.next();
					String relName = (String) relDefMap.get("relation");
					slRelsList.add(relName);
					typeRelMap.put((String) relDefMap.get("type"), relName);
				}

				String relPattern = String.join(",", slRelsList);
				List plids2Connect = new ArrayList();
				List ids2Connect = new ArrayList();
				List ids2Disconnect = new ArrayList();
				
				StringList objectSelects = new StringList();
	            objectSelects.add("physicalid");
	            objectSelects.add("name");
	            
	            StringList relSelects = new StringList();
	            relSelects.add("id");
				// Reads objects on the from side, one level deep, across all listed relationships
				// with any type, returning each object's physicalid and name and each connection's
				// id.
				MapList relChangeMapList = changeObj.getRelatedObjects(context, relPattern, "*", false, true, 1, objectSelects, relSelects, "", "", 0, "", "", new HashMap());
				
				// The configuration list is read once and passed to every URL resolution below.
				final List targetKeys = OslcServiceInvokeHelper.readConfigFile();
				final Iterator iterRelationshipUpdate = relationshipFieldMap.keySet().iterator();

				while (iterRelationshipUpdate.hasNext()) {
					// The keys of the body map only drive iteration; URLs under all keys are
					// merged into one list of physical ids to keep.
					String targetType = (String) iterRelationshipUpdate.next();
					final Iterator iterPlids = relationshipFieldMap.get(targetType).iterator();
					
					while (iterPlids.hasNext()) {
						String url = (String) iterPlids.next();
						// Each URL from the body is resolved to a physical id through the config
						// list and the modeler OSLC path prefix; the result is what gets compared
						// with existing connections.
						plids2Connect.add(OslcServiceInvokeHelper.getPhysicalId(httpReq, context, url, targetKeys, "/resources/v1/modeler/oslc",(String) relaationshipProxyMap.get("Change Action")));
					}
				}

				Iterator relChangeIterator = relChangeMapList.iterator();
				List plidExist = new ArrayList();

				// Diff against the current state: for example existing {A, B} with requested {B,
				// C} disconnects the connection to A and later connects C, while B is left
				// untouched.
				while (relChangeIterator.hasNext()) {
					final Map relMap = (Map) relChangeIterator.next();
					plidExist.add((String) relMap.get("physicalid"));
					
					if (!plids2Connect.contains(relMap.get("physicalid"))) {
						// The relationship select "id" comes back under the key "id[connection]",
						// which is the connection id that disconnect needs.
						ids2Disconnect.add((String) relMap.get("id[connection]"));
					}
				}
				
				if (!ids2Disconnect.isEmpty()) {
					// All unwanted connections are removed in a single disconnect call.
					DomainRelationship.disconnect(context, (String[]) ids2Disconnect.toArray(new String[ids2Disconnect.size()]));
				}
				
								
				relChangeIterator = plids2Connect.iterator();
				while (relChangeIterator.hasNext()) {
					String plid = (String) relChangeIterator.next();
					// Only requested ids not already connected are added, so sending the current
					// set again changes nothing.
					if (!plidExist.contains(plid)) {
						ids2Connect.add(plid);
					}
				}
				
				if (!ids2Connect.isEmpty()) {

					String phyId[] = (String[]) ids2Connect.toArray(new String[ids2Connect.size()]);
					// The types of all new targets are fetched in one call; the loop pairs each
					// result with phyId[i], relying on results coming back in the same order as
					// the ids.
					MapList relConnectMapList = DomainObject.getInfo(context, phyId, new StringList("type"));
					final Iterator iterRelConnectMapList = relConnectMapList.iterator();
					int i = 0;
					
					while (iterRelConnectMapList.hasNext()) {
						Map connRelMap = (Map) iterRelConnectMapList.next();
						// The relationship is chosen by the target's type through typeRelMap, with
						// the change object on the from side.
						DomainRelationship.connect(context, changeObj, (String) typeRelMap.get((String) connRelMap.get("type")), true,new String[] { phyId[i] });
						i++;
					}
					

				}

			}
    		
		} catch (MatrixException e) {
			// Database errors are rethrown as FrameworkException so updateChange can add its
			// prefix.
			throw new FrameworkException(e.getMessage());
		}        

    }
    
    /**
     * Returns the text between the first "[" and the first "]", e.g. "from[Change
     * Order].to.physicalid" gives "Change Order"; null or empty input gives "", and input without
     * a "]" fails in substring and is rethrown as a parsing error.
     */
    private static String parseRelationship(String relStatement) throws FrameworkException {
    	String relationship = "";
    	if (UIUtil.isNotNullAndNotEmpty(relStatement)){
    		try{
    			String startDelimiter = "[";
	    		String endDelimeter = "]";
	    		relationship = relStatement.substring(relStatement.indexOf(startDelimiter) + 1, relStatement.indexOf(endDelimeter));
    		}catch (Exception e) {
    			throw new FrameworkException("Relationship Parsing error, invalid Relationship ");
    		}
    	}
		return relationship;
    }
    
    /**
     * Returns everything after the first ".", e.g. "from[X].to.physicalid" gives "to.physicalid";
     * input with no "." yields indexOf -1 plus 1, so the whole string is returned.
     */
    private static String parseRelationshipDirection(String dirStatement) throws FrameworkException {
    	String relationshipDirection = "";
    	if (UIUtil.isNotNullAndNotEmpty(dirStatement)){
    		try{
    			String startDelimiter = ".";
	    		relationshipDirection = dirStatement.substring(dirStatement.indexOf(startDelimiter) + 1, dirStatement.length());
    		}catch (Exception e) {
    			throw new FrameworkException("Relationship Direction Parsing error, invalid Relationship ");
    		}
    	}
		return relationshipDirection;
    }
    
    private static String getPhysicalId(matrix.db.Context context, String strUrl) throws FrameworkException {
    	
    	// Takes the last path segment; split drops trailing empty strings, so
    	// ".../changeorder/ABC/" still yields "ABC".
    	final String[] arrStrSplit = strUrl.split("/");
    	String strPhysicalId = arrStrSplit[arrStrSplit.length - 1];
    	
    	try{
			// A segment that the platform does not accept as an object id is returned as the empty
			// string instead of throwing.
			if (!FrameworkUtil.isObjectId(context, strPhysicalId)) {
	        	strPhysicalId = "";
	    	}
    	}catch (Exception e) {
			throw new FrameworkException(e.getMessage()); 
		}
		
		return strPhysicalId;
    }
    
    
}
