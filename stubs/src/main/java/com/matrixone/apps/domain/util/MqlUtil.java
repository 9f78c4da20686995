package com.matrixone.apps.domain.util;

import hoststub.Eval;
import hoststub.Store;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

/**
 * Stand-in for the host platform's command language, for the commands the project sends:
 * "print bus T N R select S... dump", "print bus ID select S... dump" and
 * "temp query bus T N R where W select S... dump SEP". $N words of the command are replaced by the
 * N-th argument, whole: arguments are never parsed as commands.
 */
public class MqlUtil {

	public static String mqlCommand(Context context, String command, String... args) throws FrameworkException {
		List<String> raw = List.of(command.trim().split("\\s+")), words = new ArrayList<>();
		for (String word : raw) {
			words.add(word.matches("\\$\\d+") ? args[Integer.parseInt(word.substring(1)) - 1] : word);
		}
		int dump = raw.indexOf("dump");
		Store store = Store.get();
		try {
			if (dump > 4 && "print".equals(raw.get(0)) && "bus".equals(raw.get(1))) {
				boolean byId = "select".equals(raw.get(3));
				Store.Obj obj = byId ? store.find(words.get(2)) : null;
				if (!byId) {
					for (Store.Obj o : store.objects.values()) {
						if (o.type.equals(words.get(2)) && o.name.equals(words.get(3)) && o.revision.equals(words.get(4))) {
							obj = o;
						}
					}
				}
				if (obj == null) {
					throw new FrameworkException("Business object does not exist: " + String.join(" ", words.subList(2, byId ? 3 : 5)));
				}
				return String.join(",", values(obj, words.subList(byId ? 4 : 6, dump)));
			}
			if (dump > 9 && "temp".equals(raw.get(0)) && "query".equals(raw.get(1)) && "bus".equals(raw.get(2))
					&& "where".equals(raw.get(6)) && "select".equals(raw.get(8))) {
				String separator = dump + 1 < words.size() ? words.get(dump + 1) : "\t";
				StringBuilder out = new StringBuilder();
				synchronized (store) {
					for (Store.Obj o : store.objects.values()) {
						if (store.typeMatches(o.type, words.get(3)) && Store.nameMatches(o.name, words.get(4))
								&& Store.nameMatches(o.revision, words.get(5)) && Eval.where(o, words.get(7))) {
							List<String> line = new ArrayList<>(List.of(o.type, o.name, o.revision));
							for (String select : words.subList(9, dump)) {
								line.add(String.join(",", Eval.select(o, select)));
							}
							out.append(out.length() > 0 ? "\n" : "").append(String.join(separator, line));
						}
					}
				}
				return out.toString();
			}
		} catch (RuntimeException e) {
			throw new FrameworkException(e.getMessage());
		}
		throw new FrameworkException("Command not supported by the stand-in: " + command);
	}

	private static List<String> values(Store.Obj obj, List<String> selects) {
		List<String> values = new ArrayList<>();
		for (String select : selects) {
			values.addAll(Eval.select(obj, select));
		}
		return values;
	}
}
