<%@ page contentType="text/html; charset=UTF-8" %>
<%-- Where XSSFilter sends a request for a page that this build does not offer. --%>
<html><head><title>Unknown page</title></head><body>
<p>The requested page is not available.</p>
</body></html>
