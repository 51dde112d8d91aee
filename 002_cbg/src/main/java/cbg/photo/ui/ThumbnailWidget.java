package cbg.photo.ui;

import cbg.photo.Files;
import cbg.photo.RES;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TypedListener;

public class ThumbnailWidget extends Canvas implements ImageLoadListener {	  	   
   /* thumbnail width and height */
   public static int thumbWidth () {
      return 100;
   }
   public static int thumbHeight () {
      // Cells are square; changing the width changes both.
      return thumbWidth();
   }
   
   /* gap between the images */
   private static final int GAP = 5;
   
   /* default indent */
   private static final int INDENT = 3;
   
   private static final String ellipsis = "...";
   
   /* used to align the images to the LEFT, RIGHT or CENTER */
   private int align = SWT.LEFT;
   
	/* horizontal indent */
	private int hIndent = INDENT;

	/* vertical indent */
	private int vIndent = INDENT;
	
   /* String to be drawn next to the image */
   private String text;

   /** The list of images to be displayed */
   private List images;
   
   /* when the tooltip is set to the widget, java creates special unwanted tooltips for 
    * hovering over the images - this approach using super ensures
    * that the tooltip set by the application is the only tooltip
    * the user ever sees
    */
   private String appToolTipText;
      
	/** An image to be used for background */
	private Image backgroundImage;

	/** An array of gradient colours to be used for background */
	private Color[] gradientColors;

	/** An array of gradient percents to be used for background */
	private int[] gradientPercents;
	
	protected Image buffer;
	
	/*
	 * Grid locations of each widget 
	 */
	protected List gridX;
	protected List gridY;
	
	/*
	 * Image selected
	 */
	protected boolean inSelection;
	
	/*
	 * Images selected
	 */
	protected List selected;
	
	/**
	 * Number of rows in the widget
	 */
	protected int rows;
	
	/**
	 * Number of columns in the widget
	 */
	protected int cols;
	
	/*
	 * Scrolling operation
	 */
	protected boolean inScroll;
	
	// Files / images 
	protected Map filenameToIndex;
	protected Map indexToFilename;
	protected Map earlyImages;
	
	/*
	 * Background load -- need to repaint
	 */
	protected boolean inBackgroundPaint;

	/*
	 * Number of images appended in background
	 */
	protected int backgroundLoadedImages = 0;

	/* cache of images and ready signalling */
	protected ThumbnailCache cache;
	
	protected Object fileScannerSignal = new Object();
	/* Whether to recurse subdirectories */
	protected boolean recurseDirectories;
	/* List of root dirs or files to scan for thumbnails */
	protected List roots;
	/* Scans asked for by addPhotosIn, and how many of them have added their images */
	protected int scansAsked, scansDone;
	/* The last selection asked for, applied once the scans asked before it have added their images */
	protected Runnable pendingSelection;
	private Runnable selectPending = new Runnable() {
		public void run() {
			if (scansDone != scansAsked || pendingSelection == null) return;
			Runnable selection = pendingSelection;
			pendingSelection = null;
			selection.run();
		}
	};
	/**
	 * File scanner
	 */
	protected Thread fileScanner;
	protected boolean finishedScanning = false;
	
	/*
	 * Processing queue -- {@code true } while active
	 */
	protected boolean processingFiles;
	
	/**
	 * File filter
	 */
	protected FilenameFilter fileFilter;
	
	/**
	 * Top-level shell 
	 */
	protected Shell topShell;
	
	/**
	 * In hover
	 */
	private boolean inHover;
	/**
	 * Popup helper 
	 */
	private PopupHelper popupHelper;
	/**
	 * Current popup (if any)
	 */
	private Shell popup;
	
	/** 
	 * Popup listener
	 */
	public class PopupHelper implements PaintListener {
		/** The shell to paint */
		protected Shell popup;
		/** Index of the image to popup */
		protected int imageIndex;

		/** In tab navigation */
		protected boolean inTab;
		
		/**
		 * Set the popup to paint
		 * @param imageIndex index of the image to show
		 * @param newPopup the popup shell
		 */
		public void install (int imageIndex, Shell newPopup) {
			// Shutdown old popup
			if (popup != null && !popup.isDisposed() && ! inTab) {
				popup.setVisible(false);
				popup.dispose();
			}
			// install new one
			popup = newPopup;
			this.imageIndex = imageIndex;
			// Configure and attach
			if (! inTab)
				attachListeners();
		}
		
		/** 
		 * Configure list for events for the current popup
		 */
		public void attachListeners() {
			popup.addTraverseListener(new TraverseListener() {
				public void keyTraversed(TraverseEvent e) {
					if (e.character == '\t') {
						inTab = true;					

						// Go to next image
						switch (e.stateMask) {
							case 0: // Next image
								// Wraps forward; with 10 images index 9 goes to 0.
								imageIndex = (imageIndex + 1) % images.size();
								break;
							case SWT.SHIFT: // Previous image
								if (imageIndex == 0)
									imageIndex = images.size() -1 ;
								else 
									--imageIndex;
								break;
						}
						popup.redraw();;
					}
				}
			});
			
			popup.addKeyListener(new KeyAdapter() {
				public void keyPressed (KeyEvent e) {
					// Tab and Shift alone must not close the popup, or Shift+Tab navigation could
					// not reach the traverse listener.
					if (e.character == '\t' ||
						e.keyCode == SWT.SHIFT)
						return;
					
					closePopup();
				}
			});
			
			popup.addMouseTrackListener(new MouseTrackAdapter() {
				public void mouseExit (MouseEvent e) {
					closePopup();
				}
			});
			
			popup.addFocusListener(new FocusAdapter() {
				public void focusLost (FocusEvent e) {
					closePopup();
				}
			});
			
			popup.addMouseListener(new MouseAdapter() {
				public void mouseDown (MouseEvent e) {
					closePopup();
				}
			});
		}

