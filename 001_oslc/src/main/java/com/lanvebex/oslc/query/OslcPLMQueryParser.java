/*
 * Turns OSLC query parameters into PLM query parts. parseSelect maps a comma list of property
 * names to select expressions through OslcPLMDictionary's dictionary. parseWhere splits an & list
 * of clauses, hands each to a parser chosen by regular expression, and joins the results with " &&
 * ". Each call first resets its thread-local key list and then records what it mapped, so code on
 * the same thread can read those keys after the call.
 */
package com.lanvebex.oslc.query;

import com.lanvebex.oslc.query.rules.OslcParsersFactory;
import com.lanvebex.oslc.query.rules.OslcQueryParser;
import com.lanvebex.oslc.utils.OslcLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import matrix.util.StringList;

import org.slf4j.Logger;

public class OslcPLMQueryParser {

  // logger
  public static Logger Logger = OslcLogger.logBack;
  /**
   * The keys mapped by the last parseSelect and parseWhere of the current thread (request): each
   * call starts its list afresh and appends each successful mapping.
   */
  public static ThreadLocal<StringList> oslc_select_key = ThreadLocal.withInitial(StringList::new);
  public static ThreadLocal<StringList> oslc_where_key = ThreadLocal.withInitial(StringList::new);

  /***
   * @param inQuery comma separated OSLC selectables
   * @return the mapped PLM selectables
   */
  public static StringList parseSelect(String inQuery) {
    // Creating the dictionary here runs its loaders on first use; later calls find the static maps
    // filled and skip the build.
    OslcPLMDictionary dico = new OslcPLMDictionary();
    StringList parsedSelect = new StringList();
    // Resetting the list keeps keys from an earlier request served by the same pooled thread out
    // of this one.
    oslc_select_key.set(new StringList());
    if (null != inQuery && !inQuery.isEmpty()) {
      List<String> selectables = new ArrayList();
      // StringTokenizer drops empty tokens, so "a,,b" yields two names. Tokens are not trimmed, so
      // " dcterms:title" with a leading space finds no mapping.
      StringTokenizer tokenizer = new StringTokenizer(inQuery, ",");
      while (tokenizer.hasMoreElements()) {
        selectables.add((String) tokenizer.nextElement());
      }

      for (String selectable : selectables) {
        //check for ":" to be as prefix
        if (null != selectable.split(":")) {
          // The lookup uses the exact string. For example, "dcterms:title,dsx:state" gives
          // attribute[Title] and current, and both names go into oslc_select_key in the same
          // order.
          String expr = dico.getDictionary().get(selectable);
         
          if (null == expr) {
            Logger.debug("OSLC-PLM Mapping Engine Unable to find appropriate mapping for the selectable  : " + selectable);
          } else {
        	parsedSelect.add(expr);
        	oslc_select_key.get().add(selectable);
          }
        } else {
          Logger.debug("OSLC-PLM Mapping Engine Unable to parse " + selectable);
        }
      }
      
      return parsedSelect;

    } else {
      return parsedSelect;
    }
  }

  /***
   * @param inQuery "&" separated OSLC where clauses
   * @return the parsed where clauses joined with " && "
   */
  public static String parseWhere(String inQuery) {
    List<String> parsedWhere = new ArrayList();
    // As in parseSelect, the list is reset even for empty input, which returns "" and leaves the
    // list empty.
    oslc_where_key.set(new StringList());
    if (null != inQuery && !inQuery.isEmpty()) {
      //split the query in the where clauses
      //and getting each condition and add to the list once parsed

      List<String> where_clauses = new ArrayList();
      StringTokenizer tokenizer = new StringTokenizer(inQuery, "&");
      while (tokenizer.hasMoreElements()) {
        where_clauses.add((String) tokenizer.nextElement());
      }

      Logger.debug(where_clauses + "where_clauses---------------");
      for (String where_clause : where_clauses) {
        OslcQueryParser parser = null;
        Logger.debug("Where Select" + where_clause);

        // A clause such as dcterms:title="X" matches this first pattern (prefix, colon, name, =,
        // rest), while a dotted form such as rdf.type in [x] falls to the second. Anything else is
        // logged and skipped without failing the whole query.
        if (where_clause.matches("([a-z-A-Z_]*)([:])([ a-zA-Z_0-9-_-]*)(=)(.*)")) {
          parser = OslcParsersFactory.getOslcWhereClauseInOperatorParser(where_clause);
        } else if (where_clause.matches("([a-z-A-Z]*)([\\.])([ a-z-A-Z]*)( in )([\\[<])(.*)")) {
          parser = OslcParsersFactory.getOslcWhereClauseEqualOperatorParser(where_clause);
        } else {
          Logger.debug("OSLC-PLM Mapping Engine where clause expression <" + where_clause + "> is not supported");
          continue;
        }
        // A null result drops only this clause, and the remaining clauses are still joined.
        String parsed_where_clause = parser.parse();
        if (null != parsed_where_clause) {
          parsedWhere.add(parsed_where_clause);
        } else {
          Logger.debug("OSLC-PLM Mapping Engine unable to parse the where clause <" + where_clause + ">");
        }
      }
      StringBuffer whereBuffer = new StringBuffer();
      for (String whereClause : parsedWhere) {
        // For example, parsed clauses A and B join as "A && B"; when no clause parses, the result
        // is "".
        if (whereBuffer.length() == 0) {
          whereBuffer.append(whereClause);
        } else {
          whereBuffer.append(" && ").append(whereClause);
        }
        // oslc_where_key receives the parsed clause text, not the original clause.
        oslc_where_key.get().add(whereClause);
      }
      return whereBuffer.toString();

    } else {
      return "";
    }
  }
}
