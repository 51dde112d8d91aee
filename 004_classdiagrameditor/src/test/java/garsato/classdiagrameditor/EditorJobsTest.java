/*
 * Drives the editor's create, link, bendpoint, move, resize, row, delete, property and outline
 * jobs through a GEF viewer on an SWT shell, checking models and edit parts after each command and
 * again after undo and redo. Each test starts from the diagram built by the editor's
 * createContents, whose shape the asserts depend on: two classes, three attribute rows and one
 * method in class1, two rows in class2's attribute list, and one link from class2 to class1. Most
 * commands go through run, which asserts a command exists and can execute, puts it on the editor's
 * stack and flushes so figures match the model before checking.
 */
package garsato.classdiagrameditor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.eclipse.draw2d.AbsoluteBendpoint;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editparts.FreeformGraphicalRootEditPart;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.requests.BendpointRequest;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gef.requests.ReconnectRequest;
import org.eclipse.gef.requests.SimpleFactory;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import garsato.classdiagrameditor.actions.CreateAttributeAction;
import garsato.classdiagrameditor.actions.CreateMethodAction;
import garsato.classdiagrameditor.editparts.ClassEditPart;
import garsato.classdiagrameditor.editparts.InheritanceEditPart;
import garsato.classdiagrameditor.model.AttributeModel;
import garsato.classdiagrameditor.model.ClassModel;
import garsato.classdiagrameditor.model.DiagramModel;
import garsato.classdiagrameditor.model.InheritanceModel;
import garsato.classdiagrameditor.model.ListModel;

/**
 * The editor's jobs through its own edit parts, policies and commands on a GEF viewer (needs a
 * display). The palette and the key handler go through GEF 3.2 classes that call
 * org.eclipse.jface.util.Assert, which exists only as a fragment in the host: they run there.
 */
class EditorJobsTest {
	Display display;
	Shell shell;
	ScrollingGraphicalViewer viewer;
	// the palette's tool entries need the Assert fragment: the palette is run in the host
	MyEditor editor = new MyEditor() {
		protected PaletteRoot getPaletteRoot() {
			return new PaletteRoot();
		}
	};
	/**
	 * JUnit makes a new test instance per test, so each test gets a fresh editor and its own
	 * stack; that stack is handed to the viewer's domain, so undo and redo here reach the commands
	 * the viewer ran.
	 */
	CommandStack stack = (CommandStack) editor.getAdapter(CommandStack.class);
	DiagramModel diagram;
	ClassEditPart class1, class2;

