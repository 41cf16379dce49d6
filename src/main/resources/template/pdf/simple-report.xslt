<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
        xmlns:fo="http://www.w3.org/1999/XSL/Format"
        xmlns:sr="http://dss.esig.europa.eu/validation/simple-report">
    <xsl:template match="/sr:SimpleReport">
        <fo:root xml:lang="en">
            <fo:layout-master-set>
                <fo:simple-page-master master-name="A4" page-width="210mm" page-height="297mm" margin="20mm">
                    <fo:region-body/>
                </fo:simple-page-master>
            </fo:layout-master-set>
            <fo:page-sequence master-reference="A4">
                <fo:flow flow-name="xsl-region-body" font-family="Helvetica" font-size="10pt">
                    <fo:block font-size="16pt" space-after="5mm">Simple report</fo:block>
                    <fo:block>Document: <xsl:value-of select="sr:DocumentName"/></fo:block>
                    <fo:block>Validation time: <xsl:value-of select="@ValidationTime"/></fo:block>
                    <fo:block>Valid signatures: <xsl:value-of select="sr:ValidSignaturesCount"/> of <xsl:value-of select="sr:SignaturesCount"/></fo:block>
                    <xsl:for-each select="sr:Signature">
                        <fo:block font-size="12pt" font-weight="bold" space-before="5mm">Signature <xsl:value-of select="position()"/></fo:block>
                        <fo:block>Signed by: <xsl:value-of select="sr:SignedBy"/></fo:block>
                        <fo:block>Format: <xsl:value-of select="@SignatureFormat"/></fo:block>
                        <fo:block>Indication: <xsl:value-of select="sr:Indication"/></fo:block>
                        <fo:block>Sub-indication: <xsl:value-of select="sr:SubIndication"/></fo:block>
                    </xsl:for-each>
                </fo:flow>
            </fo:page-sequence>
        </fo:root>
    </xsl:template>
</xsl:stylesheet>
