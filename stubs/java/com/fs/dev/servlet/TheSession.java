package com.fs.dev.servlet;

import com.fs.bean.util.AccessorBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.annotation.WebListener;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Stand-in for the framework's TheSession: keeps the live HTTP sessions of the application.
 */
@WebListener
public class TheSession implements HttpSessionListener {

	private static final Map<String, HttpSession> sessions = new ConcurrentHashMap<String, HttpSession>();

	@Override
	public void sessionCreated(HttpSessionEvent event) {
		sessions.put(event.getSession().getId(), event.getSession());
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent event) {
		sessions.remove(event.getSession().getId());
	}

	/**
	 * The fsAccessor of a live session whose fsKey equals key, or null.
	 */
	public static AccessorBean getAccessorByKey(String key) {
		for (HttpSession session : sessions.values()) {
			Object accessor = session.getAttribute("fsAccessor");
			if (accessor instanceof AccessorBean && key.equals(((AccessorBean) accessor).getFsKey())) {
				return (AccessorBean) accessor;
			}
		}
		return null;
	}

}
