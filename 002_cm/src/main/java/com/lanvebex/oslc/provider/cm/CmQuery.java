/*
 * Serves OSLC change-management queries over one collaborative space, either as RDF/XML built with
 * Jena or as a JSON map. The two GET handlers share one route and differ only in the media type
 * they produce. Each one authenticates the request into a database context, checks license
 * reservation, maps the domain path segment to a schema type name, finds matching objects and adds
 * one member entry per object keyed by its physicalid. Authentication and license failures return
 * 401 with an OAuth challenge header. Other failures return 500 for RDF and 400 for JSON.
 */
package com.lanvebex.oslc.provider.cm;

import com.lanvebex.oslc.provider.OslcException;
import com.lanvebex.oslc.provider.OslcExceptionManager;
import com.lanvebex.oslc.provider.OslcProviderUtils;
import com.lanvebex.oslc.provider.OslcService;
import com.lanvebex.oslc.query.OslcPLMQueryParser;
import com.lanvebex.oslc.utils.MxUtils;
import com.lanvebex.oslc.utils.OslcCommonUtils;
import com.lanvebex.oslc.utils.OslcLogger;
import com.lanvebex.oslc.utils.OslcXMLWriter;
import com.lanvebex.oslc.utils.UriUtils;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkLicenseUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.apps.framework.ui.UIUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import matrix.util.Pattern;
import matrix.util.StringList;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.vocabulary.DCTerms;
import org.apache.jena.vocabulary.RDFS;
import org.slf4j.Logger;

/**
 * Resources under /query. JAX-RS injects the servlet request and response into the two fields
 * below, and every handler reads headers from them and writes status and headers to them directly.
 */
@Path("/query")
public class CmQuery extends OslcService {

	public static Logger CMLogger = OslcLogger.logBack;
	
	@Context private HttpServletRequest		httpReq;
	@Context private HttpServletResponse	httpRes;

