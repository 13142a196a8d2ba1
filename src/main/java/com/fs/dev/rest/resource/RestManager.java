/*
 * Exposes JAX-RS endpoints under the manager path that map a program id, and optionally a sub
 * program id, to a JSP page and forward the request there for rendering. Each endpoint first runs
 * validateApplication, which makes sure the session holds an AccessorBean whose key matches the
 * tokenkey request header, reloading it from TheSession or a configured URL when it does not.
 * dispatchApplication then adds CORS headers, checks the ids, builds the page path from global
 * settings, copies form fields into request attributes and forwards. Any exception becomes a JSON
 * status string from handleException, returned as the body; after a successful forward the
 * endpoints return null.
 */
package com.fs.dev.rest.resource;

import com.fs.bean.misc.Trace;
import com.fs.bean.util.AccessorBean;
import com.fs.bean.util.GlobalBean;
import com.fs.bean.util.GlobalVariable;
import com.fs.bean.util.JSONUtility;
import com.fs.dev.misc.URLReader;
import com.fs.dev.servlet.TheSession;
import com.fs.interfaces.VersionInterface;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

@Path("manager")
public class RestManager implements VersionInterface {
    
    /**
     * JSON body with status 1 and text OK, in the same shape that handleException builds for
     * errors.
     */
    public final static String JSON_OK_STATUS="{\"status\":\"1\", \"text\":\"OK\"}";
    
    /**
     * Returns the operating system account running the JVM, read from the user.name system
     * property, not the HTTP caller.
     */
    public static String getCurrentUser() {
        return System.getProperty("user.name");
    }
    
	protected void allowCrossOriginResourceSharing(HttpServletResponse response) { 
        // CORS headers are added unless ALLOW_CORS is exactly the string false; a missing value,
        // or other text such as FALSE, leaves them on.
        Object allow = GlobalVariable.getVariable("ALLOW_CORS");
        if (allow !=null && allow.toString().equals("false")) {
            return;
        }
		response.setHeader("Access-Control-Allow-Origin","*");
		response.setHeader("Access-Control-Allow-Credentials","true"); 
		response.setHeader("Access-Control-Allow-Methods","GET, HEAD, POST, PUT, DELETE, OPTIONS"); 
		response.setHeader("Access-Control-Allow-Headers", "Content-Type") ; 
	}
	
	/**
	 * Cuts the package off the runtime class name, so com.fs.dev.rest.resource.SFTM001 gives
	 * SFTM001; subclasses use this as their program id.
	 */
	protected String getClassName() {
		String filename = this.getClass().getName();
		int idx = filename.lastIndexOf(".");
		if (idx > 0) {
			filename = filename.substring(idx + 1);
		}
		return filename;
	}

	/**
	 * The shorter overloads pass null for whichever of subpid and formParameters they lack, and
	 * all end in the five-argument form.
	 */
	public void dispatchApplication(String pid, HttpServletRequest request, HttpServletResponse response) throws Exception {
		dispatchApplication(pid, null, request, response, null);
	}

	public void dispatchApplication(String pid, HttpServletRequest request, HttpServletResponse response, MultivaluedMap<String, String> formParameters) throws Exception {
		dispatchApplication(pid, null, request, response, formParameters);
	}

	public void dispatchApplication(String pid, String subpid, HttpServletRequest request, HttpServletResponse response) throws Exception {
		dispatchApplication(pid, subpid, request, response, null);
	}

