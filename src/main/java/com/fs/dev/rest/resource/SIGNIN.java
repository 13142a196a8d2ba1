/*
 * Answers GET and form POST calls at the signin path by passing them to the inherited
 * dispatchApplication under the name that getClassName gives, and turns any exception into the
 * text that handleException returns instead of letting it reach the container.
 */
package com.fs.dev.rest.resource;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

/**
 * The sign-in program. A caller who signs in has no accessor yet, so it runs no
 * validateApplication.
 */
@Path("signin")
public class SIGNIN extends RestHandler {

	@GET
	@Produces({MediaType.APPLICATION_JSON})
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public String doGetApplication(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		try {
			dispatchApplication(getClassName(), request, response);
		} catch (Exception ex) {
			// Only Exception is caught; an Error still propagates to the container.
			return handleException(ex, request, response);
		}
		return null;
	}

	@POST
	@Produces({MediaType.APPLICATION_JSON})
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public String doPostApplication(@Context HttpServletRequest request,
			@Context HttpServletResponse response, MultivaluedMap<String, String> formParameters) {
		try {
			// Unlike the GET variant, this one passes the decoded form fields on to dispatch.
			dispatchApplication(getClassName(), request, response, formParameters);
		} catch (Exception ex) {
			return handleException(ex, request, response);
		}
		return null;
	}

	@Override
	public String fetchVersion() {
		// Adds this class's line after the parent's text. Appending a Class appends its toString,
		// so the line reads "class com.fs.dev.rest.resource.SIGNIN=$Revision: ... $".
		return new StringBuilder()
				.append(super.fetchVersion())
				.append(SIGNIN.class).append("=$Revision: FS-20170703-145000 $")
				.append("\n")
				.toString();
	}

}