	/**
	 * Answers RDF/XML requests; oslc.select and oslc.where must both be non-empty, otherwise a 206
	 * response is returned and no search runs. The parsed where clause is passed, together with
	 * the type pattern and the collaborative space, to the space-scoped object search.
	 */
	@GET
	@Produces ({ "application/rdf+xml", "application/xml" })
	@Path("/{strDomain}/{strCollabSpace}")
	public Response	getCMQueryRDF(@Context UriInfo		uriInfo,
								  @PathParam("strDomain")	 	  String   strDomain,
			      			      @PathParam("strCollabSpace")    String   strCollabSpace,
								  @QueryParam("oslc.select")  String   strSelect,
								  @QueryParam("oslc.where")   String   strWhere) throws Exception {
		
		// Collects the query base resource and every member resource; it is serialized only at the
		// end, after all rows have been added.
		Model  	queryModel = CmModelUtils.createOslcModel();
		
        matrix.db.Context       context                        = null;
        MapList listRSPData     = null;
        // Externally visible base URL of the request, so that URIs in the output match the address
        // the client called.
        String realURl          = MxUtils.getRealURl(httpReq);
        Resource resQueryBase = null;
        
    try{
  		// The URI of this resource is both the subject returned with the response and the string
  		// trimmed later to form the base URL.
  		resQueryBase = CmModelUtils.createQueryBaseRdfResourceHeader(queryModel,
  											UriUtils.join(new String[] { realURl,CmModelUtils.getServicePath(httpReq)}), 
  													  "3DSPACE", "3DSPACE QUERY BASE  Change Management  Service Provider "); 
	
        
                
        // Prefixes only change how the serialized RDF abbreviates URIs, not the triples
        // themselves.
        queryModel.setNsPrefix("rdfs", RDFS.getURI());
    	queryModel.setNsPrefix("dcterms", DCTerms.getURI());
    	queryModel.setNsPrefix("oslc", "http://open-services.net/ns/core#");
    	queryModel.setNsPrefix("oslc_cm", "http://open-services.net/ns/cm#");
    	queryModel.setNsPrefix("dsx", "http://www.3ds.com/ns/oslc#");
    	
      try {
    	  // Authentication can fail by throwing WebApplicationException or by returning null. The
    	  // null case is turned into a FrameworkException so both end in the same 401 handling,
    	  // and a valid context must still pass the reservation check for the listed license
    	  // names.
    	  context = performAuthentication(httpReq, httpRes, strCollabSpace);
    	  String[] arrLics = { "PCS", "ENO_BPS_TP" };
    	  if (context==null)
			  throw new FrameworkException("Invalid authentication: no matrix context");
    	  else
    		  FrameworkLicenseUtil.checkLicenseReserved(context, arrLics);
		}catch( WebApplicationException ex ) {
			// Both failure branches set 401 and the challenge header on the raw servlet response
			// as well as building the OSLC error entity. This branch hides the cause, while the
			// next passes the framework message through.
			httpRes.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        	httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
        	OslcExceptionManager oslcExManager = new OslcExceptionManager();
        	return oslcExManager.toResponse(new OslcException(HttpServletResponse.SC_UNAUTHORIZED,"Error in processing request"));
			
		}catch( FrameworkException ex ) {
			httpRes.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        	httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
        	OslcExceptionManager oslcExManager = new OslcExceptionManager();
        	return oslcExManager.toResponse(new OslcException(HttpServletResponse.SC_UNAUTHORIZED, ex.getLocalizedMessage()));
		}
        // Symbolic names are resolved to actual schema type names at runtime; the proxy type is
        // used only to widen Change Action queries below.
        String strChangeOrderType = PropertyUtil.getSchemaProperty(context, "type_ChangeOrder");
        String strChangeRequestType = PropertyUtil.getSchemaProperty(context, "type_ChangeRequest");
        String strChangeActionType = PropertyUtil.getSchemaProperty(context, "type_ChangeAction");
        String strChangeProxyType = PropertyUtil.getSchemaProperty(context, "type_ChangeProxy");
        String strIssueType = PropertyUtil.getSchemaProperty(context, "type_ISSUE");
    	// Set before the 206 check, so a partial-content answer also carries the OSLC version and
    	// the open CORS header.
    	httpRes.setHeader("OSLC-Core-Version", "2.0");
    	httpRes.setHeader("Access-Control-Allow-Origin", "*");    	
    	
    	// A request missing either clause gets 206 and an error body instead of an unfiltered
    	// query.
    	if(UIUtil.isNullOrEmpty(strSelect)  || UIUtil.isNullOrEmpty(strWhere)) {
    		CMLogger.debug("Partial Content (One Select or where clause has been skipped)->>>>-----");
    		httpRes.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
        	httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
    		OslcExceptionManager oslcExManager = new OslcExceptionManager();
    		return oslcExManager.toResponse(new OslcException(HttpServletResponse.SC_PARTIAL_CONTENT,"Partial Content (One Select or where clause has been skipped)"));
    	}	
    	
    	CMLogger.debug("listRSPData-----------"+listRSPData);
    	// Only the exact lowercase segments changerequest, changeorder, changeaction and issue
    	// pick a type. Anything else, for example ChangeRequest, leaves strType empty, and that
    	// empty name goes into the type pattern below.
    	String strType = "";
    	if(UIUtil.isNotNullAndNotEmpty(strDomain) && strDomain.equals("changerequest")) {
    		strType = strChangeRequestType;
    	} else if(UIUtil.isNotNullAndNotEmpty(strDomain) && strDomain.equals("changeorder")) {
    		strType = strChangeOrderType;
    	} else if(UIUtil.isNotNullAndNotEmpty(strDomain) && strDomain.equals("changeaction")) {
    		strType = strChangeActionType;
    	} else if(UIUtil.isNotNullAndNotEmpty(strDomain) && strDomain.equals("issue")) {
    		strType = strIssueType;
    	}
    	
    	CMLogger.debug("QUERY strType---------"+strType);
    	
    	StringList slSelect = OslcPLMQueryParser.parseSelect(strSelect);
    	// Appended after parsing so every row carries the identifier the loop reads to build its
    	// resource URI, even when the client did not select it.
    	slSelect.add("physicalid");
    	CMLogger.debug("selectables---->>>>-----"+slSelect);
    	String whereClauses = OslcPLMQueryParser.parseWhere(strWhere);
    	CMLogger.debug("whereClauses->>>>-----"+whereClauses);
    	String strChangeAction = "Change Action";
    	// addPattern appends further types so that one search can match several. The check below
    	// compares the resolved schema name, not the domain segment, with the literal text.
    	Pattern typePattern = new Pattern(strType);
    	// Change Action queries also cover Change Proxy objects
    	if(strType.equalsIgnoreCase(strChangeAction)) {
    		typePattern.addPattern(strChangeProxyType);
    	}
    	MapList listChangeData = null;
    	try {
    		// Any exception from the search, whatever its cause, is reported as 404 naming the
    		// collaborative space.
    		listChangeData = OslcCommonUtils.getCollabSpaceObjects(context, typePattern.getPattern(), strCollabSpace, whereClauses, slSelect);
    	}catch(Exception ex) {
    		CMLogger.error("Resource not found (collaborative space not found)-->>>>>>---");
    		OslcExceptionManager oslcExManager = new OslcExceptionManager();
    		return oslcExManager.toResponse(new OslcException(HttpServletResponse.SC_NOT_FOUND,"Resource for "+strCollabSpace+" not found"));
    	}
    	
        String strHeaderURI = resQueryBase.getURI(); 	
       	// Keeps everything before the last occurrence of application in the header URI, so
       	// base/application/v1/... yields base/. If the word is absent, lastIndexOf gives -1,
       	// substring throws, and the outer catch returns 500.
       	String strBaseURL   = strHeaderURI.substring(0,strHeaderURI.lastIndexOf("application") ); 
       	CMLogger.debug("strBaseURL-------->>-------"+strBaseURL);
        
        CMLogger.debug("listChangeData="+listChangeData);
		if(listChangeData!=null && listChangeData.size()>0){
			
			// Each row becomes one resource typed strType, whose URI comes from getOSLCResourceURI
			// for the row's physicalid; updateResource then copies the row's selected values onto
			// it.
			for(int i=0; i<listChangeData.size(); ++i){
				Map mpData = (Map)listChangeData.get(i);
				String strChangeID  = (String)mpData.get("physicalid");   
				String strChangeTitle  = (String)mpData.get(DomainConstants.SELECT_ATTRIBUTE_TITLE);   
				
				Resource queryChangeBaseResource = CmModelUtils.createSChangeQueryRdfResourceHeader(queryModel, 
						OslcCommonUtils.getOSLCResourceURI(context, strChangeID, httpReq), strType);
				// Only logs the per-domain URL form; the resource itself uses the URI built just
				// above.
				CMLogger.debug("QUERY---"+UriUtils.join(new String[] { strBaseURL, "resources/v1/modeler/oslc/cm",strDomain,strChangeID}));
				OslcXMLWriter.updateResource(queryModel, queryChangeBaseResource ,mpData);
			}
		}
    } catch (Exception e) {    
        // Any exception not handled earlier, including URI trimming or resource writing, yields a
        // bare 500 with no body.
        e.printStackTrace();
        CMLogger.error("Exception--in method getRMQueryRDF------>>", e);
        return Response.status(500).build();
    }

    // Serializes the whole model, with the query base URI identifying the document.
    return OslcProviderUtils.responseRdf(queryModel, resQueryBase.getURI());
}
	      	      

