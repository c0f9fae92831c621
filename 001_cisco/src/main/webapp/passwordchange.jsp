<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/cues.tld" prefix="cues" %>
<%-- Family 8: password change. Its product name child is not part of the library. --%>
<html><head><title>Password change</title></head><body>
<cues:passwordchange action="passwordchange.jsp" method="post" setLocale="${pageContext.request.locale}" oncancel="history.back()"
    currentpasswordid="current" newpasswordid="new" confirmpasswordid="confirm"
    image="${pageContext.request.contextPath}/cues_skins/base/images/login-bevel.gif">
<cues:passwordchangeversioninfo>Version 1.0</cues:passwordchangeversioninfo>
</cues:passwordchange>
</body></html>
