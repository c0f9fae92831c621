<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/cues.tld" prefix="cues" %>
<%-- Family 2: tabs. The tabset's own tab child is not part of the library; its body is empty. --%>
<html><head><title>Tabs</title></head><body>
<cues:tabset id="tabs" height="30px">
</cues:tabset>
<cues:primarytabset bundle="cuesStrings">
  <cues:primarytab title="General" onclick="general.jsp" active="true"/>
  <cues:primarytab title="help" titleaskey="true" onclick="help.jsp" target="_blank"/>
</cues:primarytabset>
</body></html>
