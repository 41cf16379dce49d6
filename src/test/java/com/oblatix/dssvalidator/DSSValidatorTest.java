/*
 * Starts the JavaFX toolkit once, loads validator.fxml on the FX thread, and polls a named web
 * view until its page has loaded. Private controller and writer members are reached by reflection:
 * a document is set, submit is invoked, and private report strings are rendered to PDF. Assertions
 * then read the page text through the engine's script bridge, or read the PDF text with PDFBox.
 */
package com.oblatix.dssvalidator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.fxml.FXMLLoader;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.BeforeClass;
import org.junit.Test;

public class DSSValidatorTest {
    @BeforeClass
    public static void startToolkit() throws Exception {
        // Platform.startup runs the callback on the FX thread once the toolkit is ready, and the
        // latch holds the tests until then; startup may be called only once per JVM, hence
        // @BeforeClass.
        CountDownLatch started = new CountDownLatch(1);
        Platform.startup(started::countDown);
        started.await();
    }

    /**
     * JavaFX nodes and engines must be touched on the FX thread. The FutureTask queued by runLater
     * lets the test thread block for the result, up to two minutes, with any exception from the
     * call rethrown wrapped in an ExecutionException.
     */
    private static <T> T onFx(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Platform.runLater(task);
        return task.get(2, TimeUnit.MINUTES);
    }

    /** Loads validator.fxml as DSSValidator.start does. */
    private static FXMLLoader loadWindow() throws Exception {
        // A WebView must be created on the FX thread, so the whole load runs inside onFx.
        return onFx(() -> {
            FXMLLoader loader = new FXMLLoader(DSSValidator.class.getResource("validator.fxml"));
            loader.load();
            return loader;
        });
    }

    /** Waits until the named view has loaded its page and returns its engine. */
    private static WebEngine loaded(FXMLLoader loader, String view) throws Exception {
        // The namespace maps each fx:id in the FXML to its node.
        WebEngine engine = ((WebView) loader.getNamespace().get(view)).getEngine();
        // Polls up to 600 times at 100 ms, about one minute. The engine is returned even if
        // loading never succeeded, so the caller's assertions fail rather than this loop.
        for (int i = 0; i < 600 && onFx(() -> engine.getLoadWorker().getState()) != Worker.State.SUCCEEDED; i++) {
            Thread.sleep(100);
        }
        return engine;
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static File signedPdf() throws Exception {
        // File(URI) accepts only file URIs, so signed.pdf must sit in a directory on the classpath
        // rather than inside a jar.
        return new File(DSSValidatorTest.class.getResource("/signed.pdf").toURI());
    }

    /** Chooses the given document and presses submit. */
    private static FXMLLoader validate(File document) throws Exception {
        FXMLLoader loader = loadWindow();
        DSSValidatorController controller = loader.getController();
        // The private document field is set directly, and a null event is passed to the handler.
        field(DSSValidatorController.class, "document").set(controller, document);
        onFx(() -> { controller.handleSubmitButtonAction(null); return null; });
        return loader;
    }

    @Test
    public void startShowsTheWelcomePage() throws Exception {
        WebEngine engine = loaded(loadWindow(), "webView");
        assertTrue(engine.getLocation().endsWith("/template/html/index.html"));
        assertEquals("Welcome", onFx(() -> engine.executeScript("document.title")));
    }

    @Test
    public void webLinkLeavesTheViewOnItsPage() throws Exception {
        WebEngine engine = loaded(loadWindow(), "webView_sidebar_footer");
        String page = engine.getLocation();
        // The sleep gives any navigation started by the click time to change the location before
        // the comparison.
        onFx(() -> engine.executeScript("document.getElementById('dss').click()"));
        Thread.sleep(500);
        assertEquals(page, onFx(engine::getLocation));
    }

    @Test
    public void submitShowsTheReportsOfTheChosenDocument() throws Exception {
        WebEngine engine = loaded(validate(signedPdf()), "webView");
        String text = onFx(() -> (String) engine.executeScript("document.body.textContent"));
        assertTrue(text.contains("Jane Tester"));
        assertTrue(text.contains("NO_CERTIFICATE_CHAIN_FOUND"));
        assertTrue(text.contains("Validation Process for Basic Signatures"));
        assertTrue(text.contains("<DiagnosticData"));
        // Checks that a validator object with a saveDetailedReportPDF function is exposed to the
        // page's script.
        assertEquals("function", onFx(() -> engine.executeScript("typeof validator.saveDetailedReportPDF")));
    }

    @Test
    public void submitShowsTheReportsOfADocumentWithADollarSignInItsName() throws Exception {
        File folder = Files.createTempDirectory("documents").toFile();
        folder.deleteOnExit();
        // The dollar sign must reach the diagnostic data unchanged as the document name.
        File document = new File(folder, "costs $5.pdf");
        Files.copy(signedPdf().toPath(), document.toPath());
        document.deleteOnExit();
        WebEngine engine = loaded(validate(document), "webView");
        String text = onFx(() -> (String) engine.executeScript("document.body.textContent"));
        assertTrue(text, text.contains("<DocumentName>costs $5.pdf</DocumentName>"));
    }

    @Test
    public void submitWithNoDocumentKeepsTheWelcomePage() throws Exception {
        FXMLLoader loader = loadWindow();
        loaded(loader, "webView");
        onFx(() -> { ((DSSValidatorController) loader.getController()).handleSubmitButtonAction(null); return null; });
        // Calling loaded again waits for any reload before the location is checked.
        assertTrue(loaded(loader, "webView").getLocation().endsWith("/template/html/index.html"));
    }

    /** Writes the writer's named report through its template, as both save methods do, and reads the PDF's text. */
    private static String savedPdfText(ValidatePDFWriter writer, String reportField, String xslt) throws Exception {
        File file = File.createTempFile("report", ".pdf");
        file.deleteOnExit();
        // saveReportToPDF(File, String, String) is private, so it is invoked reflectively with the
        // report string read from the named private field.
        Method save = ValidatePDFWriter.class.getDeclaredMethod("saveReportToPDF", File.class, String.class, String.class);
        save.setAccessible(true);
        save.invoke(writer, file, field(ValidatePDFWriter.class, reportField).get(writer), xslt);
        // try-with-resources closes the loaded PDDocument after its text is extracted.
        try (PDDocument pdf = PDDocument.load(file)) {
            return new PDFTextStripper().getText(pdf);
        }
    }

    @Test
    public void reportsAreSavedAsPdf() throws Exception {
        FXMLLoader loader = validate(signedPdf());
        ValidatePDFWriter writer = (ValidatePDFWriter) field(DSSValidatorController.class, "vwriter").get(loader.getController());
        String simple = savedPdfText(writer, "simpleReport", "/template/pdf/simple-report.xslt");
        assertTrue(simple, simple.contains("Signed by: Jane Tester"));
        assertTrue(simple, simple.contains("Format: PAdES-BASELINE-B"));
        String detailed = savedPdfText(writer, "detailedReport", "/template/pdf/detailed-report.xslt");
        assertTrue(detailed, detailed.contains("'Format Checking' building block conclusive? - OK"));
        assertTrue(detailed, detailed.contains("Conclusion: INDETERMINATE NO_CERTIFICATE_CHAIN_FOUND"));
    }
}