		/**
		 * Paint the popup contents
		 * @see org.eclipse.swt.events.PaintListener#paintControl(org.eclipse.swt.events.PaintEvent)
		 */
		public void paintControl(PaintEvent e) {
			// Retrieve the image
			String imageName = get320x200(imageIndex);
			if (imageName == null)
				return;
			Image image = cache.imageFromNow(imageName);
			int iWidth = image.getBounds().width;
			int iHeight = image.getBounds().height;
			int border = 3;
	  	    	   
			// draw it	
			GC gc = e.gc;			
			gc.setBackground( getDisplay().getSystemColor( SWT.COLOR_BLACK ) );
			gc.fillRectangle(0, 0, iWidth + 2 * border, iHeight + 2 * border);
			gc.setBackground( getDisplay().getSystemColor( SWT.COLOR_WIDGET_BACKGROUND ) );
			gc.fillRectangle(border, border, iWidth - 2 * border, iHeight - 2 * border);
			gc.drawImage(image, border, border);
		}

		public void closePopup() {
			// Place back to visible
			popup.removePaintListener(this);
			popup.setVisible(true);
			
			// Cleanup
			getDisplay().asyncExec(new Runnable() {
				public void run() {
					popup.dispose();
				}
			});
			
			// Clearing inHover lets the next hover open a popup.
			inHover = false;
			inTab = false;
		}
	}
   /**
    * Constructor
    * 
    * @param parent the parent.
    * @param style style bits
    */
   public ThumbnailWidget(Composite parent, int style) {
      super(parent, ThumbnailWidget.checkStyle(style | SWT.V_SCROLL));
      if ((style & SWT.CENTER) != 0)
    	  align = SWT.CENTER;
      if ((style & SWT.RIGHT) != 0)
          align = SWT.RIGHT;
      if ((style & SWT.LEFT) != 0)
          align = SWT.LEFT;

      this.addPaintListener(
    		  new PaintListener() {
				public void paintControl(PaintEvent event) {
					ThumbnailWidget.this.onPaint(event);
				}
    		  }
      );
      this.addDisposeListener(
    		  new DisposeListener() {
				public void widgetDisposed(DisposeEvent event) {
					ThumbnailWidget.this.onDispose(event);
				}
    		  }
      );
      this.addMouseListener(
    		  new MouseListener() {
				public void mouseUp(MouseEvent event) {}
				public void mouseDoubleClick(MouseEvent e) {}
				public void mouseDown(MouseEvent event) {
					ThumbnailWidget.this.onMouseDown(event);
				}
    		  }
      );
      this.addKeyListener(new KeyAdapter() {
    	  public void keyPressed(KeyEvent event) {
    		  ThumbnailWidget.this.onKeyPressed(event);
    	  }
      });
      this.addMouseTrackListener(new MouseTrackListener() {
			public void mouseEnter(MouseEvent e) {}
			public void mouseExit(MouseEvent e) {}
			public void mouseHover(MouseEvent e) {
				try {
					onMouseHover(e);
				} catch( Exception ex ) { ex.printStackTrace(); inHover = false;}
			}
      });
      this.addControlListener(
    		  new ControlListener() {
				public void controlMoved(ControlEvent e) {}
				public void controlResized(ControlEvent e) {
					ThumbnailWidget.this.onResize(e);
				}
    		  }
      );
      if( this.getVerticalBar() != null ) {
	      this.getVerticalBar().addSelectionListener(new SelectionListener() {
	    	  public void widgetSelected(SelectionEvent e) {
	    		  ThumbnailWidget.this.onScroll(e);
	    	  }
	    	  public void widgetDefaultSelected(SelectionEvent e) {
	    	  }
	      });
      }
      cache = new ThumbnailCache( getDisplay(), thumbWidth(), thumbHeight());
      popupHelper = new PopupHelper();
      // Routes background load notifications to imageLoaded.
      cache.listener = this;
      
      // The collections must exist before the scanner thread starts, since it reads roots.
      initialize();

      createFileScanner();
   }
   
   /**
    * Create and start the file scanner thread
    */
   private void createFileScanner() {
	   // Create thread -- start up thread to parse files
	   fileScanner = new Thread(new Runnable() {
		   public void run() {
			   while (! finishedScanning) {
				   try {
					   List toScan;
					   int asked;
					   synchronized (fileScannerSignal) {
						   // The lock is held only while the roots are taken, so addPhotosIn does not
						   // wait for a running scan; roots added meanwhile are scanned next. Roots
						   // added before this thread waits are scanned at once.
						   while (roots.isEmpty()) fileScannerSignal.wait();
						   processingFiles = true;
						   toScan = new ArrayList(roots);
						   asked = scansAsked;
						   roots.clear();
					   }
					   scanDirectories(toScan, asked);
				   } catch (InterruptedException ie) {
					   ie.printStackTrace();
				   }					   					   
			   }						
		   }
	   }, "cbg-FileScanner");
	   // Daemon, so the scanner does not keep the JVM running.
	   fileScanner.setDaemon(true);
	   fileScanner.start();	   
   }
   
