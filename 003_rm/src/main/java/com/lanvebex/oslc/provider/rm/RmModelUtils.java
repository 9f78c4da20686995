package com.lanvebex.oslc.provider.rm;

import com.lanvebex.oslc.model.OslcCore;
import com.lanvebex.oslc.model.OslcModelUtils;

import java.util.List;
import java.util.TreeMap;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.Property;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.impl.Util;
import org.apache.jena.vocabulary.DCTerms;
import org.apache.jena.vocabulary.RDF;
import org.apache.jena.vocabulary.RDFS;

/**
 * Static helpers that build RM RDF resources and JSON dialog beans. Inherited OslcModelUtils
 * helpers are reachable through this class too.
 */
public class RmModelUtils extends OslcModelUtils {

	/**
	 * Create rdf model for ENOVIA OSLC model.
	 * 
	 * @return
	 */
	public static Model createOslcModel() {

		// A fresh model on each call. Prefixes affect only serialization, not the triples.
		Model oslcModel = ModelFactory.createDefaultModel();
		oslcModel.setNsPrefix("rdf", RDF.getURI());
		oslcModel.setNsPrefix("rdfs", RDFS.getURI());
		oslcModel.setNsPrefix("dcterms", DCTerms.getURI());
		oslcModel.setNsPrefix("oslc", "http://open-services.net/ns/core#");
		// Unlike the JSON map below, this registers oslc_rm and no dsx.
		oslcModel.setNsPrefix("oslc_rm", "http://open-services.net/ns/rm#");

		return oslcModel;
	}

	/**
	 * Create rdf model for ENOVIA OSLC JSON model.
	 * 
	 * @return
	 */
	public static TreeMap<Object, Object> createEnoviaOslcModelJSON() {

		// TreeMap keeps keys sorted, so iteration order is dcterms, dsx, oslc, rdf, rdfs, whatever
		// the insertion order.
		TreeMap<Object, Object> enoviaJSONMap = new TreeMap<Object, Object>();
		enoviaJSONMap.put("rdf", RDF.getURI());
		enoviaJSONMap.put("rdfs", RDFS.getURI());
		enoviaJSONMap.put("dcterms", DCTerms.getURI());
		enoviaJSONMap.put("oslc", "http://open-services.net/ns/core#");
		enoviaJSONMap.put("dsx", "http://www.3ds.com/ns/oslc#");

		return enoviaJSONMap;
	}

	/**
	 * Creates the catalog provider rdf.
	 * 
	 * @param oslcModel
	 * @param catalogUri
	 * @param description
	 * @param title
	 * @return
	 */
	public static Resource createCatalogResource(Model oslcModel, String catalogUri, String title, String description) {

		// createResource with an existing URI yields the same node, so a second call adds further
		// titles and descriptions to one resource.
		Resource catalogProviderResource = oslcModel.createResource(catalogUri);

		catalogProviderResource.addProperty(RDF.type, OslcCore.ServiceCatalogProvider);
		catalogProviderResource.addProperty(DCTerms.title, title);
		catalogProviderResource.addProperty(DCTerms.description, description);
		return catalogProviderResource;
	}

	/**
	 * Creates the header part of query resource
	 * 
	 * @param oslcModel
	 * @param queryUri
	 * @param queryId
	 * @param description
	 * @return
	 */
	public static Resource createQueryBaseRdfResourceHeader(Model oslcModel, String queryUri, String queryId, String description) {
		Resource queryResourceBase = oslcModel.createResource(queryUri);
		// queryId and description are accepted but never written to the resource.
		queryResourceBase.addProperty(RDF.type, OslcCore.responseInfo);

		return queryResourceBase;
	}

	/**
	 * Creates query base resource; the requirement argument is not used
	 * 
	 * @param oslcModel
	 * @param queryUri
	 * @param queryId
	 * @param description
	 * @param requirement
	 * @return
	 */
	public static Resource createQueryBaseRdfResource(Model oslcModel, String queryUri, String queryId, String description, String requirement) {
		return createQueryBaseRdfResourceHeader(oslcModel, queryUri, queryId, description);
	}

	/**
	 * Creates the creation dialog JSON resource.
	 * 
	 * @param creationDialogBeanList
	 * @param dialogURL
	 * @param dialID
	 * @param strDialogLabel
	 * @param strDlgDesc
	 * @param strResourceType
	 * @return Dialog resource list (i.e. TreeMap)
	 */
	public static TreeMap<String, List<OslcRMJSONBean>> creationDialogJSONResource(List<OslcRMJSONBean> creationDialogBeanList, String dialogURL, String dialID, String strDialogLabel,
			String strDlgDesc, Property strResourceType) {

		// The caller's list is changed. The new bean is appended and that same list is put in the
		// map, so repeated calls with one list accumulate beans.
		TreeMap<String, List<OslcRMJSONBean>> creationResMap = new TreeMap<String, List<OslcRMJSONBean>>();
		OslcRMJSONBean creationDialogBean = new OslcRMJSONBean();
		creationDialogBean.setResourceType(strResourceType.toString());
		creationDialogBean.setTitle(strDialogLabel);
		creationDialogBean.setUsage(OslcCore.Default.toString());
		creationDialogBean.setHeightHint("500px");
		// The 500px by 600px hints match those of the RDF dialog in selectionDialogRdfResource.
		creationDialogBean.setWidthHint("600px");
		creationDialogBean.setDialog(dialogURL);

		creationDialogBeanList.add(creationDialogBean);

		creationResMap.put("creationDialog", creationDialogBeanList);
		return creationResMap;

	}

