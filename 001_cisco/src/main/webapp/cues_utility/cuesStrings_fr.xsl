<?xml version="1.0" encoding="UTF-8"?>
<!-- The tag library's strings in French, for cues_taglib.xsl; a missing one stays English. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:cues="http://www.cues.example">
	<xsl:template match="cues:string[@key='help']">Aide</xsl:template>
	<xsl:template match="cues:string[@key='about']">A propos</xsl:template>
	<xsl:template match="cues:string[@key='logout']">Deconnexion</xsl:template>
	<xsl:template match="cues:string[@key='save']">Enregistrer</xsl:template>
</xsl:stylesheet>
