/*
 * Maps a thrown OslcException to a JAX-RS response. Status 500 returns the exception message as a
 * plain entity. Any other status returns an OSLC Error resource as RDF/XML, with the same shape
 * that OslcProviderUtils.responseError builds.
 */
package com.lanvebex.oslc.provider;

import com.lanvebex.oslc.model.OslcCore;

import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.StreamingOutput;
import jakarta.ws.rs.ext.ExceptionMapper;
import jakarta.ws.rs.ext.Provider;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.Resource;

/**
 * OSLC Exception Mapper.
 * Convert exception to http response.
 */
@Provider
public class OslcExceptionManager implements ExceptionMapper<OslcException> {
	
	@Override
	public Response toResponse(final OslcException ex) {
        if ( ex.getStatus() == 500) {
            return Response.status(ex.getStatus()).entity(ex.getMessage()).build();
        } else {
            // The model is built inside write, so it runs only when the container streams the
            // body, after toResponse has returned.
            StreamingOutput entity = new StreamingOutput() {
                   @Override
                   public void write(OutputStream os) throws IOException {
                       Model model = ModelFactory.createDefaultModel();
                       model.setNsPrefix( "oslc", "http://open-services.net/ns/core#" );
                       Resource errorResource =  model.createResource( OslcCore.Error);
                       errorResource.addProperty( OslcCore.message , ex.getMessage() );
                       // The status goes in as a string literal, so 404 is written as "404".
                       errorResource.addProperty( OslcCore.statusCode , Integer.toString( ex.getStatus() ) );
                       model.write(os, "RDF/XML");
                   }

            };
            return Response.status(ex.getStatus()).type( OslcProviderUtils.RDF_MIME_TYPE ).entity(entity).build();
        }
    }
	

}
