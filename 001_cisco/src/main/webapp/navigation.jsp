<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/cmui.tld" prefix="cmui" %>
<%-- The admin header's navigation cell: the installed web applications (platform settings) and the
     servers of tables appserver and processnode. --%>
<html><head><title>Navigation</title></head><body>
<table><tr><cmui:navigation/></tr></table>
</body></html>
