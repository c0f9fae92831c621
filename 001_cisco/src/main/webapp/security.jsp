<%@ page contentType="text/html; charset=UTF-8" %>
<%-- Where XSSFilter sends a request that fails its checks. --%>
<html><head><title>Security</title></head><body>
<p>The request was refused: it did not pass the security checks.</p>
</body></html>
