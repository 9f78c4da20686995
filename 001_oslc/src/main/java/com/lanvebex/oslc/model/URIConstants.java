/*
 * Shared string and character constants for assembling URIs from scheme, path, fragment and query
 * parts.
 */
package com.lanvebex.oslc.model;

public class URIConstants {

	public static final String EMPTY				= "";
	public static final String SPACE				= " ";
	
	/**
	 * The char form of PATH_SEPARATOR, for char-based calls such as indexOf or comparisons with
	 * charAt.
	 */
	public static final char   PATH_SEPARATOR_CHAR	= '/';
	public static final String PATH_SEPARATOR		= "/";
	public static final String COLON				= ":";
	public static final String SCHEME_SEPARATOR		= "://";
	public static final String ANCHOR				= "#";
	public static final String QUERY_STRING_SEPARATOR = "?";
	public static final String PARAM_EQUALS			= "=";
	public static final String PARAM_SEPARATOR 		= "&";
	public static final String DOT					= ".";
}
