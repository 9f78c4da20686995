/*
 * Keeps two static lookup tables that turn OSLC property names into PLM select expressions and
 * field metadata. dictionary is a fixed, unmodifiable map from a name to an expression. dico maps
 * each name to a small record of type, value, dbtype, readonly and required strings, which
 * loadJSON builds from an in-code JSON object. The constructor runs load and then loadJSON under
 * the class lock. The getters and the isReadOnly, isRequired, getDBType and getValue helpers all
 * read the same static maps, so every instance sees the same data, and later instances find dico
 * already filled and skip the build.
 */
package com.lanvebex.oslc.query;

import com.lanvebex.oslc.utils.OslcLogger;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;

/**
 *Dictionary based on Dublin core terms for basic properties of ENOVIA Objects
 */

public class OslcPLMDictionary {

	// logger
	public static Logger Logger = OslcLogger.logBack;

	/**
	 * Property names used as keys in dictionary and dico. These are plain static fields, so
	 * assigning one at run time does not change map entries that were already built with the old
	 * text.
	 */
	public static String DCTERMS_TITLE =         "dcterms:title"; 
	public static String OSLC_SHORTTITLE =       "oslc:shortTitle";
	public static String DCTERMS_DESC =          "dcterms:description";
	public static String DCTERMS_ID =            "dcterms:identifier";
	public static String DCTERMS_SUBJECT =       "dcterms:subject";
	public static String DCTERMS_CREATOR =       "dcterms:creator";
	public static String DCTERMS_CONTRIBUTOR =   "dcterms:contributor";
	public static String DCTERMS_CREATED =       "dcterms:created";
	public static String DCTERMS_MODIFIED =      "dcterms:modified";
	public static String DSX_TYPE =              "dsx:type";
	public static String DSX_NAME =              "dsx:name";
	public static String DSX_REV =           	"dsx:revision";
	public static String DSX_STATE =             "dsx:state";
	
	/**
	 * Attribute names inside each dico record. getDicoValue takes one of these as its attribute
	 * argument, e.g. isReadOnly passes DICO_READONLY.
	 */
	public static String DICO_TYPE =              "type";
	public static String DICO_DBTYPE =              "dbtype";
	public static String DICO_VALUE =           	"value";
	public static String DICO_READONLY =          "readonly";
	public static String DICO_REQUIRED =              "required";
		
	public static String OSLCCM_RELATEDCHANGEREQ =       "oslc_cm:relatedChangeRequest";
	/**
	 * Name-to-expression table that OslcPLMQueryParser.parseSelect reads. For example,
	 * oslc_rm:decomposedBy gives from[Sub Requirement].to, and both dcterms:subject and
	 * oslc:shortTitle give name.
	 */
	public static Map<String, String> dictionary = Collections.unmodifiableMap(new HashMap<String, String>() {{
        put("dcterms:title", "attribute[Title]");
        put(DCTERMS_DESC, "description");
        put(DCTERMS_ID, "physicalid");
        put(DCTERMS_SUBJECT, "name");        
        put(DCTERMS_CREATOR, "attribute[Originator]");
        put(DCTERMS_CONTRIBUTOR, "owner");
        put(DCTERMS_CREATED, "originated");
        put(DCTERMS_MODIFIED, "modified");
        put("rdf:type", "type"); 
        put("oslc:shortTitle", "name"); 
        //Various Relationships
        put("oslc_rm:decomposedBy", "from[Sub Requirement].to");
        put("oslc_rm:decomposes", "to[Sub Requirement].from");
        put("oslc_rm:satisfiedBy", "from[Derived Requirement].to");
        put("oslc_rm:satisfies", "to[Derived Requirement].from");
        put("oslc_rm:affectedBy", "to[Reported Against Change].from");
        put("oslc_cm:relatedChangeRequest", "from[Change Action].to");
        put("oslc_cm:affectsRequirement", "from[Reported Against Change].to");
        put("oslc_cm:affectedByDefect", "from[Issue].to");
        
        put("dsx:type", "type");
        put("dsx:name", "name");
        put(DSX_REV, "revision");
        put(DSX_STATE, "current");
    }});
	
