package com.lanvebex.oslc.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

/** OAuth 1.0 signing of the calls to other OSLC servers. */
class EnoOAuthUtilsTest {

	@Test
	void baseStringNormalizesTheUrlAndSortsTheParameters() throws Exception {
		assertEquals("GET&http%3A%2F%2Fexample.com%2Fa%2520b&oauth_token%3Dt%26x%3D1",
				EnoOAuthUtils.getSignatureBaseString("http://Example.COM:80/a%20b?x=1&y=", "get", Map.of("oauth_token", "t", "z", "")));
		assertEquals("POST&https%3A%2F%2Fexample.com%3A8443%2F&a%3D1",
				EnoOAuthUtils.getSignatureBaseString("https://example.com:8443/", "post", Map.of("a", "1")));
	}

	@Test
	void hmacSignatureOfTheProtocolExample() throws Exception {
		Map<String, String> params = new TreeMap<>(Map.of("oauth_consumer_key", "dpf43f3p2l4k3l03", "oauth_token", "nnch734d00sl2jdk",
				"oauth_signature_method", "HMAC-SHA1", "oauth_timestamp", "1191242096", "oauth_nonce", "kllo9940pd9333jh",
				"oauth_version", "1.0"));
		String base = EnoOAuthUtils.getSignatureBaseString("http://photos.example.net/photos?file=vacation.jpg&size=original", "GET", params);
		assertEquals("GET&http%3A%2F%2Fphotos.example.net%2Fphotos&file%3Dvacation.jpg%26oauth_consumer_key%3Ddpf43f3p2l4k3l03"
				+ "%26oauth_nonce%3Dkllo9940pd9333jh%26oauth_signature_method%3DHMAC-SHA1%26oauth_timestamp%3D1191242096"
				+ "%26oauth_token%3Dnnch734d00sl2jdk%26oauth_version%3D1.0%26size%3Doriginal", base);
		assertEquals("tR3+Ty81lMeYAr/Fid0kMTYa/WM=", EnoOAuthUtils.generateSignature(base, "kd94hf93k423kf44", "pfkkdhi9sl3r4s00"));
	}
}
