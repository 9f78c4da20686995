/*
 * Static helpers that build Jena RDF models and their JSON equivalents for OSLC change-management
 * discovery documents. The model factories register namespace prefixes, and the header helpers
 * create or reuse a resource by URI and give it a type. The capability and dialog helpers create
 * new blank nodes in the same model as the resource they are given and link them from it. Callers
 * therefore create a model first, then a header resource in it, then attach capabilities and
 * dialogs; the one selection-dialog overload that attaches through oslc:service needs that service
 * to exist already. The JSON helpers fill and return maps or lists that the caller passes in.
 */
package com.lanvebex.oslc.provider.cm;

import com.lanvebex.oslc.model.OslcCore;
import com.lanvebex.oslc.model.OslcModelUtils;

import jakarta.servlet.http.HttpServletRequest;

import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.Property;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.vocabulary.DCTerms;
import org.apache.jena.vocabulary.RDF;
import org.apache.jena.vocabulary.RDFS;

public class CmModelUtils extends OslcModelUtils {

	/**
	 * Returns prefix-to-namespace pairs for JSON output. The TreeMap keeps the keys sorted, so
	 * iteration yields dcterms, dsx, oslc, oslc_cm, rdf, rdfs in that order.
	 */
	public static TreeMap<Object,Object> createOslcModelJSON() {
		TreeMap<Object,Object> map = new TreeMap<Object,Object>();
		map.put("rdf", RDF.getURI());
		map.put("rdfs", RDFS.getURI());
		map.put("dcterms", DCTerms.getURI());
		map.put("oslc", "http://open-services.net/ns/core#");
		map.put("oslc_cm", "http://open-services.net/ns/cm#");
		map.put("dsx","http://www.3ds.com/ns/oslc#");
		return map;
	}
	
	/**
	 * Registers the same prefixes as createOslcModel except oslc_cm. Prefixes only shape how the
	 * model is written out, so CM terms in a catalog model are written without that prefix.
	 */
	public static Model createOslcCatalogModel() {
		Model model = ModelFactory.createDefaultModel();
		model.setNsPrefix("rdf", RDF.getURI());
		model.setNsPrefix("rdfs", RDFS.getURI());
		model.setNsPrefix("dcterms", DCTerms.getURI());
		model.setNsPrefix("oslc", "http://open-services.net/ns/core#");
		model.setNsPrefix("dsx","http://www.3ds.com/ns/oslc#");
		return model;
	}
	
	public static Model createOslcModel() {
		Model model = ModelFactory.createDefaultModel();
		model.setNsPrefix("rdf", RDF.getURI());
		model.setNsPrefix("rdfs", RDFS.getURI());
		model.setNsPrefix("dcterms", DCTerms.getURI());
		model.setNsPrefix("oslc", "http://open-services.net/ns/core#");
		model.setNsPrefix("oslc_cm", "http://open-services.net/ns/cm#");
		model.setNsPrefix("dsx","http://www.3ds.com/ns/oslc#");
		return model;
	}
	
	/**
	 * createResource with a URI returns the model's resource for that URI, so two calls with the
	 * same URL add properties to the same node rather than making a second one.
	 */
	public static Resource createCatalogResource(Model model, String strServerURL, String strTitle, String strDesc) {
		Resource serviceCatalog = model.createResource(strServerURL);
		serviceCatalog.addProperty(RDF.type, OslcCore.ServiceCatalogProvider);
		serviceCatalog.addProperty(DCTerms.title, strTitle);
		serviceCatalog.addProperty(DCTerms.description, strDesc);
		return serviceCatalog;
	}
	
	/**
	 * Only the rdf:type is written; the title, description and type arguments are not used.
	 */
	public static Resource createServiceProviderResource(Model model, String strServerURL, String strTitle, String strDesc, String strType) {
		Resource serviceProvider = model.createResource(strServerURL);
		serviceProvider.addProperty(RDF.type, OslcCore.ServiceProvider);
		return serviceProvider;
	}
	
