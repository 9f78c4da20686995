package com.lanvebex.enovia.webapps.richeditor.util;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.StringReader;

/** Stand-in for the host's JSON helper. */
public class JsonUtil {

	public static JsonObject buildJsonObj(String text) {
		try (JsonReader reader = Json.createReader(new StringReader(text))) {
			return reader.readObject();
		}
	}
}
