<?xml version="1.0" encoding="UTF-8"?>
<!-- The transform of the pages that CuesUIFilter serves. The page passes through as it is, except:
     the html element gets the page's language (LOCALE), its direction (RTL) and a class naming
     the browser (ISIE, ISFF, ISSAFARI); <cues:string key="k"/> becomes the text of k, from the
     locale's strings, else the application's strings (APPSTRINGS), else the English strings;
     <cues:image src="f"/> becomes an image of the skin's image folder. In block mode each block
     comes wrapped in an html element with no body, and only its content is output. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
		xmlns:cues="http://www.cues.example" exclude-result-prefixes="cues">
	<!-- the English strings; the filter keeps this first one English -->
	<xsl:import href="cuesStrings_en.xsl"/>
	<!-- the strings of the request's locale; the filter swaps in cuesStrings_<locale>.xsl -->
	<xsl:include href="cuesStrings_en.xsl"/>
	<xsl:include href="cuesSkin_base.xsl"/>
	<xsl:output method="html" indent="no"/>

	<xsl:param name="CUESKNOWNLOCATION" select="'/'"/>
	<xsl:param name="ISIE" select="'0'"/>
	<xsl:param name="ISFF" select="'0'"/>
	<xsl:param name="ISSAFARI" select="'0'"/>
	<xsl:param name="LOCALE" select="'en'"/>
	<xsl:param name="RTL" select="'0'"/>
	<!-- the filter puts the path of the application's strings file here -->
	<xsl:variable name="APPSTRINGS">cuesStrings_en.xsl</xsl:variable>

	<xsl:template match="/html">
		<html lang="{translate($LOCALE, '_', '-')}">
			<xsl:apply-templates select="@*"/>
			<xsl:attribute name="dir"><xsl:if test="$RTL = '1'">rtl</xsl:if><xsl:if test="$RTL != '1'">ltr</xsl:if></xsl:attribute>
			<xsl:if test="$ISIE = '1'"><xsl:attribute name="class">cuesIE</xsl:attribute></xsl:if>
			<xsl:if test="$ISFF = '1'"><xsl:attribute name="class">cuesFF</xsl:attribute></xsl:if>
			<xsl:if test="$ISSAFARI = '1'"><xsl:attribute name="class">cuesSafari</xsl:attribute></xsl:if>
			<xsl:apply-templates/>
		</html>
	</xsl:template>

	<xsl:template match="/html[not(body)]">
		<xsl:apply-templates/>
	</xsl:template>

	<!-- a strings file holds each string as <xsl:template match="cues:string[@key='k']">text</xsl:template> -->
	<xsl:template match="cues:string">
		<xsl:variable name="app" select="document($APPSTRINGS)/*/xsl:template[@match = concat(&quot;cues:string[@key='&quot;, current()/@key, &quot;']&quot;)]"/>
		<xsl:choose>
			<xsl:when test="$app"><xsl:value-of select="$app"/></xsl:when>
			<xsl:otherwise><xsl:apply-imports/></xsl:otherwise>
		</xsl:choose>
	</xsl:template>

	<xsl:template match="cues:image">
		<img src="{$CUESKNOWNLOCATION}{$cuesImageFolder}{@src}" alt="{@alt}"/>
	</xsl:template>

	<xsl:template match="*">
		<xsl:element name="{name()}">
			<xsl:apply-templates select="@*|node()"/>
		</xsl:element>
	</xsl:template>

	<xsl:template match="@*|text()|comment()">
		<xsl:copy/>
	</xsl:template>
</xsl:stylesheet>
