/*
 * Implemented by the where-clause parser, whose parse returns the PLM expression or null.
 */
package com.lanvebex.oslc.query.rules;

public interface OslcQueryParser {

	public String parse();
	public boolean check();

	
}
