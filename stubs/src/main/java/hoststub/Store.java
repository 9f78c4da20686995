/*
 * Keeps all host data in memory, loaded once by get() and never written back to the JSON file, so
 * writes are lost on restart, unlike the host platform's database, which keeps committed data; a
 * write is taken back only through the undo actions it registers with the Context.
 */
package hoststub;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonValue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Stand-in for the host platform's database: an in-memory object store loaded at start from the
 * JSON file named by the system property "host.data" (default: the sample host-data.json of
 * stubs/). Writes made in an update transaction of a Context are undone when it aborts.
 */
public final class Store {

	/** A business object. */
	public static final class Obj {
		public String id, physicalid, type, name, revision, policy, current, vault, owner, organization, project,
				description, originated, modified, cestamp;
		public final Map<String, String> attributes = new LinkedHashMap<>();
		public final Set<String> interfaces = new HashSet<>();
	}

	/** A relationship between two business objects. */
	public static final class Rel {
		public String id, type;
		public Obj from, to;
		public final Map<String, String> attributes = new LinkedHashMap<>();
	}

	/** A person with the security contexts (Role.Organization.Project) it may use. */
	public static final class Person {
		public String name, password, firstName, lastName, defaultContext;
		public final List<String> contexts = new ArrayList<>();
	}

	private static Store instance;

	public final Map<String, Obj> objects = new LinkedHashMap<>();
	public final Map<String, Rel> rels = new LinkedHashMap<>();
	public final Map<String, Person> persons = new HashMap<>();
	public final Map<String, String> typeParents = new HashMap<>();
	public final Map<String, List<String>> policies = new HashMap<>();
	public final Map<String, String> symbolic = new HashMap<>();
	private long counter = 1000;

	public static synchronized Store get() {
		if (instance == null) {
			String file = System.getProperty("host.data");
			try (InputStream in = file != null && !file.isEmpty() ? new FileInputStream(file)
					: Store.class.getResourceAsStream("/host-data.json")) {
				instance = new Store(in);
			} catch (Exception e) {
				throw new IllegalStateException("Cannot load the host data " + file, e);
			}
		}
		return instance;
	}

	private Store(InputStream in) {
		JsonReader reader = Json.createReader(in);
		JsonObject data = reader.readObject();
		JsonObject schema = data.getJsonObject("schema");
		schema.getJsonObject("types").forEach((k, v) -> typeParents.put(k, text(v)));
		schema.getJsonObject("policies").forEach((k, v) -> {
			List<String> states = new ArrayList<>();
			v.asJsonArray().forEach(s -> states.add(text(s)));
			policies.put(k, states);
		});
		schema.getJsonObject("symbolic").forEach((k, v) -> symbolic.put(k, text(v)));
		for (JsonValue v : data.getJsonArray("persons")) {
			JsonObject p = v.asJsonObject();
			Person person = new Person();
			person.name = p.getString("name");
			person.password = p.getString("password", "");
			person.firstName = p.getString("firstName", "");
			person.lastName = p.getString("lastName", "");
			p.getJsonArray("contexts").forEach(c -> person.contexts.add(text(c)));
			person.defaultContext = p.getString("default", person.contexts.isEmpty() ? "" : person.contexts.get(0));
			persons.put(person.name, person);
		}
		for (JsonValue v : data.getJsonArray("objects")) {
			JsonObject o = v.asJsonObject();
			Obj obj = new Obj();
			obj.id = o.getString("id", nextId());
			obj.physicalid = o.getString("physicalid", UUID.nameUUIDFromBytes(obj.id.getBytes()).toString().replace("-", "").toUpperCase());
			obj.type = o.getString("type");
			obj.name = o.getString("name");
			obj.revision = o.getString("revision", "-");
			obj.policy = o.getString("policy", "");
			obj.current = o.getString("current", firstState(obj.policy));
			obj.vault = o.getString("vault", "vplm");
			obj.owner = o.getString("owner", "");
			obj.organization = o.getString("organization", "");
			obj.project = o.getString("project", "");
			obj.description = o.getString("description", "");
			obj.originated = o.getString("originated", now());
			obj.modified = o.getString("modified", obj.originated);
			obj.cestamp = nextId();
			if (o.containsKey("attributes")) {
				o.getJsonObject("attributes").forEach((k, a) -> obj.attributes.put(k, text(a)));
			}
			if (o.containsKey("interfaces")) {
				o.getJsonArray("interfaces").forEach(i -> obj.interfaces.add(text(i)));
			}
			objects.put(obj.id, obj);
		}
		for (JsonValue v : data.getJsonArray("relationships")) {
			JsonObject r = v.asJsonObject();
			Rel rel = new Rel();
			rel.id = r.getString("id", nextId());
			rel.type = r.getString("type");
			rel.from = objects.get(r.getString("from"));
			rel.to = objects.get(r.getString("to"));
			if (rel.from == null || rel.to == null) {
				throw new IllegalArgumentException("Relationship " + rel.id + " names an unknown object");
			}
			if (r.containsKey("attributes")) {
				r.getJsonObject("attributes").forEach((k, a) -> rel.attributes.put(k, text(a)));
			}
			rels.put(rel.id, rel);
		}
		reader.close();
	}

