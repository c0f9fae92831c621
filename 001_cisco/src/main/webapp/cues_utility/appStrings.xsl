<?xml version="1.0" encoding="UTF-8"?>
<!-- The application's strings (init parameter appstrings of CuesUIFilter in web.xml), in the
     form of cuesStrings_en.xsl. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:cues="http://www.cues.example">
	<xsl:template match="cues:string[@key='title']">Administration</xsl:template>
</xsl:stylesheet>
