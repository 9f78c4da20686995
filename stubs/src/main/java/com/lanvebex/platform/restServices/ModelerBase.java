package com.lanvebex.platform.restServices;

import jakarta.ws.rs.core.Application;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Stand-in for the host platform's base of REST applications: its classes are its services. */
public abstract class ModelerBase extends Application {

	public abstract Class<?>[] getServices();

	@Override
	public Set<Class<?>> getClasses() {
		return new HashSet<>(List.of(getServices()));
	}
}
