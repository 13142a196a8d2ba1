/*
 * Checks how RestManager.validateApplication settles the accessor of a request from its tokenkey
 * header, in three cases. A session that already holds an accessor with that key keeps it. An
 * accessor with that key in another live session registered with TheSession is set on this
 * session. For any other key, the URL named by REST_ACCESSOR_URL_HANDLER is asked by POST.
 */
package com.fs.dev.rest.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.fs.bean.util.AccessorBean;
import com.fs.dev.servlet.TheSession;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

import org.junit.Test;
import org.mockito.ArgumentCaptor;

public class RestManagerTest {

	private static AccessorBean accessor(String key, String user) {
		AccessorBean accessor = new AccessorBean();
		accessor.setFsKey(key);
		accessor.setFsUser(user);
		return accessor;
	}

	/**
	 * Only the fsAccessor attribute is stubbed; other calls on the mock give Mockito defaults,
	 * such as null from getId.
	 */
	private static HttpSession session(AccessorBean fsAccessor) {
		HttpSession session = mock(HttpSession.class);
		when(session.getAttribute("fsAccessor")).thenReturn(fsAccessor);
		return session;
	}

	/**
	 * Runs validateApplication for a request with that tokenkey header and session.
	 */
	private static void validate(String tokenkey, HttpSession session) throws Exception {
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getHeader("tokenkey")).thenReturn(tokenkey);
		when(request.getSession()).thenReturn(session);
		new RestManager().validateApplication(request, mock(HttpServletResponse.class));
	}

	/**
	 * Runs validateApplication as validate does, and gives the accessor that it sets on the session.
	 */
	private static AccessorBean validated(String tokenkey, HttpSession session) throws Exception {
		// The plain verify requires exactly one setAttribute of fsAccessor, so setting it twice or
		// not at all fails here.
		validate(tokenkey, session);
		ArgumentCaptor<AccessorBean> fsAccessor = ArgumentCaptor.forClass(AccessorBean.class);
		verify(session).setAttribute(eq("fsAccessor"), fsAccessor.capture());
		return fsAccessor.getValue();
	}

	@Test
	public void sessionWithTheKeyKeepsItsOwnAccessor() throws Exception {
		AccessorBean own = accessor("K1", "somchai");
		HttpSession session = session(own);
		validate("K1", session);
		// The session's own accessor must not be set again, and its user must stay unchanged.
		verify(session, never()).setAttribute(anyString(), eq(own));
		assertEquals("somchai", own.getFsUser());
	}

	@Test
	public void anotherLiveSessionLendsItsAccessor() throws Exception {
		HttpSession other = session(accessor("K2", "somsri"));
		when(other.getId()).thenReturn("other");
		TheSession sessions = new TheSession();
		sessions.sessionCreated(new HttpSessionEvent(other));
		try {
			AccessorBean fsAccessor = validated("K2", session(null));
			assertEquals("somsri", fsAccessor.getFsUser());
			assertEquals("K2", fsAccessor.getFsKey());
		} finally {
			// Unregisters the other session so that later tests cannot find K2 in it.
			sessions.sessionDestroyed(new HttpSessionEvent(other));
		}
	}

	@Test
	public void urlHandlerAnswersForKeysThatNoSessionHolds() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below for the setting.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/accessor", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = exchange.getRequestBody()) {
				for (int c; (c = in.read()) >= 0;) {
					body.write(c);
				}
			}
			// Only a POST whose form body holds tokenkey=K3 followed by another field is known.
			// Any other call gets 404, and the -1 length means no body.
			boolean known = exchange.getRequestMethod().equals("POST") && body.toString("UTF-8").contains("tokenkey=K3&");
			byte[] answer = "<accessor><fsKey>K3</fsKey><fsUser>somying</fsUser></accessor>".getBytes("UTF-8");
			exchange.sendResponseHeaders(known ? 200 : 404, known ? answer.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(known ? answer : new byte[0]);
			}
		});
		server.start();
		System.setProperty("REST_ACCESSOR_URL_HANDLER",
				"http://localhost:" + server.getAddress().getPort() + "/accessor");
		try {
			// The session's old accessor is replaced by the one that the URL answers.
			AccessorBean fsAccessor = validated("K3", session(accessor("old", "nobody")));
			assertEquals("somying", fsAccessor.getFsUser());
			assertEquals("K3", fsAccessor.getFsKey());
			// On a 404 the accessor set on the session still carries the key that was asked, but
			// no user.
			fsAccessor = validated("unknown", session(null));
			assertNull(fsAccessor.getFsUser());
			assertEquals("unknown", fsAccessor.getFsKey());
		} finally {
			// Cleared in finally, since a leftover setting would point later tests at a stopped
			// server.
			System.clearProperty("REST_ACCESSOR_URL_HANDLER");
			server.stop(0);
		}
	}

}
