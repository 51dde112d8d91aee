/*
 * A palette-based GEF editor for class diagrams: classes holding attribute and method lists,
 * joined by inheritance links. It builds a palette with selection, marquee, class and inheritance
 * tools, and installs the shared context menu and key bindings on the viewer. It then gives the
 * viewer an in-memory sample diagram. The base class calls createActions during init, before the
 * viewer is configured, so the registry lookups in configureGraphicalViewer find the custom
 * actions. The command stack of the edit domain is handed to the outline page and the property
 * sheet through getAdapter, so all three see the same undo history.
 */
package garsato.classdiagrameditor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.GEFPlugin;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.KeyHandler;
import org.eclipse.gef.KeyStroke;
import org.eclipse.gef.SharedImages;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.editparts.FreeformGraphicalRootEditPart;
import org.eclipse.gef.palette.ConnectionCreationToolEntry;
import org.eclipse.gef.palette.CreationToolEntry;
import org.eclipse.gef.palette.MarqueeToolEntry;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.SelectionToolEntry;
import org.eclipse.gef.requests.SimpleFactory;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.parts.GraphicalEditorWithPalette;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.PropertySheetPage;

import garsato.classdiagrameditor.actions.CreateAttributeAction;
import garsato.classdiagrameditor.actions.CreateMethodAction;
import garsato.classdiagrameditor.model.AttributeListModel;
import garsato.classdiagrameditor.model.AttributeModel;
import garsato.classdiagrameditor.model.ClassModel;
import garsato.classdiagrameditor.model.DiagramModel;
import garsato.classdiagrameditor.model.InheritanceModel;
import garsato.classdiagrameditor.model.MethodListModel;
import garsato.classdiagrameditor.model.MethodModel;

public class MyEditor extends GraphicalEditorWithPalette {

    /**
     * Created on first request and then reused, so the Properties view gets the same page every
     * time it asks.
     */
    private PropertySheetPage propPage;
	/**
	 * Cached diagram, built once by getContents and reused afterwards.
	 */
	private DiagramModel content;
    
    public MyEditor() {
        // The edit domain must exist before the workbench calls init, because the base class's
        // undo, redo and delete actions work on its command stack.
        setEditDomain(new DefaultEditDomain(this));
    }
    
    /**
     * Two groups: plain selection and marquee tools first, then the tools that create model
     * objects.
     */
    protected PaletteRoot getPaletteRoot() {
        PaletteRoot pr = new PaletteRoot();
        PaletteGroup tools = new PaletteGroup("tools");
        pr.add(tools);
        SelectionToolEntry entry = new SelectionToolEntry();
        tools.add(entry);
        MarqueeToolEntry toolEntry = new MarqueeToolEntry();
        tools.add(toolEntry);

        PaletteGroup pg = new PaletteGroup("creation tools");
        pr.add(pg);

		// SimpleFactory makes a fresh ClassModel through its no-argument constructor on each use.
		// The selection tool's image serves as both the small and the large icon.
		CreationToolEntry classEntry = new CreationToolEntry("classe",
				"permet de créer une nouvelle classe", new SimpleFactory(
						ClassModel.class), SharedImages.DESC_SELECTION_TOOL_16,
				SharedImages.DESC_SELECTION_TOOL_16);

		ConnectionCreationToolEntry inheritanceEntry = new ConnectionCreationToolEntry(
				"héritage",
				"permet de créer une nouvelle relation d'héritage",
				new SimpleFactory(InheritanceModel.class),
				SharedImages.DESC_SELECTION_TOOL_16,
				SharedImages.DESC_SELECTION_TOOL_16);

        // The explicit indices place the class tool before the inheritance tool.
        pg.add(0, classEntry);
        pg.add(1, inheritanceEntry);


        return pr;
    }

    protected void configureGraphicalViewer() {
        GraphicalViewer gv = getGraphicalViewer();
        // A freeform root lets the diagram grow in any direction, negative coordinates included,
        // with scrolling to match.
        FreeformGraphicalRootEditPart rootP = new FreeformGraphicalRootEditPart();
        gv.setRootEditPart(rootP);
        ContextMenuProviderImpl cmpi = new ContextMenuProviderImpl(getActionRegistry(), getGraphicalViewer());
        gv.setContextMenu(cmpi);
        KeyHandler kh = new KeyHandler();
        // Delete, 'a' and 'm' are bound to registry actions; each keystroke gives both the
        // character and the key code.
        KeyStroke ks = KeyStroke.getPressed(SWT.DEL, SWT.DEL, 0); // touche delete
        kh.put(ks, getActionRegistry().getAction(ActionFactory.DELETE.getId()));

        kh.put(KeyStroke.getPressed('a', 'a', 0), getActionRegistry().getAction(CreateAttributeAction.ID));
        kh.put(KeyStroke.getPressed('m', 'm', 0), getActionRegistry().getAction(CreateMethodAction.ID));

        // The viewer's own handler deals with navigation keys first and passes unhandled
        // keystrokes to kh, so the arrow keys still move the selection.
        gv.setKeyHandler(new GraphicalViewerKeyHandler(gv).setParent(kh));
    }

