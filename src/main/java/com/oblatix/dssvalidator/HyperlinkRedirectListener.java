package com.oblatix.dssvalidator;

import java.awt.Desktop;
import java.net.URI;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.scene.web.WebView;

import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.html.HTMLAnchorElement;

/**
 * Once a page has loaded in the web view, a click on a link to a web address opens it in the
 * system's default browser, and the view stays on its page.
 */
public class HyperlinkRedirectListener implements ChangeListener<Worker.State>, EventListener {
    private WebView webView;

    public HyperlinkRedirectListener(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue, Worker.State newValue) {
        if (newValue != Worker.State.SUCCEEDED) {
            return;
        }
        NodeList links = webView.getEngine().getDocument().getElementsByTagName("a");
        for (int i = 0; i < links.getLength(); i++) {
            ((EventTarget) links.item(i)).addEventListener("click", this, false);
        }
    }

    @Override
    public void handleEvent(Event event) {
        String href = ((HTMLAnchorElement) event.getCurrentTarget()).getHref();
        if (href == null || !href.matches("(?i)https?:.*")) {
            return;
        }
        event.preventDefault();
        // Desktop may block, and it is supported only inside a desktop session; the view stays
        // on its page either way.
        new Thread(() -> {
            try {
                if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                    Desktop.getDesktop().browse(new URI(href));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
}