	/**
	 * Property name to metadata record, filled once by loadJSON. It is a plain mutable HashMap
	 * shared by all instances, and getDico hands it out as is, so writes through it change what
	 * every later lookup returns.
	 */
	public static Map<String, Map<String,String>> dico = new HashMap<String, Map<String,String>>();
	
	/**
     * Constructor
     */
	public OslcPLMDictionary(){
		
		// Both loaders guard static state with an emptiness check, so building more instances does
		// not refill dico. They run under the class lock, so concurrent first requests neither fill
		// dico together nor read it half filled.
		synchronized (OslcPLMDictionary.class) {
			load();
			loadJSON();
		}
	}
	
	/**
	 * Copies extra name-to-expression pairs from an XML properties file under the web application
	 * root, only while dictionary is empty. A missing or unreadable file is logged at debug level
	 * and leaves props empty, so the copy loop adds nothing.
	 */
	public void load(){
		if(dictionary.isEmpty() ){
			OslcPLMDictionary.Logger.debug("Inside Dict");
		Properties props = new Properties();
		FileInputStream fileInput = null;
		 try {
	            // dictionary file is located in <war root>/oslc/PlmDctermsDictionary.xml
				// Example: "/srv/app%20x/WEB-INF/classes/" decodes to "/srv/app
				// x/WEB-INF/classes/", and the split keeps "/srv/app x". The file path then
				// becomes "/srv/app x/oslc/PlmDctermsDictionary.xml".
				String classRootPath = getClass().getClassLoader().getResource("").getPath();
				// The resource URL path is percent-encoded, so spaces arrive as %20 and must be
				// decoded before the path can name a file.
				String decodedString = URLDecoder.decode(classRootPath, "UTF-8");
				String warRootPath = decodedString.split("/WEB-INF/classes/")[0];
				File warRoot = new File(warRootPath);
				String path_war = warRoot.getPath();
				String config_path = path_war + java.io.File.separatorChar + "oslc" + java.io.File.separatorChar + "PlmDctermsDictionary.xml";
				
				File file = new File (config_path);
	            fileInput = new FileInputStream(file);
	            // loadFromXML expects the java.util.Properties XML format, with entry elements
	            // keyed by a key attribute.
	            props.loadFromXML(fileInput);
	        } catch (FileNotFoundException e) {
	            OslcPLMDictionary.Logger.debug("Unable to load dictionary PlmDctermsDictionary.xml" + e);
	        } catch (IOException e) {
	            OslcPLMDictionary.Logger.debug("Unable to load dictionary contentPlmDctermsDictionary.xml" + e);
	        } finally {
	            // Closing in finally releases the stream whether or not loading succeeded; a
	            // failure to close is only logged.
	            try {
	                if(fileInput !=null)
	                    fileInput.close();
	            } catch (IOException e) {
	                OslcPLMDictionary.Logger.debug("Unable to close dictionary file PlmDctermsDictionary.xml" + e);
	                e.printStackTrace();
	            }
	        }
	        // Properties keys come back as Objects, so each one is cast to String before its value
	        // is copied across.
	        Enumeration<Object> keysEnum = props.keys();
	        while (keysEnum.hasMoreElements()) {
	            String key = (String) keysEnum.nextElement();
	            String value = props.getProperty(key);
	            dictionary.put(key, value);
	        }
	        OslcPLMDictionary.Logger.debug("Dictonary created From XML" + dictionary);
		}
	}
	
