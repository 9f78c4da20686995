/*
 * Answers OSLC requirement queries with RDF built in an Apache Jena model. Both GET endpoints add
 * namespace prefixes and a query base resource to the model. They answer 206 with no body when
 * oslc.select or oslc.where is missing, and otherwise translate both clauses with
 * OslcPLMQueryParser. One endpoint finds requirements by expanding the structure below an object
 * id, the other by searching a collaborative space. Every returned row becomes a resource header
 * plus the properties that updateResource adds, and the model is serialized against the base
 * resource URI. An exception inside the main block gives an empty 500.
 */
package com.lanvebex.oslc.provider.rm;

import com.lanvebex.oslc.provider.OslcException;
import com.lanvebex.oslc.provider.OslcExceptionManager;
import com.lanvebex.oslc.provider.OslcProviderUtils;
import com.lanvebex.oslc.provider.OslcService;
import com.lanvebex.oslc.query.OslcPLMDictionary;
import com.lanvebex.oslc.query.OslcPLMQueryParser;
import com.lanvebex.oslc.utils.MxUtils;
import com.lanvebex.oslc.utils.OslcCommonUtils;
import com.lanvebex.oslc.utils.OslcLogger;
import com.lanvebex.oslc.utils.UriUtils;
import com.lanvebex.requirements.ReqSchemaUtil;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MapList;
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

import java.util.Map;

import matrix.util.Pattern;
import matrix.util.StringList;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.vocabulary.DCTerms;
import org.apache.jena.vocabulary.RDF;
import org.apache.jena.vocabulary.RDFS;
import org.slf4j.Logger;

@Path("/query")
public class RmQuery extends OslcService {

	/**
	 * Public shared logger, the same instance as OslcLogger.logBack, also used by the static
	 * helpers below.
	 */
	public static Logger RMLogger =OslcLogger.logBack;
	
	/**
	 * Injected per request; supplies the base URL, the service path, the authentication input and
	 * the resource URIs.
	 */
	@Context
	private HttpServletRequest httpReq;
	@Context
	private HttpServletResponse httpRes;


