/*
 * Starts the JavaFX application. The start method builds the window from validator.fxml at 1200 by
 * 600 pixels, sets its title and shows it.
 */
package com.oblatix.dssvalidator;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class DSSValidator extends Application {
    @Override
    public void start(Stage primaryStage) throws Exception{
        Parent root = FXMLLoader.load(getClass().getResource("validator.fxml"));
        primaryStage.setTitle("SignCheck® Acme");
        primaryStage.setScene(new Scene(root, 1200, 600));
        primaryStage.show();
    }


    public static void main(String[] args) {
        launch(args);
    }
}
