/*
 * Turns one OSLC where-clause term into a PLM where expression. A clause with '=' maps its left
 * side through the dictionary and compares that selectable to the bracket-stripped right side.
 * Otherwise, a clause containing "in" compares a fixed URI attribute to each listed value, joined
 * by ||. A null result means the term could not be parsed or mapped.
 */
package com.lanvebex.oslc.query.rules;

import com.lanvebex.oslc.query.OslcPLMDictionary;
import com.lanvebex.oslc.utils.OslcLogger;

import org.slf4j.Logger;

class OslcEqualWhereClauseParser implements OslcQueryParser {

	/**
	 * Set once by the constructor and read by every branch of parse, so one instance serves one
	 * clause.
	 */
	String clause = null;
	public static Logger Logger = OslcLogger.logBack;
	public OslcEqualWhereClauseParser(String clause) {
		this.clause = clause;
	}
	
	
	// Translates an OSLC "=" or "in" where clause into a PLM where expression
	@Override
	public String parse() {
		
		OslcPLMDictionary dictionary = new OslcPLMDictionary();
		String plm_select = "";
        String value = "";
        String inValues = "";

		// '=' is tested before "in", so a clause holding both, such as "title=min", takes the
		// equality path.
		if(clause.contains("=")) {
			String [] selectable = clause.split("=",2) ;
			Logger.debug(""+selectable+"   select_arr" + "select_arr" + "select_arr" + "select_arr" + "select_arr");
			// Only the text before the first '=' is looked up, unchanged. A lookup that yields
			// null is rejected by the null check below.
			plm_select=dictionary.getDictionary().get(selectable[0]);
			value=selectable[1];
			if(null == selectable || selectable.length!=2) {
				Logger.debug("OSLC-PLM Mapping Engine Unable to parse the where clause  : " + clause);
				return null;
			}
		}else if(clause.contains("in")) {
			// Takes the text after the first " in " without brackets, e.g. "x in [<u1>,<u2>]" gives
			// "<u1>,<u2>".
			inValues = clause.split(" in ", 2)[1].trim().replace("[", "").replace("]", "");
			// plm_select is still empty here, so it becomes exactly the URI attribute selectable.
			plm_select = plm_select + "attribute[HD_OSLC_URI].value";
		}
		
		if(null == plm_select ) {
			Logger.debug("OSLC-PLM Mapping Engine Unable to find appropriate mapping for the selectable  : " + clause);
			return null;
		}	
		
		// Strips one trailing '>' and then one leading '<', so "<u1>" becomes "u1". In the "in"
		// path value stays empty and these steps do nothing.
		if(value!=null && value.length()>0 && value.charAt(value.length()-1)=='>') {
			value = value.substring(0, value.length()-1);
		}
		
		if(value!=null && value.length()>0 && value.charAt(0)=='<') {
			value = value.substring(1, value.length());
		}
		
		if(clause.contains("=") && containsQuote(value)) {
			Logger.debug("OSLC-PLM Mapping Engine Unable to parse the where clause value : " + clause);
			return null;
		}
		
		StringBuffer strbuff = new StringBuffer();
		if(clause.contains("=")) {
			// Example: if "x" maps to "attribute[T].value", then "x=<u1>" gives attribute[T].value
			// == "u1".
			strbuff.append(plm_select).append(" == ").append("\"");
			strbuff.append(value).append("\"");
		}else if(clause.contains("in")) {
			String[] values = inValues.split(",");
			String plm_value = "";
			String quote = "\"";
			
			// The disjunction is wrapped in parentheses and then double quotes, with each value
			// single-quoted. So "x in [<a>,<b>]" gives "(S == 'a' || S == 'b')", where S is the
			// URI attribute selectable.
			strbuff.append(quote);
			strbuff.append("(");
			for (int i = 0 ; i < values.length; i ++) {
				plm_value = values[i].replace("<", "").replace(">", "").trim();
				if(containsQuote(plm_value)) {
					Logger.debug("OSLC-PLM Mapping Engine Unable to parse the where clause value : " + clause);
					return null;
				}
				
				System.out.println("******plm_value*******" + plm_value);
				
				strbuff.append(plm_select).append(" == ").append("'");
				strbuff.append(plm_value).append("'");
				
				// The separator goes between values only, never after the last one.
				if(i < (values.length - 1)) {
					strbuff.append(" || " );
				}
			}
			strbuff.append(")");
			strbuff.append(quote);
		}
        return strbuff.toString();
	}

	@Override
	public boolean check() {
		return true;
	}

	// Quote characters delimit values in the PLM where expression
	private static boolean containsQuote(String s) {
		return s != null && (s.indexOf('"') >= 0 || s.indexOf('\'') >= 0 || s.indexOf('\\') >= 0);
	}
}
