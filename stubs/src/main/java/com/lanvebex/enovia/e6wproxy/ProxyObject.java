package com.lanvebex.enovia.e6wproxy;

import hoststub.Store;

import java.util.Map;

import matrix.db.Context;

/**
 * Stand-in for the host's proxy objects of resources of other OSLC servers: creates an object of
 * the type, with the ProxyItem interface and the given attributes, and returns its physical id.
 */
public class ProxyObject {

	public static String createProxy(Context context, String type, Map<String, String> attributes, String service) {
		Store store = Store.get();
		Store.Obj proxy = store.create(context, type, service + "-" + System.nanoTime(), "-", "Proxy", context.getVault().getName());
		proxy.interfaces.add("ProxyItem");
		for (Map.Entry<String, String> e : attributes.entrySet()) {
			store.setAttribute(context, proxy, e.getKey(), e.getValue());
		}
		return proxy.physicalid;
	}
}