   /**
    * Scan the files and directories, add to thumbnail cache.
    * Cancelling is signalled if processing is cancelled. 
    * @param directoriesAndFiles
    * @param asked the scans asked for when these roots were taken
    */
   private void scanDirectories(final List directoriesAndFiles, final int asked) {
	   // Call list
	   List subdirectoriesAndFiles = new ArrayList(directoriesAndFiles);

	   // Seed buffer
	   File fileHolder[] = new File[1];
	   // While there are files to process
	   while ( ! subdirectoriesAndFiles.isEmpty() && processingFiles) {
		   // Works as a queue: subdirectories are appended, so the tree is walked breadth first.
		   File fileOrDir = (File)subdirectoriesAndFiles.remove(0);
		   File files[];
		   
		   // If directory, list its contents
		   if (fileOrDir.isDirectory()) {
			   files = fileOrDir.listFiles();
		   } else {
			   // A plain file is wrapped in a one-element array so it goes through the same loop
			   // as a directory listing.
			   fileHolder[0] = fileOrDir;
			   files = fileHolder;
		   }
		   // Unreadable directory
		   if (files == null)
			   continue;
		   for (int i = 0; i < files.length; i++) {
			   File file = files[i];

			   if (file.isDirectory() && recurseDirectories) {
				   subdirectoriesAndFiles.add(file);
			   } else if (Files.isImageFile(file.getName())) {
				   if (fileFilter != null &&
					   ! fileFilter.accept(file.getParentFile(), file.getName()))
					  continue;
				   if (Files.isThumbnail(file.getName()))
					   continue;
				   final String path = file.getAbsolutePath();
				   try {
					   getDisplay().asyncExec(new Runnable() {
						   public void run ( ) {
							   // Stop if scanning was cancelled
							   if (! processingFiles || finishedScanning) {
								   return;
							   }
							   addImage(path);
						   }
					   });
				   } catch (SWTException swte) {
					   // Widget disposed
				   }
			   }
		   }
	   }
	   
	   // All processed. Force right views.
	   try {
		   getDisplay().asyncExec(new Runnable() {
			   public void run ( ) {
				   scansDone = asked;
				   // Stop if scanning was cancelled
				   if (! processingFiles || finishedScanning) {
					   return;
				   }
				   refresh();
				   selectPending.run();
			   }
		   });
	   } catch (SWTException swte) {
		   // Widget disposed
	   }
   }
   
   public void initialize () {
      selected = new ArrayList();
      // These two maps are shared with imageLoaded, which can run on the loader's thread.
      filenameToIndex = Collections.synchronizedMap(new HashMap());
      indexToFilename = new HashMap();
      earlyImages = Collections.synchronizedMap(new HashMap());
      // images is emptied, not replaced: imageLoaded holds it as its lock while it sets a thumbnail
      if (images == null) images = new ArrayList(30); else images.clear();
      gridX = new ArrayList(30);
      gridY = new ArrayList(30);
      roots = new ArrayList();
   }
   
   /**
    * Handle key pressed events in this widget
    * @param event the event
    */
   protected void onKeyPressed(KeyEvent event) {
	   // Check for select all
	   if ((event.stateMask & SWT.CTRL) != 0 &&
		   event.keyCode == 'a') {
		   // Preliminarily send 'PreSelection' event. Stop if told to
		   Event verifyEvent = new Event();
		   notifyListeners(SWT.Verify, verifyEvent);
		   if (! verifyEvent.doit)
			   return;

		   // Otherwise select everything
		   selectAll(false);
		   
		   // Activate selection
	      Event e = new Event();
	      e.stateMask = event.stateMask;
	      e.time = event.time;
	      e.keyCode = event.keyCode;
	      selectEvent(e);
	   }
   }

   /**
    * Select all available elements
    */
   public void selectAll () {
	   selectAll(true);
   }
   
   /**
    * Select all available elements
    * @param sendEvent whether to signal selection events
    */
   protected void selectAll (boolean sendEvent) {
		// Preliminarily send 'PreSelection' event. Stop if told to
		Event event = new Event();
		notifyListeners(SWT.Verify, event);
		if (! event.doit)
			return;	
	   inSelection = true;
	   
	   selected.clear();
	   
	   for (int i=0; i < images.size(); ++i) {
		   // Selection stores grid positions, not indices, so they depend on the current cols.
		   Point grid = convertToRowColumn(i);
		   selected.add(grid);
	   }
	   redraw();
	   if (sendEvent)
		   selectEvent(new Event());
   }
   
   /**
    * Convert an index to grid coordinates
    * @return coordinates in the current layout
    */
   public Point convertToRowColumn (int index) {
      int column = index % cols;
      int row = index / cols;
      // Point.x holds the row and Point.y the column, the reverse of screen x/y; that is why
      // callers read gridX with .y and gridY with .x. With cols = 4, index 9 gives row 2, column
      // 1. cols must already be at least 1, which adjustScrollbars sets.
      return new Point(row, column);
   }
   
   /**
    * Redraw after scrolling
    */
   protected void onScroll(SelectionEvent event) {
	   inScroll = true;
	   redraw();
   }
   
   /*
    * Keep only the supported style bits and disable background clearing
    */
   private static int checkStyle (int style) {
      int mask = SWT.SHADOW_IN | SWT.SHADOW_OUT | SWT.SHADOW_NONE | SWT.V_SCROLL;

      style = style & mask;
      // NO_BACKGROUND stops the platform from clearing the canvas before each paint, since the
      // whole area is copied from the buffer.
      style = style | SWT.NO_BACKGROUND;

      return style;
   }
   
   /* (non-Javadoc)
    * Method declared on Control.
    */
   public Point computeSize (int wHint, int hHint, boolean changed) {
      Image image = images == null || images.size() == 0 ? null : (Image) images.get(0);
      Point e = getTotalSize(image, text);
      if (wHint == SWT.DEFAULT) {
         e.x += 2 * hIndent;
      } else {
         e.x = wHint;
      }
      if (hHint == SWT.DEFAULT) {
         e.y += 2 * vIndent;
      } else {
         e.y = hHint;
      }
      return e;
   }

   private void drawBevelRect (GC gc, int x, int y, int w, int h, Color topleft, Color bottomright) {
      gc.setForeground(bottomright);
      // The bottom and right edges are drawn first at full length. The top and left stop one pixel
      // short so they do not paint over those corners.
      gc.drawLine(x + w, y, x + w, y + h);
      gc.drawLine(x, y + h, x + w, y + h);

      gc.setForeground(topleft);
      gc.drawLine(x, y, x + w - 1, y);
      gc.drawLine(x, y, x, y + h - 1);
   }

   private Shell getTopShell () {
	   if (topShell == null) {
		   Composite current = getShell();
		   // Get to the root
		   while (current.getParent() != null)
		  	 current = current.getParent();
		   
		   // Pick a shell to hold the popup
		   topShell = current.getShell ();
	   }
	   
	   return topShell;
   }
   
   /**
    * Get the current alignment
    */
   public int getAlignment () {
      return align;
   }
   
   /**
    * Return the selected grid positions (row, column)
    * @return list of Point
    */
   public List getSelection () {
      return selected;
   }
   
