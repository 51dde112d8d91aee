/*
 * Runs an SWT window where the user ticks locations and categories from Live24RenleVio, sees the
 * stations of the ticked ones in a sorted table, prunes that table, and saves it or plays part of
 * it as a .pls playlist. Static fields hold the widgets and two sets that every listener shares:
 * checkedCategories holds the ticked categories and selectedStations holds the stations listed in
 * the table. Each change to selectedStations is followed by refreshStationTable, which rebuilds
 * the table from that set. Saving and playing both go through exportPlaylist, which hands the work
 * to PlsExporter.
 */
package GUI;

import java.io.File;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import selnoVel.PlsExporter;

import renleVio.Live24RenleVio;
import renleVio.StreamCategory;
import renleVio.StreamSource;

public class MainWindow {
	/**
	 * Categories whose tree box is ticked; the uncheck handler uses it to decide which stations
	 * may leave the list.
	 */
	final static Set<StreamCategory> checkedCategories = new HashSet<>();
	/**
	 * The stations the table shows; being a set, a station shared by two ticked categories is
	 * listed once.
	 */
	static Set<StreamSource> selectedStations = new HashSet<>();
	static Table stationsTable;
	static Shell shell;
	static Set<StreamCategory> allCategories;
	static SelectionAdapter loadListListener;
	static Tree categoryTree;
	private static Button btnRemoveSelectedStations;
	private static Button btnPlaySelection;

