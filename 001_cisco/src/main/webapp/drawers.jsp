<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/cues.tld" prefix="cues" %>
<%-- Family 3: drawers, in a scrolling navigation area. The version 1 drawer's item child is not part of the library. --%>
<html><head><title>Drawers</title></head><body>
<cues:layoutnav width="220px" scrollable="true">
<cues:drawers id="nav" bundle="cuesStrings">
  <cues:drawer2 id="system" title="System" state="open">
    <cues:draweritem2 text="Server" onclick="server.jsp" default="true">
      <cues:draweritem2 text="Settings" onclick="settings.jsp"/>
    </cues:draweritem2>
    <cues:draweritem2 text="help" textaskey="true" onclick="help.jsp"/>
  </cues:drawer2>
  <cues:drawer2 id="reports" title="Reports" onclick="reports.jsp"/>
  <cues:drawer id="tools" title="Tools" hasitems="true">
  </cues:drawer>
</cues:drawers>
</cues:layoutnav>
</body></html>
