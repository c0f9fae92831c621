<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/cues.tld" prefix="cues" %>
<%-- Family 4: tables. --%>
<html><head><title>Table</title></head><body>
<cues:table id="users" title="Users" summary="Users of the system" rowSelection="multiple">
  <cues:tablecontent scrollable="true" reorderable="true">
    <cues:tablerow header="true"><th>Name</th><th>Role</th></cues:tablerow>
    <cues:tablerow id="alice"><td>alice</td><td><cues:tabulargridcell>Administrator</cues:tabulargridcell></td></cues:tablerow>
    <cues:tablerow id="bob" selected="true"><td>bob</td><td><cues:tabulargridcell>User</cues:tabulargridcell></td></cues:tablerow>
  </cues:tablecontent>
  <cues:tablespecial>
    <cues:tablerow><td colspan="2">All users</td></cues:tablerow>
  </cues:tablespecial>
  <cues:tablereordercontrols/>
  <cues:tablesearchenum id="role"><option>Administrator</option><option>User</option></cues:tablesearchenum>
</cues:table>
</body></html>
