<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
        xmlns:fo="http://www.w3.org/1999/XSL/Format"
        xmlns:dr="http://dss.esig.europa.eu/validation/detailed-report">
    <xsl:template match="/dr:DetailedReport">
        <fo:root xml:lang="en">
            <fo:layout-master-set>
                <fo:simple-page-master master-name="A4" page-width="210mm" page-height="297mm" margin="20mm">
                    <fo:region-body/>
                </fo:simple-page-master>
            </fo:layout-master-set>
            <fo:page-sequence master-reference="A4">
                <fo:flow flow-name="xsl-region-body" font-family="Helvetica" font-size="9pt">
                    <fo:block font-size="16pt" space-after="5mm">Detailed report</fo:block>
                    <fo:block>Validation time: <xsl:value-of select="@ValidationTime"/></fo:block>
                    <!-- Each signature, timestamp, certificate and building block that was validated. -->
                    <xsl:for-each select="*">
                        <fo:block font-size="12pt" font-weight="bold" space-before="6mm"><xsl:value-of select="local-name()"/></fo:block>
                        <fo:block font-size="7pt"><xsl:value-of select="@Id"/></fo:block>
                        <xsl:for-each select="descendant-or-self::*[dr:Constraint]">
                            <fo:block font-weight="bold" space-before="3mm"><xsl:value-of select="local-name()"/>: <xsl:value-of select="@Title"/></fo:block>
                            <xsl:for-each select="dr:Constraint">
                                <fo:block><xsl:value-of select="dr:Name"/> - <xsl:value-of select="dr:Status"/></fo:block>
                            </xsl:for-each>
                            <fo:block>Conclusion: <xsl:value-of select="dr:Conclusion/dr:Indication"/><xsl:text> </xsl:text><xsl:value-of select="dr:Conclusion/dr:SubIndication"/></fo:block>
                        </xsl:for-each>
                    </xsl:for-each>
                </fo:flow>
            </fo:page-sequence>
        </fo:root>
    </xsl:template>
</xsl:stylesheet>