	/**
	 * The viewer gets its control, root part, domain and factory before setContents, which builds
	 * the edit parts through the factory; the shell is opened and flushed before the first two
	 * children are read.
	 */
	@BeforeEach
	void open() {
		display = Display.getDefault();
		shell = new Shell(display);
		shell.setSize(500, 400);
		viewer = new ScrollingGraphicalViewer();
		viewer.createControl(shell);
		// A 200 by 150 viewport, smaller than the diagram, so the canvas can be scrolled in the
		// tests that need it.
		viewer.getControl().setBounds(0, 0, 200, 150);
		viewer.setRootEditPart(new FreeformGraphicalRootEditPart());
		EditDomain domain = new EditDomain();
		domain.setCommandStack(stack);
		viewer.setEditDomain(domain);
		viewer.setEditPartFactory(new EditPartFactoryImpl());
		diagram = editor.createContents();
		viewer.setContents(diagram);
		shell.open();
		flush();
		// class1 is the diagram's first element and class2 its second.
		class1 = (ClassEditPart) viewer.getContents().getChildren().get(0);
		class2 = (ClassEditPart) viewer.getContents().getChildren().get(1);
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	/**
	 * Flushes the viewer, then runs queued SWT events until readAndDispatch finds none left.
	 */
	void flush() {
		viewer.flush();
		while (display.readAndDispatch()) {
		}
	}

	void run(EditPart part, Request request) {
		Command command = part.getCommand(request);
		assertNotNull(command);
		assertTrue(command.canExecute());
		stack.execute(command);
		flush();
	}

	/**
	 * Figure bounds are in the contents' coordinates; translateToAbsolute gives viewer control
	 * coordinates, which request locations use, and the copy leaves the figure's own bounds
	 * untouched.
	 */
	Point absoluteCenter(GraphicalEditPart part) {
		Rectangle r = part.getFigure().getBounds().getCopy();
		part.getFigure().translateToAbsolute(r);
		return r.getCenter();
	}

	ClassModel model(EditPart part) {
		return (ClassModel) part.getModel();
	}

	/**
	 * With the canvas scrolled by (100, 60), a drop at viewer point (30, 40) must land at diagram
	 * point (130, 100), with the 50 by 50 size the test expects for a new class.
	 */
	@Test
	void createClassOnScrolledCanvas() {
		((FigureCanvas) viewer.getControl()).scrollTo(100, 60);
		flush();
		CreateRequest request = new CreateRequest();
		request.setFactory(new SimpleFactory(ClassModel.class));
		request.setLocation(new Point(30, 40));
		run(viewer.getContents(), request);
		// The new class is appended after the two existing ones, at index 2.
		ClassModel created = (ClassModel) diagram.getElements().get(2);
		assertEquals(new Rectangle(130, 100, 50, 50), created.getConstraint());
		assertEquals(3, viewer.getContents().getChildren().size());
		stack.undo();
		assertEquals(2, viewer.getContents().getChildren().size());
		stack.redo();
		// Redo puts back the same model object rather than a new one from the factory.
		assertSame(created, ((EditPart) viewer.getContents().getChildren().get(2)).getModel());
	}

	@Test
	void linkAndReconnect() {
		CreateConnectionRequest request = new CreateConnectionRequest();
		request.setFactory(new SimpleFactory(InheritanceModel.class));
		// A link is made in two steps: the start request on the source part must yield a command,
		// and the end request on the target part gives the command that runs.
		request.setType(RequestConstants.REQ_CONNECTION_START);
		request.setTargetEditPart(class1);
		assertNotNull(class1.getCommand(request));
		request.setType(RequestConstants.REQ_CONNECTION_END);
		request.setTargetEditPart(class2);
		run(class2, request);
		InheritanceEditPart link = (InheritanceEditPart) class1.getSourceConnections().get(0);
		assertSame(class2, link.getTarget());

		// Moving the target onto class1 makes a link from class1 to itself, which this test
		// expects to be allowed.
		ReconnectRequest reconnect = new ReconnectRequest(RequestConstants.REQ_RECONNECT_TARGET);
		reconnect.setConnectionEditPart(link);
		run(class1, reconnect);
		InheritanceModel m = (InheritanceModel) link.getModel();
		assertSame(model(class1), m.getTarget());
		reconnect = new ReconnectRequest(RequestConstants.REQ_RECONNECT_SOURCE);
		reconnect.setConnectionEditPart(link);
		run(class2, reconnect);
		assertSame(model(class2), m.getSource());
		// Two undos take back both reconnections, leaving the link from class1 to class2 as first
		// made; the third undo removes the link.
		stack.undo();
		stack.undo();
		assertSame(model(class1), m.getSource());
		assertSame(model(class2), m.getTarget());
		stack.undo();
		assertTrue(class1.getSourceConnections().isEmpty());
		assertNull(m.getSource());
	}

	/**
	 * With the canvas scrolled by (20, 10), a bendpoint created at viewer point (300, 50) is
	 * stored at diagram point (320, 60), and a move to (310, 70) stores (330, 80).
	 */
	@Test
	void bendpointsFollowTheScrolledCanvas() {
		InheritanceEditPart link = (InheritanceEditPart) class2.getSourceConnections().get(0);
		InheritanceModel m = (InheritanceModel) link.getModel();
		((FigureCanvas) viewer.getControl()).scrollTo(20, 10);
		flush();
		BendpointRequest request = new BendpointRequest();
		request.setType(RequestConstants.REQ_CREATE_BENDPOINT);
		request.setSource(link);
		request.setIndex(0);
		request.setLocation(new Point(300, 50));
		run(link, request);
		assertEquals(new Point(320, 60), ((AbsoluteBendpoint) m.getBendpoint(0)).getLocation());
		request.setType(RequestConstants.REQ_MOVE_BENDPOINT);
		request.setLocation(new Point(310, 70));
		run(link, request);
		assertEquals(new Point(330, 80), ((AbsoluteBendpoint) m.getBendpoint(0)).getLocation());
		// dragged back onto the straight line between its neighbours, the bendpoint goes
		PointList points = ((Connection) link.getFigure()).getPoints().getCopy();
		link.getFigure().translateToAbsolute(points);
		// The center of the box spanned by the first and last points lies on the straight line
		// between the link's two ends, the bendpoint's only neighbours.
		request.setLocation(new Rectangle(points.getFirstPoint(), points.getLastPoint()).getCenter());
		// The request passes through source feedback first, as during a drag, before the command
		// is asked for.
		link.showSourceFeedback(request);
		Command delete = link.getCommand(request);
		link.eraseSourceFeedback(request);
		stack.execute(delete);
		assertTrue(m.getConstraint().isEmpty());
		// Two undos take back the delete and the move, leaving the bendpoint where it was created,
		// at (320, 60).
		stack.undo();
		stack.undo();
		assertEquals(new Point(320, 60), ((AbsoluteBendpoint) m.getBendpoint(0)).getLocation());
	}

	/**
	 * class1 starts at (20, 20, 200, 170); a move delta of (10, 5) and size delta of (30, -20)
	 * give (30, 25, 230, 150) in the model and, after the flush, in the figure.
	 */
	@Test
	void moveAndResizeClass() {
		ChangeBoundsRequest request = new ChangeBoundsRequest(RequestConstants.REQ_RESIZE_CHILDREN);
		request.setEditParts(class1);
		request.setMoveDelta(new Point(10, 5));
		request.setSizeDelta(new Dimension(30, -20));
		run(viewer.getContents(), request);
		assertEquals(new Rectangle(30, 25, 230, 150), model(class1).getConstraint());
		assertEquals(new Rectangle(30, 25, 230, 150), class1.getFigure().getBounds());
		stack.undo();
		assertEquals(new Rectangle(20, 20, 200, 170), model(class1).getConstraint());

		// a new class, which has no location yet, takes its first bounds
		ClassModel fresh = new ClassModel();
		fresh.setConstraint(new Rectangle(5, 6, 70, 80));
		assertEquals(new Rectangle(5, 6, 70, 80), fresh.getConstraint());
	}

	@Test
	void addAttributeAndMethodWithTheActions() {
		// The actions read the viewer's selection, so class1 is selected before update decides
		// whether they are enabled.
		viewer.select(class1);
		CreateAttributeAction attribute = new CreateAttributeAction(editor);
		CreateMethodAction method = new CreateMethodAction(editor);
		attribute.setSelectionProvider(viewer);
		method.setSelectionProvider(viewer);
		attribute.update();
		method.update();
		assertTrue(attribute.isEnabled());
		attribute.run();
		method.run();
		flush();
		// class1 starts with three attributes and one method; each action adds one, in the model
		// and as a child edit part.
		assertEquals(4, model(class1).getAttributeList().getSize());
		assertEquals(2, model(class1).getMethodList().getSize());
		assertEquals(4, class1.getAttributeListEditPart().getChildren().size());
		assertEquals(2, class1.getMethodListEditPart().getChildren().size());
		// Undo takes back only the last command, the method.
		stack.undo();
		assertEquals(1, class1.getMethodListEditPart().getChildren().size());
		// With the attribute list itself selected rather than a class, the attribute action turns
		// off.
		viewer.select(class1.getAttributeListEditPart());
		attribute.update();
		assertFalse(attribute.isEnabled());
	}

	@Test
	void reorderRowsAndMoveRowToAnotherClass() {
		GraphicalEditPart list1 = class1.getAttributeListEditPart();
		ListModel attributes1 = (ListModel) list1.getModel();
		List rows = list1.getChildren();
		Object first = ((EditPart) rows.get(0)).getModel(), last = ((EditPart) rows.get(2)).getModel();
		// drag the last row above the first one
		ChangeBoundsRequest move = new ChangeBoundsRequest(RequestConstants.REQ_MOVE_CHILDREN);
		move.setEditParts((EditPart) rows.get(2));
		// A point just above the first row's center sets the insertion before that row, so the
		// dragged last row becomes index 0 and the old first row index 1.
		Point top = absoluteCenter((GraphicalEditPart) rows.get(0)).translate(0, -3);
		move.setLocation(top);
		run(list1, move);
		assertEquals(Arrays.asList(last, first), attributes1.getElementList().subList(0, 2));
		assertSame(last, ((EditPart) list1.getChildren().get(0)).getModel());
		stack.undo();
		// Undo puts the moved row back at index 2.
		assertSame(last, attributes1.getElementList().get(2));

		// drag the first row of class1 into the attribute list of class2, at its end
		GraphicalEditPart list2 = class2.getAttributeListEditPart();
		EditPart row = (EditPart) list1.getChildren().get(0);
		ChangeBoundsRequest add = new ChangeBoundsRequest(RequestConstants.REQ_ADD);
		add.setEditParts(row);
		// Four pixels below the center of class2's second and last row puts the insert after it,
		// at index 2.
		add.setLocation(absoluteCenter((GraphicalEditPart) list2.getChildren().get(1)).translate(0, 4));
		GroupRequest orphan = new GroupRequest(RequestConstants.REQ_ORPHAN);
		orphan.setEditParts(row);
		// A move between two lists is the target's add command plus the row's orphan command, run
		// as one compound step so one undo reverses both.
		CompoundCommand drag = new CompoundCommand();
		drag.add(list2.getCommand(add));
		drag.add(row.getCommand(orphan));
		stack.execute(drag);
		assertEquals(2, attributes1.getSize());
		assertSame(first, ((ListModel) list2.getModel()).getElementList().get(2));
		// an attribute never lands in a method list
		assertFalse(class2.getMethodListEditPart().getCommand(add).canExecute());
		// Undo returns the row to index 0 of class1 and leaves class2's list with its two rows.
		stack.undo();
		assertSame(first, attributes1.getElementList().get(0));
		assertEquals(2, list2.getChildren().size());
	}

	@Test
	void deleteRowLinkAndClassWithItsLinks() {
		EditPart row = (EditPart) class1.getAttributeListEditPart().getChildren().get(1);
		GroupRequest delete = new GroupRequest(RequestConstants.REQ_DELETE);
		delete.setEditParts(row);
		// Deleting the middle of class1's three rows leaves two; undo puts the same model back at
		// index 1.
		run(row, delete);
		assertEquals(2, model(class1).getAttributeList().getSize());
		stack.undo();
		assertSame(row.getModel(), model(class1).getAttributeList().getElementList().get(1));

		InheritanceEditPart link = (InheritanceEditPart) class2.getSourceConnections().get(0);
		// Deleting the link from class2 to class1 empties class1's target connections; undo brings
		// the one link back.
		run(link, delete);
		assertTrue(class1.getTargetConnections().isEmpty());
		stack.undo();
		assertEquals(1, class1.getTargetConnections().size());

		// Deleting class1 also detaches its link, so class2 keeps no source connection.
		run(class1, delete);
		assertEquals(1, diagram.getElements().size());
		assertTrue(model(class2).getSourceConnections().isEmpty());
		stack.undo();
		// Undo puts class1's model back after class2, so its part is now the second child and is
		// read again.
		class1 = (ClassEditPart) viewer.getContents().getChildren().get(1);
		assertSame(class2, ((ConnectionEditPart) class1.getTargetConnections().get(0)).getSource());
	}

	/**
	 * Deleting both ends of a link in one compound command must detach the link once, and undo
	 * must attach it exactly once to each class, not twice.
	 */
	@Test
	void deleteBothEndsOfALinkTogether() {
		InheritanceModel link = (InheritanceModel) model(class2).getSourceConnections().get(0);
		GroupRequest delete = new GroupRequest(RequestConstants.REQ_DELETE);
		delete.setEditParts(Arrays.asList(class1, class2));
		CompoundCommand both = new CompoundCommand();
		both.add(class1.getCommand(delete));
		both.add(class2.getCommand(delete));
		stack.execute(both);
		assertTrue(diagram.getElements().isEmpty());
		assertNull(link.getSource());
		stack.undo();
		flush();
		assertEquals(2, diagram.getElements().size());
		assertSame(link, model(class2).getSourceConnections().get(0));
		assertSame(link, model(class1).getTargetConnections().get(0));
		assertEquals(1, model(class2).getSourceConnections().size());
		// The part is looked up by model in the registry, checking that the view, too, shows
		// exactly one link for class2.
		ClassEditPart c2 = (ClassEditPart) viewer.getEditPartRegistry().get(model(class2));
		assertEquals(1, c2.getSourceConnections().size());
		// Redo runs the compound again and must detach the link from its restored ends once more.
		stack.redo();
		assertNull(link.getTarget());
		assertTrue(model(class1).getTargetConnections().isEmpty());
	}

	@Test
	void renameAndRetypeInTheProperties() {
		IPropertySource classSource = (IPropertySource) class1.getAdapter(IPropertySource.class);
		// class1's property source has five descriptors and gives values as strings, so location x
		// reads "20".
		assertEquals(5, classSource.getPropertyDescriptors().length);
		assertEquals("20", classSource.getPropertyValue("location x"));
		setProperty(classSource, "name", "Shape");
		setProperty(classSource, "width", "150");
		assertEquals("Shape", model(class1).getName());
		assertEquals(150, class1.getFigure().getBounds().width);
		// text that is no integer is refused, the message quoting it as typed
		CellEditor x = classSource.getPropertyDescriptors()[1].createPropertyEditor(shell);
		x.setValue("20");
		((Text) x.getControl()).setText("a");
		((Text) x.getControl()).setText("abc");
		assertEquals("abc n'est pas un entier.", x.getErrorMessage());
		x.dispose();

		EditPart row = (EditPart) class1.getAttributeListEditPart().getChildren().get(0);
		IPropertySource rowSource = (IPropertySource) row.getAdapter(IPropertySource.class);
		IPropertyDescriptor[] d = rowSource.getPropertyDescriptors();
		// The row's third descriptor has the id visibilité.
		assertEquals("visibilité", d[2].getId());
		setProperty(rowSource, "return type", "long");
		setProperty(rowSource, "identifier", "count");
		// Visibility is set and read as an index: 1 gives AttributeModel.PROTECTED, and the source
		// returns Integer 1 again.
		setProperty(rowSource, "visibilité", Integer.valueOf(1));
		AttributeModel attribute = (AttributeModel) row.getModel();
		assertEquals("long count", attribute.toString());
		assertEquals(AttributeModel.PROTECTED, attribute.getVisibility());
		assertEquals(Integer.valueOf(1), rowSource.getPropertyValue("visibilité"));

		EditPart method = (EditPart) class1.getMethodListEditPart().getChildren().get(0);
		IPropertySource methodSource = (IPropertySource) method.getAdapter(IPropertySource.class);
		setProperty(methodSource, "visibilité", Integer.valueOf(2));
		assertEquals(Integer.valueOf(2), methodSource.getPropertyValue("visibilité"));
		// The method's text shows no visibility, so it stays the same after the change.
		assertEquals("String methode1(int ,ClassA)", method.getModel().toString());
	}

	/**
	 * Sets a value and flushes, so figures and edit parts show the change before the asserts.
	 */
	void setProperty(IPropertySource source, Object id, Object value) {
		source.setPropertyValue(id, value);
		flush();
	}

	/**
	 * The outline page shares the stack and the diagram's contents part; its tree is checked
	 * through the item labels.
	 */
	@Test
	void outlineFollowsTheDiagram() {
		DiagramOutlinePage outline = new DiagramOutlinePage(stack, viewer.getContents(), new ActionRegistry());
		outline.createControl(shell);
		Tree tree = (Tree) outline.getControl();
		TreeItem classItem = tree.getItem(0);
		assertEquals("Classe1", classItem.getText());
		// The class item starts expanded, showing its attribute list and that list's rows.
		assertTrue(classItem.getExpanded());
		assertEquals("attributs:", classItem.getItem(0).getText());
		assertEquals("int attribut1", classItem.getItem(0).getItem(0).getText());

		CreateRequest request = new CreateRequest();
		request.setFactory(new SimpleFactory(ClassModel.class));
		request.setLocation(new Point(300, 20));
		run(viewer.getContents(), request);
		// A class created on the diagram appears as a third top item.
		assertEquals(3, tree.getItemCount());
		EditPart row = (EditPart) class1.getAttributeListEditPart().getChildren().get(0);
		GroupRequest delete = new GroupRequest(RequestConstants.REQ_DELETE);
		delete.setEditParts(row);
		run(row, delete);
		// After the first attribute is deleted, the old second one, String attribut2, is the first
		// row under the attributes item.
		assertEquals("String attribut2", tree.getItem(0).getItem(0).getItem(0).getText());
		// Two undos take back the row delete and the class creation, bringing the tree back to two
		// classes.
		stack.undo();
		stack.undo();
		assertEquals(2, tree.getItemCount());
		outline.dispose();
	}
}
