<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/cues.tld" prefix="cues" %>
<%-- Family 5: grid and layout. The dashboard's pane child is not part of the library: the body opens the pane cell itself. --%>
<html><head><title>Layout</title></head><body>
<cues:grid pattern="1x2">
  <cues:gridcell>Left</cues:gridcell>
  <cues:gridcell>Right</cues:gridcell>
  <cues:gridcell span="2">Both columns</cues:gridcell>
</cues:grid>
<cues:dashboard numcolumns="2" dnd="true"><td colspan="6">Dashboard pane</cues:dashboard>
<cues:formpane id="userform">
  <label for="name">Name</label> <input id="name"/><cues:requiredfield id="name"/>
  <cues:fielderr id="name" visible="true" location="beside" float="true">Enter a name.</cues:fielderr>
</cues:formpane>
<table><tr><cues:toolbarfield><button type="button">Add</button></cues:toolbarfield></tr></table>
</body></html>
