package com.lanvebex.oslc;

import java.nio.file.Path;

import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Points the host stand-in at the tests' own data (host-test-data.json) before any test runs,
 * whatever -Dhost.data the build was given (surefire copies it into the test JVM).
 */
public class HostTestData implements BeforeAllCallback {

	@Override
	public void beforeAll(ExtensionContext context) throws Exception {
		System.setProperty("host.data", Path.of(HostTestData.class.getResource("/host-test-data.json").toURI()).toString());
	}
}
