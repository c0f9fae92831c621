<?xml version="1.0" encoding="UTF-8"?>
<!-- The tag library's strings in English, for cues_taglib.xsl. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:cues="http://www.cues.example">
	<xsl:template match="cues:string[@key='help']">Help</xsl:template>
	<xsl:template match="cues:string[@key='about']">About</xsl:template>
	<xsl:template match="cues:string[@key='logout']">Logout</xsl:template>
	<xsl:template match="cues:string[@key='save']">Save</xsl:template>
	<xsl:template match="cues:string[@key='cancel']">Cancel</xsl:template>
</xsl:stylesheet>
