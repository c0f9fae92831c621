<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/cues.tld" prefix="cues" %>
<%-- Family 7: getting-started page and task panel. --%>
<html><head><title>Getting started</title></head><body>
<cues:gettingstarted bundle="cuesStrings">
  <cues:gettingstartedheader>Welcome</cues:gettingstartedheader>
  <cues:gettingstartedbody>
    <cues:gettingstartedsection icon="${pageContext.request.contextPath}/cues_skins/base/images/spacer.gif" title="help" titleaskey="true" lastincolumn="true">
      <cues:gettingstartedsectionitem onclick="users.jsp">Add users</cues:gettingstartedsectionitem>
    </cues:gettingstartedsection>
    <cues:gettingstartedsectiondivider/>
    <cues:gettingstartedsection icon="${pageContext.request.contextPath}/cues_skins/base/images/spacer.gif" title="Documentation" lastincolumn="true">
      <cues:gettingstartedsectionitem onclick="docs.jsp" target="_blank" external="true">User guide</cues:gettingstartedsectionitem>
    </cues:gettingstartedsection>
  </cues:gettingstartedbody>
  <cues:gettingstartedfooter><cues:gettingstartedconfigure onclick="cuesSaveGettingStarted(this)"/></cues:gettingstartedfooter>
</cues:gettingstarted>
<cues:taskpanelheader>Tasks <cues:taskpaneltearoff/><cues:taskpanelcloser/></cues:taskpanelheader>
</body></html>
