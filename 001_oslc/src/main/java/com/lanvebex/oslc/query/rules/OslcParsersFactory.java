/*
 * Both factory methods return the same parser class, which chooses between '=' and "in" from the
 * clause text itself.
 */
package com.lanvebex.oslc.query.rules;

public class OslcParsersFactory {

	public OslcParsersFactory() {
		
	}
	
	public static OslcQueryParser getOslcWhereClauseEqualOperatorParser(String clause) {
		return new OslcEqualWhereClauseParser(clause);
	}

	public static OslcQueryParser getOslcWhereClauseInOperatorParser(String clause) {
		return new OslcEqualWhereClauseParser(clause);
	}
}
