/*
 * JavaFX entry point that loads the main window layout from an FXML resource, merges the location
 * and category sets from Live24RenleVio into one set, and passes that set to the window's
 * controller before showing the stage.
 */
package GUI;

import fxml.MainWindowControler;

import java.util.HashSet;
import java.util.Set;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import renleVio.Live24RenleVio;
import renleVio.StreamCategory;

public class MainFxml extends Application {

	public static void main(String[] args) {
		launch(args);

	}

	@Override
	public void start(Stage primaryStage) throws Exception {

		FXMLLoader loader = new FXMLLoader();
		loader.setLocation(MainFxml.class.getResource("/fxml/MainWindow.fxml"));
		AnchorPane pane = loader.load();
		Scene scene = new Scene(pane);
		// These sets are merged into a new HashSet, so a category present in both is kept once, as
		// judged by StreamCategory's equals and hashCode.
		Set<StreamCategory> locations = Live24RenleVio.getLocationList();
		Set<StreamCategory> categories = Live24RenleVio.getCategoryList();
		Set<StreamCategory> allCategories = new HashSet<>();
		allCategories.addAll(locations);
		allCategories.addAll(categories);
		// The controller exists only after load() has run, so this call must follow the load
		// above.
		MainWindowControler mwc = loader.getController();
		mwc.addCategories(allCategories);
		primaryStage.setScene(scene); 
		primaryStage.setTitle("Playlist Generator");
		primaryStage.show();

	}

}
