/*
 * Sends real HTTP calls to the running service and parses each answer as a JSON object. The calls
 * cover patient lookup by HN and by citizen id, form fields echoed back by a program page, and a
 * sign-in key used by a separate call. Every call must answer 200, even when no record is found,
 * which is reported through StatusDescription instead.
 */
package com.fs.dev.rest.resource;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.json.Json;
import javax.json.JsonObject;

import org.junit.Test;

/**
 * Calls the war that jetty-maven-plugin starts on port 8080. HttpURLConnection keeps no cookies,
 * so each call comes from a new client.
 */
public class RestApiIT {

	/**
	 * Sends a GET, or a POST when form is given, since setDoOutput makes HttpURLConnection POST.
	 * Adds the tokenkey header when given and reads the whole body as UTF-8.
	 */
	private static JsonObject call(String path, String form, String tokenkey) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:8080/rest/" + path).openConnection();
		if (tokenkey != null) {
			conn.setRequestProperty("tokenkey", tokenkey);
		}
		if (form != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(form.getBytes("UTF-8"));
			}
		}
		// The status is checked first because getInputStream throws IOException for error
		// statuses.
		assertEquals(200, conn.getResponseCode());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = conn.getInputStream()) {
			for (int c; (c = in.read()) >= 0;) {
				body.write(c);
			}
		}
		return Json.createReader(new StringReader(body.toString("UTF-8"))).readObject();
	}

	@Test
	public void patientsByHnAndByCitizenId() throws Exception {
		JsonObject patient = call("Patients/hn/00000001/x", null, null);
		assertEquals("1234567890123", patient.getString("CitizenId"));
		assertEquals("สมชาย", patient.getString("FirstName"));
		assertEquals("77112233", call("Patients/pid/1123445567889/x", null, null).getString("HN"));
		assertEquals("Record not found", call("Patients/hn/99999999/x", null, null).getString("StatusDescription"));
		assertEquals("Record not found", call("Patients/pid/99999999/x", null, null).getString("StatusDescription"));
	}

	@Test
	public void postedFormReachesTheProgramPage() throws Exception {
		// %22 is an encoded double quote, so b must arrive decoded as x"y.
		JsonObject form = call("sftm001", "a=1&b=x%22y", null).getJsonObject("formParameter");
		assertEquals("1", form.getString("a"));
		assertEquals("x\"y", form.getString("b"));
	}

	@Test
	public void signedInKeyNamesTheUserToAnotherClient() throws Exception {
		// The key goes back only in the header, because nothing else links the two calls.
		String tokenkey = call("signin", "user=somchai", null).getString("tokenkey");
		assertEquals("somchai", call("sftm001", null, tokenkey).getString("fsUser"));
	}

}
