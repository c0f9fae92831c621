<?xml version="1.0" encoding="UTF-8"?>
<!-- The skin "base" for cues_taglib.xsl: its image folder, as in cuesSkin_base.properties. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:variable name="cuesImageFolder" select="'cues_skins/base/images/'"/>
</xsl:stylesheet>
