/*
 * Pins the OAuth 1.0 signature base string and HMAC-SHA1 signature, the choice of a server
 * configuration by its root URL, and date parsing that gives the same text from many threads at
 * once.
 */
package com.lanvebex.oslc.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

/** The calls to other OSLC servers: OAuth 1.0 signing, which configuration serves a URL, their dates. */
class EnoOAuthUtilsTest {

	@Test
	void baseStringNormalizesTheUrlAndSortsTheParameters() throws Exception {
		// Trace: the method is upper-cased, the host lower-cased, the default port 80 dropped,
		// "%20" encoded again as "%2520", the parameters with empty values ("y=" and "z") left
		// out, and the rest sorted by name.
		assertEquals("GET&http%3A%2F%2Fexample.com%2Fa%2520b&oauth_token%3Dt%26x%3D1",
				EnoOAuthUtils.getSignatureBaseString("http://Example.COM:80/a%20b?x=1&y=", "get", Map.of("oauth_token", "t", "z", "")));
		// A non-default port stays in the URL and the root path "/" is kept.
		assertEquals("POST&https%3A%2F%2Fexample.com%3A8443%2F&a%3D1",
				EnoOAuthUtils.getSignatureBaseString("https://example.com:8443/", "post", Map.of("a", "1")));
	}

	@Test
	void hmacSignatureOfTheProtocolExample() throws Exception {
		Map<String, String> params = new TreeMap<>(Map.of("oauth_consumer_key", "dpx95u4j0o4d8s18", "oauth_token", "nnpp935s01sl7vtp",
				"oauth_signature_method", "HMAC-SHA1", "oauth_timestamp", "1191242096", "oauth_nonce", "kllo9940pd9333jh",
				"oauth_version", "1.0"));
		// The file and size query parameters are merged with the OAuth ones and sorted together.
		String base = EnoOAuthUtils.getSignatureBaseString("http://photos.example.net/photos?file=vacation.jpg&size=original", "GET", params);
		assertEquals("GET&http%3A%2F%2Fphotos.example.net%2Fphotos&file%3Dvacation.jpg%26oauth_consumer_key%3Ddpx95u4j0o4d8s18"
				+ "%26oauth_nonce%3Dkllo9940pd9333jh%26oauth_signature_method%3DHMAC-SHA1%26oauth_timestamp%3D1191242096"
				+ "%26oauth_token%3Dnnpp935s01sl7vtp%26oauth_version%3D1.0%26size%3Doriginal", base);
		// Signed with the two secrets after the base string; the result is Base64 text.
		assertEquals("tR3+Ty81lMeYAr/Fid0kMTYa/WM=", EnoOAuthUtils.generateSignature(base, "kd94hf93k423kf44", "pfsferu6ol9j7j98"));
	}

	@Test
	void configurationOfARootUrlServesOnlyUrlsBelowIt() throws Exception {
		List<Map<String, String>> config = List.of(Map.of("rootUrl", "https://plm.example.com", "Basic Auth", "Basic dTpw"));
		assertEquals(config.get(0), OslcServiceInvokeHelper.getOslcConfig("https://plm.example.com/oslc/r/1", config));
		// A host that merely starts with the root's host is not below the root, so no
		// configuration is found.
		assertTrue(OslcServiceInvokeHelper.getOslcConfig("https://plm.example.com.other.net/oslc/r/1", config).isEmpty());
	}

	@Test
	void modifiedDatesParseAlikeInConcurrentRequests() throws Exception {
		String[] dates = {"2026-03-01T10:15:30Z", "2019-11-23T04:05:06.789Z"};
		// Results from a single thread serve as the reference for the parallel runs below.
		String[] expected = {OslcServiceInvokeHelper.parseDate(dates[0]), OslcServiceInvokeHelper.parseDate(dates[1])};
		assertTrue(expected[0].contains("/2026 "), expected[0]);
		ExecutorService pool = Executors.newFixedThreadPool(8);
		List<Future<Boolean>> runs = new ArrayList<>();
		for (int t = 0; t < 8; t++) {
			runs.add(pool.submit(() -> {
				for (int i = 0; i < 2000; i++) {
					// Each of the 8 tasks alternates the two dates 2000 times; any mismatch makes
					// its future false.
					if (!expected[i % 2].equals(OslcServiceInvokeHelper.parseDate(dates[i % 2]))) {
						return false;
					}
				}
				return true;
			}));
		}
		for (Future<Boolean> run : runs) {
			assertTrue(run.get());
		}
		pool.shutdown();
	}
}
