/*
 * Starts the JavaFX platform, loads MainWindow.fxml on the FX thread, gives the controller one
 * category named Rock-Pop and reads the first cell of its category column. The value or any
 * failure goes through a CompletableFuture, so the test thread waits up to 30 s and the assertion
 * runs off the FX thread.
 */
package fxml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;

import org.junit.jupiter.api.Test;

import GUI.MainFxml;
import renleVio.StreamCategory;

class MainWindowControlerTest {

	@Test
	void windowListsTheCategories() throws Exception {
		// Platform.startup may run only once per JVM; Platform.exit at the end ends the toolkit.
		Platform.startup(() -> {});
		CompletableFuture<Object> shown = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				FXMLLoader loader = new FXMLLoader(MainFxml.class.getResource("/fxml/MainWindow.fxml"));
				loader.load();
				MainWindowControler controler = loader.getController();
				StreamCategory rock = new StreamCategory();
				rock.setName("Rock-Pop");
				controler.addCategories(Set.of(rock));
				shown.complete(controler.categoryColumn.getCellObservableValue(0).getValue());
			} catch (Throwable e) {
				shown.completeExceptionally(e);
			}
		});
		assertEquals("Rock-Pop", shown.get(30, TimeUnit.SECONDS));
		Platform.exit();
	}
}
