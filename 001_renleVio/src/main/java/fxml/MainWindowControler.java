/*
 * Controller for the FXML main window: it receives the merged category set from the launcher,
 * keeps it in a static field, and shows its entries as rows of categoryTableView.
 */
package fxml;

import java.util.HashSet;
import java.util.Set;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

import renleVio.StreamCategory;

public class MainWindowControler{
	private static Set<StreamCategory> categories = new HashSet<>();
	@FXML TableView categoryTableView = new TableView();
	@FXML TableView streamTableView = new TableView();
	@FXML TableColumn streamListColum ;
	@FXML TableColumn categoryColumn ;

	public void addCategories(Set<StreamCategory> allCategories) {
		// The caller's set itself is stored, not a copy, and any earlier set is replaced.
		categories = allCategories;
		ObservableList<StreamCategory> data = FXCollections.observableArrayList();
		// The rows follow the set's iteration order, since nothing here sorts them.
		data.addAll(allCategories);
		categoryTableView.setItems(data);
		TableCell<Object,Object> tc = new TableCell<>();
		tc.setText("blabla");
	}
}
