/*
 * Each case calls both classes through bound method references typed by small functional
 * interfaces, so one loop body checks both alike. Settings are JVM system properties. They are set
 * partway through a loop, cleared at the end of each turn, and cleared again after each test so
 * that they do not carry into the other class's turn or into later tests.
 */
package com.fs.dev.rest.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;

import java.io.StringReader;
import java.util.Collections;

import javax.json.Json;
import javax.json.JsonObject;
import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;

import org.junit.After;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

/**
 * RestHandler and RestManager each hold their own copy of the dispatch, CORS and error rules, so
 * each case runs on both.
 */
public class RestHandlerTest {

	/**
	 * Matches the five-argument dispatchApplication of both classes, so a reference to either fits
	 * one array.
	 */
	interface Dispatch {
		void run(String pid, String subpid, HttpServletRequest request, HttpServletResponse response,
				MultivaluedMap<String, String> formParameters) throws Exception;
	}

	interface Handle {
		String run(Throwable ex, HttpServletRequest request, HttpServletResponse response);
	}

	interface Allow {
		void run(HttpServletResponse response);
	}

	/**
	 * JUnit 4 builds a new test object for each test method, so these instances are new in every
	 * test.
	 */
	private final Dispatch[] dispatches = { new RestHandler()::dispatchApplication,
			new RestManager()::dispatchApplication };

	@After
	public void clearSettings() {
		// These are the settings that the tests here change; a setting that a test adds must be
		// listed here too, or it carries into later tests.
		for (String name : new String[] { "ALLOW_CORS", "DISPATCH_PAGE_SUB_CONTROL", "DISPATCH_PAGE_UPPER_CASE",
				"DISPATCH_PAGE_HANDLER", "RESPONSE_ERROR_CODE" }) {
			System.clearProperty(name);
		}
	}

