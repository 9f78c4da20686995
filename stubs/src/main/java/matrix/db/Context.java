package matrix.db;

import hoststub.Store;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import matrix.util.MatrixException;

/**
 * Stand-in for the host platform's user context: who is signed in, with which security context
 * (ctx::Role.Organization.Project), and the open transaction. Sign-in is checked against the
 * persons of the stand-in data; there is no real session on a server.
 */
public class Context {

	/** The session of a context, named by an id. */
	public static class Session {
		private final String id;

		Session(String id) {
			this.id = id;
		}

		public String getSessionId() {
			return id;
		}

		@Override
		public String toString() {
			return "session " + id;
		}
	}

	/** The vault new objects go to. */
	public static class Vault {
		public String getName() {
			return "vplm";
		}
	}

	private static int sessions;

	private String user = "";
	private String password = "";
	private String role = "";
	private boolean passportChecked;
	private Session session;
	private int txDepth;
	private List<Runnable> undoLog;

	public Context(String host) {
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getUser() {
		return user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setLocale(Locale locale) {
	}

	public void setRole(String role) {
		this.role = role == null ? "" : role;
	}

	public String getRole() {
		return role;
	}

	/** Credentials set by a sign-in layer that already checked the password. */
	public void setCredentials(Map<String, String> credentials) {
		passportChecked = user.equals(credentials.get("HttpServletRequest.remoteUser"));
	}

	public void connect() throws MatrixException {
		Store.Person person = Store.get().persons.get(user);
		if (person == null || !(passportChecked || person.password.equals(password))) {
			throw new MatrixException("Authentication failed for " + user);
		}
		role = role.isEmpty() ? "ctx::" + person.defaultContext : role;
		checkRole(person, role);
		synchronized (Context.class) {
			session = new Session(Integer.toString(++sessions));
		}
	}

	/** Switches to another of the person's security contexts. */
	public void resetRole(String newRole) throws MatrixException {
		checkRole(Store.get().persons.get(user), newRole);
		role = newRole;
	}

	private static void checkRole(Store.Person person, String role) throws MatrixException {
		if (person == null || !person.contexts.contains(role.replace("ctx::", ""))) {
			throw new MatrixException("Security context " + role + " is not granted");
		}
	}

	public Session getSession() {
		return session;
	}

	/** A context of the same user for one thread of work. */
	public Context getFrameContext(String name) {
		Context frame = new Context("");
		frame.user = user;
		frame.role = role;
		frame.session = new Session(session.getSessionId() + "/" + name);
		return frame;
	}

	public void printTrace(String level, String message) {
	}

	public Vault getVault() {
		return new Vault();
	}

	public void shutdown() throws MatrixException {
		abort();
	}

	// ---- transactions: nested starts join the open one, abort undoes its writes

	public synchronized void start(boolean update) {
		if (txDepth++ == 0) {
			undoLog = update ? new ArrayList<>() : null;
		}
	}

	public synchronized void commit() {
		if (txDepth > 0 && --txDepth == 0) {
			undoLog = null;
		}
	}

	public synchronized void abort() {
		if (undoLog != null) {
			synchronized (Store.get()) {
				for (int i = undoLog.size() - 1; i >= 0; i--) {
					undoLog.get(i).run();
				}
			}
		}
		undoLog = null;
		txDepth = 0;
	}

	public synchronized boolean isTransactionActive() {
		return txDepth > 0;
	}

	/** Registers how to undo a write made in this context's update transaction, if one is open. */
	public synchronized void undo(Runnable action) {
		if (undoLog != null) {
			undoLog.add(action);
		}
	}
}