    protected void initializeGraphicalViewer() {
        GraphicalViewer gv = getGraphicalViewer();
        gv.setEditPartFactory(new EditPartFactoryImpl());
        // Setting the contents makes the factory build the DiagramModel's part, and the parts
        // below it in turn.
        gv.setContents(getContents());
    }

    protected DiagramModel getContents() {
        if (content == null) {
            content = createContents();
        }
        return content;
    }

    /**
     * Sample diagram: two 200x170 classes at (20,20) and (250,250). The first ends at x=220,
     * y=190, so the boxes don't overlap. Only the two classes are added to the diagram; the
     * inheritance link is attached to class2 as source and class1 as target.
     */
    protected DiagramModel createContents() {
        AttributeModel am1 = new AttributeModel(AttributeModel.PUBLIC, "int", "attribut1");
        AttributeModel am2 = new AttributeModel(AttributeModel.PROTECTED, "String", "attribut2");
        AttributeModel am3 = new AttributeModel(AttributeModel.PROTECTED, "String", "attribut3");
        AttributeModel am4 = new AttributeModel(AttributeModel.PRIVATE, "String", "attribut4");
        AttributeModel am5 = new AttributeModel(AttributeModel.PROTECTED, "String", "attribut5");

        List paramList = new ArrayList();
        paramList.add("int");
        paramList.add("ClassA");
        MethodModel mm1 = new MethodModel(MethodModel.PRIVATE, "String", "methode1", paramList);

        // A new list is made so that mm1 keeps its own parameters instead of sharing this one.
        paramList = new ArrayList();
        paramList.add("String");
        paramList.add("ClassV");
        MethodModel mm2 = new MethodModel(MethodModel.PRIVATE, "ClassB", "methode2", paramList);

        // class1
        AttributeListModel al1 = new AttributeListModel();
        al1.addElement(am1);
        al1.addElement(am2);
        al1.addElement(am3);

        MethodListModel ml1 = new MethodListModel();
        ml1.addElement(mm1);

        ClassModel class1 = new ClassModel();
        class1.setAttributeList(al1);
        class1.setMethodList(ml1);
        class1.setName("Classe1");
        class1.setLocation(new Point(20,20));
        class1.setSize(new Dimension(200,170));

        // class2
        AttributeListModel al2 = new AttributeListModel();
        al2.addElement(am4);
        al2.addElement(am5);

        MethodListModel ml2 = new MethodListModel();
        ml2.addElement(mm2);

        ClassModel class2 = new ClassModel();
        class2.setAttributeList(al2);
        class2.setMethodList(ml2);
        class2.setName("Classe2");
        class2.setLocation(new Point(250,250));
        class2.setSize(new Dimension(200,170));

        // relation d'héritage
        InheritanceModel in = new InheritanceModel();
        in.setSource(class2);
        in.setTarget(class1);

        DiagramModel diagram = new DiagramModel();
        diagram.addElement(class1);
        diagram.addElement(class2);
        return diagram;
    }

    public void createActions() {
        super.createActions();
        IAction action;

        ActionRegistry registry = getActionRegistry();

        action = new CreateAttributeAction(this);
        registry.registerAction(action);
        // Listing the ID as a selection action makes the base editor re-check its enablement
        // whenever the selection changes. The context menu and the key bindings depend on that
        // state.
        getSelectionActions().add(action.getId());

        action = new CreateMethodAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());
    }

    public void createPartControl(Composite parent) {
        super.createPartControl(parent);

        // While this editor is active, the workbench Undo and Redo commands run this editor's
        // command stack actions.
        getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.UNDO.getId(), getActionRegistry().getAction(ActionFactory.UNDO.getId()));
        getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.REDO.getId(), getActionRegistry().getAction(ActionFactory.REDO.getId()));
    }

	/**
	 * The Outline and Properties views ask through this method for the pages they show.
	 */
	public Object getAdapter(Class type) {
		if (type == CommandStack.class)
			return getCommandStack();
		if (type == IPropertySheetPage.class)
			return getPropertySheetPage();
		if (type == IContentOutlinePage.class)
			return createContentOutlinePage();
		return super.getAdapter(type);
	}

    public DiagramOutlinePage createContentOutlinePage() {
        // Returns null until the viewer exists, has contents and has an action registry.
        if (getGraphicalViewer() == null || getGraphicalViewer().getContents() == null || getActionRegistry() == null) {
            return null;
        } else {
            return new DiagramOutlinePage(getCommandStack(), getGraphicalViewer().getContents(), getActionRegistry());
        }

    }

    public PropertySheetPage getPropertySheetPage() {
        if (propPage == null) {
            propPage = new PropertySheetPage();
            // The undoable root entry runs property edits as commands on the stack. They can then
            // be undone, and the outline refreshes after them.
            propPage.setRootEntry(GEFPlugin.createUndoablePropertySheetEntry(getCommandStack()));
        }
        return propPage;
    }

    // methods needed to extend GraphicalEditorWithPalette

    public boolean isDirty() {
        // Always returning false means the workbench never marks this editor as modified.
        return false;
    }

    public void doSave(IProgressMonitor monitor) {
        /* rien pour l'instant */
    }

    public void doSaveAs() {
        /* rien pour l'instant */
    }

    public boolean isSaveAsAllowed() {
        return false;
    }

    public void gotoMarker(IMarker marker) {
        /* rien pour l'instant */
    }


}