	/**
	 * Builds one JSON object of named groups, each mapping property names to records. It then
	 * flattens all groups into dico, so a lookup needs only the property name and not its group.
	 * The build is skipped whenever dico already holds entries.
	 */
	public void loadJSON() {
		if(dico.isEmpty()) {
			OslcPLMDictionary.Logger.debug("Inside loadJSONDict");
			// The version member is a string, not an object, so the extraction loop below skips it
			// and it never reaches dico.
			JsonObjectBuilder builder = Json.createObjectBuilder().add("version", "v0");
			
			//Add the attributes DC
			JsonObjectBuilder obj = Json.createObjectBuilder();
			 // Each full record stores all five attributes as strings, booleans included, which is
			 // why isReadOnly and isRequired compare against the text true.
			 obj.add(DCTERMS_TITLE, Json.createObjectBuilder().add(DICO_TYPE, "XMLLiteral").add(DICO_VALUE, "attribute[Title]").add(DICO_DBTYPE, "attribute").add(DICO_READONLY, "true").add(DICO_REQUIRED, "true"));
			 obj.add(OSLC_SHORTTITLE, Json.createObjectBuilder().add(DICO_TYPE, "XMLLiteral").add(DICO_VALUE, "name").add(DICO_DBTYPE, "basic").add(DICO_READONLY, "false").add(DICO_REQUIRED, "false"));
			 obj.add(DCTERMS_DESC, Json.createObjectBuilder().add(DICO_TYPE, "XMLLiteral").add(DICO_VALUE, "description").add(DICO_DBTYPE, "basic").add(DICO_READONLY, "false").add(DICO_REQUIRED, "true"));
		     obj.add(DCTERMS_ID, Json.createObjectBuilder().add(DICO_TYPE, "String").add(DICO_VALUE, "physicalid").add(DICO_DBTYPE, "basic").add(DICO_READONLY, "true").add(DICO_REQUIRED, "true"));
		     // Here dcterms:subject resolves to attribute[Severity], whereas dictionary maps the
		     // same name to name, so getValue and parseSelect give different expressions for it.
		     obj.add(DCTERMS_SUBJECT, Json.createObjectBuilder().add(DICO_TYPE, "String").add(DICO_VALUE, "attribute[Severity]").add(DICO_DBTYPE, "attribute").add(DICO_READONLY, "false").add(DICO_REQUIRED, "false"));
		     obj.add(DCTERMS_CREATOR, Json.createObjectBuilder().add(DICO_TYPE, "String").add(DICO_VALUE, "attribute[Originator]").add(DICO_DBTYPE, "attribute").add(DICO_READONLY, "true").add(DICO_REQUIRED, "false"));
		     obj.add(DCTERMS_CONTRIBUTOR, Json.createObjectBuilder().add(DICO_TYPE, "String").add(DICO_VALUE, "owner").add(DICO_DBTYPE, "basic").add(DICO_READONLY, "true").add(DICO_REQUIRED, "false"));
		     obj.add(DCTERMS_CREATED, Json.createObjectBuilder().add(DICO_TYPE, "DateTime").add(DICO_VALUE, "originated").add(DICO_DBTYPE, "basic").add(DICO_READONLY, "true").add(DICO_REQUIRED, "false"));
		     obj.add(DCTERMS_MODIFIED, Json.createObjectBuilder().add(DICO_TYPE, "DateTime").add(DICO_VALUE, "modified").add(DICO_DBTYPE, "basic").add(DICO_READONLY, "true").add(DICO_REQUIRED, "false"));            
            builder.add("dcterms", obj);
            
			//Add the attributes DSX
			obj = Json.createObjectBuilder();
            // dsx and rdf records carry only "value". For them getDBType returns null, and
            // isReadOnly and isRequired return false. The oslc record repeats oslc:shortTitle of
            // the dcterms group, whose record is kept.
            obj.add(DSX_TYPE, Json.createObjectBuilder().add(DICO_VALUE, "type"));
            obj.add(DSX_NAME, Json.createObjectBuilder().add(DICO_VALUE, "name"));
            obj.add(DSX_REV, Json.createObjectBuilder().add(DICO_VALUE, "revision"));
            obj.add(DSX_STATE, Json.createObjectBuilder().add(DICO_VALUE, "current"));
            builder.add("dsx", obj);
            
        //Add the attributes CM
			obj = Json.createObjectBuilder();
            obj.add(OSLCCM_RELATEDCHANGEREQ, Json.createObjectBuilder().add(DICO_TYPE, "String").add(DICO_VALUE, "from[Change Action].to").add(DICO_DBTYPE, "relationship").add(DICO_READONLY, "false").add(DICO_REQUIRED, "false"));
            obj.add("oslc_cm:affectsRequirement", Json.createObjectBuilder().add(DICO_TYPE, "Resource").add(DICO_VALUE, "from[Reported Against Change].to").add(DICO_DBTYPE, "relationship").add(DICO_READONLY, "false").add(DICO_REQUIRED, "false"));
            obj.add("oslc_cm:affectedByDefect", Json.createObjectBuilder().add(DICO_TYPE, "String").add(DICO_VALUE, "from[Issue].to").add(DICO_DBTYPE, "relationship").add(DICO_READONLY, "true").add(DICO_REQUIRED, "false"));
            // oslc_cm:status has no entry in dictionary, so parseSelect cannot map it even though
            // dico holds a record for it.
            obj.add("oslc_cm:status", Json.createObjectBuilder().add(DICO_TYPE, "String").add(DICO_VALUE, "current").add(DICO_DBTYPE, "basic").add(DICO_READONLY, "true").add(DICO_REQUIRED, "false"));
            builder.add("oslc_cm", obj);
            
            //Add the attributes RDF
			obj = Json.createObjectBuilder();
            obj.add("rdf:type", Json.createObjectBuilder().add(DICO_VALUE, "type"));
            builder.add("rdf", obj);
            
          //Add the attributes oslc
			obj = Json.createObjectBuilder();
            obj.add("oslc:shortTitle", Json.createObjectBuilder().add(DICO_VALUE, "name"));
            builder.add("oslc", obj);
            
          //Add the attributes oslc_rm
			obj = Json.createObjectBuilder();
            obj.add("oslc_rm:decomposedBy", Json.createObjectBuilder().add(DICO_TYPE, "String").add(DICO_VALUE, "from[Sub Requirement].to").add(DICO_DBTYPE, "relationship").add(DICO_READONLY, "true").add(DICO_REQUIRED, "false"));
            obj.add("oslc_rm:decomposes", Json.createObjectBuilder().add(DICO_TYPE, "String").add(DICO_VALUE, "to[Sub Requirement].from").add(DICO_DBTYPE, "relationship").add(DICO_READONLY, "true").add(DICO_REQUIRED, "false"));
            obj.add("oslc_rm:satisfiedBy", Json.createObjectBuilder().add(DICO_TYPE, "String").add(DICO_VALUE, "from[Derived Requirement].to").add(DICO_DBTYPE, "relationship").add(DICO_READONLY, "true").add(DICO_REQUIRED, "false"));
            obj.add("oslc_rm:satisfies", Json.createObjectBuilder().add(DICO_TYPE, "String").add(DICO_VALUE, "to[Derived Requirement].from").add(DICO_DBTYPE, "relationship").add(DICO_READONLY, "true").add(DICO_REQUIRED, "false"));
            obj.add("oslc_rm:affectedBy", Json.createObjectBuilder().add(DICO_TYPE, "String").add(DICO_VALUE, "to[Reported Against Change].from").add(DICO_DBTYPE, "relationship").add(DICO_READONLY, "true").add(DICO_REQUIRED, "false"));
            builder.add("oslc_rm", obj);
            
            // build() freezes the builders into one object whose top-level members are version
            // plus six groups: dcterms, dsx, oslc_cm, rdf, oslc and oslc_rm.
            JsonObject jsonObject = builder.build();
            
          //Extract to the Dico
            for (Map.Entry<String, JsonValue> entry : jsonObject.entrySet())  {
            	
      			JsonValue value = entry.getValue();
      			
      			if (value.getValueType().equals(JsonValue.ValueType.OBJECT)) {
      				Set<Map.Entry<String, JsonValue>> groupEntries = ((JsonObject) value).entrySet();
      				for (Map.Entry<String, JsonValue> groupEntry : groupEntries) {
      					// Each group member was built as an object, so the cast holds for every
      					// record here.
      					JsonObject record = (JsonObject) groupEntry.getValue();
      					String key = groupEntry.getKey();
      					Map <String,String> valAttr = new HashMap <String,String>();
      					Set<Map.Entry<String, JsonValue>> recordEntries = record.entrySet();
      					for (Map.Entry<String, JsonValue> recordEntry : recordEntries) {
      						// JsonString.toString returns the text wrapped in JSON quotes, and
      						// stripping every quote character leaves the bare text, e.g.
      						// "physicalid" becomes physicalid. A quote inside a value would be
      						// removed as well.
      						String attrValue = recordEntry.getValue().toString().replaceAll("\"", "");
      						String attrKey = recordEntry.getKey();
      						valAttr.put(attrKey, attrValue);
      					}
      					//Put every processed dico record in the static dico array; a key met again
      					//in a later group keeps its first, fuller record (oslc:shortTitle)
      					dico.putIfAbsent(key, valAttr);
      				}
      			}
             }  
		}
		// This debug line sits outside the emptiness check, so it logs the whole of dico on every
		// call, not only when dico is built.
		OslcPLMDictionary.Logger.debug("Dictonary created From JSON" + dico);
	}

