<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/cues.tld" prefix="cues" %>
<%-- Family 6: date picker, filtered list box and popup menu. --%>
<% request.setAttribute("colors", new java.util.ArrayList<String>(java.util.Arrays.asList("red", "green", "blue"))); %>
<html><head><title>Widgets</title></head><body>
<input id="date"/><cues:datepicker id="date" onclick="cuesDatePicker('date')"/>
<cues:filteredlistbox id="color" name="color" beanid="colors" width="120px"><choice><%= filteredlistboxchoice %></choice></cues:filteredlistbox>
<cues:popupmenu id="file"><li>Open</li><li>Close</li></cues:popupmenu>
</body></html>
