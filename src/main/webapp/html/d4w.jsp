<%@ page contentType="text/html; charset=UTF-8" import="TelveNia.ccsUser" %>
<%@ include file="escape.jspf" %>
<%
    // Filled in by the d4w servlet: the one person behind the number, or null.
    ccsUser user = (ccsUser) session.getAttribute("user");
    String phone = (String) session.getAttribute("PHONE");
%>
<html>
<head><title>Phone card</title></head>
<body>
<% if (user == null) { %>
<p>No single entry was found for <%= escape(phone) %>.</p>
<% } else { %>
<h1><%= escape(user.getName()) %></h1>
<table>
  <tr><td>Phone</td><td><%= escape(user.getPhone()) %></td></tr>
  <tr><td>Mobile</td><td><%= escape(user.getMobile()) %></td></tr>
  <tr><td>E-mail</td><td><%= escape(user.getEmail()) %></td></tr>
  <tr><td>Department</td><td><%= escape(user.getDepartment()) %></td></tr>
  <tr><td>Building</td><td><%= escape(user.getBuilding()) %></td></tr>
  <tr><td>Room</td><td><%= escape(user.getRoom()) %></td></tr>
  <tr><td>Location</td><td><%= escape(user.getLocation()) %></td></tr>
</table>
<% } %>
</body>
</html>
