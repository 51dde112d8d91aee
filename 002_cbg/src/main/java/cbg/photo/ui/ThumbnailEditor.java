/*
 * Shows and edits text metadata for the photos or albums selected elsewhere, reading each item's
 * values as XML elements from the photo and album registries. A selection call sets the header
 * text and then fills one Text widget per configured field. For a multi-selection, fields whose
 * values differ are shaded. The fill runs with an ignore flag set, so setText calls made by the
 * code are not counted as user edits. Typed edits go through a modify listener into changedMap and
 * mark the editor dirty. doSave writes that map to every selected item and saves the registry,
 * while revert and the "Don't Save" answer drop it. nameToWidget is the shared lookup from names
 * to controls, so createContents must run before any selection or menu code looks widgets up.
 */
package cbg.photo.ui;

import cbg.photo.AlbumRegistry;
import cbg.photo.Config;
import cbg.photo.PhotoRegistry;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.jdom.Element;

public class ThumbnailEditor extends EditorPart implements PaintListener, IPropertyChangeListener {

	/**
	 * Serves both as the XML child name and as the nameToWidget key; its label is stored under
	 * SHORT_DESC + "Label".
	 */
	public static final String SHORT_DESC = "shortdesc";
	protected Action selectAllAction;
	protected Action openAction;
	/**
	 * Told through editorClosed when this editor is disposed, if one was set.
	 */
	protected ThumbnailViewer parent;
	protected CPhotoFactory factory;
	private Composite control;
	private int widthHint = -1;
	private int heightHint = -1;
	private Color headingBackground;
	private Color headingForeground;
	private Image headingImage;
	/**
	 * Replaced by the JFace header font on every font registry change; getTitleHeight measures
	 * text with it.
	 */
	private Font titleFont;
	/**
	 * getTitleHeight adds the vertical margin above and below the font height.
	 */
	private int TITLE_HMARGIN = 10;
	private int TITLE_VMARGIN = 5;
	private boolean headingVisible = true;

	protected Config config;
	/**
	 * Ordered field names from the config, or an empty list when there is no config; it decides
	 * which widgets are built, filled, cleared and read.
	 */
	protected List allowedPhotoFields;
	private String headerColorKey = CPhotoFactory.DEFAULT_HEADER_COLOR;
	protected Label header;

	private PhotoRegistry registry;
	/**
	 * Keys are field names, field name + "Label", SHORT_DESC, "description", "top" (the part's
	 * parent) and "main" (the scrolled container).
	 */
	protected Map nameToWidget;
	/**
	 * Only one of currentPhotos and currentAlbums is non-null at a time: each show method sets its
	 * own and nulls the other, and doSave writes to whichever is set.
	 */
	protected List currentPhotos;
	private boolean isDirty;
	/**
	 * Field name to the latest typed text; only edited fields appear, and doSave applies them to
	 * every selected item.
	 */
	protected Map changedMap;
	/**
	 * True while widgets are being filled by code, so handleTextChanged does not record those
	 * changes as edits.
	 */
	private boolean ignoreTextChanges;
	private String[] currentAlbums;
	/**
	 * The Text that last gained focus, or null after it lost focus; copy, cut and paste act on it.
	 */
	protected Text currentFocusText;
	
	private HashMap actions;

	/**
	 * config may be null; allowedPhotoFields is then empty and createContents stops before
	 * building any field widgets.
	 */
	public ThumbnailEditor() {
		factory = new CPhotoFactory();
		this.config = CPhotoGlobal.getDefault().getConfig();
		this.allowedPhotoFields = config == null ? Collections.EMPTY_LIST : config.getOrderedPhotoFields();
		nameToWidget = new HashMap();
		changedMap = new HashMap();
	}

	/**
	 * createContents must come first because createMenu attaches its menu to the "main" container
	 * registered there.
	 */
	public void createPartControl(Composite parent) {
		createContents(parent);

		createActions();
		createMenu();
		createToolbar();
		createContextMenu();
		hookGlobalActions();
		restoreState();
	}

	public void setFocus() {
		// left is built in createContents, so focus requests made before the controls exist are
		// ignored.
		if (left == null) return;
		left.setFocus();
	}

	public void createActions() {
	}