	/**
	 * Creates the Selection Dialog JSON Resource.
	 * 
	 * @param selectionDialogBeanList
	 * @param dialogURL
	 * @param dialID
	 * @param strDialogLabel
	 * @param strDlgDesc
	 * @param strResourceType
	 * @return Dialog resource list (i.e. TreeMap)
	 */
	public static TreeMap<String, List<OslcRMJSONBean>> selectionDialogJSONResource(List<OslcRMJSONBean> selectionDialogBeanList, String dialogURL, String dialID, String strDialogLabel,
			String strDlgDesc, Property strResourceType) {
		// Same bean as creationDialogJSONResource. Only the map key differs: "selectionDialog".
		TreeMap<String, List<OslcRMJSONBean>> selectionResMap = new TreeMap<String, List<OslcRMJSONBean>>();
		OslcRMJSONBean selectionDialogBean = new OslcRMJSONBean();
		selectionDialogBean.setResourceType(strResourceType.toString());
		selectionDialogBean.setTitle(strDialogLabel);
		selectionDialogBean.setUsage(OslcCore.Default.toString());
		selectionDialogBean.setHeightHint("500px");
		selectionDialogBean.setWidthHint("600px");
		selectionDialogBean.setDialog(dialogURL);

		selectionDialogBeanList.add(selectionDialogBean);

		selectionResMap.put("selectionDialog", selectionDialogBeanList);
		return selectionResMap;

	}

	/**
	 * Creates the selection dialog rdf resource and attaches it to the service.
	 * 
	 * @param resService
	 * @param dialogURL
	 * @param dialID
	 * @param strDialogLabel
	 * @param strDlgDesc
	 * @param strResourceType
	 * @return
	 */
	public static Resource selectionDialogRdfResource(Resource resService, String dialogURL, String dialID, String strDialogLabel, String strDlgDesc, Property strResourceType) {
		Model rdfModel = resService.getModel();
		// createResource with a type yields a new blank node typed oslc:Dialog.
		Resource selectionDialogResource = rdfModel.createResource(OslcCore.Dialog);
		// dialID and strDlgDesc are not written to the dialog.
		selectionDialogResource.addProperty(OslcCore.dialog, rdfModel.createResource(dialogURL));
		selectionDialogResource.addProperty(OslcCore.hintHeight, "500px");
		selectionDialogResource.addProperty(OslcCore.hintWidth, "600px");
		selectionDialogResource.addProperty(OslcCore.usage, OslcCore.Default);
		selectionDialogResource.addProperty(DCTerms.title, strDialogLabel);
		selectionDialogResource.addProperty(OslcCore.resourceType, strResourceType);
		// The resource must already have an oslc:service property whose value is a resource.
		// Otherwise getProperty returns null and this line throws NullPointerException. With
		// several services, Jena returns an arbitrary one.
		resService.getProperty(OslcCore.service).getResource().addProperty(OslcCore.selectionDialog, selectionDialogResource);
		return selectionDialogResource;
	}

	/**
	 * Creates prefix defination rdf resource.
	 * 
	 * @param resService
	 * @return
	 */
	public static Resource createPrefixDefinationRdfResource(Resource resService) {
		Model rdfModel = resService.getModel();

		Resource prefixDefinition = rdfModel.createResource(OslcCore.PrefixDefinition);
		prefixDefinition.addProperty(OslcCore.rmPrefixBase, "http://open-services.net/ns/core#");
		prefixDefinition.addProperty(OslcCore.rmPrefix, "oslc");
		resService.getProperty(OslcCore.service).getResource();

		// Only this oslc_rm definition is returned.
		prefixDefinition = rdfModel.createResource(OslcCore.PrefixDefinition);
		prefixDefinition.addProperty(OslcCore.rmPrefixBase, "http://open-services.net/ns/rm#");
		prefixDefinition.addProperty(OslcCore.rmPrefix, "oslc_rm");

		return prefixDefinition;

	}

	/**
	 * Create Requirement Query Rdf Resource Header
	 * 
	 * @param oslcModel
	 * @param requirmentURL
	 * @param QueryID
	 * @param strTitle
	 * @return
	 */
	public static Resource createSPReqQueryRdfResourceHeader(Model oslcModel, String requirmentURL, String QueryID, String strTitle) {

		Resource requirementSPResource = oslcModel.createResource(requirmentURL);
		requirementSPResource.addProperty(RDF.type, OslcRm.Requirement);
		// The title is taken from QueryID, not strTitle. The escaped literal is marked as well-formed XML.
		requirementSPResource.addProperty(DCTerms.title, oslcModel.createLiteral(Util.substituteEntitiesInElementContent(QueryID),true));

		return requirementSPResource;

	}

	/**
	 * Create Requirement Collection Query Rdf Resource Header
	 * 
	 * @param oslcModel
	 * @param baseQueryUrl
	 * @param projectID
	 * @param strTitle
	 * @return
	 */
	public static Resource createSPReqCollectionQueryRdfResourceHeader(Model oslcModel, String baseQueryUrl, String projectID, String strTitle) {

		Resource requirementCollectionSPResource = oslcModel.createResource(baseQueryUrl);
		requirementCollectionSPResource.addProperty(RDF.type, OslcRm.RequirementCollection);
		// The title is taken from projectID, not strTitle. The literal is marked as well-formed
		// XML.
		requirementCollectionSPResource.addProperty(DCTerms.title, oslcModel.createLiteral(projectID,true));

		return requirementCollectionSPResource;

	}
}