	/**
	 * createResource with a type makes a new blank node typed oslc:Service, so each call adds a
	 * separate service to the provider, even for the same domain.
	 */
	public static Resource createServiceProviderResourceService(Model oRdfModel, Resource serviceProvider, String strDomainCap) {
		Resource service = oRdfModel.createResource(OslcCore.Service);
		service.addProperty(OslcCore.domain, oRdfModel.createResource(strDomainCap));
		serviceProvider.addProperty(OslcCore.service, service);
		return service;
	}
	public static Resource createCatalogResourceServiceProvider(Model model, String strServerURL, String strTitle, String strDesc) {
		Resource serviceCatalog = model.createResource(strServerURL);
		serviceCatalog.addProperty(RDF.type, OslcCore.ServiceProvider);
		serviceCatalog.addProperty(DCTerms.title, strTitle);
		serviceCatalog.addProperty(DCTerms.description, strDesc);
		return serviceCatalog;
	}
	
	public static Resource createChangeRdfResourceHeader(Model model, String strId) {
		Resource oChangeRdfResource = model.createResource(strId);
		return oChangeRdfResource;
	}
	
	public static Resource createQueryRdfResource(Resource oChangeRdfResource,String strQueryBaseURL,String strResourceLabel,String qTitle, String sResourceShapeURL,Property oResourceType) {
		return createQueryRdfResource(oChangeRdfResource, strQueryBaseURL, strResourceLabel, qTitle, sResourceShapeURL, oResourceType, true);
	}
	
	/**
	 * A new blank QueryCapability node carrying the query base, label, title, shape and type is
	 * linked from the given resource through oslc:queryCapability. It is created in the resource's
	 * own model, so the resource must come from a model.
	 */
	public static Resource createQueryRdfResource(Resource oChangeRdfResource,String strQueryBaseURL,String strResourceLabel,String qTitle, String sResourceShapeURL,Property oResourceType, boolean flg) {
		Model model = oChangeRdfResource.getModel();
		Resource queryCapability = model.createResource(OslcCore.QueryCapability);
		queryCapability.addProperty(OslcCore.queryBase, model.createResource(strQueryBaseURL));
		if (flg) {
			queryCapability.addProperty(OslcCore.usage, OslcCore.Default);
		}
		queryCapability.addProperty(OslcCore.label, strResourceLabel);
		queryCapability.addProperty(DCTerms.title, qTitle);
		queryCapability.addProperty(OslcCore.resourceShape, model.createResource(sResourceShapeURL));
		queryCapability.addProperty(OslcCore.resourceType, oResourceType);
		oChangeRdfResource.addProperty(OslcCore.queryCapability, queryCapability);
		return queryCapability;
	}
	public static Resource createQueryBaseRdfResourceHeader(Model model,String strServerURL,String strTitle,String strDesc) {
		Resource serviceRes = model.createResource(strServerURL);
		serviceRes.addProperty(RDF.type, OslcCm.responseInfo);
		return serviceRes;
	}

	public static Resource createRootServiceRdfResource(Model model,String strServerURL,String strTitle,String strDesc) {
		Resource serviceRes = model.createResource(strServerURL);
		serviceRes.addProperty(RDF.type, OslcCm.Description);
		serviceRes.addProperty(DCTerms.title, strTitle);
		serviceRes.addProperty(DCTerms.description, strDesc);
		return serviceRes;
	}
	
	/**
	 * Writes into the caller's map and returns that same map; any existing rdf:about or type entry
	 * is replaced.
	 */
	public static TreeMap<String, Object> createQueryBaseJSONResourceHeader(TreeMap<String,Object> map,String strServerURL,String strTitle,String strDesc) {
		map.put("rdf:about", strServerURL);
		map.put("type", OslcCm.responseInfo.toString());
		return map;
	}
	