   /**
    * Retrieve the selected files
    * @return list of normalized paths
    */
   public List getSelectedFiles() {
	   if (selected.isEmpty())
		   return Collections.EMPTY_LIST;

	   ArrayList files = new ArrayList(selected.size());
	   for (Iterator iter = selected.iterator(); iter.hasNext(); ) {
		   Point cell = (Point)iter.next();
		   String raw =
			   (String)indexToFilename.get(new Integer(convertToIndex(cell.x, cell.y)));
		   files.add(Files.normalize(raw));
	   }
	   return files;
   }
   
   /**
    * Select the given photos, once the scans asked for before have added their images; a later
    * call replaces one not applied yet
    * @param photos the photos
    */
   public void selectPhotos( final List photos, final boolean notifyListeners ) {
	   // The work is posted to the display thread so callers on any thread can use this; a
	   // disposed display throws SWTException, which is ignored.
	   Thread.yield();
	   pendingSelection = new Runnable() {
		   public void run() {
			   selectPhotosAsync(photos, notifyListeners);
		   }
	   };
	   try {
		   getDisplay().asyncExec(selectPending);
	   } catch (SWTException swte ) {
		   // Disposed
	   }
   }
   
   private void selectPhotosAsync( List photos, boolean notifyListeners ) {
	   // Preliminarily send 'PreSelection' event. Stop if told to
	   Event verifyEvent = new Event();
	   notifyListeners(SWT.Verify, verifyEvent);
	   if (! verifyEvent.doit)
	   	return;
	   // convert to coordinates
		List points = new ArrayList(photos.size());
		for  (Iterator photosI = photos.iterator(); photosI.hasNext(); ) {
			File photo = (File)photosI.next();
			// Files are looked up by absolute path; files not yet scanned are skipped.
			Integer index = (Integer) filenameToIndex.get(photo.getAbsolutePath() );
			if (index == null)
				continue;
			Point gridLocation = convertToRowColumn(index.intValue() ); 
			points.add(gridLocation);
		}
		
		// actually select
		inSelection = true;
		selected.clear();		
		selected.addAll(points);
		redraw();
		// let listeners know
		if (notifyListeners)
			selectEvent(new Event());
   }
   
   /**
    * Full redraw
    */
   public void refresh() {
	    inBackgroundPaint = true;
		adjustScrollbars();
		redraw();
   }
   
   /**
    * Apply the given filename filter to scanned files.
    * @param fileFilter the file filter to apply
    */
   public void setFileFilter(FilenameFilter fileFilter) {
	   this.fileFilter = fileFilter;
   }
   
   /**
    * Listens to selection changes.
    * Triggers {@link SWT#Selection} events.
    * @param listener the event listener
    */
   public void addSelectionListener(SelectionListener listener) {
      if (listener == null)
         SWT.error(SWT.ERROR_NULL_ARGUMENT);
      TypedListener typedListener = new TypedListener(listener);
      addListener(SWT.Selection, typedListener);
      addListener(SWT.DefaultSelection, typedListener);
   }
   
   /**
    * Pre verification of selection event.
    * Triggers {@link SWT#Verify} events.
    * @param listener the event listener
    */
   public void addVerifyListener (VerifyListener listener) {
   	if (listener == null) SWT.error (SWT.ERROR_NULL_ARGUMENT);
   	TypedListener typedListener = new TypedListener (listener);
   	addListener (SWT.Verify, typedListener);
   }
   
   private Point getTotalSize(Image image, String text) {
      Point size = new Point(0, 0);
      if (image != null) {
         Rectangle r = image.getBounds();
         size.x += r.width;
         size.y += r.height;
      }
      GC gc = new GC(ThumbnailWidget.this);
      if (text != null && text.length() > 0) {
         Point e = gc.textExtent(text);
         size.x += e.x;
         size.y = Math.max(size.y, e.y);
         if (image != null) {
            // GAP separates image and text only when both are present.
            size.x += GAP;
         }
      } else {
         size.y = Math.max(size.y, gc.getFontMetrics().getHeight());
      }
      // The GC holds a native resource and is released before returning.
      gc.dispose();
      return size;
   }

   /* (non-Javadoc)
    * Method declared on Control.
    */
   public void setToolTipText(String string) {
      super.setToolTipText(string);
      appToolTipText = super.getToolTipText();
   }
   
   /**
    * Returns the widget text
    * @return the widget text
    */
   public String getText() {
      return text;
   }
   
   /**
    * Return the tooltip
    */
   public String getToolTipText() {
      return appToolTipText;
   }
   