	/**
	 * strRSPId serves twice: as the scope given to performAuthentication and as the object id
	 * whose structure is expanded.
	 */
	@GET
	@Produces({"application/rdf+xml", "application/xml"})
	@Path("rs_requirement/{strRSPId}")
	public Response rsRMQueryByRSP(@Context UriInfo uriInfo,@PathParam("strRSPId") String strRSPId,
			@QueryParam("oslc.select") String requestedSelect,@QueryParam("oslc.where") String requestedwhere
			)throws Exception {

		// Registering prefixes makes the serialized RDF use short qualified names instead of full
		// namespace URIs.
		Model model = ModelFactory.createDefaultModel();
		model.setNsPrefix("rdf", RDF.getURI());
		model.setNsPrefix("rdfs", RDFS.getURI());
		model.setNsPrefix("dcterms", DCTerms.getURI());
		model.setNsPrefix("oslc", "http://open-services.net/ns/core#");
		model.setNsPrefix("oslc_rm", "http://open-services.net/ns/rm#");
		
    Resource queryBaseResource = null;
    // Computed outside the try, so a failure here leaves the method as an exception rather than as
    // the 500 response.
    String baseURL = MxUtils.getRealURl(httpReq);
		try {
			
			// The URI of this resource is later both the response base and the source of
			// strBaseURL.
			queryBaseResource = RmModelUtils.createQueryBaseRdfResource(model, UriUtils.join(new String[]{baseURL, OslcCommonUtils.getServicePath(httpReq)}), 
					"3DSPACE", 
					"3DSPACE Query on Service provider  ", 
					"http://open-services.net/ns/rm#");

			// Set OSLC header
			httpRes.setHeader("OSLC-Core-Version", "2.0");
			httpRes.setHeader("Access-Control-Allow-Origin", "*");
			 matrix.db.Context ctx =null;
		try {
				// The inner try catches only authentication failures, so they alone map to 401
				// with an OAuth challenge; other exceptions reach the outer catch and become 500.
				ctx = performAuthentication(httpReq,httpRes, strRSPId);
		}catch (WebApplicationException e) {
			httpRes.setStatus(401);
			httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");

			OslcExceptionManager exceptionMgr=new OslcExceptionManager();
			return  exceptionMgr.toResponse(new OslcException(HttpServletResponse.SC_UNAUTHORIZED ,"Error in processing request"));
		}
  				
				RMLogger.debug("ctx------"+ctx.getUser()+"strRSPId--"+strRSPId);
				// Both clauses are required; lacking either, the reply is an empty 206 with no
				// RDF.
				if(UIUtil.isNullOrEmpty(requestedSelect) ||UIUtil.isNullOrEmpty(requestedwhere)) {
					RMLogger.debug("Partial Content (One Select or where clause has been skipped)->>>>-----");
					return Response.status(HttpServletResponse.SC_PARTIAL_CONTENT).build();
				}

				StringList selectables=OslcPLMQueryParser.parseSelect(requestedSelect);
				RMLogger.debug("selectables---->>>>-----"+selectables);
				String whereClauses=OslcPLMQueryParser.parseWhere(requestedwhere);
				// The parsed where clause may name the OSLC RM Requirement type by URI, so it is
				// replaced by the schema's requirement type name so that the database filter
				// compares real type names.
				whereClauses=whereClauses.replace("http://open-services.net/ns/rm#Requirement",ReqSchemaUtil.getRequirementType(ctx));
				RMLogger.debug("whereClauses->>>>-----"+whereClauses);

				DomainObject doRspObj=DomainObject.newInstance(ctx,strRSPId);
				RMLogger.debug("ctx--->>---"+ctx.getUser());

				String strQueryURL=queryBaseResource.getURI();
				// Takes the query URI up to its last "application"; if that text is absent,
				// lastIndexOf gives -1, substring throws, and the outer catch answers 500.
				String strBaseURL=strQueryURL.substring(0,strQueryURL.lastIndexOf("application"));
				RMLogger.debug("strBaseURL------->>-------"+strBaseURL);
				StringList reqSelectList=null;
				StringList relSelectList=null;
				MapList mlReqList=getRSPRelatedRequirements(ctx,doRspObj,selectables,whereClauses);
				// Keys come from the raw select text, such as "dcterms:identifier", because
				// updateResource looks them up in OslcPLMDictionary. Title, subject and
				// description are removed so updateResource adds no property for them; the title
				// reaches the resource through the header instead.
				StringList slSelect = FrameworkUtil.split(requestedSelect, ",");
				slSelect.remove("dcterms:title");
				slSelect.remove("dcterms:subject");
				slSelect.remove("dcterms:description");
				Map mapReq = null;
				int nListSize= mlReqList != null ? mlReqList.size() : 0;
				Resource rdfResource = null;

				if (mlReqList != null) {
					for (int i = 0; i < nListSize; i++) {
						mapReq = (Map)mlReqList.get(i);
						// physicalid yields the resource URI, the title attribute the header
						// title, and the description is always left empty.
						String attrId = (String)mapReq.get("physicalid");
						String attrTitle = (String)mapReq.get(DomainConstants.SELECT_ATTRIBUTE_TITLE);
						String attrDescription  = ""; 
						rdfResource =RmModelUtils.createSPReqQueryRdfResourceHeader(model, OslcCommonUtils.getOSLCResourceURI(ctx,attrId,httpReq),attrTitle,attrDescription);
						// Each row gets its own header resource; updateResource then adds the
						// selected properties to that same resource.
						rdfResource = updateResource(model, rdfResource, mapReq,slSelect);
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
				RMLogger.error("Exception -in method rsRMQueryByRSP--------="+e);
				return Response.status(HttpServletResponse.SC_INTERNAL_SERVER_ERROR).build();
			}  

			return OslcProviderUtils.responseRdf(model, queryBaseResource.getURI());
		}


	/**
	 * Same flow as rsRMQueryByRSP, but it also registers the dsx prefix, searches a collaborative
	 * space, and checks and parses select and where before authentication, so a request lacking
	 * either clause gets 206 before any login.
	 */
	@GET
	@Produces({"application/rdf+xml", "application/xml"})
	@Path("requirement/{strCollabSpace}")
	public Response rmQuerybyCollabSpace(@Context UriInfo uriInfo, @Context HttpServletResponse response,
			@PathParam("strCollabSpace") String strCollabSpace,
			@QueryParam("oslc.select") String requestedSelect,@QueryParam("oslc.where") String requestedwhere
			)throws Exception {

		Model model = ModelFactory.createDefaultModel();
		model.setNsPrefix("rdf", RDF.getURI());
		model.setNsPrefix("rdfs", RDFS.getURI());
		model.setNsPrefix("dcterms", DCTerms.getURI());
		model.setNsPrefix("dsx", "http://www.3ds.com/ns/oslc#");
		model.setNsPrefix("oslc", "http://open-services.net/ns/core#");
		model.setNsPrefix("oslc_rm", "http://open-services.net/ns/rm#");
		Resource queryBaseResource = null;
		String baseURL = null;
	    baseURL = MxUtils.getRealURl(httpReq);
		try {
			 matrix.db.Context ctx =null;

			queryBaseResource = RmModelUtils.createQueryBaseRdfResource(model, UriUtils.join(new String[]{baseURL, OslcCommonUtils.getServicePath(httpReq)}), "3DSPACE", 
					"3DSPACE QUERY BASE  REQUIREMENT  SERVICES Provider ", 
					"http://open-services.net/ns/rm#");
			if(UIUtil.isNullOrEmpty(requestedSelect) ||UIUtil.isNullOrEmpty(requestedwhere)){
				RMLogger.debug("Partial Content (One Select or where clause has been skipped)->>>>-----");
				return Response.status(HttpServletResponse.SC_PARTIAL_CONTENT).build();
			}

			StringList selectables=OslcPLMQueryParser.parseSelect(requestedSelect);
			RMLogger.debug("selectables---->>>>-----"+selectables);
			
			String whereClauses=OslcPLMQueryParser.parseWhere(requestedwhere);
			
			whereClauses=whereClauses.replace("http://open-services.net/ns/rm#Requirement",ReqSchemaUtil.getRequirementType(ctx));
			RMLogger.debug("whereClauses->>>>-----"+whereClauses);
			// Only OSLC-Core-Version is set here, on the response injected as a parameter; no CORS
			// header is added.
			response.setHeader("OSLC-Core-Version", "2.0");
			
				try {
					ctx = performAuthentication(httpReq,httpRes, strCollabSpace);
			}catch (WebApplicationException e) {
				httpRes.setStatus(401);
				httpRes.setHeader("WWW-Authenticate", "OAuth realm=\"3DEXP_Realm\"");

				OslcExceptionManager exceptionMgr=new OslcExceptionManager();
				return  exceptionMgr.toResponse(new OslcException(HttpServletResponse.SC_UNAUTHORIZED ,"Error in processing request"));
			}
					// Limits the search to the schema's requirement type.
					Pattern reqTypes = new Pattern(ReqSchemaUtil.getRequirementType(ctx));
					
				
					// Searches the collaborative space for objects of that type, filtered by the
					// translated where clause, and reads the parsed selectables.
					MapList mlReqList = OslcCommonUtils.getCollabSpaceObjects(ctx,reqTypes.getPattern(), strCollabSpace,whereClauses, selectables);
					RMLogger.debug("reqspecs-----------" + mlReqList);

					Map reqObj = null;
					Resource rdfResource = null;
					StringList slSelect = FrameworkUtil.split(requestedSelect, ",");
					
					slSelect.remove("dcterms:title");
					slSelect.remove("dcterms:subject");
					slSelect.remove("dcterms:description");
					
					if (mlReqList != null) {
						for (Map mapReq : MxUtils.mapList(mlReqList)) {
							String attrId = (String)mapReq.get("physicalid");
							String attrTitle = (String)mapReq.get(DomainConstants.SELECT_ATTRIBUTE_TITLE);
							String attrDescription  = "";
							
							rdfResource =RmModelUtils.createSPReqQueryRdfResourceHeader(model, OslcCommonUtils.getOSLCResourceURI(ctx,attrId,httpReq),attrTitle,attrDescription);
						    rdfResource = updateResource(model, rdfResource, mapReq,slSelect);
						 
					}
			
				}
			}
			 catch (Exception e) {
				e.printStackTrace();
				RMLogger.error("Exception -in method rsRMQueryByRSP--------="+e);
				return Response.status(HttpServletResponse.SC_INTERNAL_SERVER_ERROR).build();
			} 
		

		return OslcProviderUtils.responseRdf(model, queryBaseResource.getURI());
	}
    /*
     * Gets all requirements below an RSP by expanding the specification structure
     * and sub requirement relationships, keeping only objects of requirement type.
     */
    static public MapList getRSPRelatedRequirements(matrix.db.Context ctx,DomainObject doRspObj,StringList objSlct, String strWhere) throws FrameworkException {

      // Stays null only if getRelatedObjects itself returns null; callers check for that.
      MapList ml = null;

      try {

          // Following both spec structure and sub requirement relationships and letting chapters,
          // specifications and requirements through lets the expansion pass through chapters and
          // nested specifications. selectableType then keeps only requirement objects in the
          // result.
          Pattern pSpecStructure = new Pattern(ReqSchemaUtil.getSpecStructureRelationship(ctx)); 
          pSpecStructure.addPattern(ReqSchemaUtil.getSubRequirementRelationship(ctx));
          Pattern pToType = new Pattern(ReqSchemaUtil.getChapterType(ctx));
          pToType.addPattern(ReqSchemaUtil.getRequirementSpecificationType(ctx));
          pToType.addPattern(ReqSchemaUtil.getRequirementType(ctx));
          // Type, name, id, title and physicalid are always selected because callers read
          // physicalid and title from each row; the caller's selectables are appended after them.
          StringList sObjSlct = new StringList();
          sObjSlct.addElement(DomainConstants.SELECT_TYPE);
          sObjSlct.addElement(DomainConstants.SELECT_NAME);
          sObjSlct.addElement(DomainConstants.SELECT_ID);
          sObjSlct.addElement(DomainConstants.SELECT_ATTRIBUTE_TITLE);
          sObjSlct.addElement("physicalid");
          sObjSlct.addAll(objSlct);
          Pattern selectableType=new Pattern(ReqSchemaUtil.getRequirementType(ctx));
          StringList sRelSlct = new StringList(2);
          // Expands in the from direction only. Recurse level 0 and limit 0 put no bound on depth
          // or count, strWhere filters objects, and no relationship data is selected.
          ml = doRspObj.getRelatedObjects(ctx, pSpecStructure.getPattern(), pToType.getPattern(), sObjSlct, sRelSlct, false, true, (short)0, strWhere, "",0,selectableType,null,null);

      }catch (Exception e) {
            RMLogger.error("Error in method getRSPRelatedRequirements",e);
            // Logged and rethrown; in rsRMQueryByRSP the outer catch turns it into a 500.
            throw e;
      }
      return ml;
  } 
 
  
 /**
  * For each select key, the database selectable is looked up in OslcPLMDictionary and read from
  * the row, and non-empty values become literal properties. The namespace is chosen by the first
  * match among dcterms, dsx, oslc and rdf, and the local name is the text after the last colon.
  * For example, "dcterms:identifier" adds DCTerms URI + "identifier". A key matching none of the
  * four adds nothing.
  */
 private static Resource updateResource(Model model, Resource rdfResource, Map reqObj,StringList slSelect) {
		
	  String strKey = null;
	  String strValue = null;
	  String strName = null;
	  
	  try {
		  String reqSelectVal = null;
		  String relSelectVal = null;
		  String objSelectVal = null;
		  for(int i=0; i < slSelect.size(); i++){
			  strKey = (String)slSelect.get(i);
			  strValue = (String)reqObj.get(OslcPLMDictionary.dictionary.get(strKey));
			  if(UIUtil.isNotNullAndNotEmpty(strValue)){
				  strName = strKey.substring(strKey.lastIndexOf(":") + 1);
				  if(strKey.contains("dcterms")){
					 rdfResource.addProperty(model.createProperty( DCTerms.getURI() + strName), strValue);
				  }else if(strKey.contains("dsx")){
					 rdfResource.addProperty(model.createProperty( "http://www.3ds.com/ns/oslc#" + strName), strValue);		  
				  }else if(strKey.contains("oslc")){
					  rdfResource.addProperty(model.createProperty( "http://open-services.net/ns/core#" + strName), strValue);
				  }else if(strKey.contains("rdf")){
					  rdfResource.addProperty(model.createProperty(RDF.getURI() + strName), strValue);  
				  } 
				 
			  }
		  }
	} catch (Exception e) {
		e.printStackTrace();
		RMLogger.error("Error in method updateReqResource",e);
	}
	  
	  return rdfResource;   
}

}
