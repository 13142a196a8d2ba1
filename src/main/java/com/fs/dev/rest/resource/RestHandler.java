/*
 * Forwards REST calls under handler/{pid} or handler/{pid}/{subpid} to a JSP page derived from the
 * program ids, so that page writes the response body. Each endpoint delegates to the five-argument
 * dispatchApplication, which sets CORS headers, rejects path-like ids, builds the page path from
 * global settings, stores any POST form fields as request attributes and forwards either to a
 * configured handler page or to the page itself. Exceptions are turned into a JSON status object
 * by handleException.
 */
package com.fs.dev.rest.resource;

import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalBean;
import com.fs.bean.util.GlobalVariable;
import com.fs.bean.util.JSONUtility;
import com.fs.interfaces.VersionInterface;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

@Path("handler")
public class RestHandler implements VersionInterface {

	// Response
	public static final String JSON_OK_STATUS = "{\"status\":\"1\", \"text\":\"OK\"}";

	/**
	 * Returns the JVM's user.name system property, i.e. the account the server process runs as,
	 * not the HTTP caller.
	 */
	public static String getCurrentUser() {
		return System.getProperty("user.name");
	}

	public RestHandler() {
		super();
	}

	protected void allowCrossOriginResourceSharing(HttpServletResponse response) {
		// Only the exact string "false" turns CORS off; null, "FALSE" or any other value still
		// sends the headers.
		Object allow = GlobalVariable.getVariable("ALLOW_CORS");
		// default is allow
		if (allow != null && allow.toString().equals("false")) {
			return;
		}
		response.setHeader("Access-Control-Allow-Origin", "*");
		response.setHeader("Access-Control-Allow-Credentials", "true");
		response.setHeader("Access-Control-Allow-Methods", "GET, HEAD, POST, PUT, DELETE, OPTIONS");
		response.setHeader("Access-Control-Allow-Headers", "Content-Type");
	}

	protected String getClassName() {
		String filename = this.getClass().getName();
		// Remove package name
		int idx = filename.lastIndexOf(".");
		// idx > 0 keeps the whole name when there is no dot; e.g.
		// com.fs.dev.rest.resource.Patients becomes Patients.
		if (idx > 0) {
			filename = filename.substring(idx + 1);
		}

		return filename;
	}

	public void dispatchApplication(String pid, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		dispatchApplication(pid, null, request, response, null);
	}

	public void dispatchApplication(String pid, String subpid, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		dispatchApplication(pid, subpid, request, response, null);
	}

	public void dispatchApplication(String pid, HttpServletRequest request, HttpServletResponse response,
			MultivaluedMap<String, String> formParameters) throws Exception {
		dispatchApplication(pid, null, request, response, formParameters);
	}

