/*
 * Starts the SWT main window on its own thread against a local radio site served on a free port,
 * then drives it from the test thread through syncExec. The helpers tick tree items and send key
 * or mouse events by firing listeners directly, and read back the first column of the stations
 * table. The test checks that ticking categories fills the table with their stations, and that
 * unticking removes only stations no ticked category still lists. It also checks that Delete
 * removes the selected row and that Play Selection writes one .pls playlist into the temporary
 * folder.
 */
package GUI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import radiosite.RadioSite;

/** Drives the SWT window against the radio site stand-in, as a person ticks and removes. */
class MainWindowTest {

	/**
	 * Set by polling Display.findDisplay on the window's thread; it stays null until that thread
	 * has created its display, so ui cannot be used before the startup loop.
	 */
	Display display;

	<T> T ui(Callable<T> c) {
		// Runs the callable on the UI thread and hands its value back; syncExec blocks until it
		// returns. A checked exception is wrapped in RuntimeException because the Runnable cannot
		// throw it.
		AtomicReference<T> result = new AtomicReference<>();
		display.syncExec(() -> {
			try {
				result.set(c.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return result.get();
	}

	List<String> rows() {
		// The text of column 0 of every row, in table order.
		return ui(() -> Arrays.stream(MainWindow.stationsTable.getItems()).map(i -> i.getText(0)).collect(Collectors.toList()));
	}

	void tick(String category, boolean checked) {
		ui(() -> {
			Tree tree = MainWindow.categoryTree;
			// Throws NoSuchElementException if no top-level item has exactly this text.
			TreeItem item = Arrays.stream(tree.getItems()).filter(i -> i.getText().equals(category)).findFirst().get();
			item.setChecked(checked);
			Event e = new Event();
			e.item = item;
			// setChecked alone fires no event, so a Selection event with detail CHECK is sent by
			// hand, as SWT sends when the check box is clicked.
			e.detail = SWT.CHECK;
			tree.notifyListeners(SWT.Selection, e);
			return null;
		});
	}

	void send(Widget w, int type, int keyCode) {
		ui(() -> {
			Event e = new Event();
			e.keyCode = keyCode;
			// button 1 makes a MouseDown a left click; keyCode carries the key for a KeyDown.
			e.button = 1;
			w.notifyListeners(type, e);
			return null;
		});
	}

	@Test
	void ticksCategoriesRemovesRowsAndPlaysSelection(@TempDir Path tmp) throws Exception {
		RadioSite site = new RadioSite(RadioSite.class.getResourceAsStream("/radiosite/site.txt"));
		// The window finds the site through this property; start(0) returns the port it got.
		System.setProperty("live24.url", "http://127.0.0.1:" + site.start(0));
		Thread thread = new Thread(() -> MainWindow.main(new String[0]));
		thread.start();
		// Polls every 100 ms, up to 300 times (about 30 s), until the window's thread has a
		// display and has built the stations table.
		for (int i = 0; i < 300 && (display == null || MainWindow.stationsTable == null); i++) {
			Thread.sleep(100);
			display = Display.findDisplay(thread);
		}
		// The value is not checked; the call only waits until the UI thread has run it.
		ui(() -> MainWindow.shell.isVisible());
		try {
			assertEquals(List.of("Athens", "crete", "greek music", "News", "Rock-Pop", "Thessaloniki"), ui(
					() -> Arrays.stream(MainWindow.categoryTree.getItems()).map(TreeItem::getText).collect(Collectors.toList())));

			tick("Rock-Pop", true);
			tick("News", true);
			tick("greek music", true);
			assertEquals(List.of("athina 9.84", "Metropolis 95.5", "Pepper 96.6", "Radio 1 Kriti", "Rock FM", "Skai 100.3"), rows());
			tick("News", false);
			// Pepper is in greek music and in Rock-Pop, which stays ticked
			tick("greek music", false);
			// Only Rock-Pop stays ticked, so only its three stations remain.
			assertEquals(List.of("Metropolis 95.5", "Pepper 96.6", "Rock FM"), rows());

			ui(() -> { MainWindow.stationsTable.select(0); return null; });
			// A KeyDown with the Delete key code removes the selected first row, Metropolis 95.5.
			send(MainWindow.stationsTable, SWT.KeyDown, SWT.DEL);
			assertEquals(List.of("Pepper 96.6", "Rock FM"), rows());

			// Set before the click so the playlist is then sought in tmp.
			System.setProperty("java.io.tmpdir", tmp.toString());
			ui(() -> { MainWindow.stationsTable.select(1); return null; });
			// The Play Selection button is found among the table's siblings and sent a MouseDown;
			// row 1 is Rock FM.
			send(ui(() -> Arrays.stream(MainWindow.stationsTable.getParent().getChildren())
					.filter(c -> c instanceof Button && ((Button) c).getText().equals("Play Selection")).findFirst().get()),
					SWT.MouseDown, 0);
			File[] played = tmp.toFile().listFiles((d, n) -> n.endsWith(".pls"));
			assertEquals(1, played.length);
			// The file name must hold no colon.
			assertFalse(played[0].getName().contains(":"), played[0].getName());
			assertTrue(Files.readAllLines(played[0].toPath()).contains("Title1=Rock FM"));
		} finally {
			// Disposing the shell lets main return; join waits up to 10 s, and the site is stopped
			// even when an assertion fails.
			ui(() -> { MainWindow.shell.dispose(); return null; });
			thread.join(10000);
			site.stop();
		}
	}
}
