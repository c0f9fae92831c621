<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/cues.tld" prefix="cues" %>
<%-- Family 1: page header, product banner and content title. --%>
<html><head><title>Page header</title></head><body>
<cues:pageheader title="Administration" subtitle="Tag library" setLocale="${pageContext.request.locale}"
    navlink="cuesNavigate()" logoutlink="logout.jsp" aboutlink="about.jsp" helplink="help.jsp">
</cues:pageheader>
<cues:productbanner image="${pageContext.request.contextPath}/cues_skins/base/images/spacer.gif">
</cues:productbanner>
<cues:contentTitle text="help" textaskey="true" bundle="cuesStrings" helplink="help.jsp">
</cues:contentTitle>
</body></html>