	public void dispatchApplication(String pid, String subpid, HttpServletRequest request, HttpServletResponse response, MultivaluedMap<String, String> formParameters) throws Exception {
		// Headers are set first because the forward below hands the response over to the page.
		allowCrossOriginResourceSharing(response);
		RestHandler.checkProgramId(pid);
		// subpid is checked even on single-id routes, where it is null.
		RestHandler.checkProgramId(subpid);
		String subControl = (String) GlobalVariable.getVariable("DISPATCH_PAGE_SUB_CONTROL");
		String upperCase = (String) GlobalVariable.getVariable("DISPATCH_PAGE_UPPER_CASE");
		// Default page for pid ABC is /abc/abc_c.jsp; with subpid XY it becomes /abc/xy_c.jsp, or
		// /abc/xy.jsp when DISPATCH_PAGE_SUB_CONTROL is true in any letter case.
		String page = new StringBuilder("/").append(pid.toLowerCase()).append("/").append(pid.toLowerCase()).append("_c.jsp").toString();
		if (subpid != null && subpid.trim().length() > 0) {
			page = new StringBuilder("/").append(pid.toLowerCase()).append("/").append(subpid.toLowerCase()).append("_c.jsp").toString();
			if (subControl != null && "true".equalsIgnoreCase(subControl)) {
				page = new StringBuilder("/").append(pid.toLowerCase()).append("/").append(subpid.toLowerCase()).append(".jsp").toString();
			}
			
		}
		// DISPATCH_PAGE_UPPER_CASE set to true rebuilds the path with an upper-case folder, so ABC
		// with XY gives /ABC/xy_c.jsp or /ABC/xy.jsp; file names stay lower case and a blank
		// subpid falls back to the single-id form.
		if (upperCase != null && "true".equalsIgnoreCase(upperCase)) {
			page = new StringBuilder("/").append(pid.toUpperCase()).append("/").append(pid.toLowerCase()).append("_c.jsp").toString();
			if (subpid != null && subpid.trim().length() > 0) {
				page = new StringBuilder("/").append(pid.toUpperCase()).append("/").append(subpid.toLowerCase()).append("_c.jsp").toString();
				if (subControl != null && "true".equalsIgnoreCase(subControl)) {
					page = new StringBuilder("/").append(pid.toUpperCase()).append("/").append(subpid.toLowerCase()).append(".jsp").toString();
				}
			}
		}
        // A non-blank DISPATCH_PAGE_HANDLER makes the request go through that handler, with the
        // page passed as a parameter, instead of straight to the page.
        String dispatchPage = (String) GlobalVariable.getVariable("DISPATCH_PAGE_HANDLER");
        	Trace.debug(this, new StringBuilder().append("dispatch pid : ").append(pid).append(", sub pid = ").append(subpid).append(", handler : ").append(dispatchPage).append(", page : ").append(page).toString());
        // Form fields are exposed two ways: formParameter maps each key to its first value only,
        // while formParameters keeps every value; GET routes pass null, so neither attribute is
        // set.
        if (formParameters !=null) {
            Map<String,String> map=new HashMap<String,String>();
            Iterator<String> it = formParameters.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                map.put(key,formParameters.getFirst(key));
            }
            request.setAttribute("formParameter", map);
            request.setAttribute("formParameters", formParameters);
        }
        if (dispatchPage != null && dispatchPage.trim().length() > 0) {
            // The page path is URL-encoded so it travels as one query value, e.g. /abc/abc_c.jsp
            // becomes %2Fabc%2Fabc_c.jsp.
            String fwpage = URLEncoder.encode(page,"UTF-8");
            request.getRequestDispatcher(new StringBuilder().append(dispatchPage).append("?fsAjax=true&fsJsondata=true&page=").append(fwpage).toString()).
            forward(request, response);
        } else {
            // Both forward targets get the fsAjax and fsJsondata flags set to true.
            request.getRequestDispatcher(new StringBuilder().append(page).append("?fsAjax=true&fsJsondata=true").toString()).
            forward(request, response);
        }
    }

	@GET
	@Path("/{pid}")
	@Produces({MediaType.APPLICATION_JSON})
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public String doGetApplication(@PathParam("pid")String pid, @Context HttpServletRequest request, @Context HttpServletResponse response) {
		
		try {
		    validateApplication(request, response);
		    // Single-id GET: no subpid and no form data reach the dispatch.
		    dispatchApplication(pid, null, request, response);
		} catch (Exception ex) {
		    return handleException(ex, request, response);
		}
		// Null is returned once the forward has produced the response; only the failure path
		// returns a body from here.
		return null;
	}
	
	@GET
	@Path("/{pid}/{subpid}")
	@Produces({MediaType.APPLICATION_JSON})
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public String doGetSubApplication(@PathParam("pid")String pid, @PathParam("subpid")String subpid, @Context HttpServletRequest request, @Context HttpServletResponse response) {
		
		try {
		    validateApplication(request, response);
		    // Same flow as the single-id GET, but the page is picked by subpid.
		    dispatchApplication(pid, subpid, request, response);
		}catch (Exception ex) {
		    return handleException(ex, request, response);
		}
		return null;
	}
	
	@POST
	@Path("/{pid}")
	@Produces({MediaType.APPLICATION_JSON})
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public String doPostApplication(@PathParam("pid")String pid, 
    									@Context HttpServletRequest request, 
    									@Context HttpServletResponse response,
    									MultivaluedMap<String, String> formParameters) {
		try {
		    validateApplication(request, response);
            // The form-encoded body is bound to formParameters by JAX-RS and handed on, so the
            // page reads it from request attributes.
            dispatchApplication(pid, null, request, response, formParameters);
        }catch (Exception ex) {
            return handleException(ex, request, response);
        }
		return null;
	}
	
	@POST
	@Path("/{pid}/{subpid}")
	@Produces({MediaType.APPLICATION_JSON})
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public String doPostSubApplication(@PathParam("pid")String pid,
			@PathParam("subpid")String subpid, @Context HttpServletRequest request, 
			@Context HttpServletResponse response,
			MultivaluedMap<String, String> formParameters) {
		try {
		    validateApplication(request, response);
		    dispatchApplication(pid, subpid, request, response, formParameters);
        }catch (Exception ex) {
            return handleException(ex, request, response);
        }
		return null;
	}
	
	/**
	 *	@see com.fs.interfaces.VersionInterface
	 *  <br /><br />
	 * 	Fetch Java file class version
	 *	
	 */
	
	@Override
	public String fetchVersion() {
		// Revision marker keyed by the class name; subclasses append their own after it.
		return new StringBuilder()
				.append(RestManager.class).append("=$Revision: FS-20170430-143000 $")
				.toString();
	}
	
	/**
	 * handle all kind of exception when access REST API
	 * @param ex exception
	 * @param request
	 * @param response
	 * @return JSON status text with error code and message
	 */
	public String handleException(Throwable ex, HttpServletRequest request, HttpServletResponse response) {
	    Trace.error(ex);
        // GlobalBean wraps the throwable to derive a numeric error code and a message text.
        GlobalBean fsGlobal = new GlobalBean();
        fsGlobal.setThrowable( ex );
        int fs_errorcode = fsGlobal.parseErrorcode();
        String fs_errormessage = fsGlobal.getFsMessage();
        	Trace.debug(new StringBuilder().append("handle exception : ").append(fs_errormessage).toString());
        // A numeric RESPONSE_ERROR_CODE replaces every parsed code; a non-numeric value fails to
        // parse and the parsed code is kept.
        Object responseErrorCode= GlobalVariable.getVariable("RESPONSE_ERROR_CODE");
        	if (responseErrorCode !=null && responseErrorCode.toString().length()>0) {
        	    try {
            		fs_errorcode = Integer.parseInt(responseErrorCode.toString());
        	    } catch (Exception ex2) {}
        	}
        // The code is written as a quoted string and the message goes through
        // JSONUtility.parseJSONString first, e.g. code 500 gives {"status":"500", "text":"..."}.
        return new StringBuilder("{\"status\":\"").append(fs_errorcode)
        		.append("\", \"text\":\"").
        		append(JSONUtility.parseJSONString(fs_errormessage)).append("\"}").toString();
	}
	
	/**
	 * if invoke rest URL from 3rd party, accessor may not be ready, 
	 * reload accessor from 3rd party application.
	 * @param request
	 * @param response
	 */
	public void validateApplication(HttpServletRequest request, HttpServletResponse response) throws Exception {
	    String tokenkey = request.getHeader("tokenkey");
	    HttpSession session = request.getSession();
	    // A missing session accessor is replaced by an empty AccessorBean so the checks below can
	    // run.
	    AccessorBean fsAccessor = (AccessorBean)session.getAttribute("fsAccessor");
		if (fsAccessor==null) {
			fsAccessor = new AccessorBean();
		}
		// Valid only when the accessor key is non-blank and equals the header; with no tokenkey
		// header the check always fails, both reloads are skipped and only the session write below
		// happens.
		boolean valid = fsAccessor.getFsKey()!=null && fsAccessor.getFsKey().trim().length()>0 &&
				fsAccessor.getFsKey().equals(tokenkey);
		if (!valid) {
			// reload accessor from session
			if (tokenkey !=null && tokenkey.trim().length()>0) {
				// First source: an accessor TheSession holds for this token, whose data is wrapped
				// into the session accessor before returning early.
				AccessorBean accessor = TheSession.getAccessorByKey(tokenkey);
				if (accessor !=null) {
					fsAccessor.wrap(accessor);
					fsAccessor.setFsKey(tokenkey);
					session.setAttribute("fsAccessor",fsAccessor);
					return;
				}
			}
			// reload accessor from application 
			String urlHandler = (String)GlobalVariable.getVariable("REST_ACCESSOR_URL_HANDLER");
			if (urlHandler !=null && urlHandler.trim().length()>0 && tokenkey !=null && tokenkey.trim().length()>0) {
				// Any failure of the call or the XML load is printed and swallowed, so the request
				// goes on with whatever the accessor already held.
				try {
					if (urlHandler.indexOf("?")<=0) urlHandler = new StringBuilder(urlHandler).append("?").toString();
					else if (!urlHandler.endsWith("?") && !urlHandler.endsWith("&")) urlHandler = new StringBuilder(urlHandler).append("&").toString();
					// The seed of current time plus this object's hash makes each call's URL
					// differ.
					urlHandler = urlHandler + "type=xml&tokenkey=" + URLEncoder.encode(tokenkey, "UTF-8") + "&seed=" + System.currentTimeMillis()
							+ "-" + this.hashCode();
						// The logged URL drops everything after tokenkey= and shows *** in place
						// of the token.
						Trace.debug(this, "invoke : " + urlHandler.substring(0, urlHandler.lastIndexOf("tokenkey=")) + "tokenkey=***");
					URLReader reader = new URLReader();
					reader.setPostParameters(true);
					StringBuffer xml = reader.submit(urlHandler);
						Trace.debug(this, xml);
					// The reply is trimmed and loaded into the accessor as XML.
					fsAccessor.loadXML(xml.toString().trim());
				} catch (Exception ex) {ex.printStackTrace();}
			}
			// The token is stored as the key even when neither source returned data, so a later
			// request with the same header passes the check above without reloading.
			if (tokenkey !=null && tokenkey.trim().length()>0) {
				fsAccessor.setFsKey(tokenkey);
			}
			// The accessor is written back to the session on every path that failed the check and
			// did not return early.
			session.setAttribute("fsAccessor",fsAccessor);
		}
	}
	
	
}
