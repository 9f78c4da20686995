/*
 * Adds selected attribute values from a map to an RDF resource in a Jena model as literal
 * properties. For each name in the list returned by OslcPLMQueryParser.oslc_select_key.get(), it
 * looks up the map key in OslcPLMDictionary.dictionary and picks a namespace from the name's
 * prefix. Any exception ends the loop; the resource keeps the properties added so far.
 */
package com.lanvebex.oslc.utils;

import com.lanvebex.oslc.query.OslcPLMDictionary;
import com.lanvebex.oslc.query.OslcPLMQueryParser;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.Map;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.vocabulary.DCTerms;
import org.apache.jena.vocabulary.RDF;
import org.slf4j.Logger;

public class OslcXMLWriter {

    public static Logger Logger = OslcLogger.logBack;


    /**
     * Changes requirement in place and returns the same resource.
     */
    public static Resource updateResource(Model model, Resource requirement, Map objectMap ) {

        String localName = null;
        String value = null;

        try {

            for (int i=0; i<OslcPLMQueryParser.oslc_select_key.get().size(); i++) {

                String property = (String)OslcPLMQueryParser.oslc_select_key.get().get(i);

                Object key = OslcPLMDictionary.dictionary.get(property);
                // A value that is not a String raises ClassCastException, which stops every later
                // property.
                value = (String)objectMap.get(key);

                // Missing or empty values add no property.
                if (UIUtil.isNotNullAndNotEmpty(value)) {

                    // local name after the namespace prefix, e.g. "dcterms:title" -> "title"
                    localName = property.substring(property.lastIndexOf(":")+1);

                    // The first substring match wins, so "dsx:oslcId" goes to the vendor
                    // namespace, not core. Names that match no prefix are dropped.
                    if (property.contains("dcterms")){
                        requirement.addProperty(model.createProperty(DCTerms.getURI() + localName), value);

                    } else if (property.contains("dsx")){
                        requirement.addProperty(model.createProperty("http://www.vendor.example/ns/oslc#" + localName), value);

                    } else if (property.contains("oslc")){
                        requirement.addProperty(model.createProperty("http://open-services.net/ns/core#" + localName), value);

                    } else if (property.contains("rdf")){
                        requirement.addProperty(model.createProperty( RDF.getURI() + localName), value);

                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("Error in method updateReqResource", e);
        }

        return requirement;
    }
}
