package hoststub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the host platform's select and where-clause language, evaluated on the objects and
 * relationships of the Store. A select gives a list of values; an empty list means it reached
 * nothing (its key is left out of the results).
 */
public final class Eval {

	private Eval() {
	}

	/** The values of a select on an object (Store.Obj) or a relationship (Store.Rel). */
	public static List<String> select(Object node, String select) {
		String sel = select.trim().replace("attribute [", "attribute[");
		if (sel.startsWith("attribute[")) {
			String name = sel.substring(10, sel.indexOf(']'));
			String value = (node instanceof Store.Obj ? ((Store.Obj) node).attributes : ((Store.Rel) node).attributes).get(name);
			return Collections.singletonList(value == null ? "" : value);
		}
		if (node instanceof Store.Rel) {
			Store.Rel rel = (Store.Rel) node;
			for (String end : new String[] {"to", "from"}) {
				if (sel.equals(end) || sel.startsWith(end + ".") || sel.startsWith(end + "[")) {
					Store.Obj obj = "to".equals(end) ? rel.to : rel.from;
					String rest = sel.substring(end.length());
					if (rest.startsWith("[")) {
						int close = closing(rest, 0);
						if (!Store.get().isKindOf(obj.type, rest.substring(1, close))) {
							return Collections.emptyList();
						}
						rest = rest.substring(close + 1);
					}
					return rest.isEmpty() ? Collections.singletonList(obj.name) : select(obj, rest.substring(1));
				}
			}
			return field(sel, "id", rel.id, "type", rel.type, "name", rel.type);
		}
		Store.Obj obj = (Store.Obj) node;
		if (sel.startsWith("from[") || sel.startsWith("to[")) {
			boolean from = sel.startsWith("from[");
			int open = sel.indexOf('['), close = closing(sel, open);
			String inside = sel.substring(open + 1, close);
			int bar = inside.indexOf('|');
			String type = bar < 0 ? inside : inside.substring(0, bar);
			String rest = sel.substring(close + 1);
			List<String> values = new ArrayList<>();
			for (Store.Rel rel : Store.get().relsOf(obj, from)) {
				if (Store.nameMatches(rel.type, type) && (bar < 0 || where(rel, inside.substring(bar + 1)))) {
					values.addAll(rest.isEmpty() ? Collections.singletonList(rel.id) : select(rel, rest.substring(1)));
				}
			}
			return values;
		}
		if (sel.startsWith("interface[")) {
			return bool(obj.interfaces.contains(sel.substring(10, sel.indexOf(']'))));
		}
		if (sel.startsWith("type.kindof[")) {
			return bool(Store.get().isKindOf(obj.type, sel.substring(12, sel.indexOf(']'))));
		}
		return field(sel, "id", obj.id, "physicalid", obj.physicalid, "type", obj.type, "name", obj.name,
				"revision", obj.revision, "policy", obj.policy, "current", obj.current, "vault", obj.vault,
				"owner", obj.owner, "organization", obj.organization, "project", obj.project,
				"description", obj.description, "originated", obj.originated, "modified", obj.modified,
				"cestamp", obj.cestamp);
	}

	private static List<String> field(String select, String... namesAndValues) {
		for (int i = 0; i < namesAndValues.length; i += 2) {
			if (namesAndValues[i].equalsIgnoreCase(select)) {
				return Collections.singletonList(namesAndValues[i + 1]);
			}
		}
		return Collections.emptyList();
	}

	private static List<String> bool(boolean value) {
		return Collections.singletonList(value ? "TRUE" : "FALSE");
	}

	/** Index of the bracket closing the one at open. */
	private static int closing(String s, int open) {
		int depth = 0;
		for (int i = open; i < s.length(); i++) {
			if (s.charAt(i) == '[') {
				depth++;
			} else if (s.charAt(i) == ']' && --depth == 0) {
				return i;
			}
		}
		throw new IllegalArgumentException("Unclosed bracket in " + s);
	}

	/** Whether a where clause holds on an object or a relationship; an empty clause always holds. */
	public static boolean where(Object node, String clause) {
		if (clause == null || clause.trim().isEmpty()) {
			return true;
		}
		Parser parser = new Parser(node, clause);
		boolean value = parser.or();
		parser.skip();
		if (parser.p < clause.length()) {
			throw new IllegalArgumentException("Cannot read the where clause at: " + clause.substring(parser.p));
		}
		return value;
	}

	/** Recursive descent over: || && ! ( ) select == value, select != value, select, "clause". */
	private static final class Parser {
		final Object node;
		final String s;
		int p;

		Parser(Object node, String s) {
			this.node = node;
			this.s = s;
		}

		void skip() {
			while (p < s.length() && Character.isWhitespace(s.charAt(p))) {
				p++;
			}
		}

		boolean eat(String token) {
			skip();
			if (s.startsWith(token, p)) {
				p += token.length();
				return true;
			}
			return false;
		}

		/**
		 * This parser reads only ==, !=, !, &&, || and parentheses. The platform's where language
		 * also takes word operators such as AND and OR, and comparisons such as <, > and ~~, which
		 * are not supported here.
		 */
		boolean or() {
			boolean value = and();
			while (eat("||")) {
				value = and() | value;
			}
			return value;
		}

		boolean and() {
			boolean value = not();
			while (eat("&&")) {
				value = not() & value;
			}
			return value;
		}

		boolean not() {
			skip();
			if (s.startsWith("!", p) && !s.startsWith("!=", p)) {
				p++;
				return !not();
			}
			return primary();
		}

		boolean primary() {
			if (eat("(")) {
				boolean value = or();
				if (!eat(")")) {
					throw new IllegalArgumentException("Missing ) in " + s);
				}
				return value;
			}
			skip();
			if (p < s.length() && (s.charAt(p) == '"' || s.charAt(p) == '\'')) {
				return where(node, quoted());
			}
			List<String> values = select(node, selectText());
			boolean equal = eat("==");
			if (equal || eat("!=")) {
				String value = value();
				return values.contains(value) == equal;
			}
			return values.stream().anyMatch(v -> "TRUE".equals(v.toUpperCase(Locale.ROOT)));
		}

		String quoted() {
			char quote = s.charAt(p);
			int end = s.indexOf(quote, p + 1);
			if (end < 0) {
				throw new IllegalArgumentException("Unclosed quote in " + s);
			}
			String text = s.substring(p + 1, end);
			p = end + 1;
			return text;
		}

		String value() {
			skip();
			if (p < s.length() && (s.charAt(p) == '"' || s.charAt(p) == '\'')) {
				return quoted();
			}
			return selectText();
		}

		String selectText() {
			int start = p, depth = 0;
			for (; p < s.length(); p++) {
				char c = s.charAt(p);
				if (c == '[') {
					depth++;
				} else if (c == ']') {
					depth--;
				} else if (depth == 0 && (Character.isWhitespace(c) || "=!&|()".indexOf(c) >= 0)) {
					break;
				}
			}
			if (start == p) {
				throw new IllegalArgumentException("Expected a select at: " + s.substring(start));
			}
			return s.substring(start, p);
		}
	}
}
