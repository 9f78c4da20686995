package com.lanvebex.oslc.provider.rm;

import com.lanvebex.oslc.provider.rm.resource.jaxb.OslcRmAffectedBy;
import com.lanvebex.oslc.provider.rm.resource.jaxb.OslcRmDecomposedBy;
import com.lanvebex.oslc.provider.rm.resource.jaxb.OslcRmSatisfiedBy;
import com.lanvebex.oslc.provider.rm.resource.jaxb.RdfRMDescription;
import com.lanvebex.oslc.query.OslcPLMDictionary;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.framework.ui.UIUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import matrix.util.StringList;

/**
 * OslcResourceUtils contains various utility methods specific to RM domain
 *
 */

public class OslcResourceUtils extends OslcPLMDictionary {

	/**
	 * Method to get the basic field map. 
	 * It creates a map with key and values of the basic description field
	 * @param rdfRequirement requirement source object
	 * @param propertiesArray filter properties
	 * @return Map map of basic fields
	 * @throws FrameworkException
	 */
	public Map<String, List<String>> getBasicFieldMap(RdfRMDescription rdfRequirement, List<String> propertiesArray) throws FrameworkException {

		Map<String, List<String>> descMap = new HashMap<>();
		StringList attribRequirementList = null;
		if(rdfRequirement.getDescription() != null && dico.containsKey(DCTERMS_DESC) && !isReadOnly(DCTERMS_DESC) && (propertiesArray == null || propertiesArray.isEmpty() ||  propertiesArray.contains(DCTERMS_DESC))) {			
			List<String> descrptionValueList = new ArrayList<>();
			String descString = rdfRequirement.getDescription().getValue();
			descrptionValueList.add(descString);
			descMap.put(getValue(DCTERMS_DESC), descrptionValueList);
		}
		return descMap;
	}

	/**
	 * Method to get the Attribute field map.
	 * It creates a field map with KEY values from data dictionary 
	 * @param rdfRequirement source requirement
	 * @param propertiesArray list of filter properties to be set, expectation is that only these values will set.
	 * @return list of attributes map 
	 * @throws FrameworkException 
	 */
	public Map<String, List<String>> getAttributeFieldMap(RdfRMDescription rdfRequirement, List<String> propertiesArray) throws FrameworkException {		
		Map<String, List<String>> descMap = new HashMap<>();
		StringList attribRequirementList = null;
		if(rdfRequirement.getSubject() != null && dico.containsKey(DCTERMS_SUBJECT)&& !isReadOnly(DCTERMS_SUBJECT) && (propertiesArray == null || propertiesArray.isEmpty() ||  propertiesArray.contains(DCTERMS_SUBJECT))) {			
			List<String> descrptionValueList = new ArrayList<>();
			String subjectVal = rdfRequirement.getSubject().getValue();
			descrptionValueList.add(subjectVal);
			descMap.put(formatAttribute("attribute[Requirement Category]"), descrptionValueList);
		}
		if(rdfRequirement.getTitle() != null && dico.containsKey(DCTERMS_TITLE)  && (propertiesArray == null || propertiesArray.isEmpty() ||  propertiesArray.contains(DCTERMS_TITLE))) {			
			List<String> descrptionValueList = new ArrayList<>();
			String strTitle = rdfRequirement.getTitle().getValue();
			descrptionValueList.add(strTitle);
			descMap.put(formatAttribute(getValue(DCTERMS_TITLE)), descrptionValueList);
		}
		return descMap;
	}
	
	 /**
	  * Method to get the relationship field map
	  * @param rdfRequirement source requirement
	  * @param propertiesArray filter properties. 
	  * @return map of relationship field map
	  * @throws FrameworkException
	  */
	public Map<String, List<String>> getRelationshipFieldMap(RdfRMDescription rdfRequirement, List<String> propertiesArray) throws FrameworkException {

		Map<String, List<String>> descMap = new HashMap<>();
		StringList attribRequirementList = null;
		if(rdfRequirement != null)   {
			if(dico.containsKey("oslc_rm:decomposedBy") && (propertiesArray == null || propertiesArray.isEmpty() ||  propertiesArray.contains("oslc_rm:decomposedBy"))){
				List<String> valueList = new ArrayList<String>();
				String strPropValue = null;
				List<OslcRmDecomposedBy> decomposedByList = rdfRequirement.getDecomposedByList();
				if(decomposedByList != null) {
					Iterator<OslcRmDecomposedBy> iterate = decomposedByList.iterator();
					while(iterate.hasNext()){
						strPropValue = iterate.next().getResource();
						if(strPropValue != null && !strPropValue.isEmpty()){
							valueList.add(strPropValue);
						}
					}
				} 
				descMap.put(getValue("oslc_rm:decomposedBy"), valueList);
				
			}

			if(dico.containsKey("oslc_rm:satisfiedBy") && (propertiesArray == null || propertiesArray.isEmpty() ||  propertiesArray.contains("oslc_rm:satisfiedBy"))){
				List<String> valueList = new ArrayList<String>();
				String strPropValue = null;
				List<OslcRmSatisfiedBy> satisfiedByList = rdfRequirement.getSatisfiedByList();
				if(satisfiedByList != null) {
					Iterator<OslcRmSatisfiedBy> iterate = satisfiedByList.iterator();
					while(iterate.hasNext()){
						strPropValue = iterate.next().getResource();
						if(strPropValue != null && !strPropValue.isEmpty()){
							valueList.add(strPropValue);
						}
					}
				} 
				descMap.put(getValue("oslc_rm:satisfiedBy"), valueList);
			}

			if(propertiesArray == null || propertiesArray.isEmpty() ||  propertiesArray.contains("oslc_rm:affectedBy")){
				List<String> valueList = new ArrayList<String>();
				String strPropValue = null;
				List<OslcRmAffectedBy> affectedByList = rdfRequirement.getAffectedByList();
				if(affectedByList != null) {
					Iterator<OslcRmAffectedBy> iterate = affectedByList.iterator();
					while(iterate.hasNext()){
						strPropValue = iterate.next().getResource();
						if(strPropValue != null && !strPropValue.isEmpty()){
							valueList.add(strPropValue);
						}
					}
				} 
				descMap.put(getValue("oslc_rm:affectedBy"), valueList);
			}
		}
		return descMap;
	}	
	 
	 
	 
		/**
		 * Utility function to format the attribute
		 * @param strAttribute attribute string
		 * @return formatted attribute
		 * @throws FrameworkException
		 */
		private static String formatAttribute(String strAttribute) throws FrameworkException {
			String strToken ="";
							
			if (UIUtil.isNotNullAndNotEmpty(strAttribute)) {
			try {
				strToken = strAttribute.substring(strAttribute.indexOf("[") + 1, strAttribute.indexOf("]"));
			} catch (Exception ex) {
				throw new FrameworkException("Attribute Parsing error, invalid Attribute ");
			}
			}
			return strToken;
		}
		
		
		/**
		 *  It takes a Date object and converts it to an ISO8601 string(yyyy-MM-dd'T'HH:mm'Z' )
		 * @param dateObj input Date object 
		 * @return string format if dateObject
		 */
		public static String toISODateString(Date dateObj) {
			TimeZone tz = TimeZone.getTimeZone("UTC");
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
			df.setTimeZone(tz);
			
			return df.format(dateObj);  	
			}

}
