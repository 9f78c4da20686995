/*
 * Builds JAX-RS responses from Jena models. responseRdf serializes the model into memory and
 * rewrites its rdf:type elements before returning the text. responseCompactRdf streams the same
 * abbreviated RDF/XML lazily under the OSLC compact media type. Both go through writeXml.
 * responseError gives non-500 errors the same Error resource body that OslcExceptionManager
 * produces.
 */
package com.lanvebex.oslc.provider;

import com.lanvebex.oslc.model.OslcCore;
import com.lanvebex.oslc.utils.UriUtils;

import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.StreamingOutput;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.RDFWriterI;
import org.apache.jena.rdf.model.Resource;

/**
 * Provide default methods to create HTTP Oslc Response for Resource API
 */
public class OslcProviderUtils {
	
	public static final String RDF_MIME_TYPE = "application/rdf+xml";
	public static final String OSLC_RDF_COMPACT_MIME_TYPE = "application/x-oslc-compact+xml";
	public static final String HTML_MIME_TYPE = "text/html";
	public static final String TEXT_MIME_TYPE = "text/plain";

	static public Response responseRdf(final Model model, final String uri )  throws IOException {

        StreamingOutput stream = new StreamingOutput() {
               @Override
               public void write(OutputStream os) throws IOException {
                   writeXml(os, model,uri );
               }
        };
        
        // rewrite rdf:type elements as rdf:resource references
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Calling write directly runs the serializer now, into memory, so the whole document
        // exists as text before the string rewrite below.
        stream.write(os);
        String encoding = "UTF-8";
        String document = new String( os.toByteArray(), encoding);
        // Together with the next line, this turns <rdf:type>X</rdf:type> into <rdf:type
        // rdf:resource="X"/>. Neither pattern holds a regex metacharacter, so replaceAll matches
        // them literally.
        String xmlDocument = document.replaceAll("<rdf:type>", "<rdf:type rdf:resource=\"");
        xmlDocument = xmlDocument.replaceAll("</rdf:type>", "\"/>");

        return Response.ok(xmlDocument).type(RDF_MIME_TYPE).build();
  
    }


    static public Response responseCompactRdf(final Model model, final String uri ) {

        StreamingOutput stream = new StreamingOutput() {
               @Override
               public void write(OutputStream os) throws IOException {
                   writeXml(os, model,uri );
               }
        };
        return Response.ok(stream).type( OSLC_RDF_COMPACT_MIME_TYPE).build();
  
    }
    
    static public void writeXml(OutputStream os, Model model, String uri)  throws IOException{
        // The abbreviated RDF/XML writer is used by both responseRdf and responseCompactRdf, and
        // uri is the base passed to it.
        RDFWriterI writer = model.getWriter( "RDF/XML-ABBREV" );
        // An empty relativeURIs property tells the Jena writer to make no URIs relative to the
        // base, so every URI stays absolute.
        writer.setProperty("relativeURIs", "");
        writer.setProperty("showXmlDeclaration", "true");
        writer.write( model, os, uri);
    	
    }
    

    static public Response responseError( int status, String msg  ) {
    	
    	// The status text from UriUtils is followed by a newline and the caller's detail. A null
    	// msg leaves the status text and a trailing newline.
    	String message = UriUtils.getMessage(status) + "\n" + (msg == null ? "" : msg);

    	// For 500 the body is msg alone, as a plain entity with no RDF wrapping.
    	if ( status == 500) {
            return Response.status(status).entity(msg).build();
        } else {
            StreamingOutput entity = new StreamingOutput() {
                   @Override
                   public void write(OutputStream os) throws IOException {
                       Model model = ModelFactory.createDefaultModel();
                       model.setNsPrefix( "oslc", "http://open-services.net/ns/core#" );
                       Resource errorResource =  model.createResource( OslcCore.Error);
                       errorResource.addProperty( OslcCore.message , message );
                       errorResource.addProperty( OslcCore.statusCode , Integer.toString( status ) );
                       model.write(os, "RDF/XML");
                   }

            };
            return Response.status(status).type( RDF_MIME_TYPE ).entity(entity).build();
        }

    }


}