	public static void main(String[] args) {
		Display display = new Display();
		shell = new Shell(display);
		shell.setSize(779, 300);
		shell.setLayout(new GridLayout(1, false));
		shell.setText("Greek Radio Playlist Generator");
		final Group outerGroup = new Group(shell, SWT.NONE);
		outerGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		outerGroup.setLayout(new GridLayout(4, true));

		shell.setCursor(new Cursor(null, SWT.CURSOR_WAIT));
		// The location set is the set that receives the categories here, so allCategories holds
		// both kinds.
		allCategories = Live24RenleVio.getLocationList();
		allCategories.addAll(Live24RenleVio.getCategoryList());
		shell.setCursor(new Cursor(null, SWT.CURSOR_ARROW));
		ArrayList<StreamCategory> allCategoryList = new ArrayList<>();
		allCategoryList.addAll(allCategories);
		// Names are compared upper-cased so case does not split the order: "athens" and "Crete"
		// become "ATHENS" and "CRETE" and sort in that order.
		allCategoryList.sort(new Comparator<StreamCategory>() {
			public int compare(StreamCategory o1, StreamCategory o2) {
				return o1.getName().toUpperCase().compareTo(o2.getName().toUpperCase());
			}
		});
		CheckboxTreeViewer categoryTreeViewer = new CheckboxTreeViewer(outerGroup,
				SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		categoryTree = categoryTreeViewer.getTree();
		categoryTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		categoryTree.setLayout(new GridLayout(2, true));
		for (StreamCategory category : allCategoryList) {
			TreeItem item = new TreeItem(categoryTree, SWT.NONE);
			// The category is stored as item data; the check listener casts the event element back
			// to StreamCategory.
			item.setData(category);
			item.setText(category.getName());
		}
		stationsTable = new Table(outerGroup, SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI);
		stationsTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		stationsTable.setLinesVisible(true);
		// The first column shows the station name and the second its URL, matching the text array
		// set in refreshStationTable.
		new TableColumn(stationsTable, SWT.NONE).setWidth(150);
		new TableColumn(stationsTable, SWT.NONE).setWidth(210);
		stationsTable.setToolTipText(
				"Click to select stations. Hold 'CTRL' for multiple selection, 'SHIFT' for selecting a range");
		stationsTable.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				// Delete fires the remove button's listeners so both paths share one removal
				// routine.
				if (e.keyCode == SWT.DEL) {
					MainWindow.btnRemoveSelectedStations.notifyListeners(SWT.Selection, new Event());
				}

			}
		});
		categoryTreeViewer.addCheckStateListener(new ICheckStateListener() {

			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				StreamCategory targetCategory = (StreamCategory) event.getElement();

				if (event.getChecked()) {
					categoryTreeViewer.setSubtreeChecked(targetCategory, true);
					System.out.println(targetCategory.getName() + " check changed!");
					MainWindow.checkedCategories.add(targetCategory);
					// Calling run() instead of start() executes the body on the current SWT UI
					// thread, so the widget calls inside happen on the display thread and the
					// listener returns only after the table is rebuilt.
					new Thread(() -> {
						addStationsFromCategoriesToList();
					}).run();
				}
				if (!event.getChecked()) {
					// On uncheck, a station is dropped only if no other ticked category still
					// contains it; a station in both "Athens" and "News" stays while "News" is
					// ticked.
					MainWindow.checkedCategories.remove(targetCategory);
					for (StreamSource station : targetCategory.getStations())
						if (MainWindow.checkedCategories.stream().noneMatch(category -> category.getStations().contains(station)))
							MainWindow.selectedStations.remove(station);
					refreshStationTable();
				}

			}
		});

		Button btnSaveStationList = new Button(outerGroup, SWT.NONE);
		btnSaveStationList.setText("Save Station list");

		// An empty label fills the second of the four grid columns, so the remove button lands in
		// the third and the play button in the fourth.
		new Label(outerGroup, SWT.NONE);

		btnRemoveSelectedStations = new Button(outerGroup, SWT.NONE);
		btnRemoveSelectedStations.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The table selection is collected before the set is changed, because
				// refreshStationTable disposes every row.
				HashSet<StreamSource> stationsToRemove = new HashSet<>();
				for (TableItem item : MainWindow.stationsTable.getSelection()) {
					StreamSource station = (StreamSource) item.getData();
					stationsToRemove.add(station);
				}
				// Removal affects only the list; the category stays ticked, and the next tick of
				// any category re-adds its stations.
				selectedStations.removeAll(stationsToRemove);
				refreshStationTable();

			}
		});

		btnRemoveSelectedStations.setToolTipText("Removes the selected stations from the list");
		btnRemoveSelectedStations.setText("Remove Selected Stations");

		btnPlaySelection = new Button(outerGroup, SWT.NONE);
		btnPlaySelection.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		btnPlaySelection.setText("Play Selection");

		btnSaveStationList.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
			}

			// exports playlist
			@Override
			public void mouseDown(MouseEvent e) {
				// A null target makes exportPlaylist ask for a path; null comes back when the list
				// is empty or the dialog is cancelled, and no message is shown then.
				File listFile = exportPlaylist(null, selectedStations);
				if (listFile != null) {
					MessageBox listSaved = new MessageBox(shell);
					listSaved.setMessage("Playlist saved in: " + listFile.getAbsolutePath());
					listSaved.setText("Playlist saved!");
					listSaved.open();
				}
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});
		btnPlaySelection.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {
				HashSet<StreamSource> stationsToPlayNow = new HashSet<>();
				// Only rows highlighted in the table are played, not the whole list.
				TableItem[] itemsToPlayNow = stationsTable.getSelection();
				if (itemsToPlayNow.length == 0) { // no station selected
					MessageBox noStationSelected = new MessageBox(shell);
					noStationSelected.setMessage("Please select a station first!");
					noStationSelected.setText("No station selected!");
					noStationSelected.open();
					return;
				}
				for (TableItem item : itemsToPlayNow) {
					StreamSource station = (StreamSource) item.getData();
					stationsToPlayNow.add(station);
				}
				String tempDir = System.getProperty("java.io.tmpdir");
				// The timestamp gives each play request its own temporary file name; its colons are
				// replaced, as some file systems refuse them in names.
				File tempFile = new File(tempDir, LocalDateTime.now().toString().replace(':', '-') + ".pls");
				File exportedFile = exportPlaylist(tempFile, stationsToPlayNow);
				if (exportedFile.exists()) {
					// Program.launch opens the .pls file with whatever program the operating
					// system associates with that type.
					Program.launch(exportedFile.getAbsolutePath());
				}
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});

		shell.open();

		// The SWT event loop dispatches events until the window is closed, sleeping when no event
		// is pending.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}

	/**
	 * Loads and merges the stations of every ticked category into selectedStations, with the tree
	 * disabled and a wait cursor while stations are fetched. Each call re-adds all stations of all
	 * ticked categories, including ones removed by hand earlier. With no ticked category, the
	 * table and the set are both emptied.
	 */
	static void addStationsFromCategoriesToList() {
		shell.setCursor(shell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
		categoryTree.setEnabled(false);
		if (checkedCategories.size() == 0) {
			stationsTable.removeAll();
			selectedStations.clear();
			return;
		}
		for (StreamCategory category : checkedCategories) {
			// the station list is populated only when first loading it, so we mitigate 2nd time slow downs
			if (category.getStations().isEmpty()) {
				category.setStations(Live24RenleVio.getStationFromCategoryLink(category.getUrl()));
			}
			// addAll into the set collapses stations shared by several categories.
			selectedStations.addAll(category.getStations());
		}
		categoryTree.setEnabled(true);
		refreshStationTable();
		shell.setCursor(shell.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
	}

	/**
	 * Rebuilds the table from selectedStations, sorted by upper-cased name as the category list
	 * is; an empty set leaves the table empty.
	 */
	private static void refreshStationTable() {
		stationsTable.removeAll();
		if (selectedStations.size() > 0) {
			List<StreamSource> stationListToSort = new ArrayList<>();
			stationListToSort.addAll(selectedStations);
			stationListToSort.sort(new Comparator<StreamSource>() {
				@Override
				public int compare(StreamSource o1, StreamSource o2) {
					return o1.getName().toUpperCase().compareTo(o2.getName().toUpperCase());
				}
			});
			stationsTable.update();
			for (StreamSource station : stationListToSort) {
				TableItem item = new TableItem(stationsTable, SWT.NONE);
				item.setData(station);
				String[] stationText = new String[] { station.getName(), station.getUrl() };
				item.setText(stationText);
			}
			stationsTable.update();
		}
	}

	/**
	 * Writes stationsToExport to targetFile through PlsExporter, asking the user for a path when
	 * targetFile is null. The gate checks selectedStations, the whole list, whatever set is
	 * passed. It returns null after the empty-list message or a cancelled dialog, and otherwise
	 * returns what PlsExporter returns.
	 */
	private static File exportPlaylist(File targetFile, Set<StreamSource> stationsToExport) {
		if (selectedStations.size() > 0) {
			if (targetFile == null) {
				FileDialog fileDialog = new FileDialog(shell, SWT.SAVE);
				fileDialog.setText("Save playlist as...");
				fileDialog.setFilterExtensions(new String[] { "*.pls" });
				fileDialog.setFileName("playlist.pls");
				String targetFilePath = fileDialog.open();
				if (targetFilePath == null) {
					return null;
				}
				System.out.println("saving in... " + targetFilePath);
				targetFile = new File(targetFilePath);
			}
			PlsExporter plsExp = new PlsExporter(shell);
			return plsExp.exportPlaylist(targetFile, stationsToExport);
		} else {
			MessageBox emptyList = new MessageBox(shell);
			emptyList.setMessage("Please select some categories and generate a list first!");
			emptyList.setText("Empty station list!");
			emptyList.open();
		}
		return null;
	}

}
