/*
 * Drives OslcService.authenticate with hand-built servlet requests. It checks which role the
 * returned context carries for an object, how a write method changes that choice, the catalog
 * context a filter may leave on the request, and that tokens put into the filter's shared cache by
 * parallel threads all survive.
 */
package com.lanvebex.oslc.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanvebex.oslc.provider.authentication.OslcFilter;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.servlet.Framework;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;
import jakarta.ws.rs.WebApplicationException;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import matrix.db.Context;

import org.junit.jupiter.api.Test;

/** The security context that authenticate picks for an object of a collaborative space. */
class OslcServiceTest {

	/**
	 * Object id passed to authenticate in the role tests; every role they expect ends in
	 * Company.Alpha.
	 */
	static final String ALPHA_REQUIREMENT = "D1000000000000000000000000000001";

	/** A request of this method whose session holds the context, signed in as user@SC@role. */
	static HttpServletRequest request(String method, String user, String password, String role) throws Exception {
		Map<String, Object> attributes = new HashMap<>();
		// The session is a dynamic proxy over a plain map: getAttribute reads it, and any other
		// call is stored as a put of its first two arguments, which is how setAttribute works
		// here.
		HttpSession session = (HttpSession) Proxy.newProxyInstance(OslcServiceTest.class.getClassLoader(), new Class<?>[] {HttpSession.class},
				(proxy, m, args) -> "getAttribute".equals(m.getName()) ? attributes.get(args[0]) : attributes.put((String) args[0], args[1]));
		// With a null user no context is connected or stored, so the session holds none; the
		// catalog and refusal cases rely on that.
		if (user != null) {
			Context ctx = new Context("");
			ctx.setUser(user);
			ctx.setPassword(password);
			ctx.setRole(role);
			ctx.connect();
			Framework.setContext(session, ctx);
		}
		Map<String, Object> requestAttributes = new HashMap<>();
		return (HttpServletRequest) Proxy.newProxyInstance(OslcServiceTest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class},
				(proxy, m, args) -> {
					switch (m.getName()) {
					case "getSession": return session;
					case "getMethod": return method;
					case "getAttribute": return requestAttributes.get(args[0]);
					case "setAttribute": return requestAttributes.put((String) args[0], args[1]);
					default: return null;
					}
				});
	}

	@Test
	void currentRoleIsKeptWhenItIsOneOfTheObjectProjectRoles() throws Exception {
		Context ctx = new OslcService().authenticate(request("GET", "alice", "alice-pw", "ctx::VPLMCreator.Company.Alpha"), ALPHA_REQUIREMENT);
		assertEquals("ctx::VPLMCreator.Company.Alpha", ctx.getRole());
	}

	@Test
	void roleOutsideTheObjectProjectGivesWayToTheDefaultOne() throws Exception {
		Context ctx = new OslcService().authenticate(request("GET", "alice", "alice-pw", "ctx::VPLMViewer.Supplier.Beta"), ALPHA_REQUIREMENT);
		// The held role is not among the object project's roles, so authenticate switches to the
		// project-leader role of that project.
		assertEquals("ctx::VPLMProjectLeader.Company.Alpha", ctx.getRole());
	}

	@Test
	void writeRequestsPreferLeaderCreatorOrExperimenterRoles() throws Exception {
		OslcService service = new OslcService();
		assertEquals("ctx::VPLMViewer.Company.Alpha",
				service.authenticate(request("GET", "carol", "carol-pw", "ctx::VPLMViewer.Company.Alpha"), ALPHA_REQUIREMENT).getRole());
		// Same user and role as the GET above, but a PUT moves the context from the viewer role to
		// the experimenter one.
		assertEquals("ctx::VPLMExperimenter.Company.Alpha",
				service.authenticate(request("PUT", "carol", "carol-pw", "ctx::VPLMViewer.Company.Alpha"), ALPHA_REQUIREMENT).getRole());
		// This user's password holds a colon, and from a role outside the project the PUT lands on
		// the creator role.
		assertEquals("ctx::VPLMCreator.Company.Alpha",
				service.authenticate(request("PUT", "dave", "dave:pw", "ctx::VPLMViewer.Supplier.Beta"), ALPHA_REQUIREMENT).getRole());
	}

	@Test
	void catalogContextOfTheLoginFilterIsUsedAndNoContextIsRefused() throws Exception {
		HttpServletRequest catalog = request("GET", null, null, null);
		Context anonymous = ContextUtil.getAnonymousContext();
		// A context stored under this request attribute is returned as is, even with no object id.
		catalog.setAttribute("$OSLC_CATALOG_CTX", anonymous);
		assertSame(anonymous, new OslcService().authenticate(catalog, null));

		WebApplicationException refused = assertThrows(WebApplicationException.class,
				() -> new OslcService().authenticate(request("GET", null, null, null), null));
		// Without a session context or that attribute, authenticate throws and the response
		// carries status 401.
		assertEquals(401, refused.getResponse().getStatus());
	}

	@Test
	void tokensRegisteredByConcurrentRequestsAreAllKept() throws Exception {
		Context ctx = new Context("");
		ExecutorService pool = Executors.newFixedThreadPool(8);
		for (int round = 0; round < 3000; round++) {
			// The trailing hyphen keeps prefixes apart: without it, "R1" would also match the keys
			// of rounds 10 to 19.
			String prefix = "R" + round + "-";
			List<Future<?>> puts = new ArrayList<>();
			for (int t = 0; t < 8; t++) {
				// Keys look like "R7-3-249", so each of the 8 tasks writes 250 keys no other task
				// uses, 2000 per round.
				String thread = prefix + t + "-";
				puts.add(pool.submit(() -> {
					for (int i = 0; i < 250; i++) {
						OslcFilter.getKeyToMatrixCache().put(thread + i, ctx);
					}
				}));
			}
			for (Future<?> put : puts) {
				put.get();
			}
			// Counting only this round's prefix after every task has finished shows that no
			// concurrent put was lost; keys of earlier rounds stay in the cache.
			assertEquals(2000, OslcFilter.getKeyToMatrixCache().keySet().stream().filter(k -> k.startsWith(prefix)).count());
		}
		pool.shutdown();
	}
}
