/*
 * Shows an editable table of test instructions (an operation on two integer arguments), sends them
 * to a remote TCF test service and shows the returned result, check mark and remark beside each
 * row. Instructions and results live in two maps keyed by instruction id, and the content, label,
 * sorter and cell-modifier classes all read those same maps. Editing a row drops its result, so
 * the next run sends that row again. Connecting, disconnecting and running each execute in a
 * progress dialog's worker thread and block on a monitor. Service callbacks post their work to the
 * UI thread, which updates state and wakes the waiting worker.
 */
package org.eclipse.tm.tcf.testservice.ui.views;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.tm.tcf.extender.peer.IPeer;
import org.eclipse.tm.tcf.testservice.ITestServiceProxy;
import org.eclipse.tm.tcf.testservice.TestInstruction;
import org.eclipse.tm.tcf.testservice.TestResult;
import org.eclipse.tm.tcf.testservice.TestServiceStatus;
import org.eclipse.tm.tcf.user.TCF;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class TestServiceView extends ViewPart {

	/**
	 * Column order is shared by the label provider, sorter and cell modifier: each turns a column
	 * into its position in this array, so reordering it changes which cell each index refers to.
	 */
	private static final String[] COLUMNS_NAMES = { "id", "operation", "arg1",
			"arg2", "result", "check", "rem" };

	/**
	 * The operation combo box shows these labels and stores the chosen position. modify maps that
	 * position back to a label, so the label, not the position, is what an instruction carries.
	 */
	private static final String[] OPERATIONS_NAMES = { "Addition",
			"Subtraction", "Multiplication", "Division",
			"Unavaible Operation", "Internal Error" };

	/**
	 * Set by connectTarget. Disconnecting and dispose use it again to close the connection.
	 */
	private IPeer peer;

	/**
	 * Obtained during connect and set to null on disconnect. runTest and the status request call
	 * it, so they need a completed connect.
	 */
	private ITestServiceProxy proxy;

	private Table table;

	private TableViewer viewer;

	private Action runTestCommand;

	private Action addInstruction;

	private Action removeInstruction;

	private Action connect;

	private Action disconnect;

	private TestEventListener testListener;

	/**
	 * Set to null by connectTarget before it requests the status. The listener fills it on the UI
	 * thread while the connect worker waits on waitForEvent.
	 */
	private TestServiceStatus status;

	// Map between id and instruction
	private final Map<Integer, TestInstruction> instructions = new HashMap<Integer, TestInstruction>();

	// Map between id and result
	private final Map<Integer, TestResult> results = new HashMap<Integer, TestResult>();

	/**
	 * Monitor shared by TestEventListener and the connect worker, used both to guard status and to
	 * signal its arrival.
	 */
	private final Object waitForEvent = new Object();

	/**
	 * Receives status pushes from the proxy on a service thread. It hops to the UI thread so that
	 * the action can be enabled and the shared field written there.
	 */
	class TestEventListener implements ITestServiceProxy.ITestEventListener {

		public void testServiceStatus(final TestServiceStatus status) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					synchronized (waitForEvent) {
						TestServiceView.this.status = status;
						// Run is enabled only when the reported status equals the available state.
						// Any other status disables it, even while connected.
						runTestCommand
								.setEnabled(status.getStatus().equals(TestServiceStatus.AVAIABLE_STATE));
						waitForEvent.notifyAll();
					}
				}

			});
		}
	}

	class TestContentProvider implements IStructuredContentProvider {
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}

		public void dispose() {
		}

		/**
		 * The viewer's input is the live instructions map, so rows are its current values in hash
		 * order. The sorter fixes the order shown, and any other input shows no rows.
		 */
		public Object[] getElements(Object parent) {
			if (parent instanceof Map) {
				return ((Map<?, ?>) parent).values().toArray();
			}
			return new Object[] {};
		}
	}

	class TestLabelProvider extends LabelProvider implements
			ITableLabelProvider {

		// Made once for the table and released in dispose.
		private final Image uncheck = ImageDescriptor
				.createFromURL(Platform.getBundle(
						"org.eclipse.tm.tcf.testservice.ui").getResource(
						"/icons/help.png")).createImage();

		private final Image ok = ImageDescriptor
				.createFromURL(Platform.getBundle(
						"org.eclipse.tm.tcf.testservice.ui").getResource(
						"/icons/accept.png")).createImage();

		private final Image ko = ImageDescriptor
				.createFromURL(Platform.getBundle(
						"org.eclipse.tm.tcf.testservice.ui").getResource(
						"/icons/exclamation.png")).createImage();

		/**
		 * Starting from an empty string makes each int getter turn into text by concatenation.
		 * Result and remark columns stay empty until a result exists for the id. Column 5 falls to
		 * default and gets null text because it shows only an image.
		 */
		public String getColumnText(Object obj, int index) {
			String label = "";
			if (obj instanceof TestInstruction) {
				TestInstruction instruction = (TestInstruction) obj;
				switch (index) {
				case 0:
					label += instruction.getId();
					break;
				case 1:
					label += instruction.getOperation();
					break;
				case 2:
					label += instruction.getArg1();
					break;
				case 3:
					label += instruction.getArg2();
					break;
				case 4:
					TestResult result = results.get(instruction.getId());
					if (result != null) {
						label += result.getResult();
					}
					break;
				case 6:
					TestResult resultRem = results.get(instruction.getId());
					if (resultRem != null) {
						label += resultRem.getRem();
					}
					break;
				default:
					label = null;
				}
			}
			return label;
		}

		/**
		 * Only the check column gets an image. With no result or an unchecked result it shows the
		 * question image, with a checked result it shows accept when isOk holds and exclamation
		 * otherwise.
		 */
		public Image getColumnImage(Object obj, int index) {
			Image image = null;
			if (obj instanceof TestInstruction) {
				TestInstruction instruction = (TestInstruction) obj;
				if (index == 5) {
					if (!results.containsKey(instruction.getId())) {
						image = uncheck;
					} else if (!results.get(instruction.getId()).isChecked()) {
						image = uncheck;
					} else if (results.get(instruction.getId()).isOk()) {
						image = ok;
					} else {
						image = ko;
					}
				}
			}
			return image;
		}

		public Image getImage(Object obj) {
			return null;
		}

		public void dispose() {
			uncheck.dispose();
			ok.dispose();
			ko.dispose();
			super.dispose();
		}
	}

	/**
	 * property is the column index of the clicked header. The order is always ascending, and every
	 * branch that compares a non-id column breaks ties by id, so rows with equal values keep a
	 * fixed order.
	 */
	class TestSorter extends ViewerSorter {

		private int property;

		public TestSorter(int property) {
			super();
			this.property = property;
		}

		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			int comp = 0;
			if ((e1 instanceof TestInstruction)
					&& (e2 instanceof TestInstruction)) {
				TestInstruction i1 = (TestInstruction) e1;
				TestInstruction i2 = (TestInstruction) e2;

				switch (property) {
				case 0:
					// Plain int subtraction gives the sign, e.g. ids 4 and 7 give -3, so 4 sorts
					// first.
					comp = i1.getId() - i2.getId();
					break;
				case 1:
					// Operation labels are compared as text with the sorter's comparator, not by
					// their position in OPERATIONS_NAMES.
					comp = getComparator().compare(i1.getOperation(),
							i2.getOperation());
					if (comp == 0) {
						comp = i1.getId() - i2.getId();
					}
					break;
				case 2:
					comp = i1.getArg1() - i2.getArg1();
					if (comp == 0) {
						comp = i1.getId() - i2.getId();
					}
					break;
				case 3:
					comp = i1.getArg2() - i2.getArg2();
					if (comp == 0) {
						comp = i1.getId() - i2.getId();
					}
					break;
				case 4:
					TestResult r1 = results.get(i1.getId());
					TestResult r2 = results.get(i2.getId());
					// A row with no result counts as 0, so it sorts beside rows whose result is 0
					// and then by id.
					comp = (r1 == null ? 0 : r1.getResult())
							- (r2 == null ? 0 : r2.getResult());
					if (comp == 0) {
						comp = i1.getId() - i2.getId();
					}
					break;
				case 5:
					// Rank 0 is no result or unchecked, 1 is checked and failed, 2 is checked and
					// passed. For example, id 3 passed (rank 2) and id 5 with no result (rank 0)
					// give comp 2, so 5 is listed before 3.
					int rank1 = 0;
					int rank2 = 0;
					if (!results.containsKey(i1.getId())) {
						rank1 = 0;
					} else if (!results.get(i1.getId()).isChecked()) {
						rank1 = 0;
					} else if (!results.get(i1.getId()).isOk()) {
						rank1 = 1;
					} else if (results.get(i1.getId()).isOk()) {
						rank1 = 2;
					}
					if (!results.containsKey(i2.getId())) {
						rank2 = 0;
					} else if (!results.get(i2.getId()).isChecked()) {
						rank2 = 0;
					} else if (!results.get(i2.getId()).isOk()) {
						rank2 = 1;
					} else if (results.get(i2.getId()).isOk()) {
						rank2 = 2;
					}

					comp = rank1 - rank2;
					if (comp == 0) {
						comp = i1.getId() - i2.getId();
					}
					break;
				case 6:
					TestResult rem1 = results.get(i1.getId());
					TestResult rem2 = results.get(i2.getId());
					// A row with no result counts as an empty remark here.
					comp = getComparator().compare(
							rem1 == null ? "" : rem1.getRem(),
							rem2 == null ? "" : rem2.getRem());
					if (comp == 0) {
						comp = i1.getId() - i2.getId();
					}
					break;
				default:
					// Column indexes with no branch of their own fall back to the standard
					// label-based comparison.
					comp = super.compare(viewer, e1, e2);
				}

			} else {
				comp = super.compare(viewer, e1, e2);
			}
			return comp;
		}
	}

	class TestCellModifier implements ICellModifier {

		/**
		 * Property strings are the column names set through setColumnProperties, so indexOf
		 * recovers the column. Only operation, arg1 and arg2 can be edited, and an unknown name
		 * gives -1 and is read-only.
		 */
		public boolean canModify(Object element, String property) {
			boolean value = false;
			int columnIndex = Arrays.asList(COLUMNS_NAMES).indexOf(property);
			switch (columnIndex) {
			case 1:
				value = true;
				break;
			case 2:
				value = true;
				break;
			case 3:
				value = true;
				break;
			default:
				value = false;
			}
			return value;
		}

		public Object getValue(Object element, String property) {
			Object value = null;
			int columnIndex = Arrays.asList(COLUMNS_NAMES).indexOf(property);
			TestInstruction instruction = (TestInstruction) element;
			switch (columnIndex) {
			case 1:
				// The read-only combo editor works with an Integer selection index, so the label
				// is turned back into its position in OPERATIONS_NAMES.
				value = Arrays.asList(OPERATIONS_NAMES).indexOf(
						instruction.getOperation());
				break;
			case 2:
				// Text editors take a String, so the arguments are handed over as decimal text.
				value = (new Integer(instruction.getArg1())).toString();
				break;
			case 3:
				value = (new Integer(instruction.getArg2())).toString();
				break;
			default:
				value = "";
			}
			return value;
		}

		public void modify(Object element, String property, Object value) {
			int columnIndex = Arrays.asList(COLUMNS_NAMES).indexOf(property);
			// Here the viewer passes the TableItem, not the element, so the instruction is taken
			// from the item's data.
			TestInstruction instruction = (TestInstruction) ((TableItem) element)
					.getData();
			switch (columnIndex) {
			case 0:
				break;
			case 1:
				Integer operationIndex = (Integer) value;
				String operation = OPERATIONS_NAMES[operationIndex];
				instruction.setOperation(operation);
				// Any accepted change drops the stored result, which resets the row to unchecked
				// and makes runTest send it again.
				results.remove(instruction.getId());
				break;
			case 2:
				String arg1Text = (String) value;
				// Read as decimal, so "010" is 10. An empty cell, a lone "-" or any other text
				// that is no int (the verify listener lets them pass) keeps the old value.
				Integer arg1;
				try {
					arg1 = Integer.valueOf(arg1Text);
				} catch (NumberFormatException e) {
					break;
				}
				instruction.setArg1(arg1);
				results.remove(instruction.getId());
				break;
			case 3:
				String arg2Text = (String) value;
				Integer arg2;
				try {
					arg2 = Integer.valueOf(arg2Text);
				} catch (NumberFormatException e) {
					break;
				}
				instruction.setArg2(arg2);
				results.remove(instruction.getId());
				break;
			default:
				value = null;
			}
			// Refreshes in every case so the new value, the cleared result and the current sort
			// order all show.
			viewer.refresh();
		}
	}

	class TestVerifyListener implements VerifyListener {
		public void verifyText(VerifyEvent e) {
			// The event carries only the text being inserted, not the whole field. Typing "a" is
			// refused, an empty insert (a deletion) passes, and a '-' can land anywhere, e.g.
			// "1-2", which modify then fails to parse.
			e.doit = e.text.matches("[\\-0-9]*");
		}
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {
		// Must run first: the help registration uses viewer's control, and the menu and toolbar
		// steps add the action fields that makeActions creates just before them.
		this.createViewer(parent);
		// Create the help context id for the viewer's control
		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(viewer.getControl(),
						"org.eclipse.tm.tcf.testservice.ui.viewer");
		makeActions();
		hookContextMenu();
		contributeToActionBars();
	}

	private void configureTable() {
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessVerticalSpace = true;
		// Spanning and grabbing space take effect only when the parent uses a GridLayout.
		gridData.horizontalSpan = 3;
		table.setLayoutData(gridData);

		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableColumn column = new TableColumn(table, SWT.CENTER, 0);
		column.setText(COLUMNS_NAMES[0]);
		column.setWidth(40);
		// Clicking a header installs a fresh ascending sorter for that column, and clicking the
		// same header again gives the same order.
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				viewer.setSorter(new TestSorter(0));
			}
		});

		column = new TableColumn(table, SWT.LEFT, 1);
		column.setText(COLUMNS_NAMES[1]);
		column.setWidth(160);
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				viewer.setSorter(new TestSorter(1));
			}
		});

		column = new TableColumn(table, SWT.LEFT, 2);
		column.setText(COLUMNS_NAMES[2]);
		column.setWidth(60);
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				viewer.setSorter(new TestSorter(2));
			}
		});

		column = new TableColumn(table, SWT.LEFT, 3);
		column.setText(COLUMNS_NAMES[3]);
		column.setWidth(60);
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				viewer.setSorter(new TestSorter(3));
			}
		});

		column = new TableColumn(table, SWT.LEFT, 4);
		column.setText(COLUMNS_NAMES[4]);
		column.setWidth(60);
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				viewer.setSorter(new TestSorter(4));
			}
		});

		column = new TableColumn(table, SWT.CENTER, 5);
		column.setText(COLUMNS_NAMES[5]);
		column.setWidth(40);
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				viewer.setSorter(new TestSorter(5));
			}
		});

		column = new TableColumn(table, SWT.LEFT, 6);
		column.setText(COLUMNS_NAMES[6]);
		column.setWidth(400);
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				viewer.setSorter(new TestSorter(6));
			}
		});
	}

	private void createViewer(Composite parent) {
		viewer = new TableViewer(parent, SWT.SINGLE | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.BORDER | SWT.HIDE_SELECTION
				| SWT.FULL_SELECTION);
		table = viewer.getTable();
		configureTable();

		// JFace requires hash lookup to be switched on before setInput, which comes later in this
		// method.
		viewer.setUseHashlookup(true);

		// Set the editors, cell modifier, and column properties
		viewer.setColumnProperties(COLUMNS_NAMES);

		CellEditor[] editors = new CellEditor[COLUMNS_NAMES.length];
		
		// Editors are indexed by column, and a null entry leaves that column without an editor.
		editors[0] = null;
		editors[1] = new ComboBoxCellEditor(table, OPERATIONS_NAMES,
				SWT.READ_ONLY);
		// Each argument column gets its own text editor with its own verify listener.
		TextCellEditor textEditor = new TextCellEditor(table);
		((Text) textEditor.getControl()).addVerifyListener(new TestVerifyListener());
		editors[2] = textEditor;
		textEditor = new TextCellEditor(table);
		((Text) textEditor.getControl()).addVerifyListener(new TestVerifyListener());
		editors[3] = textEditor;
		editors[4] = null;
		editors[5] = null;
		editors[6] = null;

		viewer.setCellEditors(editors);
		viewer.setCellModifier(new TestCellModifier());

		// Rows start ordered by id until a header is clicked.
		viewer.setSorter(new TestSorter(0));

		// The content and label providers
		viewer.setContentProvider(new TestContentProvider());
		viewer.setLabelProvider(new TestLabelProvider());
		// Provide the input to the ContentProvider
		viewer.setInput(instructions);
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before every showing, and fillContextMenu refills it each time, so
		// enablement changes are picked up.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		// Registering with the site lets other plug-ins add entries at the "additions" separator.
		getSite().registerContextMenu(menuMgr, viewer);
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(connect);
		manager.add(disconnect);
		manager.add(new Separator());
		manager.add(runTestCommand);
		manager.add(new Separator());
		manager.add(addInstruction);
		manager.add(removeInstruction);

	}

	private void fillContextMenu(IMenuManager manager) {
		manager.add(connect);
		manager.add(disconnect);
		manager.add(new Separator());
		manager.add(runTestCommand);
		manager.add(new Separator());
		manager.add(addInstruction);
		manager.add(removeInstruction);
		// Other plug-ins can contribute their actions here
		manager.add(new Separator("additions"));
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(connect);
		manager.add(disconnect);
		manager.add(new Separator());
		manager.add(runTestCommand);
		manager.add(new Separator());
		manager.add(addInstruction);
		manager.add(removeInstruction);
	}

	private void makeActions() {
		connect = new Action() {
			public void run() {
				connectTarget();
			}
		};
		connect.setText("Connect Target");
		connect.setToolTipText("Set connection to the target");
		ImageDescriptor connectImage = ImageDescriptor
				.createFromURL(Platform.getBundle(
						"org.eclipse.tm.tcf.testservice.ui").getResource(
						"/icons/connect.png"));
		connect.setImageDescriptor(connectImage);
		// Only connect starts enabled. Disconnect is enabled once a connect completes, and Run
		// follows the service status the listener reports.
		connect.setEnabled(true);

		disconnect = new Action() {
			public void run() {
				disconnectTarget();
			}
		};
		disconnect.setText("Disconnect Target");
		disconnect.setToolTipText("Close connection to the target");
		ImageDescriptor disconnectImage = ImageDescriptor
				.createFromURL(Platform.getBundle(
						"org.eclipse.tm.tcf.testservice.ui").getResource(
						"/icons/disconnect.png"));
		disconnect.setImageDescriptor(disconnectImage);
		disconnect.setEnabled(false);

		runTestCommand = new Action() {
			public void run() {
				runTest();
			}
		};
		runTestCommand.setText("Run Tests");
		runTestCommand.setToolTipText("Run the tests and return the results");
		ImageDescriptor runImage = ImageDescriptor.createFromURL(Platform
				.getBundle("org.eclipse.tm.tcf.testservice.ui").getResource(
						"/icons/run.gif"));
		runTestCommand.setImageDescriptor(runImage);
		runTestCommand.setEnabled(false);

		addInstruction = new Action() {
			public void run() {
				// Every new row starts as an addition of 1 and 1. The id comes from
				// TestInstruction, and a put with an id already in the map replaces that entry.
				TestInstruction instruction = new TestInstruction(TestInstruction.ADD_INSTRUCTION,
						1, 1);
				instructions.put(instruction.getId(), instruction);
				viewer.refresh();
			}
		};
		addInstruction.setText("Add Instruction");
		addInstruction.setToolTipText("Add a new test instruction");
		ImageDescriptor addImage = ImageDescriptor.createFromURL(Platform
				.getBundle("org.eclipse.tm.tcf.testservice.ui").getResource(
						"/icons/add.gif"));
		addInstruction.setImageDescriptor(addImage);

		removeInstruction = new Action() {
			public void run() {
				// Removes the selected row, or with no selection the first row in the current sort
				// order. An empty table leaves nothing to remove.
				TestInstruction instruction = (TestInstruction) ((IStructuredSelection) viewer
						.getSelection()).getFirstElement();
				if (instruction != null) {
					instructions.remove(instruction.getId());
					viewer.refresh();
				} else {
					Object obj = viewer.getElementAt(0);
					if (obj != null) {
						instruction = (TestInstruction) obj;
						instructions.remove(instruction.getId());
						viewer.refresh();
					}
				}
			}
		};
		removeInstruction.setText("Remove Instruction");
		removeInstruction.setToolTipText("Remove a test instruction");
		ImageDescriptor removeImage = ImageDescriptor.createFromURL(Platform
				.getBundle("org.eclipse.tm.tcf.testservice.ui").getResource(
						"/icons/remove.gif"));
		removeInstruction.setImageDescriptor(removeImage);
	}

	// The dialogs are also asked for from the progress dialogs' worker threads: they are opened on
	// the UI thread.
	private void showMessage(final String message) {
		viewer.getControl().getDisplay().syncExec(new Runnable() {
			public void run() {
				MessageDialog.openInformation(viewer.getControl().getShell(),
						"Test Service View", message);
			}
		});
	}

	private void showError(final String message) {
		viewer.getControl().getDisplay().syncExec(new Runnable() {
			public void run() {
				MessageDialog.openError(viewer.getControl().getShell(),
						"Test Service View", message);
			}
		});
	}

	private void runTest() {
		ProgressMonitorDialog pd = new ProgressMonitorDialog(viewer
				.getControl().getShell());
		try {
			// Forks into a worker thread with no cancel button, so the UI thread keeps dispatching
			// the asyncExec runnables the callbacks post.
			pd.run(true, false, new IRunnableWithProgress() {

				public void run(final IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					// lock[0] tells the run has ended, whether before or after the wait began
					final boolean[] lock = new boolean[1];
					Collection<TestInstruction> todoInstructions = new ArrayList<TestInstruction>();
					// Only rows without a stored result are sent, so rows from earlier runs that
					// were not edited are skipped. The monitor total is the number of rows sent.
					for (TestInstruction instruction : instructions.values()) {
						if (!results.containsKey(instruction.getId())) {
							todoInstructions.add(instruction);
						}
					}
					monitor.beginTask("Run Tests Task", todoInstructions
							.size());
					TestInstruction[] array = todoInstructions
							.toArray(new TestInstruction[todoInstructions
									.size()]);
					proxy.testRun(array,
							new ITestServiceProxy.TestDone() {

								public void testProgres(String token,
										final TestResult result) {
									// Each result arrives on a service thread. It is stored under
									// its own id and the table refreshed on the UI thread,
									// advancing the progress bar by one.
									Display.getDefault()
											.asyncExec(new Runnable() {
												public void run() {
													monitor.worked(1);
													results.put(result
															.getId(), result);
													viewer.refresh();
												}

											});
								}

								// Normal completion: closes the monitor and releases the worker
								// waiting below.
								public void testResult(String token) {
									Display.getDefault()
											.asyncExec(new Runnable() {
												public void run() {
													monitor.done();
													synchronized (lock) {
														lock[0] = true;
														lock.notify();
													}
												}

											});
								}

								// Termination shows the error message before releasing the worker.
								// showError's syncExec runs at once here because this runnable is
								// already on the UI thread.
								public void testterminated(String token,
										final Exception error) {
									Display.getDefault()
											.asyncExec(new Runnable() {
												public void run() {
													showError(error
															.getMessage());
													monitor.done();
													synchronized (lock) {
														lock[0] = true;
														lock.notify();
													}
												}

											});
								}

							});
					// Holds the worker, and with it the progress dialog, until either completion
					// callback sets the flag.
					synchronized (lock) {
						while (!lock[0]) {
							lock.wait();
						}
					}

				}

			});
		} catch (Exception e) {
			// Failures inside the worker reach here wrapped by the progress dialog.
			showError(e.getMessage());
			e.printStackTrace();
		}
	}

	private void connectTarget() {
		InputDialog dialog = new InputDialog(viewer.getControl().getShell(),
				"Connect to target", "Enter target adress", "127.0.0.1:1534",
				null);
		dialog.setBlockOnOpen(true);
		dialog.open();
		int code = dialog.getReturnCode();
		if (code == InputDialog.OK) {
			final String value = dialog.getValue();
			String[] values = value.split(":");
			String address = values[0];
			String port = values[1];
			final Map<String, String> attrs = new HashMap<String, String>();
			attrs.put("Host", address);
			attrs.put("Port", port);
			ProgressMonitorDialog pd = new ProgressMonitorDialog(viewer
					.getControl().getShell());
			try {
				pd
						.run(true, false,
								new IRunnableWithProgress() {

									public void run(
											final IProgressMonitor monitor)
											throws InvocationTargetException,
											InterruptedException {
										// Each following step shows its own error, closes the
										// monitor and returns. Fields set by earlier steps stay
										// set, and connect stays enabled.
										monitor.beginTask("Create peer", 4);
										try {
											peer = TCF.createPeer(value, "TCP",
													attrs);
										} catch (Exception e) {
											showError(e.getMessage());
											monitor.done();
											e.printStackTrace();
											return;
										}
										monitor.worked(1);
										monitor.setTaskName("Connect to target");
										try {
											TCF.connect(peer);
											// isConnected runs on the dispatch thread after the
											// connect, so false means the connect failed.
											if (!TCF.isConnected(peer)) {
												throw new Exception("Cannot connect to " + value);
											}
										} catch (Exception e) {
											showError(e.getMessage());
											monitor.done();
											e.printStackTrace();
											return;
										}
										monitor.worked(1);
										monitor.setTaskName("Get service");
										try {
											proxy = (ITestServiceProxy) TCF
													.getServiceProxy(peer,
															ITestServiceProxy.NAME);
										} catch (Exception e) {
											showError(e.getMessage());
											monitor.done();
											e.printStackTrace();
											return;
										}
										monitor.worked(1);
										monitor.setTaskName("Set listener");
										try {
											testListener = new TestEventListener();
											// Registered before the status request so that the
											// reply, which arrives only through this listener,
											// cannot be missed.
											proxy
													.addTestEventListener(testListener);
										} catch (Exception e) {
											showError(e.getMessage());
											monitor.done();
											e.printStackTrace();
											return;
										}
										monitor.worked(1);
										monitor
												.setTaskName("Get service status");
										try {
											status = null; // set again by the status listener
											// Clearing status first makes the loop below wait for
											// the reply to this request, not a value left from an
											// earlier connection.
											proxy.getTestServiceStatus();
											// The status listener notifies once the status arrived
											synchronized (waitForEvent) {
												// Ends once TestEventListener has set the status, also
												// when that came before this wait began; it calls
												// notifyAll on this same monitor. The listener is
												// registered in the step before, so without that step
												// this wait would never end. It also ends with an error
												// once the peer is found disconnected (the channel
												// closed before the status came).
												while (status == null) {
													// The timed wait lets the loop check the connection
													// every half second instead of waiting only for a
													// notify that may never come.
													waitForEvent.wait(500);
													if (status == null && !TCF.isConnected(peer)) {
														throw new Exception("Connection to " + value + " closed");
													}
												}
											}

										} catch (Exception e) {
											showError(e.getMessage());
											monitor.done();
											e.printStackTrace();
											return;
										}
										monitor.worked(1);
										// Reached only after every step succeeded. From then on,
										// the disconnect action being enabled is what dispose
										// reads as connected.
										disconnect.setEnabled(true);
										connect.setEnabled(false);
										monitor.done();
									}

								});
			} catch (Exception e) {
				showError(e.getMessage());
				e.printStackTrace();
			}
		}
	}

	private void disconnectTarget() {
		ProgressMonitorDialog pd = new ProgressMonitorDialog(viewer
				.getControl().getShell());
		try {
			pd.run(true, false, new IRunnableWithProgress() {

				public void run(final IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					// Undoes connect in reverse: stop status updates, drop the proxy, then close
					// the peer.
					monitor.beginTask("Remove listener", 3);
					try {
						proxy.removeTestEventListener(testListener);
						testListener = null;
					} catch (Exception e) {
						showError(e.getMessage());
						monitor.done();
						e.printStackTrace();
						return;
					}
					monitor.worked(1);
					monitor.setTaskName("Remove Service");
					try {
						proxy = null;
					} catch (Exception e) {
						showError(e.getMessage());
						monitor.done();
						e.printStackTrace();
						return;
					}
					monitor.worked(1);
					monitor.setTaskName("disconnect");
					try {
						TCF.disconnect(peer);
					} catch (Exception e) {
						showError(e.getMessage());
						monitor.done();
						e.printStackTrace();
						return;
					}
					monitor.worked(1);
					disconnect.setEnabled(false);
					connect.setEnabled(true);
					// With the listener removed no status arrives any more, so Run is switched off
					// here.
					runTestCommand.setEnabled(false);
					monitor.done();
				}

			});
		} catch (Exception e) {
			showError(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		// Disconnect is enabled only after a completed connect, so the listener and peer are
		// released only when both were set up.
		if (disconnect.isEnabled()) {
			proxy.removeTestEventListener(testListener);
			TCF.disconnect(peer);
		}
		// Called after closing the connection, and the table and label provider are released
		// through it.
		super.dispose();
	}

}
