/*
 * Translates a policy's lifecycle state into OSLC change-management flags and writes them onto a
 * Jena RDF resource. The constructor fills static tables shared by every instance. They map each
 * policy name to its states, and each state to a semicolon-separated list of prefixed predicates.
 * getStatePredicateProperties seeds every requested predicate as false, and
 * getStatePredicateValueMap turns on those listed for the state. Each flag is then added to the
 * resource as an xsd:boolean literal, with a property URI built from the model's namespace
 * prefixes.
 */
package com.lanvebex.oslc.utils;

import com.matrixone.apps.domain.util.FrameworkException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.util.StringList;

import org.apache.jena.datatypes.xsd.XSDDatatype;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.Resource;

public class OslcStatePredicates{

	private static Map<String, String> changeRequest = new HashMap<>();
	private static Map<String, String> fastTrackChange = new HashMap<>();
	private static Map<String, String> formalChange = new HashMap<>();
	private static Map<String, String> changeAction = new HashMap<>();
	private static Map<String, String> cancelled = new HashMap<>();
	private static Map<String, String> issue = new HashMap<>();
	/**
	 * Maps each policy name to its state table. Lookups are exact, so the fast-track key must be
	 * written "Fast track Change" as stored.
	 */
	private static Map<String, Map<String, String>> policyMap = new HashMap<>();

