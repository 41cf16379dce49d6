/*
 * Lets the user pick a document, validates its signatures with the DSS library and shows the
 * reports in an embedded web page. The file-select handler stores the chosen file and shows its
 * name, and the submit handler does nothing until a file is stored. A submit validates that file
 * against a bundled policy, turns the simple and detailed reports into HTML, fills the
 * placeholders of a results template and loads it into the main web view. The PDF writer gets the
 * raw XML reports first and is exposed to the page's JavaScript as "validator". initialize
 * prepares the engine and writer and loads the welcome and sidebar pages.
 */
package com.oblatix.dssvalidator;

import eu.europa.esig.dss.detailedreport.DetailedReportFacade;
import eu.europa.esig.dss.enumerations.TokenExtractionStrategy;
import eu.europa.esig.dss.model.FileDocument;
import eu.europa.esig.dss.simplereport.SimpleReportFacade;
import eu.europa.esig.dss.validation.CertificateVerifier;
import eu.europa.esig.dss.validation.CommonCertificateVerifier;
import eu.europa.esig.dss.validation.SignedDocumentValidator;
import eu.europa.esig.dss.validation.executor.ValidationLevel;
import eu.europa.esig.dss.validation.reports.Reports;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.FileChooser;

import netscape.javascript.JSObject;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;

public class DSSValidatorController {
    //webView
    @FXML
    private WebView webView;
    @FXML
    private WebView webView_sidebar;
    @FXML
    private WebView webView_sidebar_footer;

    //document file
    @FXML
    private Label label_filename;
    /**
     * Stays null until a file is chosen, so submits before that are ignored.
     */
    private File document = null;
    private WebEngine webEngine;
    /**
     * One writer lives for the whole controller, and each submit overwrites its reports, so PDF
     * export always uses the last validated document.
     */
    private ValidatePDFWriter vwriter;

    @FXML
    protected void handleSubmitButtonAction(ActionEvent event) {
        if(document != null) {
            SignedDocumentValidator documentValidator = SignedDocumentValidator.fromDocument(new FileDocument(document));

            //Set certificate verifier and data
            CertificateVerifier cv = new CommonCertificateVerifier();
            // NONE keeps the certificate, revocation and timestamp binaries out of the diagnostic
            // data.
            documentValidator.setTokenExtractionStrategy(TokenExtractionStrategy.NONE);
            documentValidator.setCertificateVerifier(cv);
            // Validation runs up to the archival-data level, so long-term and archival checks are
            // part of the reports.
            documentValidator.setValidationLevel(ValidationLevel.ARCHIVAL_DATA);

            //Set validation policy
            URL defaultValidationPolicy = getClass().getResource("/policy/constraint.xml");
            // The policy read from /policy/constraint.xml on the classpath decides which checks
            // apply and how their results are graded.
            Reports reports = documentValidator.validateDocument(defaultValidationPolicy);

            String simpleReport = reports.getXmlSimpleReport();
            String detailedReport = reports.getXmlDetailedReport();
            String diagnosticTree = reports.getXmlDiagnosticData();

            // The writer keeps the XML rather than the HTML, because its own stylesheets turn that
            // XML into PDF.
            vwriter.initialize(simpleReport, detailedReport);

            try {
                String simpleHtmlReport = SimpleReportFacade.newFacade().generateHtmlReport(simpleReport);
                String detailedHtmlReport = DetailedReportFacade.newFacade().generateHtmlReport(detailedReport);
                // Escaping makes the page show the diagnostic XML as text instead of parsing it as
                // markup.
                String diagnosticXmlReport = StringEscapeUtils.escapeXml(diagnosticTree);

                InputStream resultTemplate = getClass().getResourceAsStream("/template/html/results.html");
                String resultHtml = IOUtils.toString(resultTemplate, "UTF-8");
                resultTemplate.close();
                // loadContent gives the page no location of its own, so the template folder's URL
                // is filled in here to let relative links resolve.
                resultHtml = resultHtml.replace("{base.url}", getClass().getResource("/template/html/").toString());
                // String.replace swaps every occurrence literally, so HTML reports with special
                // characters are inserted unchanged.
                resultHtml = resultHtml.replace("{simple.report}", simpleHtmlReport);
                resultHtml = resultHtml.replace("{detailed.report}", detailedHtmlReport);
                // As a regex, this also removes the spaces before the placeholder, and only its
                // first occurrence is replaced; the diagnostic XML is inserted literally.
                resultHtml = resultHtml.replaceFirst(" +\\{diagnostic.xml\\}", Matcher.quoteReplacement(diagnosticXmlReport));

                // Each submit adds a listener that sets the bridge once its page has loaded, then
                // removes itself.
                webEngine.getLoadWorker().stateProperty().addListener(new ChangeListener() {
                    public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                        if(newValue != Worker.State.SUCCEEDED ) {
                            return;
                        }

                        // The window object belongs to the loaded page, so the bridge can only be
                        // set once the new page has finished loading.
                        JSObject window = (JSObject) webEngine.executeScript("window");
                        window.setMember("validator", vwriter);
                        observable.removeListener(this);
                    }
                });

                // Loading the page drives the state changes that the listener above waits for.
                webEngine.loadContent(resultHtml);
            } catch (Exception e) {
                // Failures are printed and shown to the user, and the view goes back to the
                // welcome page rather than keep the reports of an earlier document.
                e.printStackTrace();
                webEngine.load(getClass().getResource("/template/html/index.html").toString());
                new Alert(Alert.AlertType.ERROR, "The reports could not be shown: " + e.getMessage()).showAndWait();
            }
        }
    }

    @FXML
    protected void handleFileSelectButtonAction(ActionEvent event) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Select Document File");
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("PDF Files","*.pdf"),
                new FileChooser.ExtensionFilter("All Files", "*.*"));
        // With a null owner the dialog is not tied to the main window; a cancel returns null and
        // keeps the earlier choice.
        File file = fileChooser.showOpenDialog(null);
        if (file != null) {
            document = file;
            label_filename.setText(document.getName());
        }
    }

    @FXML
    public void initialize() {
        // FXML calls this after injecting the fields, so the web views exist here.
        webEngine = webView.getEngine();
        vwriter = new ValidatePDFWriter();
        //Disable right-click menu for webview
        webView.setContextMenuEnabled(false);
        // Each of the three views gets its own HyperlinkRedirectListener on its load state.
        webEngine.getLoadWorker().stateProperty().addListener(new HyperlinkRedirectListener(webView));
        webEngine.load(getClass().getResource("/template/html/index.html").toString());

        WebEngine webEngine_sidebar = webView_sidebar.getEngine();
        webView_sidebar.setContextMenuEnabled(false);
        webEngine_sidebar.load(getClass().getResource("/template/html/sidebar.html").toString());
        webEngine_sidebar.getLoadWorker().stateProperty().addListener(new HyperlinkRedirectListener(webView_sidebar));

        WebEngine webEngine_sidebar_footer = webView_sidebar_footer.getEngine();
        webView_sidebar_footer.setContextMenuEnabled(false);
        webEngine_sidebar_footer.load(getClass().getResource("/template/html/sidebar_footer.html").toString());
        webEngine_sidebar_footer.getLoadWorker().stateProperty().addListener(new HyperlinkRedirectListener(webView_sidebar_footer));
    }
}