   private void paintBorder(GC gc, Rectangle r) {
      Display disp = getDisplay();
      Color c1 = null, c2 = null;

      int style = getStyle();
      if ((style & SWT.SHADOW_IN) != 0) {
         c1 = disp.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
         c2 = disp.getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW);
      }
      // Tested after SHADOW_IN, so SHADOW_OUT colours win if both bits are set.
      if ((style & SWT.SHADOW_OUT) != 0) {
         c1 = disp.getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
         c2 = disp.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
      }
      if (c1 != null && c2 != null) {
         gc.setLineWidth(1);
         drawBevelRect(gc, r.x, r.y, r.width - 1, r.height - 1, c1, c2);
      }
   }

   private void onDispose(DisposeEvent event) {
      // These resources are only dereferenced here, not disposed.
      gradientColors = null;
      gradientPercents = null;
      backgroundImage = null;
   }
   
   private void onPaint( PaintEvent event ) {
      Rectangle rect= getClientArea();      
      int oldMaxCols = cols;
      int oldMaxRows = rows;
      // An Image with zero width or height cannot be created, so a collapsed widget paints
      // nothing.
      if (rect.width == 0 || rect.height == 0) return;
      if (buffer == null) {
          buffer = new Image(getDisplay(), rect.width, rect.height);
          drawImages(event);
      }
      else
      if (inBackgroundPaint || inScroll ||
    	  inSelection || cols != oldMaxCols || rows != oldMaxRows)
    	   	  this.drawImages(event);
      event.gc.drawImage(buffer, 0, 0);;
   }
   
   /* Adjust the scrolling elements -> scrollbar
    * Scroll only if the client area requires it: the scrollbar is shown
    * when the rows need at least the client area height, hidden otherwise.
    */
   protected void adjustScrollbars () {
	 // Columns that fit the client width, at least 1. A 530-pixel width gives 530 / 105 = 5. rows
	 // uses integer division, so 23 images over 5 columns gives 4 and drops the partial row; hence
	 // rows+1 below.
	 int oldCols = cols;
	 cols = Math.max(1, getClientArea().width/(thumbWidth()+GAP) );
	 // The selection is kept as (row, column), so it is moved with its images to their new cells.
	 for (int i = 0; oldCols > 0 && i < selected.size(); i++) {
		 Point cell = (Point) selected.get(i);
		 selected.set(i, convertToRowColumn(cell.x * oldCols + cell.y));
	 }
	 rows = Math.max(1, images.size()/cols);
	 
	 int clientHeight = Math.max(1, getClientArea().height);
	 // With 4 rows and a 600-pixel client height, (5 * 100) / 600 = 0, so the bar is hidden and
	 // reset to the top.
	 int screensRequired = ((rows+1)*thumbHeight())/clientHeight;

	 // hide if we do not need them 
	 if (screensRequired < 1) {
		this.getVerticalBar().setVisible(false);
		this.getVerticalBar().setSelection(0);
	 } else {
		this.getVerticalBar().setVisible(true);
		// Scroll range covers rows+1 cells of 100 + 5 pixels; 4 rows give 525.
		this.getVerticalBar().setMaximum((rows+1) * (ThumbnailWidget.thumbHeight() + GAP));
		// a page is one thumbnail height
		this.getVerticalBar().setPageIncrement(thumbHeight());
		// thumb = one thumbnail height
		this.getVerticalBar().setThumb(thumbHeight());
		// keyboard arrow -> 10 pixels down
		this.getVerticalBar().setIncrement(10);
	 }
   }
   
   private void drawImages(PaintEvent event) {
      Rectangle rect = this.getClientArea();
      GC bufferGc = new GC(buffer);
      super.setToolTipText(appToolTipText);
      
      int x = rect.x + hIndent;
      int y = rect.y + hIndent;
      
      /*
       * draw the background
       */
      try {
         if (backgroundImage != null) {
            Rectangle imageRect = backgroundImage.getBounds();
            bufferGc.drawImage(backgroundImage, 0, 0, imageRect.width, imageRect.height, 0, 0, rect.width, rect.height);
         } else {
        	 bufferGc.setBackground(getBackground() );
        	 bufferGc.fillRectangle(rect);
         }
      } catch (SWTException e) {
    	 bufferGc.setBackground(getBackground() );
         bufferGc.fillRectangle(rect);
      }
      
      /* draw the border */
      int style = getStyle();
      if ((style & SWT.SHADOW_IN) != 0 || (style & SWT.SHADOW_OUT) != 0) {
         paintBorder(bufferGc, rect);
      }  
    
      int thumbWidth = thumbWidth();
      int thumbHeight = thumbHeight();
      // The scrollbar selection shifts every image up by that many pixels.
      int translateY = -getVerticalBar().getSelection();
      int rowIndex = 0;
      // Lay out the images.
      for (int i = 0; i < images.size(); i++) {
         // get an image out of the list
         Image image = (Image) images.get(i);
         if (image != null) {
             Rectangle imageRect = image.getBounds();
        	 // new line
        	 if (i > 0 && i % cols == 0) {
        		 ++rowIndex;
	         	 // new line
	              x = rect.x + hIndent;
	              y += GAP + thumbHeight;
	          }
              bufferGc.drawImage(image, 0, 0, imageRect.width, imageRect.height,
            		  x, translateY+y, imageRect.width, imageRect.height);
                  // Store rectangle
                  gridX.set(i, new Integer(x));
                  gridY.set(rowIndex, new Integer(y));
                  x += thumbWidth + GAP;
		 }
      }
      
      // Graph selection as needed. Simply add rectangle for each
      if (selected.size() > 0)
      	drawSelection(bufferGc);
      	// These resets run whether or not a selection exists; the if above guards only
      	// drawSelection. The next paint then blits the cached buffer until some flag is set again.
      	inSelection = false;
      	inScroll = false;
      	inBackgroundPaint = false;
      
      bufferGc.dispose();
   }

	protected void drawSelection( GC gc ) {
		gc.setForeground( getDisplay().getSystemColor( SWT.COLOR_BLACK ) );
		int thickness = 2;
	    gc.setLineWidth(thickness);
	    int translateY = -getVerticalBar().getSelection();
		for (Iterator iter = selected.iterator(); iter.hasNext(); ) {
			Point cell = (Point)iter.next();
			int startX = ((Integer)gridX.get(cell.y)).intValue();
			int startY = ((Integer)gridY.get(cell.x)).intValue() + translateY;
			gc.drawRectangle(startX-thickness, startY-thickness,
				thumbWidth()+2*thickness, thumbHeight()+2*thickness);
			
		}
	}
	
   /* recompute the scrollbars and drop the paint buffer
    */
   protected void onResize (ControlEvent event) {
      adjustScrollbars();
      
      // The next paint creates a buffer at the new client size.
      if (buffer != null) buffer.dispose();
      buffer = null;
   }

   /**
    * Send a selection event
    */
   protected void selectEvent(Event event) {
      notifyListeners(SWT.Selection, event);
   }
   
   /**
    * This widget responds to horizontal alignment of:
    * <p>
    * <ul>
    * <li> SWT#LEFT</li>
    * <li> SWT#RIGHT</li>
    * <li> SWT#CENTER</li>
    * </ul>
    * </p>
    */
   public void setAlignment(int align) {
      if (align != SWT.LEFT && align != SWT.RIGHT && align != SWT.CENTER)
         SWT.error(SWT.ERROR_INVALID_ARGUMENT);
      if (this.align != align) {
         this.align = align;
         redraw();
      }
   }

   
   /**
    * Mouse hover event. See what file is there, and act.
    * @param event the source event.
    */
   protected void onMouseHover(MouseEvent event) {
	   int translateY = getVerticalBar().getSelection();
       if (images == null || images.size() == 0 || inHover) 
     	  return;

       int startX = 0;
       int startY = 0;
       // Converts the mouse y to unscrolled coordinates so it can be compared with gridY.
       int mouseY = event.y + translateY;
       int row = -1, column = -1;
	   // Get column first, if any
	   for (int i = 0; i < gridX.size(); ++i) {
			if (gridX.get(i) == null)
				break;
       	    startX = ((Integer)gridX.get(i)).intValue();
       	    if (event.x >= startX &&
       	    	event.x <  startX + thumbWidth() ) {
       		column = i;
       		break;
       	    }
       }
       
       // set mouse row
       for (int i = 0; i < gridY.size(); ++i) {
    	   if (gridY.get(i) == null)
    		   break;
    	   startY = ((Integer)gridY.get(i)).intValue();
    	   if (mouseY >= startY &&
       		   mouseY <  startY + thumbHeight() ) {
       	  row = i;
       	  break;
         }
       }
       int imageIndex = convertToIndex (row, column);
       // A miss with an empty selection ends here. With a selection it falls through to
       // showPopupFor; an index with no filename makes that dispose the shell and clear inHover.
       if (row == -1 || column == -1 || imageIndex == -1) {
    	   if (selected.size() == 0) {
    		   inHover = false;
    		   return;
    	   }
       }
       
       inHover = true;
       showPopupFor(imageIndex);
   }

	/**
	 * A magnified portion of the image  
	 * @param imageIndex
	 */
	private void showPopupFor(int imageIndex) {
		// get a place in the center
		popup = new Shell(getShell(), SWT.ON_TOP | SWT.NO_TRIM);
		Point home = getParent().toDisplay(getLocation());
		String imageName = get320x200(imageIndex);
		if (imageName == null) {
			popup.dispose();; inHover = false; return;
		}
		Image image = cache.imageFromNow(imageName);
		int iWidth = image.getBounds().width;
		int iHeight = image.getBounds().height;
		int border = 3;

		// image coordinates
		Point cursor = convertToRowColumn(imageIndex);
		int xStart = ((Integer)gridX.get(cursor.y)).intValue();
		int yStart = ((Integer)gridY.get(cursor.x)).intValue();

		// total area to cover, relative to location
		popup.setSize(iWidth + 2*border, iHeight + 2*border);
		// The popup is centred on xStart + 50 and yStart + 50, the middle of a 100-pixel cell.
		// home converts widget-relative grid positions to display coordinates, and the scroll
		// offset is removed from y.
		popup.setLocation(xStart + home.x + 50 - iWidth/2, (yStart + home.y -
				getVerticalBar().getSelection() + 50) - iHeight/2);

		// Paint and set event handlers
		popup.addPaintListener(popupHelper);
		// visible	        
		popupHelper.install(imageIndex, popup);
		popup.setVisible(true);
		popup.setFocus();
	}
   
	private String get320x200( int imageIndex ) {
		// figure out reduced filename
		String filename = (String)indexToFilename.get(new Integer(imageIndex));
		if (filename == null)
			return null;
		File file = new File(filename);
		if (! file.exists())
			return null;
		
		// tease out name, ext & remove
		Pattern re = RES.file;
		Matcher matcher = re.matcher(filename);
		// group() requires a match at the start of the name; a name that does not match throws
		// IllegalStateException. The result is the sibling name_320x200.ext; only the original
		// file's existence is checked.
		matcher.lookingAt();
		String name = matcher.group(1);
		String extension = matcher.group(2);
		return name + "_320x200." + extension;
	}
   
   /**
    * Mouse click/select -- draw selection rectangle
    * @param event the source event.
    */
   protected void onMouseDown( MouseEvent event) {
   	  // Preliminarily send 'PreSelection' event. Stop if told to
   	  Event verifyEvent = new Event();
	  // A Verify listener that clears doit cancels the click before any state changes.
	  notifyListeners(SWT.Verify, verifyEvent);
	  if (! verifyEvent.doit)
	  	 return;
	  
	  int translateY = getVerticalBar().getSelection();
      if (images == null || images.size() == 0) 
    	  return;

      // select the point with control
      int startX = 0;
      int startY = 0;
      int mouseY = event.y + translateY;
      int row = -1, column = -1;
	  // Get column first, if any
	  for (int i = 0; i < gridX.size(); ++i) {
			if (gridX.get(i) == null)
				break;
      	    startX = ((Integer)gridX.get(i)).intValue();
      	    if (event.x >= startX &&
      	    	event.x <  startX + thumbWidth() ) {
      		column = i;
      		break;
      	    }
      }
      
      // set mouse row
      for (int i = 0; i < gridY.size(); ++i) {
    	   if (gridY.get(i) == null)
    		   break;
    	   startY = ((Integer)gridY.get(i)).intValue();
    	   if (mouseY >= startY &&
      		   mouseY <  startY + thumbHeight() ) {
      	  row = i;
      	  break;
        }
       }

     int imageIndex = convertToIndex (row, column);
     if (row == -1 || column == -1 || imageIndex == -1) {
    	 if (selected.size() == 0) {
    		 inSelection = false;
    		 return;
    	 }
     }

     // Draw selection around 'row'
     inSelection = true;

     Point toSelect = new Point(row, column);
     boolean removed = false;
     // Without Ctrl the click replaces the selection, and a miss just empties it. With Ctrl the
     // cell toggles: Point equality on row and column lets remove find it, and it is not added
     // back.
     if ((event.stateMask & SWT.CTRL) == 0)
    	 selected.clear();
     else
    	 removed = selected.remove(toSelect);
     
     if (imageIndex != -1 && row != -1 && column != -1 && !removed) 
    	 selected.add(toSelect);
     
     redraw();
     
     // fire event -- publish state
     Event e = new Event();
     e.stateMask = event.stateMask;
     e.time = event.time;
     selectEvent(e);
   }
   
   /*
    * Get the index of the given element
    * @return 0-based index of the element # in the ThumbnailWidget
    *         or -1 if no element exists
    */
	public int convertToIndex (int row, int col) {
		int index = -1;
		// Inverse of convertToRowColumn: with cols = 4, row 2 and column 1 give 9. Only an index
		// past the last image becomes -1, so callers also test row and column for -1 themselves.
		index = row * cols + col;
		if (index > (images.size()-1) ) {
			index = -1;
		}
		return index;
	}
	
   /**
    * Clears any previous selections
    */
   public void clearSelection () {
	   selected.clear();
   }
   
	/**
	 * Sets the background color to the given RGB values. If any of the colors
	 * are null the ThumbnailWidget.background color is used. If all are null, the ThumbnailWidget.background
	 * image is set to null; setting colors to null clears the ThumbnailWidget.background
	 * image.
	 * 
	 * @param colors an array of RGB's to be used to render the
	 *            background - can be null
	 * @param percents an array that specify the percentage of the widget at
	 *            which the colors transition
	 * 
	 * @see Composite#setBackground(Color)
	 */
	public void setBackground(Color[] colors, int percents[]) {
		if (colors != null) {
			// Gradient stops number one fewer than the colours: 3 colours need 2 ascending
			// percents between 0 and 100.
			if (percents == null || percents.length != colors.length - 1) {
				SWT.error(SWT.ERROR_INVALID_ARGUMENT);
			}
			// Below 15 bits of depth only the first colour is kept, and the percents are emptied.
			if (getDisplay().getDepth() < 15) {
				// Don't use gradients on low color displays
				colors = new Color[] { colors[0]};
				percents = new int[] {};
			}
			for (int i = 0; i < percents.length; i++) {
				if (percents[i] < 0 || percents[i] > 100)
					SWT.error(SWT.ERROR_INVALID_ARGUMENT);
				if (i > 0 && percents[i] < percents[i - 1])
					SWT.error(SWT.ERROR_INVALID_ARGUMENT);
			}
		}

		// Are these settings the same as before?
		final Color background = getBackground();
		if (backgroundImage == null) {
			if (gradientColors != null && colors != null && gradientColors.length == colors.length) {
				boolean same = false;
				for (int i = 0; i < gradientColors.length; i++) {
					// A null colour and the current background count as equal, matching how they
					// are stored below.
					same = (gradientColors[i] == colors[i]) || ((gradientColors[i] == null) && (colors[i] == background)) || ((gradientColors[i] == background) && (colors[i] == null));
					if (!same)
						break;
				}
				if (same) {
					for (int i = 0; i < gradientPercents.length; i++) {
						same = gradientPercents[i] == percents[i];
						if (!same)
							break;
					}
				}
				if (same)
					return;
			}
		} else {
			// A background image always gives way to new gradient settings, skipping the
			// comparison.
			backgroundImage = null;
		}

		// Store the new settings

		if (colors != null) {
			gradientColors = new Color[colors.length];
			for (int i = 0; i < colors.length; i++)
				gradientColors[i] = colors[i] != null ? colors[i] : background;
			gradientPercents = new int[percents.length];
			for (int i = 0; i < percents.length; i++)
				gradientPercents[i] = percents[i];
		} else {
			gradientColors = null;
			gradientPercents = null;
		}

		// Refresh with the new settings
		redraw();
	}

   /*
    * Add images to display
    */
   private void addImages(Image[] newImages, List filenames) {
      String files[] = (String[]) filenames.toArray(new String[filenames.size()]);
      addImages(newImages, files);
   }
   
   /* Clear the known files & their list.
    * <ul>
    * <li>Rebuilds the initial underlying map</li>
    * <li>Clears data structures associated with the latest files</li>
    * </ul>
    */
   public void clear () {
	   // Pending loads are dropped first so they do not report into the old lists.
	   cache.flushQueue();
	   synchronized (images) {
		   // initialize replaces the other lists and empties images, which stays the lock
		   // imageLoaded checks a thumbnail's index and sets it under.
		   initialize();
	   }
	   refresh ();
   }

	/**
	 * @see org.eclipse.swt.widgets.Control#setBackground(org.eclipse.swt.graphics.Image)
	 */
	public void setBackground(Image image) {
		if (image == backgroundImage)
			return;
		gradientColors = null;
		gradientPercents = null;
		backgroundImage = image;
		redraw();
	}
	    
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Control#setFont(org.eclipse.swt.graphics.Font)
	 */
	public void setFont (Font font) {
		super.setFont(font);
		redraw();
	}

   /**
    * Include the photos in the given directories or files; they are scanned
    * in the background.
    */
   public void addPhotosIn (Collection files, boolean recurse) {
  	 synchronized (fileScannerSignal) {
		   // One flag covers every root queued for the next scan; the last caller's value wins.
		   recurseDirectories = recurse;
		   roots.addAll(files);
		   scansAsked++;
		   fileScannerSignal.notify();
		   refresh();
  	 }
   }

   /* Include the photos in a single directory */
   public void addPhotosIn ( File directory, boolean recurse ) {
	   	ArrayList dirs = new ArrayList(1);
	   	dirs.add(directory);
	   	addPhotosIn(dirs, recurse);
   }
   
   private void addImages (final Image[] newImages, final String[] filenames) {
   	  // add a reference to the list
   	  List toAdd = Arrays.asList(newImages);
   	  synchronized (images) {
   	  	// Append any early arriving images to master list
   	  	mapFilenames(filenames, toAdd);
   	  	images.addAll(toAdd);
   	  }
   	  // let scroller know to place images
   	  List nullArray = Arrays.asList(new Object[toAdd.size()]);
      gridX.addAll(nullArray);
      gridY.addAll(nullArray);
      // Dropping the buffer makes the next paint rebuild it at the client size.
      if (buffer != null) {
         buffer.dispose();
         adjustScrollbars();
      }
      buffer = null;
      redraw();
   }

   private void addImage (final String filename) {
   	 addImage(cache.imageFrom(filename), filename);
   }
   
   /**
    * images.add must come before mapFilename, which takes images.size()-1 as the new file's index.
    */
   private void addImage (final Image newImage, final String filename) {
   	  // add a reference to the list, under the lock the loader's imageLoaded sets images with
   	  synchronized (images) {
   	  	images.add(newImage);
   	  	mapFilename(filename, newImage);
   	  }
      // let scroller know to place the image
      gridX.add(null);
      gridY.add(null);
      // The buffer is kept here. The new cell shows once a paint has a flag set, for example from
      // the refresh queued at the end of a scan.
      if (buffer != null) {
         adjustScrollbars();
      }
      redraw();
   }
   

	protected void mapFilenames (String[] filenames, List toAdd) {
		for (int i = 0; i < filenames.length; i++) {
			// Update mapping info
	   		String filename = filenames[i];
	   		// does the loader have this guy yet? fudge
	   		synchronized (earlyImages) {
	   			if (earlyImages.size() > 0) {
	   				Image earlyImage = (Image)earlyImages.get(filename);
	   				if (earlyImage != null) {
	   					// assign image to slot
	   					toAdd.set(i, earlyImage);
	   					// no need to keep around
	   					earlyImages.remove(filename);
	   				}
	   			}
	   			// Mapped under the same lock, so the loader cannot park the image after the check
	   			Integer index = new Integer(i);
	   			filenameToIndex.put(filename, index);
	   			indexToFilename.put(index, filename);
	   		}
		}
	}
	   
   protected void mapFilename (String filename, Image toAdd) {
		// Update mapping info
		// does the loader have this guy yet? fudge
		synchronized (earlyImages) {
			if (earlyImages.size() > 0) {
				Image earlyImage = (Image)earlyImages.get(filename);
				if (earlyImage != null) {
					// current position does not match
					images.set(images.size()-1, earlyImage);
					// no need to keep around
					earlyImages.remove(filename);
				}
			}
			// Mapped under the same lock, so the loader cannot park the image after the check
			Integer index = new Integer(images.size()-1);
			filenameToIndex.put(filename, index);
			indexToFilename.put(index, filename);
		}
   }
   
   /**
    * Adjust the widget text
    * @param text the new text
    */
   public void setText(String text) {
      if (text == null)
         text = "";
      if (!text.equals(this.text)) {
         this.text = text;
         redraw();
      }
   }
   
   protected Point thumbExtent(int imageWidth, int imageHeight, int thumbWidth, int thumbHeight) {
      float aspectRatio = ((float) imageWidth) / imageHeight;
      Point extent = new Point(0, 0);
      // landscape has the same height
      if (aspectRatio > 1) {
          // smaller max
    	 if (thumbHeight < thumbWidth) {
            extent.y = thumbHeight; 
            extent.x = (int) (extent.y * aspectRatio);
    	 } else {
    		// widen out
    		extent.x = thumbWidth;
    		extent.y = (int) (extent.x/aspectRatio);
    	 }
      } else {
        // smaller max
    	if (thumbHeight <= thumbWidth) {
    		extent.y = thumbHeight; 
    		extent.x = (int) (extent.y * aspectRatio);
    	} else {
			// widen out
			extent.x = thumbWidth;
			extent.y = (int) (extent.x/aspectRatio);
    	}
      }
      return extent;
   }

	/**
	 * Indicates that an image has been loaded in the background. Order is not
	 * guaranteed
	 */
	public void imageLoaded(String filename, final Image thumb)
			throws SWTException {
		
		// Prevent further notifications on closed canvas
		if (getDisplay().isDisposed())
			return;
		
		final Integer imageIndex;
		synchronized (earlyImages) {
			imageIndex = (Integer)filenameToIndex.get(filename);
			// Cache image on the preliminary image cache. Mapped when the
			// file is added, which may occur later
			if (imageIndex == null) {
				// The loader can report a thumbnail before the scanner's asyncExec has mapped its
				// file. The image is parked here, and mapFilename or mapFilenames puts it in place
				// once the file gets its index; they look and map under this lock.
				earlyImages.put(filename, thumb);
				return;
			}
		}
		
		// Loaded the image
		synchronized (images) {
		   // clear() empties images under this lock; the index is set only while it is still the file's
		   if (imageIndex.equals(filenameToIndex.get(filename))) images.set(imageIndex, thumb);
		}

		backgroundLoadedImages = 2; // no batching, just loads each at a time

		if (backgroundLoadedImages == 2) {
			backgroundLoadedImages = 0;

			if (getDisplay().isDisposed())
				return;
			
			final int thumbWidth = thumb.getBounds().width;
			final int thumbHeight = thumb.getBounds().height;
			
			// The widget is touched only inside asyncExec, which runs on the display thread. Only
			// the rectangle of this one thumbnail is repainted, and update() paints it at once.
			getDisplay().asyncExec(new Runnable() {
				public void run() throws SWTException {
					if (images.size() == 0)
						return;
					inBackgroundPaint = true;
					try {
						int translateY = -getVerticalBar().getSelection();
						Point grid = convertToRowColumn(imageIndex.intValue());
						int startX = ((Integer) gridX.get(grid.y))
								.intValue();
						int startY = ((Integer) gridY.get(grid.x))
								.intValue()
								+ translateY;
						// Draw only if available
						if (startY < 0
								|| startY > getClientArea().height)
							return;
						redraw(startX, startY, thumbWidth, thumbHeight,
								false);
						update();
					} catch (SWTException e) {
						// happens if the window closes after the
						// check
						return; // don't paint the image
					} catch (NullPointerException npe) {
						// Ignore: redraw caused by cleaning the canvas
					} catch (IndexOutOfBoundsException ioobe) {
						// Ignore: redraw caused by cleaning the canvas
					}
				}
			});
		}
	}
    
   public void dispose() {
      // The cache is released after the widget itself is disposed.
      super.dispose();
      topShell = null;
      if (cache != null) {
    	  cache.dispose();
      }
   }
}