	/**
	 * Each construction puts the same entries into the shared static maps again, overwriting them
	 * with identical values.
	 */
	public OslcStatePredicates(){
		//Change Request
		changeRequest.put("Create","oslc_cm:inprogress");
		changeRequest.put("Evaluate","oslc_cm:inprogress");
		changeRequest.put("In Review","oslc_cm:approved");
		changeRequest.put("In Process CO","oslc_cm:approved;oslc_cm:reviewed");
		changeRequest.put("Complete","oslc_cm:approved;oslc_cm:reviewed;oslc_cm:fixed;oslc_cm:closed;oslc_cm:verified");
		changeRequest.put("Cancelled","oslc_cm:closed");

		//Fast Track Change
		fastTrackChange.put("Prepare","oslc_cm:inprogress");
		fastTrackChange.put("In Work","oslc_cm:inprogress;oslc_cm:approved");
		fastTrackChange.put("In Approval","oslc_cm:approved");
		fastTrackChange.put("Approved","oslc_cm:approved;oslc_cm:reviewed");
		fastTrackChange.put("Complete","oslc_cm:approved;oslc_cm:reviewed;oslc_cm:fixed");
		fastTrackChange.put("Implemented","oslc_cm:approved;oslc_cm:reviewed;oslc_cm:fixed;oslc_cm:closed;oslc_cm:verified");
		fastTrackChange.put("Cancelled","oslc_cm:closed");

		//Formal Change
		formalChange.put("Propose","oslc_cm:inprogress");
		formalChange.put("Prepare","oslc_cm:inprogress");
		formalChange.put("In Review","oslc_cm:inprogress");
		formalChange.put("In Work","oslc_cm:inprogress;oslc_cm:approved");
		formalChange.put("In Approval","oslc_cm:approved");
		formalChange.put("Approved","oslc_cm:approved;oslc_cm:reviewed");
		formalChange.put("Complete","oslc_cm:approved;oslc_cm:reviewed;oslc_cm:fixed");
		formalChange.put("Implemented","oslc_cm:approved;oslc_cm:reviewed;oslc_cm:fixed;oslc_cm:closed;oslc_cm:verified");
		formalChange.put("Cancelled","oslc_cm:closed");

		//Change Action
		changeAction.put("Prepare","oslc_cm:inprogress");
		changeAction.put("In Work","oslc_cm:approved");
		changeAction.put("In Approval","oslc_cm:approved");
		changeAction.put("Approved","oslc_cm:approved;oslc_cm:reviewed");
		changeAction.put("Complete","oslc_cm:approved;oslc_cm:reviewed;oslc_cm:fixed;oslc_cm:closed");
		
		cancelled.put("Cancelled","oslc_cm:closed");
		// Cancelled is merged in from its own map, giving Change Action six states.
		changeAction.putAll(cancelled);

		//Policy Issue
		issue.put("Create","oslc_cm:inprogress");
		issue.put("Assign","oslc_cm:inprogress");
		issue.put("Active","oslc_cm:inprogress;oslc_cm:approved");
		issue.put("Review","oslc_cm:approved;oslc_cm:reviewed");
		issue.put("Closed","oslc_cm:approved;oslc_cm:reviewed;oslc_cm:fixed;oslc_cm:closed;oslc_cm:verified");

		policyMap.put("Change Request",changeRequest);
		policyMap.put("Fast track Change",fastTrackChange);
		policyMap.put("Formal Change",formalChange);
		policyMap.put("Change Action",changeAction);
		policyMap.put("Issue",issue);
	}
	/**
	 * Both policy and state must be keys in the tables; an unknown policy or state yields null and
	 * the call fails with a NullPointerException.
	 */
	private StringList getPredicatesForState(Context context, String policyName,String state) throws FrameworkException{
		String predicatesStr = policyMap.get(policyName).get(state);
		// For example "oslc_cm:approved;oslc_cm:reviewed" becomes two entries.
		String[] predicates = predicatesStr.split(";");
		StringList predicatesList =	new StringList();
		predicatesList.addAll(predicates);
		return predicatesList;
	}
	/**
	 * For Change Request in state In Review with input {oslc_cm:approved=false,
	 * oslc_cm:closed=false}, the result holds approved=true and closed=false.
	 */
	public Map<String, Boolean> getStatePredicateValueMap(Context context,String policyName,
			String stateName,Map<String, Boolean> statePredicateMap) throws Exception{
		// Works on a copy, leaving the caller's map untouched; predicates of the state that were
		// not in the input are added as new true entries.
		Map<String,Boolean> resultMap = new HashMap<>(statePredicateMap);
		StringList oslcStatePredicates = getPredicatesForState(context,policyName,stateName); 
		for (int i = 0; i < oslcStatePredicates.size(); i++) {
			String predicate = (String) oslcStatePredicates.get(i);
			resultMap.put(predicate, Boolean.TRUE);
		}
		return resultMap;
	}
	public Resource getStatePredicateProperties(Context context,StringList solmPredicateList,Resource solmResource,
			Model solmModel,String policyName, String stateName) throws Exception{
		// Every requested predicate starts false, so the resource carries an explicit false for
		// each flag the state does not set.
		Map<String, Boolean> cmPredicateMap = new HashMap<>();
		for (int i = 0; i < solmPredicateList.size(); i++) {
			String predicate = (String) solmPredicateList.get(i);
			cmPredicateMap.put(predicate, Boolean.FALSE);
		}
		Map<String, Boolean> resultMap = getStatePredicateValueMap(context,policyName, stateName, cmPredicateMap);
		Set<String> keys = resultMap.keySet();
		for (String key :keys) {
			Boolean value = resultMap.get(key);
			Map<String, String> prefixMap = solmModel.getNsPrefixMap();
			// Each key must contain ':', since without it indexOf returns -1 and substring throws.
			// For "oslc_cm:fixed" the prefix is "oslc_cm" and the tag "fixed", so the property URI
			// is that prefix's namespace followed by "fixed".
			String prefix = key.substring(0,key.indexOf(':'));
			String tag = key.substring(key.indexOf(':')+1);
			// addProperty adds a statement rather than replacing one, so an existing value of the
			// same property on the resource stays alongside it.
			solmResource.addProperty(solmModel.createProperty(prefixMap.get(prefix)+tag),solmModel.createTypedLiteral(value,XSDDatatype.XSDboolean));
		}
		return solmResource;
	}
	
}
