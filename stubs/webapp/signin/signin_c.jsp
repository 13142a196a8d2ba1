<%-- Stand-in for the sign-in page of the larger application, not a sign-in service: it checks no password, and puts a new accessor with a random key on the session for the user named. --%><%@ page contentType="application/json; charset=UTF-8" import="java.util.Map, java.util.UUID, com.fs.bean.util.AccessorBean" %><%
	Map<String, String> formParameter = (Map<String, String>) request.getAttribute("formParameter");
	String user = formParameter == null ? null : formParameter.get("user");
	if (user == null || user.trim().length() == 0) {
		out.print("{\"status\":\"-1\", \"text\":\"Missing user\"}");
		return;
	}
	AccessorBean fsAccessor = new AccessorBean();
	fsAccessor.setFsUser(user);
	fsAccessor.setFsKey(UUID.randomUUID().toString());
	session.setAttribute("fsAccessor", fsAccessor);
	out.print(new StringBuilder("{\"status\":\"1\", \"text\":\"OK\", \"tokenkey\":\"").append(fsAccessor.getFsKey())
			.append("\"}").toString());
%>