	public static Resource createServiceRdfResource(Model model,String strServiceId,String sService,String serviceName) {
		Resource serviceRes = model.createResource(strServiceId);
		serviceRes.addProperty(RDF.type, OslcCm.service);
		serviceRes.addProperty(DCTerms.title, serviceName);
		return serviceRes;
	}
	public static Resource selectionChangeReqDialogRdfResource(Resource oChangeRdfResource,String strQueryBaseURL, Property oResourceType, String strSumm,String sResourceShapeURL) {
		return selectionChangeReqDialogRdfResource(oChangeRdfResource, strQueryBaseURL, oResourceType, strSumm, sResourceShapeURL,true);
	}
	/**
	 * Adds the caller's usage and then Default when flg is set. Because a model is a set of
	 * statements, a usage equal to Default leaves a single usage statement. The hints are fixed at
	 * 460 by 550 pixels, and the resource type is always change request, whatever oResourceType
	 * is.
	 */
	public static Resource selectionChangeReqDialogRdfResource(Resource oChangeRdfResource,String strQueryBaseURL, Property oResourceType, String strSumm,String sResourceShapeURL, boolean flg) {
		Model model = oChangeRdfResource.getModel();
		Resource dialog = model.createResource(OslcCore.Dialog);
		dialog.addProperty(OslcCore.dialog, model.createResource(strQueryBaseURL));
		dialog.addProperty(OslcCore.hintHeight, "460px");
		dialog.addProperty(OslcCore.hintWidth, "550px");
		dialog.addProperty(OslcCore.usage, oResourceType);
		if (flg) {
			dialog.addProperty(OslcCore.usage, OslcCore.Default);
		}
		dialog.addProperty(DCTerms.title, strSumm);
		dialog.addProperty(OslcCore.resourceType, OslcCm.changeRequest);
		oChangeRdfResource.addProperty(OslcCore.selectionDialog, dialog);
		return dialog;
	}
	public static Resource selectionDialogRdfResource(Resource oChangeRdfResource,String strQueryBaseURL, Property oResourceType, String strSumm,String sResourceShapeURL) {
		return selectionDialogRdfResource(oChangeRdfResource, strQueryBaseURL, oResourceType, strSumm, sResourceShapeURL, true);
	}
	/**
	 * Builds the same statements as selectionChangeReqDialogRdfResource; only the order of the two
	 * usage additions differs, which does not change the graph.
	 */
	public static Resource selectionDialogRdfResource(Resource oChangeRdfResource,String strQueryBaseURL, Property oResourceType, String strSumm,String sResourceShapeURL, boolean flg) {
		Model model = oChangeRdfResource.getModel();
		Resource dialog = model.createResource(OslcCore.Dialog);
		dialog.addProperty(OslcCore.dialog, model.createResource(strQueryBaseURL));
		dialog.addProperty(OslcCore.hintHeight, "460px");
		dialog.addProperty(OslcCore.hintWidth, "550px");
		if (flg) {
			dialog.addProperty(OslcCore.usage, OslcCore.Default);
		}
		dialog.addProperty(OslcCore.usage, oResourceType);
		dialog.addProperty(DCTerms.title, strSumm);
		dialog.addProperty(OslcCore.resourceType, OslcCm.changeRequest);
		oChangeRdfResource.addProperty(OslcCore.selectionDialog, dialog);
		return dialog;
	}
	/**
	 * Unlike the two overloads above, this one always sets Default usage, takes the resource type
	 * from the caller and uses 500 by 600 pixel hints.
	 */
	public static Resource selectionDialogRdfResource(Resource oChangeRdfResource,String strQueryBaseURL, String usage, String strSumm,String sResourceShapeURL,Property oResourceType) {
		Model model = oChangeRdfResource.getModel();
		Resource dialog = model.createResource(OslcCore.Dialog);
		dialog.addProperty(OslcCore.dialog, model.createResource(strQueryBaseURL));
		dialog.addProperty(OslcCore.hintHeight, "500px");
		dialog.addProperty(OslcCore.hintWidth, "600px");
		dialog.addProperty(OslcCore.usage, OslcCore.Default);
		dialog.addProperty(DCTerms.title, strSumm);
		dialog.addProperty(OslcCore.resourceType, oResourceType);
		// the dialog is attached to the service of the given resource
		oChangeRdfResource.getProperty(OslcCore.service).getResource().addProperty(OslcCore.selectionDialog, dialog);
		return dialog;
	}
	
	/**
	 * The type depends on an exact, case-sensitive match. Change Request, Change Order and Change
	 * Action all become change requests, Issue becomes an issue, and any other value, such as
	 * change order, leaves the resource untyped. A null type throws at the first equals.
	 */
	public static Resource createSChangeQueryRdfResourceHeader(Model model,String strServerURL,String strChangeType) {
		Resource oChangeRdfResource = model.createResource(strServerURL);
		if ((strChangeType.equals("Change Request")) || (strChangeType.equals("Change Order")) || (strChangeType.equals("Change Action"))){
		oChangeRdfResource.addProperty(RDF.type, OslcCm.changeRequest);
		}
		else if(strChangeType.equals("Issue")){
			oChangeRdfResource.addProperty(RDF.type, OslcCm.issue);
		}
		return oChangeRdfResource;
	}
	