	/**
	 * Returns the shared static table itself rather than a copy.
	 */
	public Map<String, String> getDictionary() {
		return dictionary;
	}
	
	/**
	 * Returns the static dico itself, not a copy; changes made through it affect every instance.
	 */
	public Map<String, Map<String,String>> getDico() {
		return dico;
	}
	
	/**
	 * Returns "" only while dico is empty. Otherwise it returns the stored string, or null when
	 * there is no record for the property or the record has no such attribute.
	 */
	public String getDicoValue(String property, String attribute) {
		String val = "";
		
		if(!this.dico.isEmpty()) {
			Map<String,String> record = dico.get(property);
			// For example, dcterms:title with DICO_READONLY finds its record and gives true. An
			// unknown property has no record, so the method returns null rather than throwing.
			val = record == null ? null : record.get(attribute);
		}
		
		return val;
	}
	
	public boolean isReadOnly(String property) {
		
		String val = this.getDicoValue(property,OslcPLMDictionary.DICO_READONLY);
		// The comparison ignores case and accepts null, so a missing record, a missing attribute
		// or an empty dico all yield false. For example, oslc_rm:satisfies stores true and so
		// returns true.
		if("true".equalsIgnoreCase(val)) {
			return true;
		}else {
			return false;
		}
				
	}
	
	public boolean isRequired(String property) {
		
		String val = this.getDicoValue(property,OslcPLMDictionary.DICO_REQUIRED);
		// Same rule as isReadOnly. For example, dcterms:description stores true and is required,
		// while dcterms:subject stores false.
		if("true".equalsIgnoreCase(val)) {
			return true;
		}else {
			return false;
		}
				
	}
	
	public String getDBType(String property) {
		
		// Full records give attribute, basic or relationship; records built with only a value,
		// such as rdf:type, give null.
		String val = this.getDicoValue(property,OslcPLMDictionary.DICO_DBTYPE);
		return val;
				
	}
	
	public String getValue(String property) {
		
		// For example, getValue("dcterms:identifier") returns physicalid and
		// getValue("oslc_cm:relatedChangeRequest") returns from[Change Action].to.
		String val = this.getDicoValue(property,OslcPLMDictionary.DICO_VALUE);
		return val;
				
	}
	
}
