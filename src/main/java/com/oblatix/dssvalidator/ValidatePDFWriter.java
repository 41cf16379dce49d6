/*
 * Turns the XML reports of the last validation into PDF files with Apache FOP. The constructor
 * builds one FOP factory and user agent, both rooted at the folder of the bundled PDF stylesheets,
 * with accessibility on. initialize must run before a save so that the report fields hold XML.
 * Each of the two save methods asks for a target file and passes its report and stylesheet to
 * saveReportToPDF. That method runs the XSLT and streams the result into FOP.
 */
package com.oblatix.dssvalidator;

import eu.europa.esig.dss.xml.common.XmlDefinerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javafx.scene.control.Alert;
import javafx.stage.FileChooser;

import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.IOUtils;
import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.FopFactoryBuilder;

public class ValidatePDFWriter {
	private FopFactory fopFactory;
	private FOUserAgent foUserAgent;
	private String simpleReport;
	private String detailedReport;
	/**
	 * Both save methods share one chooser, and each save resets its title.
	 */
	private FileChooser fileChooser = new FileChooser();
	/**
	 * This is the folder that holds the PDF stylesheets; it serves as FOP's base and replaces the
	 * placeholder inside the stylesheets.
	 */
	private URI baseurl;
	
	public ValidatePDFWriter() {
		//file chooser
		fileChooser.setTitle("Select Document File");
		fileChooser.getExtensionFilters().addAll(
		         new FileChooser.ExtensionFilter("PDF Files","*.pdf"),
		         new FileChooser.ExtensionFilter("All Files", "*.*"));
		
		FopFactoryBuilder builder = null;
		try {
			URL url = getClass().getResource("/template/pdf/simple-report.xslt");
			// Resolving "." against the stylesheet URL drops the file name, so
			// .../template/pdf/simple-report.xslt becomes .../template/pdf/.
			baseurl = new URL(url, ".").toURI();
			builder = new FopFactoryBuilder(baseurl);
		} catch (URISyntaxException | MalformedURLException e) {
			e.printStackTrace();
		}
        // Accessibility is set on both the factory and the agent, which makes FOP write tagged
        // PDF.
        builder.setAccessibility(true);
        
        fopFactory = builder.build();
        foUserAgent = fopFactory.newFOUserAgent();
        foUserAgent.setCreator("SignCheck® Acme");
        foUserAgent.setAccessibility(true);
	}
	
	public void initialize(String newSimpleReport, String newDetailedReport) {
		simpleReport = newSimpleReport;
		detailedReport = newDetailedReport;
	}
	
	private void saveReportToPDF(File file, String report, String xslt) throws IOException, FOPException, TransformerException {
		FileOutputStream fos = new FileOutputStream(file);
		try {
			Fop fop = fopFactory.newFop("application/pdf", foUserAgent, fos);
			Result result = new SAXResult(fop.getDefaultHandler());
			String xsltStr = IOUtils.toString(getClass().getResource(xslt), "UTF-8");
			// replaceAll swaps every {{BASE_URL}} placeholder, so a stylesheet path such as
			// {{BASE_URL}}logo.png resolves inside the stylesheet folder.
			String xsltWithBaseUrl = xsltStr.replaceAll("\\{\\{BASE_URL}}", baseurl.toString());
			StreamSource templateStream = new StreamSource(new StringReader(xsltWithBaseUrl));
        
            TransformerFactory transformerFactory = XmlDefinerUtils.getInstance().getSecureTransformerFactory();
            // The stylesheet is compiled into Templates, and a transformer is made from it for
            // this one export.
            Transformer transformer = transformerFactory.newTemplates(templateStream).newTransformer();
            // The transform feeds its output as SAX events into FOP's handler, which writes the
            // PDF into fos.
            transformer.transform(new StreamSource(new StringReader(report)), result);
		} catch (Exception e) {
			// A failed export closes the file and removes what was written of it.
			fos.close();
			file.delete();
			throw e;
		}
        // On success the stream is closed only after FOP has finished writing.
        fos.close();
	}
	
	public void saveSimpleReportPDF() {
		//open file dialog 
		fileChooser.setTitle("Select PDF File");
		// A cancelled dialog returns null and nothing is written.
		File file = fileChooser.showSaveDialog(null);
		if (file != null) {
			try {
				saveReportToPDF(file, simpleReport, "/template/pdf/simple-report.xslt");
			} catch (Exception e) {
				e.printStackTrace();
				// Failures end here with an alert, so nothing is thrown back to the calling page
				// script.
				new Alert(Alert.AlertType.ERROR, "The PDF could not be saved: " + e.getMessage()).showAndWait();
			}
		}
	}
	
	public void saveDetailedReportPDF() {
		//open file dialog 
		fileChooser.setTitle("Select PDF File");
		File file = fileChooser.showSaveDialog(null);
		if (file != null) {
			try {
				saveReportToPDF(file, detailedReport, "/template/pdf/detailed-report.xslt");
			} catch (Exception e) {
				e.printStackTrace();
				// The detailed export reports failures the same way as the simple one.
				new Alert(Alert.AlertType.ERROR, "The PDF could not be saved: " + e.getMessage()).showAndWait();
			}
		}
	}
}