	private static String text(JsonValue v) {
		return v.getValueType() == JsonValue.ValueType.STRING ? ((jakarta.json.JsonString) v).getString() : v.toString();
	}

	private String nextId() {
		return "62184.4012.1." + (++counter);
	}

	/** The current time in the host's date format. */
	public static String now() {
		return new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US).format(new Date());
	}

	public String firstState(String policy) {
		List<String> states = policies.get(policy);
		return states == null || states.isEmpty() ? "" : states.get(0);
	}

	/** The object of this id or physical id, or null. */
	public synchronized Obj find(String id) {
		if (id == null) {
			return null;
		}
		Obj obj = objects.get(id);
		if (obj == null) {
			for (Obj o : objects.values()) {
				if (o.physicalid.equalsIgnoreCase(id)) {
					return o;
				}
			}
		}
		return obj;
	}

	public boolean isKindOf(String type, String kind) {
		for (String t = type; t != null && !t.isEmpty(); t = typeParents.get(t)) {
			if (t.equals(kind)) {
				return true;
			}
		}
		return false;
	}

	/** Whether the type matches a comma-separated type pattern, sub types included. */
	public boolean typeMatches(String type, String pattern) {
		if (pattern == null || pattern.isEmpty() || "*".equals(pattern)) {
			return true;
		}
		for (String p : pattern.split(",")) {
			if (isKindOf(type, p.trim())) {
				return true;
			}
		}
		return false;
	}

	public static boolean nameMatches(String name, String pattern) {
		if (pattern == null || pattern.isEmpty() || "*".equals(pattern)) {
			return true;
		}
		for (String p : pattern.split(",")) {
			if (p.trim().equals(name)) {
				return true;
			}
		}
		return false;
	}

	public synchronized List<Rel> relsOf(Obj obj, boolean from) {
		List<Rel> list = new ArrayList<>();
		for (Rel r : rels.values()) {
			if ((from ? r.from : r.to) == obj) {
				list.add(r);
			}
		}
		return list;
	}

	// ---- writes: each one registers its undo with the context's open transaction

	private void touch(Context ctx, Obj obj) {
		String modified = obj.modified, cestamp = obj.cestamp;
		obj.modified = now();
		obj.cestamp = nextId();
		ctx.undo(() -> { obj.modified = modified; obj.cestamp = cestamp; });
	}

	public synchronized Obj create(Context ctx, String type, String name, String revision, String policy, String vault) {
		Obj obj = new Obj();
		obj.id = nextId();
		// A new object gets a random physical id, while a loaded object without one gets a
		// physical id derived from its id, so only loaded objects keep the same physical id after
		// a restart.
		obj.physicalid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		obj.type = type;
		obj.name = name;
		obj.revision = revision;
		obj.policy = policy;
		obj.current = firstState(policy);
		obj.vault = vault;
		obj.owner = ctx.getUser();
		String[] role = ctx.getRole().replace("ctx::", "").split("\\.");
		obj.organization = role.length > 1 ? role[1] : "";
		obj.project = role.length > 2 ? role[2] : "";
		obj.originated = obj.modified = now();
		obj.cestamp = nextId();
		obj.attributes.put(symbolic.getOrDefault("attribute_Originator", "Originator"), ctx.getUser());
		objects.put(obj.id, obj);
		ctx.undo(() -> objects.remove(obj.id));
		return obj;
	}

	public synchronized void setAttribute(Context ctx, Obj obj, String attribute, String value) {
		String old = obj.attributes.put(attribute, value);
		ctx.undo(() -> {
			if (old == null) {
				obj.attributes.remove(attribute);
			} else {
				obj.attributes.put(attribute, old);
			}
		});
		touch(ctx, obj);
	}

	public synchronized void setDescription(Context ctx, Obj obj, String description) {
		String old = obj.description;
		obj.description = description;
		ctx.undo(() -> obj.description = old);
		touch(ctx, obj);
	}

	public synchronized Rel connect(Context ctx, Obj from, String type, Obj to) {
		Rel rel = new Rel();
		rel.id = nextId();
		rel.type = type;
		rel.from = from;
		rel.to = to;
		rels.put(rel.id, rel);
		ctx.undo(() -> rels.remove(rel.id));
		touch(ctx, from);
		return rel;
	}

	public synchronized void disconnect(Context ctx, String relId) throws MatrixException {
		Rel rel = rels.remove(relId);
		if (rel == null) {
			throw new MatrixException("No connection " + relId);
		}
		ctx.undo(() -> rels.put(rel.id, rel));
		touch(ctx, rel.from);
	}
}
