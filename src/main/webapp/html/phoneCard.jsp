<%@ page contentType="text/html; charset=UTF-8" import="java.util.List, TelveNia.ccsUser" %>
<%@ include file="escape.jspf" %>
<%
    // Filled in by the phoneCard servlet.
    String resultText = (String) session.getAttribute("resultText");
    List users = (List) session.getAttribute("users");
    String scdURL = (String) session.getAttribute("scdURL");
    Boolean phoneForSearch = (Boolean) session.getAttribute("phoneForSearch");
    List notFoundInLDAP = (List) session.getAttribute("notFoundInLDAP");
%>
<html>
<head><title>Phone card</title></head>
<body>
<h1>Phone card</h1>
<% if (resultText != null) { %>
<p><%= resultText /* already HTML */ %></p>
<% } %>
<% if (users != null) { %>
<ul>
<%   for (Object o : users) {
         ccsUser user = (ccsUser) o;
         // our own d4w page looks people up by phone number, an SCD by its id
         String id = Boolean.TRUE.equals(phoneForSearch) ? user.getPhoneUnformated() : user.getScdid(); %>
  <li><a href="<%= escape(scdURL + id) %>"><%= escape(user.getName()) %></a> <%= escape(user.getPhone()) %></li>
<%   } %>
</ul>
<% } %>
<% if (notFoundInLDAP != null && !notFoundInLDAP.isEmpty()) { %>
<p>Not found in LDAP: <%= escape(String.join(", ", notFoundInLDAP)) %></p>
<% } %>
</body>
</html>
