<%-- Stand-in for the page of program SFTM001 in the larger application: answers OK with the caller's user and the form parameters. --%><%@ page contentType="application/json; charset=UTF-8" import="java.util.Map, com.fs.bean.util.AccessorBean, com.fs.bean.util.JSONUtility" %><%
	AccessorBean fsAccessor = (AccessorBean) session.getAttribute("fsAccessor");
	StringBuilder buf = new StringBuilder("{\"status\":\"1\", \"text\":\"OK\", \"fsUser\":\"")
			.append(JSONUtility.parseJSONString(fsAccessor == null ? null : fsAccessor.getFsUser()))
			.append("\", \"formParameter\":{");
	Map<String, String> formParameter = (Map<String, String>) request.getAttribute("formParameter");
	if (formParameter != null) {
		String separator = "";
		for (Map.Entry<String, String> entry : formParameter.entrySet()) {
			buf.append(separator).append("\"").append(JSONUtility.parseJSONString(entry.getKey())).append("\":\"")
					.append(JSONUtility.parseJSONString(entry.getValue())).append("\"");
			separator = ", ";
		}
	}
	out.print(buf.append("}}").toString());
%>
