package com.lanvebex.oslc.provider.cm;

import com.lanvebex.oslc.provider.rm.resource.jaxb.OslcCmAffectsRequirement;
import com.lanvebex.oslc.provider.cm.resource.OslcCmRelatedChangeRequest;
import com.lanvebex.oslc.provider.cm.resource.RdfCMDescription;
import com.lanvebex.oslc.query.OslcPLMDictionary;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.framework.ui.UIUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import matrix.util.StringList;

public class OslcResourceUtils extends OslcPLMDictionary{

	public Map<String, List<String>> getBasicFieldMap(RdfCMDescription  desc,List<String> fieldFilters)throws FrameworkException{

		Map<String, List<String>> basicFields = new HashMap<String, List<String>>();
		String value;
		if(desc.getDescription() != null) {

			// A null or empty filter selects every field; otherwise only listed keys are copied.
			if(dico.containsKey(DCTERMS_DESC) && !isReadOnly(DCTERMS_DESC)){
				if(fieldFilters != null && !fieldFilters.isEmpty() && !fieldFilters.contains(DCTERMS_DESC)){
					//ignore
				}else{
					List<String> stringProps = new ArrayList<String>();
					value =  desc.getDescription().getValue();
					stringProps.add(value);
					basicFields.put(getValue(DCTERMS_DESC), stringProps);
				}
			}
			
			if (desc.getShortTitle() != null && dico.containsKey(OSLC_SHORTTITLE) && !isReadOnly(OSLC_SHORTTITLE)){
				if(fieldFilters != null && !fieldFilters.isEmpty() && !fieldFilters.contains(OSLC_SHORTTITLE)){
					//ignore
				}else{
					List<String> stringProps = new ArrayList<String>();
					value = desc.getShortTitle().getValue();
					stringProps.add(value);
					basicFields.put(getValue(OSLC_SHORTTITLE), stringProps);
				}
			}
		} else {
			// A missing description fails only when the filter includes it; a filter that excludes
			// it returns an empty map.
			if(fieldFilters == null || fieldFilters.isEmpty() || fieldFilters.contains(OslcPLMDictionary.DCTERMS_DESC)){
				throw new FrameworkException("Description can not be empty");
			}
		}

		return basicFields;
	}

	public Map<String, List<String>> getAttributeFieldMap(RdfCMDescription desc, List<String> fieldFilters) throws FrameworkException{

		Map<String, List<String>> attrFields = new HashMap<String, List<String>>();

		String value;

		if(desc.getSubject() != null) {
			/***********************/
			/*Normal Attributes*/
			/***********************/
			
			if(dico.containsKey(DCTERMS_SUBJECT) && !isReadOnly(DCTERMS_SUBJECT)){
				if(fieldFilters != null && !fieldFilters.isEmpty() && !fieldFilters.contains(DCTERMS_SUBJECT)){
					//ignore
				}else{
					List<String> stringProps = new ArrayList<String>();
					value = desc.getSubject().getValue();
					stringProps.add(value);
					attrFields.put(formatAttribute(getValue(DCTERMS_SUBJECT)), stringProps);
				}
			}

		} else {
			// With no subject, an empty string is still written. This branch skips the dico and
			// read-only checks, and drops the key only when the name parses to "".
			if(fieldFilters == null || fieldFilters.isEmpty() || fieldFilters.contains(DCTERMS_SUBJECT)){
				List<String> stringProps = new ArrayList<String>();
				value = "";
				stringProps.add(value);
				String attribute = formatAttribute(getValue(DCTERMS_SUBJECT));
				if(!attribute.isEmpty()){
					attrFields.put(attribute, stringProps);
				}
			}
		}
		
		return attrFields;
	}
	
	
	public Map<String, List<String>> getRelationshipFieldMap(RdfCMDescription desc, List<String> fieldFilters) throws FrameworkException{

		Map<String, List<String>> relFields = new HashMap<String, List<String>>();
		String resourceURI;

		/***********************/
		/*Related Resource */
		/***********************/
		
		if(desc.getDescription() != null) {

			if(dico.containsKey(OSLCCM_RELATEDCHANGEREQ)){
				if(fieldFilters == null || fieldFilters.isEmpty() || fieldFilters.contains(OSLCCM_RELATEDCHANGEREQ)){
					List<String> stringProps = new ArrayList<String>();
					List<OslcCmRelatedChangeRequest> changeReqList = desc.getRelatedChangeRequestList();
					// A null or empty list adds no key. Blank URIs are skipped, so a list of only
					// blank URIs still adds the key with an empty list.
					if(changeReqList != null && !changeReqList.isEmpty()){
						for(OslcCmRelatedChangeRequest value : changeReqList){							
							resourceURI = value.getResource();
							if(resourceURI != null && !resourceURI.isEmpty()){
								stringProps.add(resourceURI);
							}
						}
						relFields.put(getValue(OSLCCM_RELATEDCHANGEREQ), stringProps);
					}
				}
			}
			
			if(dico.containsKey("oslc_cm:affectsRequirement")){
				if(fieldFilters == null || fieldFilters.isEmpty() || fieldFilters.contains("oslc_cm:affectsRequirement")){
					List<String> stringProps = new ArrayList<String>();
					List<OslcCmAffectsRequirement> affectReqList = desc.getAffectsReqList();
					if(affectReqList != null && !affectReqList.isEmpty()){
						for(OslcCmAffectsRequirement value : affectReqList){							
							resourceURI = value.getResource();
							if(resourceURI != null && !resourceURI.isEmpty()){
								stringProps.add(resourceURI);
							}
						}
						relFields.put(getValue("oslc_cm:affectsRequirement"), stringProps);
					}
				}
			}
			
		} 
		
		return relFields;
	}
	
	
	/**
	 * Returns the text between the first "[" and the first "]", e.g. "attribute[Priority]" gives
	 * "Priority". Null or empty input gives "".
	 */
	private static String formatAttribute(String value) throws FrameworkException {
		String temp = "";
		
 		if(UIUtil.isNotNullAndNotEmpty(value)){
 			try{
 				// A missing "]", or a "]" before "[", makes substring throw, which is reported as
 				// FrameworkException.
 				temp = value.substring(value.indexOf("[")+1, value.indexOf("]"));
 			}catch(Exception e){
 				throw new FrameworkException("Attribute Parsing error, invalid Attribute ");
 			}
		}
		return temp;
	}
	
	/**
	 * The values of a select that can reach several objects: the host gives them as a list, or as
	 * one String with the values joined by the BELL character. No value gives an empty list.
	 */
	public static StringList toStringList(Object value) {
		return value instanceof StringList ? (StringList) value : new StringList(value == null ? new String[0] : ((String) value).split("\u0007"));
	}

	public static String toISODateString(final Date date) {
		final TimeZone utc = TimeZone.getTimeZone("UTC");
		// Minute precision with a literal Z, e.g. epoch 0 gives "1970-01-01T00:00Z". The formatter
		// is created per call because SimpleDateFormat is not thread-safe.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
		sdf.setTimeZone(utc);
		return sdf.format(date);
	}
}