	public void dispatchApplication(String pid, String subpid, HttpServletRequest request, HttpServletResponse response,
			MultivaluedMap<String, String> formParameters) throws Exception {
		allowCrossOriginResourceSharing(response);
		// Ids are checked before they are used in a page path, so a value with a slash, backslash
		// or .. is rejected with IllegalArgumentException before any forward happens.
		checkProgramId(pid);
		checkProgramId(subpid);

		String subControl = (String) GlobalVariable.getVariable("DISPATCH_PAGE_SUB_CONTROL");
		String upperCase = (String) GlobalVariable.getVariable("DISPATCH_PAGE_UPPER_CASE");

		// Page rules, e.g. pid Abc and subpid Def: no subpid gives /abc/abc_c.jsp, a subpid gives
		// /abc/def_c.jsp, and DISPATCH_PAGE_SUB_CONTROL=true drops the _c suffix to give
		// /abc/def.jsp. A blank or whitespace-only subpid counts as none.
		String page = "/" + pid.toLowerCase() + "/" + pid.toLowerCase() + "_c.jsp";
		if (subpid != null && subpid.trim().length() > 0) {
			page = "/" + pid.toLowerCase() + "/" + subpid.toLowerCase() + "_c.jsp";

			if (subControl != null && "true".equalsIgnoreCase(subControl)) {
				page = "/" + pid.toLowerCase() + "/" + subpid.toLowerCase() + ".jsp";
			}
		}

		// When DISPATCH_PAGE_UPPER_CASE=true the page is rebuilt from scratch with an upper-case
		// folder, replacing the result above: /ABC/abc_c.jsp, /ABC/def_c.jsp or /ABC/def.jsp, with
		// the page name still lower case.
		if (upperCase != null && "true".equalsIgnoreCase(upperCase)) {
			page = "/" + pid.toUpperCase() + "/" + pid.toLowerCase() + "_c.jsp";

			if (subpid != null && subpid.trim().length() > 0) {
				page = "/" + pid.toUpperCase() + "/" + subpid.toLowerCase() + "_c.jsp";

				if (subControl != null && "true".equalsIgnoreCase(subControl)) {
					page = "/" + pid.toUpperCase() + "/" + subpid.toLowerCase() + ".jsp";
				}
			}
		}

		// Use Handler to dispatch first
		String dispatchPage = (String) GlobalVariable.getVariable("DISPATCH_PAGE_HANDLER");
		Trace.debug(this, "dispatch pid : " + pid + ", handler : " + dispatchPage + ", page : " + page);

		// Add Post Parameters
		if (formParameters != null) {
			// formParameter keeps only the first value of each key as a plain map, while
			// formParameters keeps the full multivalued map for pages that need repeated fields.
			Map<String, String> map = new HashMap<>();
			Iterator<String> it = formParameters.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				map.put(key, formParameters.getFirst(key));
			}
			request.setAttribute("formParameter", map);
			request.setAttribute("formParameters", formParameters);
		}
		if (dispatchPage != null && dispatchPage.trim().length() > 0) {
			// The page is URL-encoded because it travels as a query value to the handler; e.g.
			// /abc/def_c.jsp becomes %2Fabc%2Fdef_c.jsp.
			String fwpage = URLEncoder.encode(page, "UTF-8");
			request.getRequestDispatcher(
					dispatchPage + "?fsAjax=true&fsJsondata=true&page=" + fwpage)
					.forward(request, response);
		} else {
			// Without a handler the page itself is the forward target, with the same fsAjax and
			// fsJsondata flags.
			request.getRequestDispatcher(page + "?fsAjax=true&fsJsondata=true").forward(request,
					response);
		}
	}

	static void checkProgramId(String id) {
		// A null id passes, which lets the optional subpid be absent.
		if (id != null && (id.indexOf('/') >= 0 || id.indexOf('\\') >= 0 || id.contains(".."))) {
			throw new IllegalArgumentException("Invalid program id : " + id);
		}
	}

	@GET
	@Path("/{pid}")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public String doGetApplication(@PathParam("pid") String pid, @Context HttpServletRequest request,
			@Context HttpServletResponse response) {
		try {
			// The forwarded page produces the response body, so nothing is returned here.
			dispatchApplication(pid, request, response);
			return null;
		} catch (Exception ex) {
			return handleException(ex, request, response);
		}
	}

	@GET
	@Path("/{pid}/{subpid}")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public String doGetSubApplication(@PathParam("pid") String pid, @PathParam("subpid") String subpid,
			@Context HttpServletRequest request, @Context HttpServletResponse response) {
		try {
			dispatchApplication(pid, subpid, request, response);
			return null;
		} catch (Exception ex) {
			return handleException(ex, request, response);
		}
	}

	@POST
	@Path("/{pid}")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public String doPostApplication(@PathParam("pid") String pid, @Context HttpServletRequest request,
			@Context HttpServletResponse response, MultivaluedMap<String, String> formParameters) {
		try {
			dispatchApplication(pid, request, response, formParameters);
			return null;
		} catch (Exception ex) {
			return handleException(ex, request, response);
		}
	}

	@POST
	@Path("/{pid}/{subpid}")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public String doPostSubApplication(@PathParam("pid") String pid, @PathParam("subpid") String subpid,
			@Context HttpServletRequest request, @Context HttpServletResponse response,
			MultivaluedMap<String, String> formParameters) {
		try {
			dispatchApplication(pid, subpid, request, response, formParameters);
			return null;
		} catch (Exception ex) {
			return handleException(ex, request, response);
		}
	}

	@Override
	public String fetchVersion() {
		return RestHandler.class + "=$Revision: FS-20170430-143000 $";
	}

	public String handleException(Throwable ex, HttpServletRequest request, HttpServletResponse response) {
		// The error code starts from GlobalBean.parseErrorcode on the throwable and the text from
		// its FS message, which goes through JSONUtility.parseJSONString before being quoted.
		Trace.error(ex);
		// refine exception
		GlobalBean fsGlobal = new GlobalBean();
		fsGlobal.setThrowable(ex);
		int fs_errorcode = fsGlobal.parseErrorcode();
		String fs_errormessage = fsGlobal.getFsMessage();
		Trace.debug("handle exception : " + fs_errormessage);
		// A configured response error code overrides the parsed one
		Object responseErrorCode = GlobalVariable.getVariable("RESPONSE_ERROR_CODE");
		// A non-empty RESPONSE_ERROR_CODE replaces the parsed code only if it parses as an int;
		// e.g. "400" gives status 400, while "abc" is ignored and the parsed code stays.
		if (responseErrorCode != null && responseErrorCode.toString().length() > 0) {
			try {
				fs_errorcode = Integer.parseInt(responseErrorCode.toString());
			} catch (Exception ignore) {
			}
		}

		// The code is sent as a JSON string, in the same shape as JSON_OK_STATUS, e.g.
		// {"status":"400", "text":"..."}.
		return "{\"status\":\"" + fs_errorcode + "\", \"text\":\""
				+ JSONUtility.parseJSONString(fs_errormessage) + "\"}";
	}
}
