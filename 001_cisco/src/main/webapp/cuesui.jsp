<%@ page contentType="text/html; charset=UTF-8" %>
<%-- Served through CuesUIFilter (WEB-INF/web.xml): written as XML with cues_ elements, which the
     filter makes cues: elements for cues_utility/cues_taglib.xsl (strings, skin images). --%>
<html><head><title><cues_string key="title"/></title></head><body>
<p><cues_image src="HeaderLogo.gif" alt="logo"/>&nbsp;<cues_string key="title"/></p>
<p><a href="help.jsp"><cues_string key="help"/></a> | <cues_string key="save"/> | <cues_string key="cancel"/></p>
</body></html>