	/**
	 * Dispatches with no form and returns the page path given to getRequestDispatcher. The plain
	 * verify requires exactly one such call.
	 */
	private static String forwardedPage(Dispatch dispatch, String pid, String subpid) throws Exception {
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getRequestDispatcher(anyString())).thenReturn(mock(RequestDispatcher.class));
		dispatch.run(pid, subpid, request, mock(HttpServletResponse.class), null);
		ArgumentCaptor<String> page = ArgumentCaptor.forClass(String.class);
		verify(request).getRequestDispatcher(page.capture());
		return page.getValue();
	}

	@Test
	public void dispatchForwardsToThePageThatTheSettingsName() throws Exception {
		// The folder is the pid in lower case. The page is the subpid, or the pid when the subpid
		// is null or blank, in lower case with _c added, so ABC with Xy gives /abc/xy_c.jsp.
		// SUB_CONTROL drops _c and UPPER_CASE keeps the folder as given. HANDLER forwards to its
		// own page and passes the computed path URL-encoded as the page parameter.
		String query = "?fsAjax=true&fsJsondata=true";
		for (Dispatch dispatch : dispatches) {
			assertEquals("/abc/abc_c.jsp" + query, forwardedPage(dispatch, "ABC", null));
			assertEquals("/abc/abc_c.jsp" + query, forwardedPage(dispatch, "ABC", " "));
			assertEquals("/abc/xy_c.jsp" + query, forwardedPage(dispatch, "ABC", "Xy"));
			System.setProperty("DISPATCH_PAGE_SUB_CONTROL", "true");
			assertEquals("/abc/xy.jsp" + query, forwardedPage(dispatch, "ABC", "Xy"));
			System.setProperty("DISPATCH_PAGE_UPPER_CASE", "true");
			assertEquals("/ABC/xy.jsp" + query, forwardedPage(dispatch, "ABC", "Xy"));
			System.clearProperty("DISPATCH_PAGE_SUB_CONTROL");
			assertEquals("/ABC/xy_c.jsp" + query, forwardedPage(dispatch, "ABC", "Xy"));
			assertEquals("/ABC/abc_c.jsp" + query, forwardedPage(dispatch, "ABC", null));
			System.setProperty("DISPATCH_PAGE_HANDLER", "/dispatch.jsp");
			assertEquals("/dispatch.jsp" + query + "&page=%2FABC%2Fabc_c.jsp", forwardedPage(dispatch, "ABC", null));
			clearSettings();
		}
	}

	@Test
	public void dispatchHandsTheFormOnAsAttributes() throws Exception {
		// With two values under one key, formParameter must hold only the first value, 1, while
		// formParameters is the whole map.
		MultivaluedMap<String, String> form = new MultivaluedHashMap<String, String>();
		form.add("a", "1");
		form.add("a", "2");
		for (Dispatch dispatch : dispatches) {
			HttpServletRequest request = mock(HttpServletRequest.class);
			RequestDispatcher dispatcher = mock(RequestDispatcher.class);
			when(request.getRequestDispatcher(anyString())).thenReturn(dispatcher);
			HttpServletResponse response = mock(HttpServletResponse.class);
			dispatch.run("sftm001", null, request, response, form);
			verify(request).setAttribute("formParameter", Collections.singletonMap("a", "1"));
			verify(request).setAttribute("formParameters", form);
			verify(dispatcher).forward(request, response);
		}
	}

	@Test
	public void dispatchRefusesIdsThatLeaveTheirFolder() throws Exception {
		// A slash, backslash or double dot is refused in the pid, and in the subpid when one is
		// given. The message names the subpid when there is one and the pid otherwise.
		String[][] ids = { { "a/b", null }, { "a\\b", null }, { "a..b", null }, { "sftm001", "../x" } };
		for (Dispatch dispatch : dispatches) {
			for (String[] id : ids) {
				HttpServletRequest request = mock(HttpServletRequest.class);
				try {
					dispatch.run(id[0], id[1], request, mock(HttpServletResponse.class), null);
					fail("accepted " + id[0] + " " + id[1]);
				} catch (IllegalArgumentException ex) {
					assertEquals("Invalid program id : " + (id[1] == null ? id[0] : id[1]), ex.getMessage());
				}
				// The refusal must come before any page lookup.
				verify(request, never()).getRequestDispatcher(anyString());
			}
		}
	}

	@Test
	public void handleExceptionAnswersTheCodeAndTheEscapedMessage() {
		Handle[] handles = { new RestHandler()::handleException, new RestManager()::handleException };
		for (Handle handle : handles) {
			// The status is the number that starts the message. A numeric RESPONSE_ERROR_CODE
			// replaces it, and a non-numeric one is ignored, so abc still gives 404.
			assertEquals("{\"status\":\"404\", \"text\":\"404 Not Found\"}",
					handle.run(new Exception("404 Not Found"), null, null));
			System.setProperty("RESPONSE_ERROR_CODE", "500");
			assertEquals("{\"status\":\"500\", \"text\":\"404 Not Found\"}",
					handle.run(new Exception("404 Not Found"), null, null));
			System.setProperty("RESPONSE_ERROR_CODE", "abc");
			assertEquals("{\"status\":\"404\", \"text\":\"404 Not Found\"}",
					handle.run(new Exception("404 Not Found"), null, null));
			// A message with no leading digits gives status -1. Quotes, backslashes and newlines
			// must be escaped so that the answer parses and gives back the exact message.
			String message = "say \"no\" to C:\\tmp\nnow";
			JsonObject json = Json.createReader(new StringReader(handle.run(new Exception(message), null, null)))
					.readObject();
			assertEquals("-1", json.getString("status"));
			assertEquals(message, json.getString("text"));
			clearSettings();
		}
	}

	@Test
	public void corsHeadersUnlessAllowCorsIsFalse() {
		Allow[] allows = { new RestHandler()::allowCrossOriginResourceSharing,
				new RestManager()::allowCrossOriginResourceSharing };
		for (Allow allow : allows) {
			HttpServletResponse response = mock(HttpServletResponse.class);
			allow.run(response);
			// All four headers are set by default; with ALLOW_CORS=false the method must not touch
			// the response at all.
			verify(response).setHeader("Access-Control-Allow-Origin", "*");
			verify(response).setHeader("Access-Control-Allow-Credentials", "true");
			verify(response).setHeader("Access-Control-Allow-Methods", "GET, HEAD, POST, PUT, DELETE, OPTIONS");
			verify(response).setHeader("Access-Control-Allow-Headers", "Content-Type");
			System.setProperty("ALLOW_CORS", "false");
			response = mock(HttpServletResponse.class);
			allow.run(response);
			verifyNoInteractions(response);
			clearSettings();
		}
	}

}