	/**
	 * Creates the editor's context menu.
	 */
	public void createMenu() {
		// create menu manager
		MenuManager manager = new MenuManager();
		// Because setRemoveAllWhenShown is true, the menu is emptied before each showing and this
		// listener adds the items again every time.
		IMenuListener listener = new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				editorContextMenuAboutToShow(manager);
			}
		};
		manager.setRemoveAllWhenShown(true);
		manager.addMenuListener(listener);

		// create context menu
		Menu contextMenu = manager.createContextMenu(getControl("main"));
		getControl("main").setMenu(contextMenu);
	}

	private void editorContextMenuAboutToShow(IMenuManager manager) {
		// The site's action bar contributor must be a ThumbnailEditorContributor for this cast;
		// the menu then holds its save and revert actions around a separator.
		ThumbnailEditorContributor contr = (ThumbnailEditorContributor) getEditorSite().getActionBarContributor();
		manager.add(contr.getAction("save"));
		manager.add(new Separator());
		manager.add(contr.getAction("revert"));
	}

	/**
	 * The header shows the album name for a single selection, a fixed phrase for several and no
	 * name for none; the fields are then filled from the album registry.
	 */
	public void onAlbumSelection(final String[] files) {
		String title = "Album Information: ";
		// With showPath false, one file "/a/trip" gives "Album Information: trip", two or more
		// give the fixed phrase, and none leaves nothing after the colon.
		title += files.length > 1 ? "multiple albums selected" : files.length == 1 ? titlePath(files[0]) : "";
		header.setText(title);
		// Lays the header's parent out again so the label is resized to its new text.
		header.getParent().layout(true);
		showAlbumDetails(files);
	}

	public void onSelection(final List files) {
		// The field widgets are built here only when nameToWidget holds exactly one entry.
		if (nameToWidget.size() == 1) {
			createDetails();
		}
		// An empty list keeps this text; one file shows its titlePath, and more show the fixed
		// phrase.
		String title = "No photo selected";
		if (!files.isEmpty()) {
			title = "Photo Information: ";
			title += files.size() > 1 ? "multiple photos selected" : titlePath((String) files.get(0));
		}
		header.setText(title);
		header.getParent().layout(true);
		showPhotoDetails(files);
	}

	/**
	 * The full path when the preference "showPath" is set, else the file's name.
	 */
	protected String titlePath(String path) {
		// For example, "/x/y/img.jpg" becomes "img.jpg" when the preference is off.
		return CPhotoGlobal.getDefault().getPrefs().getBoolean("showPath") ? path : new File(path).getName();
	}

	protected void clearAlbumDetails() {
		clearPhotoDetails();
		// Albums also clear the short description, which photos never show.
		Text shortDesc = (Text) getControl(SHORT_DESC);
		shortDesc.setText("");
		shortDesc.setBackground(null);
		shortDesc.setForeground(null);
		// An empty album selection leaves the album layout shown, with the short description row
		// visible.
		setVisibleShortDescription(true);
	}

	protected void clearPhotoDetails() {
		// Only configured fields that have a widget are cleared, and their colours return to the
		// defaults; the form then switches to the photo layout.
		Iterator iter = allowedPhotoFields.iterator();
		while (iter.hasNext()) {
			String name = (String) iter.next();
			Text textWidget = (Text) nameToWidget.get(name);
			if (textWidget == null) {
				continue;
			}
			textWidget.setText("");
			textWidget.setBackground(null);
			textWidget.setForeground(null);
		}
		setVisibleShortDescription(false);
	}

	protected void showAlbumDetails(final String[] files) {
		try {
			// Clearing currentPhotos first means a later save cannot write album edits to photos
			// that were shown earlier.
			currentPhotos = null;
			setIgnoreTextChanges(true);
			if (files.length == 0){
				clearAlbumDetails();
				currentAlbums = null;
				return;
			}
			// The caller's array is kept as it is, and doSave and revert later use it.
			currentAlbums = files;
			setVisibleShortDescription(true);
			if (files.length == 1) {
				showAlbumDetailsFor(files[0]);
			} else {
				showAlbumDetailsForMany(files);
			}
		} finally {
			// finally restores the flag even if filling throws; otherwise every later typed edit
			// would be ignored.
			setIgnoreTextChanges(false);
		}
	}

	protected void showPhotoDetails(List files) {
		try {
			// Clearing currentAlbums first keeps a later save from writing photo edits to albums.
			currentAlbums = null;
			setIgnoreTextChanges(true);
			if (files.size() == 0){
				clearPhotoDetails();
				currentPhotos = null;
				return;
			}
			currentPhotos = files;
			setVisibleShortDescription(false);
			if (files.size() == 1) {
				showPhotoDetailsFor((String) files.get(0));
			} else {
				showPhotoDetailsForMany(files);
			}
		} finally {
			setIgnoreTextChanges(false);
		}
	}

	/**
	 * Returns null for a name that was never registered; callers cast the result without checking.
	 */
	protected Control getControl(String name) {
		return (Control) nameToWidget.get(name);
	}

	/**
	 * Switches between the album layout (short description shown) and the photo layout (event,
	 * location and people shown); all of these widgets must already be registered.
	 */
	private void setVisibleShortDescription(boolean isVisible) {
		Control text = getControl(SHORT_DESC);
		text.setVisible(isVisible);
		getControl(SHORT_DESC + "Label").setVisible(isVisible);
		getControl("event").setVisible(!isVisible);
		getControl("location").setVisible(!isVisible);
		getControl("people").setVisible(!isVisible);
		// Redraws the parent so that the visibility changes are painted.
		text.getParent().redraw();
	}

	/**
	 * same holds a field's first value; a later different value removes it from same and records
	 * that value in different. For example, titles "A", "B", "C" give same = C (file 3 finds no
	 * entry and adds it again) and different = B; the different loop runs last, so the widget
	 * shows a shaded "B". An album without XML counts as empty text for every field.
	 */
	private void showAlbumDetailsForMany(String[] files) {
		String currentValue;
		Map same = new HashMap();
		Map different = new HashMap();
		// Albums also merge the short description, which photos never show.
		List albumFields = new ArrayList(allowedPhotoFields);
		albumFields.add(SHORT_DESC);
		for (int i = 0; i < files.length; i++) {
			String filename = files[i];
			Element albumXml = getAlbumRegistry().findDetails(filename);
			Iterator fields = albumFields.iterator();
			while (fields.hasNext()) {
				String name = (String) fields.next();
				Element child = albumXml == null ? null : albumXml.getChild(name);
				Text textWidget = (Text) nameToWidget.get(name);
				if (textWidget == null) {
					continue;
				}
				// Clears any shading or red text left over from the previous selection or from
				// edits.
				textWidget.setBackground(null);
				textWidget.setForeground(null);
				String text = child == null ? "" : child.getTextTrim();
				currentValue = (String) same.get(name);
				if (currentValue == null) {
					same.put(name, text);
				} else if (!currentValue.equals(text)){
					same.remove(name);
					different.put(name, text);
				};
			}
		}
		// Fields whose values agree are written first, and the loop over differing fields runs
		// after it, so their text and shading win.
		Iterator sameI = same.keySet().iterator();
		while (sameI.hasNext()) {
			String name = (String) sameI.next();
			String text = (String) same.get(name);
			Text textWidget = (Text) nameToWidget.get(name);
			if (textWidget == null) {
				continue;
			}
			textWidget.setText(text);
			textWidget.setBackground(null);
			textWidget.setForeground(null);
		}
		Iterator differentI = different.keySet().iterator();
		while (differentI.hasNext()) {
			String name = (String) differentI.next();
			String text = (String) different.get(name);
			Text textWidget = (Text) nameToWidget.get(name);
			if (textWidget == null) {
				continue;
			}
			// The light shadow background marks a field whose values are not the same across the
			// selection; the text shown is the one recorded last.
			textWidget.setBackground(getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
			textWidget.setText(text);
			textWidget.setForeground(null);
		}
	}

	/**
	 * The same merge as for albums, over the configured fields only; photos are looked up in the
	 * photo registry.
	 */
	private void showPhotoDetailsForMany(List files) {
		String currentValue;
		Map same = new HashMap();
		Map different = new HashMap();
		Iterator fileI = files.iterator();
		while (fileI.hasNext()) {
			String filename = (String) fileI.next();
			Element photoXml = getRegistry().findDetails(filename);
			Iterator fields = allowedPhotoFields.iterator();
			while (fields.hasNext()) {
				String name = (String) fields.next();
				Element child = photoXml == null ? null : photoXml.getChild(name);
				Text textWidget = (Text) nameToWidget.get(name);
				if (textWidget == null) {
					continue;
				}
				textWidget.setBackground(null);
				textWidget.setForeground(null);
				String text = child == null ? "" : child.getTextTrim();
				currentValue = (String) same.get(name);
				if (currentValue == null) {
					same.put(name, text);
				} else if (!currentValue.equals(text)){
					same.remove(name);
					different.put(name, text);
				};
			}
		}
		Iterator sameI = same.keySet().iterator();
		while (sameI.hasNext()) {
			String name = (String) sameI.next();
			String text = (String) same.get(name);
			Text textWidget = (Text) nameToWidget.get(name);
			if (textWidget == null) {
				continue;
			}
			textWidget.setText(text);
			textWidget.setBackground(null);
			textWidget.setForeground(null);
		}
		Iterator differentI = different.keySet().iterator();
		while (differentI.hasNext()) {
			String name = (String) differentI.next();
			String text = (String) different.get(name);
			Text textWidget = (Text) nameToWidget.get(name);
			if (textWidget == null) {
				continue;
			}
			textWidget.setBackground(getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
			textWidget.setText(text);
			textWidget.setForeground(null);
		}
	}

	/**
	 * Display system colours belong to the display, so the factory does not have to dispose of
	 * them.
	 */
	protected Color getColor(int color) {
		return getControl("main").getDisplay().getSystemColor(color);
	}

	private void showAlbumDetailsFor(String filename) {
		Element albumXml = getAlbumRegistry().findDetails(filename);
		// An album that has no registry entry clears the whole form rather than leaving the
		// previous values in place.
		if (albumXml == null) {
			clearAlbumDetails();
			return;
		}
		Iterator fields = allowedPhotoFields.iterator();
		while (fields.hasNext()) {
			String name = (String) fields.next();
			updateField(name, albumXml);
		}
		// SHORT_DESC is filled in addition to the configured fields, since only albums show it.
		updateField(SHORT_DESC, albumXml);
	}

	/**
	 * Resets the widget's colours and shows the trimmed child text, or empty text when the element
	 * has no such child; names without a widget are skipped.
	 */
	protected void updateField(String name, Element xml) {
		Text textWidget = (Text) nameToWidget.get(name);
		Element child = xml.getChild(name);
		if (textWidget == null) {
			return;
		}
		textWidget.setBackground(null);
		textWidget.setForeground(null);
		if (child == null) {
			textWidget.setText("");
		} else {
			textWidget.setText(child.getTextTrim());
		}
	}

	private void showPhotoDetailsFor(String filename) {
		Element photoXml = getRegistry().findDetails(filename);
		// A photo that has no registry entry clears the photo fields.
		if (photoXml == null) {
			clearPhotoDetails();
			return;
		}
		Iterator fields = allowedPhotoFields.iterator();
		while (fields.hasNext()) {
			String name = (String) fields.next();
			updateField(name, photoXml);
		}
	}

	@SuppressWarnings("unused")
	private ImageDescriptor getImageDescriptor(String relativePath) {
		String iconPath = "icons/";
		try {
			CPhotoPlugin plugin = CPhotoPlugin.getDefault();
			URL installURL = plugin.getBundle().getEntry("/");
			URL url = new URL(installURL, iconPath + relativePath);
			return ImageDescriptor.createFromURL(url);
		} catch (MalformedURLException e) {
			return ImageDescriptor.getMissingImageDescriptor();
		}
	}

	public void createToolbar() {
	}

	/**
	 * Adds the listener to every registered control, including labels and the "top" and "main"
	 * composites, and to the header.
	 */
	public void addFocusUpdater(FocusListener focusListener) {
		Iterator kidsI = nameToWidget.values().iterator();
		while (kidsI.hasNext()) {
			Control control = (Control) kidsI.next();
			control.addFocusListener(focusListener);
		}
		header.addFocusListener(focusListener);
	}

	/**
	 * left holds the label and text pairs in two columns; right holds the multi-line description.
	 */
	private Composite left;
	private Composite right;

	/**
	 * Creates the contents of the details part.
	 */
	protected void createContents(Composite parent) {

		nameToWidget.put("top", parent);
		final ScrolledComposite scroll = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		scroll.setExpandHorizontal(true);
		scroll.setExpandVertical(true);
		this.control = scroll;
		FillLayout fillLayout = new FillLayout();
		// FillLayout makes the scrolled composite fill the whole part.
		parent.setLayout(fillLayout);

		Composite container = factory.createComposite(scroll);
		nameToWidget.put("main", container);
		scroll.setContent(container);

		GridLayout layout = new GridLayout();
		// Header and separator span both columns, and the left and right composites sit side by
		// side below them.
		layout.numColumns = 2;
		layout.verticalSpacing = 2;
		layout.horizontalSpacing = 6;
		container.setLayout(layout);
		GridData data;

		Color headerColor = factory.getColor(getHeaderColorKey());
		header = factory.createHeadingLabel(container, "Photo Information:", headerColor, SWT.WRAP);
		data = new GridData();
		data.horizontalSpan = 2;
		data.horizontalAlignment = GridData.BEGINNING;
		header.setLayoutData(data);

		Composite separator = factory.createCompositeSeparator(container);
		data = new GridData();
		data.horizontalSpan = 2;
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.verticalAlignment = GridData.BEGINNING;
		data.heightHint = 2;
		separator.setLayoutData(data);

		left = factory.createComposite(container);
		int verticalSpacing = 7;
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.verticalSpacing = verticalSpacing;
		layout.horizontalSpacing = 6;
		left.setLayout(layout);

		// Without a config, only the header, the separator and an empty left grid are built.
		if (config == null) {
			return;
		}

		createDetails();

		// The minimum size is the container's natural size, so scroll bars appear when the part is
		// smaller than that.
		scroll.setMinSize(container.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	private void createDetails() {
		GridData data;
		GridLayout layout;
		int verticalSpacing = 7;
		final ModifyListener textListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				handleTextChanged(e);
			}
		};
		final FocusListener focusListener = new FocusListener() {
			public void focusGained(FocusEvent e) {
				handleFocusChange(e.widget, true);
			}

			public void focusLost(FocusEvent e) {
				handleFocusChange(e.widget, false);
			}
		};
		Iterator iter = allowedPhotoFields.iterator();
		while (iter.hasNext()) {
			String name = (String) iter.next();
			final String original = name;
			// Capitalises only the label text, so "event" becomes "Event"; original remains the
			// map key and the XML name.
			if (name.length() > 0) {
				String first = "" + Character.toUpperCase(name.charAt(0));
				name = first.concat(name.substring(1, name.length()));
			}

			Text text = null;
			// Description is left out of the grid because it gets its own multi-line widget in
			// right.
			if (!name.equalsIgnoreCase("description")) {
				Label field = factory.createLabel(left, name);
				nameToWidget.put(original + "Label", field);
				text = factory.createText(left, "");
				// handleTextChanged reads this "name" data to find the changedMap key.
				text.setData("name", original);
				System.out.println(original);
				nameToWidget.put(original, text);
				data = new GridData();
				data.widthHint = 150;
				text.setLayoutData(data);
				text.addModifyListener(textListener);
				text.addFocusListener(focusListener);
			}
		}
		factory.paintBordersFor(left);

		// right is added to "main" after left, so it fills the second column.
		right = factory.createComposite((Composite) getControl("main"));
		data = new GridData();
		data.verticalAlignment = SWT.FILL;
		right.setLayoutData(data);
		layout = new GridLayout();
		layout.numColumns = 1;
		layout.verticalSpacing = 7;
		layout.horizontalSpacing = 6;
		right.setLayout(layout);

		// DESCRIPTION
		factory.createLabel(right, "Description");
		Text text = new Text(right, SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
		text.setText("");
		text.setData("name", "description");
		text.addModifyListener(textListener);
		text.addFocusListener(focusListener);
		nameToWidget.put("description", text);
		data = new GridData();
		data.widthHint = 200;
		data.verticalSpan = 8;
		int rows = 5;
		// With 5 rows, 7-pixel spacing and a line height of 15, the height is 15 * 5 + 7 * 4 =
		// 103.
		data.heightHint = text.getLineHeight() * rows + verticalSpacing * (rows - 1);
		text.setLayoutData(data);
		factory.paintBordersFor(right);

		// SHORTDESC
		Label shortDescLabel = factory.createLabel(left, "Short Desc.");
		nameToWidget.put(SHORT_DESC + "Label", shortDescLabel);
		text = factory.createText(left, "");
		text.setText("");
		text.setData("name", SHORT_DESC);
		text.addModifyListener(textListener);
		text.addFocusListener(focusListener);
		nameToWidget.put(SHORT_DESC, text);
		data = new GridData();
		data.widthHint = 150;
		text.setLayoutData(data);

		shortDescLabel.setVisible(false);
		text.setVisible(false);
	}

	private void handleFocusChange(Widget widget, boolean focusGained) {
		// Only Text widgets receive this listener, so the cast holds; losing focus sets the field
		// to null.
		currentFocusText = focusGained ? (Text) widget : null;
	}

	private void handleTextChanged(ModifyEvent e) {
		// Changes made while the ignore flag is set are not recorded.
		if (getIgnoreTextChanges()) return;
		Text textWidget = (Text) e.getSource();
		textWidget.setBackground(null);
		// Red text marks an edited field until a save or a reload resets its colours.
		textWidget.setForeground(getColor(SWT.COLOR_RED));
		String widgetName = (String) textWidget.getData("name");
		// A later edit to the same field replaces the earlier one, so only the final text is
		// saved.
		changedMap.put(widgetName, textWidget.getText());
		setIsDirty(true);
	};

	public String getHeaderColorKey() {
		return headerColorKey;
	}

	/**
	 * Sets the scroll steps to 10 pixels per line and 40 pixels per page on each bar that exists.
	 */
	private void initializeScrollBars(ScrolledComposite scomp) {
		ScrollBar hbar = scomp.getHorizontalBar();
		if (hbar != null) {
			hbar.setIncrement(10);
			hbar.setPageIncrement(40);
		}
		ScrollBar vbar = scomp.getVerticalBar();
		if (vbar != null) {
			vbar.setIncrement(10);
			vbar.setPageIncrement(40);
		}
	}

	public void hookGlobalActions() {
	}

	public void restoreState() {
	}

	public void createContextMenu() {
	}

	/**
	 * Font height 16 plus 5 + 5 gives 26; a heading image 30 pixels high gives 30 instead. On
	 * motif the image height is not counted.
	 */
	private int getTitleHeight() {
		int imageHeight = 0;
		if ((headingImage != null) && (!SWT.getPlatform().equals("motif")))
			imageHeight = headingImage.getBounds().height;
		// The GC is disposed as soon as the metrics are read, since it holds a native resource.
		GC gc = new GC(control);
		gc.setFont(titleFont);
		FontMetrics fm = gc.getFontMetrics();
		int fontHeight = fm.getHeight();
		gc.dispose();
		int height = fontHeight + TITLE_VMARGIN + TITLE_VMARGIN;
		return Math.max(height, imageHeight);
	}

	/*
	 * Method declared on IWorkbenchPart.
	 */
	public void dispose() {
		// Also disposes the factory and removes this editor from the font registry, so font
		// changes no longer reach it.
		super.dispose();
		factory.dispose();

		// unhook listeners
		JFaceResources.getFontRegistry().removeListener(this);
		if (parent != null) {
			parent.editorClosed();
		}
	}

	public void paintControl(PaintEvent e) {
	}

	/**
	 * @see org.eclipse.ui.part.EditorPart#doSave(IProgressMonitor)
	 */
	public void doSave(IProgressMonitor monitor) {
		// With nothing selected, nothing is written; only the colours, the dirty flag and the
		// edits are reset.
		if (currentPhotos == null && currentAlbums == null){
			resetChangedTextWidgets();
			setIsDirty(false);
			changedMap.clear();
			return;
		}

		getPhotoInfo();
		if (currentPhotos != null){
			Iterator photos = currentPhotos.iterator();
			while (photos.hasNext()) {
				String photoFilename = (String) photos.next();
				// The same map goes to every selected photo, so an edited field gets one identical
				// value across the selection, while fields that were not edited are absent from
				// the map.
				getRegistry().updateDetails(photoFilename, changedMap);
			}
			getRegistry().save();
		}
		if (currentAlbums != null) {
			for (int i = 0; i < currentAlbums.length; i++) {
				String albumFilename = currentAlbums[i];
				getAlbumRegistry().updateDetails(albumFilename, changedMap);
			}
			getAlbumRegistry().save();
		}
		// Reached only when the updates and saves returned; when one throws, the edits stay
		// and the editor stays dirty.
		resetChangedTextWidgets();
		setIsDirty(false);
		changedMap.clear();
	}

	/**
	 * Every key in changedMap must have a registered widget, because the lookup result is used
	 * without a check.
	 */
	private void resetChangedTextWidgets() {
		Iterator texts = changedMap.keySet().iterator();
		while (texts.hasNext()) {
			String name = (String) texts.next();
			Text text = (Text) nameToWidget.get(name);
			text.setForeground(null);
			text.setBackground(null);
		}
	}

	/**
	 * Builds a map from each configured field that has a widget to its current text.
	 */
	private Map getPhotoInfo() {
		String name;
		Text textWidget;

		Map info = new HashMap();
		Iterator iter = allowedPhotoFields.iterator();
		while (iter.hasNext()) {
			name = (String) iter.next();
			textWidget = (Text) nameToWidget.get(name);
			if (textWidget == null) {
				continue;
			}
			info.put(name, textWidget.getText());
		}
		return info;
	}

	public void doSaveAs() {
	}

	public void gotoMarker(IMarker marker) {
	}

	/**
	 * Any site and input are accepted; the content comes from selections, not from the input.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
	}

	public boolean isDirty() {
		return getIsDirty();
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void propertyChange(PropertyChangeEvent event) {
		// Re-reads the header font on any font registry event, then lays out and redraws the
		// scrolled composite if it exists.
		titleFont = JFaceResources.getHeaderFont();
		if (control != null) {
			control.layout(true);
			control.redraw();
		}
	}

	public boolean isSaveOnCloseNeeded() {
		// Returning true makes the workbench offer to save a dirty editor when it is closed.
		return true;
	}

	private void setIgnoreTextChanges(boolean ignoreTextChanges) {
		this.ignoreTextChanges = ignoreTextChanges;
	}

	private boolean getIgnoreTextChanges() {
		return ignoreTextChanges;
	}

	protected void setIsDirty(boolean isDirty) {
		this.isDirty = isDirty;
		// Firing PROP_DIRTY makes the workbench read isDirty again and update its save state.
		this.firePropertyChange(PROP_DIRTY);
	}

	protected boolean getIsDirty() {
		return isDirty;
	}

	/**
	 * Asks to save when dirty; returns false if the user cancelled or the save failed, and the edits
	 * remain.
	 */
	public boolean isOkToChangeSelection() {
		// The dirty state after the prompt decides the result: a successful Save or Don't Save
		// allows the change, while Cancel, a failed save or any other return code keeps the editor
		// dirty and blocks it.
		if (isDirty()) {
			promptForSave();
		}
		return !isDirty();
	}

	public void handleCopy() {
		// Copy, cut and paste do nothing when no text field has focus.
		if (currentFocusText == null) return;
		currentFocusText.copy();
	}

	public void handleCut() {
		if (currentFocusText == null) return;
		currentFocusText.cut();
	}

	public void handlePaste() {
		if (currentFocusText == null) return;
		currentFocusText.paste();
	}

	private void promptForSave() {
		// The button order sets the return codes 0, 1 and 2 used by the switch below, and Save
		// (index 0) is the default button.
		MessageDialog dialog = new MessageDialog(getControl("main").getShell(), "Save Resource", null, "Info for image has been modified. Save changes?", MessageDialog.QUESTION, new String[] {
				"&Save", "&Don't Save", IDialogConstants.CANCEL_LABEL }, 0);
		dialog.open();

		int rc = dialog.getReturnCode();
		switch (rc) {
			case 0 : // save
				try {
					// A null monitor is passed, which doSave accepts because it never uses the
					// monitor.
					doSave(null);
				} catch (RuntimeException e) {
					// a failed save keeps the edits and the editor dirty, so the selection stays
					MessageDialog.openError(getControl("main").getShell(), "Save Failed", e.getMessage());
				}
				break;
			case 1 : // don't save: the dropped edits are not saved later
				changedMap.clear();
				setIsDirty(false);
				break;
			case 2 : // cancel
				break;
		}
	}

	protected AlbumRegistry getAlbumRegistry() {
		// The registries are fetched from the global object on every call, never cached here.
		return CPhotoGlobal.getDefault().getAlbumRegistry();
	}

	protected PhotoRegistry getRegistry() {
		return CPhotoGlobal.getDefault().getPhotoRegistry();
	}

	/**
	 * Reloading from the registries, under the ignore flag, replaces the edited text with the
	 * stored values; the dropped edits are not saved later.
	 */
	public void revert() {
		// The edits are cleared before the reload, so nothing recorded during it is kept.
		changedMap.clear();
		if (currentPhotos != null) {
			showPhotoDetails(currentPhotos);
		}else if (currentAlbums != null) {
			showAlbumDetails(currentAlbums);
		}
		setIsDirty(false);
		// Fires a title change as well as the dirty change so that the workbench refreshes the
		// editor tab.
		this.firePropertyChange(PROP_TITLE);

	}
}