	/**
	 * Fills the caller's map in place, keyed by RDF property, and returns it; the URL and
	 * description arguments are not written.
	 */
	public static HashMap<Property, Object> createSChangeQueryJSONResourceHeader(HashMap<Property, Object> hm,String strServerURL,String strTitle,String strDesc) {
		hm.put(RDF.type, OslcCm.change);
		hm.put(DCTerms.title,strTitle);
		return hm;
	}
	
	/**
	 * The header comes from OslcModelUtils. On top of it, the title is set from sService and the
	 * description from serviceName, and a new blank oslc:Service node carrying the domain is
	 * linked.
	 */
	public static Resource createServiceProviderRdfResource(Model model,String strServiceId,String sService,String serviceName, String strDomainCap) {
		Resource serviceProvider = OslcModelUtils.createServiceProviderCMRdfResourceHeader(model, strServiceId, sService, serviceName);
		serviceProvider.addProperty(DCTerms.title, sService);
		serviceProvider.addProperty(DCTerms.description, serviceName);
		Resource service = model.createResource(OslcCore.Service);
		service.addProperty(OslcCm.domain,model.createResource(strDomainCap));
		serviceProvider.addProperty(OslcCore.service, service);
		return serviceProvider;
	}
	public static Resource creationDialogRdfResource(Resource oChangeRdfResource,String strQueryBaseURL, Property oResourceType, String strSumm,String sResourceShapeURL) {
		return creationDialogRdfResource(oChangeRdfResource, strQueryBaseURL, oResourceType, strSumm, sResourceShapeURL,true);
	}
	
	/**
	 * Creation dialogs use 505 by 680 pixel hints and are linked through oslc:creationDialog;
	 * usage and resource type are handled as in selectionDialogRdfResource.
	 */
	public static Resource creationDialogRdfResource(Resource oChangeRdfResource,String strQueryBaseURL, Property oResourceType, String strSumm,String sResourceShapeURL, boolean flg) {
		Model model = oChangeRdfResource.getModel();
		Resource dialog = model.createResource(OslcCore.Dialog);
		dialog.addProperty(OslcCore.dialog, model.createResource(strQueryBaseURL));
		dialog.addProperty(OslcCore.hintHeight, "505px");
		dialog.addProperty(OslcCore.hintWidth, "680px");
		if (flg) {
			dialog.addProperty(OslcCore.usage, OslcCore.Default);
		}
		dialog.addProperty(OslcCore.usage, oResourceType);
		dialog.addProperty(DCTerms.title, strSumm);
		dialog.addProperty(OslcCore.resourceType, OslcCm.changeRequest);
		oChangeRdfResource.addProperty(OslcCore.creationDialog, dialog);
	return dialog;
}
	/**
	 * Appends a new bean to the caller's list and stores that same list object under
	 * creationDialog, so later changes to the list show in the returned map. Its hints are 500 by
	 * 600 pixels, not the 505 by 680 of the RDF form.
	 */
	public static TreeMap<String, List<OslcCMJSONBean>> creationDialogJSONResource(List<OslcCMJSONBean> list, String strQueryBaseURL, String strResourceLabel, String strSumm,String sResourceShapeURL,Property oOutrURL) {
		TreeMap<String, List<OslcCMJSONBean>> oCRJSONData = new TreeMap<String, List<OslcCMJSONBean>>();
		OslcCMJSONBean ojslonbean = new OslcCMJSONBean();
		ojslonbean.setResourceType(oOutrURL.toString());
		ojslonbean.setTitle(strSumm);
		ojslonbean.setUsage(OslcCore.Default.toString());
		ojslonbean.setHeightHint("500px");
		ojslonbean.setWidthHint("600px");
		ojslonbean.setDialog(strQueryBaseURL);
		list.add(ojslonbean);
		oCRJSONData.put("creationDialog",list);
		return oCRJSONData;
	}
	/**
	 * Removes the first path segment and any query part from the request URI. For /app/a?b, the
	 * text after the leading slash, app/a?b, has its slash at index 3, which gives /a?b, and
	 * cutting at the question mark leaves /a. A single-segment URI such as /app is returned
	 * unchanged.
	 */
	protected static String getServicePath(HttpServletRequest request)
    {
      String opath = request.getRequestURI();
      if (opath.startsWith("/") && opath.substring(1).contains("/"))
      {
        String trimmed = opath.substring(1);
        opath = trimmed.substring(trimmed.indexOf("/"));
      }
      if (opath.contains("?"))
      {
        opath = opath.substring(0, opath.indexOf("?"));
      }
      
      return opath;
    }
}
