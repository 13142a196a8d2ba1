<%-- Stand-in for the application's dispatch page (DISPATCH_PAGE_HANDLER): forwards to the page named by its parameter page. --%>
<jsp:forward page='<%= request.getParameter("page") %>'/>