	/**
	 * Answers JSON on the same route but never reads oslc.select or oslc.where. It lists every
	 * object of the mapped type whose project equals the collaborative space's name, and each
	 * member holds only a URL and a title.
	 */
	@GET
	@Produces ({ "application/json" })
	@Path("/{strDomain}/{strCollabSpace}")
	public Response	getCMQueryJSON(@Context UriInfo		uriInfo,
			@PathParam("strDomain")	 	  String   strDomain,
			@PathParam("strCollabSpace")    String   strCollabSpace) throws Exception {

			// A TreeMap keeps the top-level keys prefixes, member and rdf:about in sorted order
			// when the map is iterated for output.
			TreeMap<String,Object> jsonQuery  = new TreeMap<String,Object>();

			matrix.db.Context       context                        = null;
			MapList listRSPData     = null;
			MapList ml      = null;
			String realURl          = MxUtils.getRealURl(httpReq);

			TreeMap<String,Object> tmQueryBase = new TreeMap<String,Object>();

			jsonQuery.put("prefixes", CmModelUtils.createOslcModelJSON());
		try{
			// Stores under rdf:about whatever the helper returns after filling tmQueryBase with
			// the header URI and labels.
			jsonQuery.put("rdf:about", CmModelUtils.createQueryBaseJSONResourceHeader(tmQueryBase, 
			UriUtils.join(new String[] { realURl,CmModelUtils.getServicePath(httpReq)}), 
						 "3DSPACE", "3DSPACE QUERY BASE  Change Management  Service Provider "));

			try {
				context = performAuthentication(httpReq, httpRes, strCollabSpace);

				if (context==null)
					throw new FrameworkException("Invalid authentication: no matrix context");
				else
					FrameworkLicenseUtil.checkLicenseReserved(context, new String[] { "PCS", "ENO_BPS_TP" });

				}catch( WebApplicationException ex ) {
					httpRes.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
					httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
					OslcExceptionManager oslcExManager = new OslcExceptionManager();
					return oslcExManager.toResponse(new OslcException(HttpServletResponse.SC_UNAUTHORIZED,"Error in processing request"));

				}catch( FrameworkException ex ) {
					httpRes.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
					httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");
					OslcExceptionManager oslcExManager = new OslcExceptionManager();
					return oslcExManager.toResponse(new OslcException(HttpServletResponse.SC_UNAUTHORIZED, ex.getLocalizedMessage()));
				}
        // The proxy type is not resolved here, so a JSON Change Action query matches that single
        // type only.
        String strChangeOrderType = PropertyUtil.getSchemaProperty(context, "type_ChangeOrder");
        String strChangeRequestType = PropertyUtil.getSchemaProperty(context, "type_ChangeRequest");
        String strChangeActionType = PropertyUtil.getSchemaProperty(context, "type_ChangeAction");
        String strIssueType = PropertyUtil.getSchemaProperty(context, "type_ISSUE");
    	httpRes.setHeader("OSLC-Core-Version", "2.0");
    	httpRes.setHeader("Access-Control-Allow-Origin", "*");
               
    	CMLogger.debug("listRSPData-----------"+listRSPData);
    	String strType = "";
    	if(UIUtil.isNotNullAndNotEmpty(strDomain) && strDomain.equals("changerequest")) {
    		strType = strChangeRequestType;
    	} else if(UIUtil.isNotNullAndNotEmpty(strDomain) && strDomain.equals("changeorder")) {
    		strType = strChangeOrderType;
    	} else if(UIUtil.isNotNullAndNotEmpty(strDomain) && strDomain.equals("changeaction")) {
    		strType = strChangeActionType;
    	} else if(UIUtil.isNotNullAndNotEmpty(strDomain) && strDomain.equals("issue")) {
    		strType = strIssueType;
    	}
    	
    	CMLogger.debug("QUERY strType---------"+strType);
    	
    	// strCollabSpace is used as an object id and its name becomes the project filter; a space
    	// named Alpha gives project=='Alpha'. Any failure in this lookup lands in the outer catch
    	// and returns 400.
    	String strCollName = (String) ((Map) DomainObject.getInfo(context, new String[]{strCollabSpace}, new StringList(DomainConstants.SELECT_NAME)).get(0)).get(DomainConstants.SELECT_NAME);
    	StringBuilder sbWhereClause = new StringBuilder()
    			.append("project")
    			.append("=='")
    			.append(strCollName)
    			.append("'");    	
    	
    	String SEARCH_OBJ_WHR_CLAUSE = sbWhereClause.toString();
    	CMLogger.debug("SEARCH_OBJ_WHR_CLAUSE="+SEARCH_OBJ_WHR_CLAUSE);
		ml = new MapList();
		
		// Every pattern argument is the wildcard, so only the type and the project where clause
		// filter results; the select list fixes which keys each row map holds.
		ml = DomainObject.findObjects(context,
				  strType,
				  "*",
				  "*", 
				  "*",
				  "*",
				  SEARCH_OBJ_WHR_CLAUSE,
				  true,
				  MxUtils.stringList(new String[] {"id","physicalid","type",DomainConstants.SELECT_ATTRIBUTE_TITLE,"description","project"}));
    	
    	CMLogger.debug("strType------"+strType);
    	// Unlike the RDF handler, this base is built from the servlet path; if it lacks the word
    	// application, substring throws and the request gets 400.
    	String strHeaderURI = UriUtils.join(new String[] { realURl,httpReq.getServletPath()});

    	CMLogger.debug(strHeaderURI+"------");
       	String strBaseURL   = strHeaderURI.substring(0,strHeaderURI.lastIndexOf("application") );
       	CMLogger.debug("strBaseURL--------77-------"+strBaseURL);
        
    	CMLogger.debug("listChangeData="+ml);
        ArrayList<Object> members = new ArrayList<Object>();
		if(ml!=null && ml.size()>0){
			HashMap<String,Object> tempHashMap = new HashMap<String,Object>();

			// Each member URL is base, resources/v1/modeler/oslc/cm, the domain with a trailing
			// slash and the physicalid joined, with the row's title passed as the header label.
			for(int i=0; i<ml.size(); ++i){
				Map mpData = (Map)ml.get(i);
				String strChangeID  = (String)mpData.get("physicalid");   

				String strChangeTitle = (String)mpData.get(DomainConstants.SELECT_ATTRIBUTE_TITLE);
				
				TreeMap<String,Object> tmChange= new TreeMap<String,Object>();
				CmModelUtils.createQueryBaseJSONResourceHeader(tmChange,
						UriUtils.join(new String[] { strBaseURL, "resources/v1/modeler/oslc/cm",strDomain+"/",strChangeID}), strChangeTitle, "");
				CMLogger.debug("QUERY---"+UriUtils.join(new String[] { strBaseURL, "resources/v1/modeler/oslc/cm",strDomain,strChangeID}));
				members.add(tmChange);
				// The member key is set only inside the loop, so an empty result leaves it out of
				// the JSON entirely.
				jsonQuery.put("member", members);
			}
		}
    } catch (Exception e) {    
    	e.printStackTrace();
        CMLogger.error("Exception--", e);
        OslcExceptionManager oslcExManager = new OslcExceptionManager();
        // Any failure after the prefixes are stored, including the name lookup and the search,
        // becomes 400 with a generic message.
        return oslcExManager.toResponse(new OslcException(HttpServletResponse.SC_BAD_REQUEST,"Error in processing request"));
    }
    CMLogger.debug("listRSPData------22--------="+ml);

    // The TreeMap is returned as the entity, and the JAX-RS provider for application/json
    // serializes it.
    return Response.ok(jsonQuery).build();
}
}
