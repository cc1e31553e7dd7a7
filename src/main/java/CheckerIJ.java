/*
 * A Swing control window for reviewing detection boxes on images shown through ImageJ. The user
 * picks an annotations folder, then an images folder, and optionally a model file that lists
 * object classes. Each image opened from the images folder has its boxes loaded from a .txt file
 * with the same root name in the annotations folder. Those boxes are saved back, if there are any,
 * when the user leaves the image or quits. Each box has a type (TP, FP, FN, or RM once removed)
 * and a class, and the radio filter chooses which type the previous and next buttons visit. The
 * boxes are copied into parallel arrays with one cropped thumbnail window per box, and the current
 * box is filled red on the displayed image, which is repainted each time from a clean duplicate.
 */
import ij.IJ;
import ij.ImageJ;
import ij.ImagePlus;
import ij.gui.ImageCanvas;
import ij.plugin.BrowserLauncher;
import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import utilities.Folder;
import utilities.Path;

/**
 * The frame is the single ActionListener of its controls, so actionPerformed tells them apart by
 * comparing the event source.
 */
public class CheckerIJ extends JFrame implements ActionListener
{
  	String defaultDirectory = "     "+System.getProperty("user.dir");

  	/**
  	 * The value "." means no folder has been chosen yet; image navigation is refused while either
  	 * folder still holds it.
  	 */
  	private String imagesFolder = ".";
  	/**
  	 * Static, so it is shared by every CheckerIJ created in the same JVM.
  	 */
  	private static String annotationsFolder = ".";

  	/**
  	 * Path labels start as "undefined" and are replaced by the chosen path in blue.
  	 */
  	final JLabel modelLabel		= new JLabel("  undefined");
  	final JLabel imagesLabel	= new JLabel("  undefined");
  	final JLabel annotationsLabel	= new JLabel("  undefined");
    final JLabel emptyLabel     = new JLabel("");
    final JLabel imageLabel		= new JLabel("undefined");

    private JButton modelButton		= new JButton("Model");
    private JButton imagesButton	= new JButton("Images");
    private JButton annotationsButton	= new JButton("Annotations");

    private JButton colorButton       	= new JButton("");
    private JLabel modelNameLabel     	= new JLabel("no model");
    private JFileChooser modelFileChooser;
    private JFileChooser imagesFolderChooser;
    private JFileChooser annotationsFolderChooser;
    private JFileChooser fileChooser;

  	/**
  	 * Static, so these radio buttons are shared by every instance in the same JVM.
  	 */
  	static JRadioButton tpRadioButton	= new JRadioButton("true positives");
  	static JRadioButton fpRadioButton	= new JRadioButton("false positives");
  	static JRadioButton fnRadioButton	= new JRadioButton("false negatives");

  	/**
  	 * Placeholder item, so the combo box has an entry at index 0 before a model is loaded.
  	 */
  	String [] nameObjects = {"empty"};

  	final JLabel objectsLabel 		= new JLabel("  Objects : ");
  	final JComboBox jcomboObjects 	= new JComboBox<>(nameObjects);

    final JButton getPreviousThumbnailButton  	= new JButton("<");
    final JButton getNextThumbnailButton  		= new JButton(">");
    final JButton changeThumbnailButton  		= new JButton("Change");
    final JButton removeThumbnailButton  		= new JButton("Suppress");
    final JButton undoThumbnailButton  			= new JButton("Undo");

    final JButton selectImageButton  	= new JButton("Select");
    final JButton getPreviousImageButton  	= new JButton("<");
    final JButton getNextImageButton  		= new JButton(">");

   	final JButton moreButton  		= new JButton("Advanced setting");
   	final JButton quitButton  		= new JButton("Quit");
   	final JButton aboutButton		= new JButton("About Checker");
    final JButton homeButton		= new JButton("Goto Home");

    // variables
    private ImagePlus TheInputImage					= null;
    /**
     * TheInputImage holds untouched pixels; TheDisplayedImage is drawn on and shown, and is
     * rebuilt from the copy before each redraw.
     */
    private ImagePlus TheDisplayedImage				= null;
    private String TheDisplayedImageName			= null;
    private ImageCanvas TheCanvas;

    /**
     * Parallel arrays filled by buildThumbnails from TheChecks; index i here, in
     * TheDisplayedThumbnail and in TheChecks.change all refer to the same box.
     */
    private float[] TheThumbnailXmins						= null;
    private float[] TheThumbnailYmins						= null;
    private float[] TheThumbnailWidths						= null;
    private float[] TheThumbnailHeights						= null;

    private ImagePlus[] TheDisplayedThumbnail				= null;
    private String[] TheThumbnailTypes						= null;
    private String[] TheThumbnailClasses					= null;

    /**
     * Index of the box shown, or -1 when no box matches the filter. The Undo fields keep the one
     * prior state that undo restores; -1 means nothing to undo.
     */
    int CurrentThumbnail	  = -1;
    int UndoThumbnail		  = -1;
    String UndoThumbnailType  = "";
    String UndoThumbnailClass = "";

    /**
     * TheColors lines up with the combo items by index. TheCurrentObjectId is the selected class
     * index, and it stays -1 until a model is loaded, which makes changeThumbnail do nothing.
     */
    private Objects TheObjects				= new Objects();
    private Color[] TheColors 				= null;
    private int TheCurrentObjectId			= -1;
    private Checks TheChecks				= new Checks();
    private int TheSelectedAnnotation		= -1;
    /**
     * Root of the current image file name, reused as the name of its .txt annotation file.
     */
    String CurrentRootName	  = null;

    /**
     * Position of the current image in the scanned list; getImage() wraps -1 to the last entry and
     * the list size to 0.
     */
    int Current = -1;
    /**
     * Indexed by Action: SeeTP, SeeFP and SeeFN are 0, 1 and 2, which pick TP, FP and FN.
     */
    private String[] TypeNames= {"TP","FP","FN"};

    public static Integer SeeTP  = 0;
    public static Integer SeeFP  = 1;
    public static Integer SeeFN  = 2;
    /**
     * Starts on the FP filter, matching the radio button and button states set in initialize.
     */
    int Action = SeeFP;

  /**
   * Opens the control window with no image; images come later through the folder and navigation
   * buttons.
   */
  public CheckerIJ () {
    initialize();
  }

  // ImageJ runs first, so that IJ.showMessage opens dialogs
  public static void main(String[] args) {
    new ImageJ();
    new CheckerIJ();
  }

  /**
   * Works on an image already open in ImageJ. The duplicate is the clean source for
   * resetImageProcessor, and draw repaints through the canvas taken here.
   */
  public CheckerIJ (ImagePlus imp) {
    TheInputImage = imp.duplicate();
    TheDisplayedImage  = imp;
    TheCanvas          = TheDisplayedImage.getCanvas();
    initialize();
    draw();
  }

    /**
     * Image navigation needs both folders to be set. Box actions need a loaded box list but show
     * the same folder message. Loading an image disables Undo, because the undo index refers to
     * the boxes of the image being left.
     */
    public void actionPerformed(ActionEvent e) {
	if ( e.getSource().equals(selectImageButton) ) {
	    if ( imagesFolder.equals(".") || annotationsFolder.equals(".") ) {
		IJ.showMessage("At least one of the images and annotations folders is not specified. Please specify it!");
	    }
	    else
		{
		    fileChooser.setDialogTitle("Select an image");
		    // The dialog starts in the chosen images folder. Only the file name is passed on, so
		    // the image is looked up and reopened inside imagesFolder.
		    fileChooser.setCurrentDirectory ( imagesFolderChooser.getSelectedFile() );
		    int returnVal = fileChooser.showOpenDialog( CheckerIJ.this );
		    if (returnVal == JFileChooser.APPROVE_OPTION)
			{
			    File file = fileChooser.getSelectedFile();
			    getImage( file.getName() );
			    undoThumbnailButton.setEnabled( false );
			}
		}
	}
	else if ( e.getSource().equals(getPreviousImageButton) ) {
	    if ( imagesFolder.equals(".") || annotationsFolder.equals(".") ) {
		IJ.showMessage("At least one of the images and annotations folders is not specified. Please specify it!");
	    }
	    else
		{
		    getPreviousImage();
		    undoThumbnailButton.setEnabled( false );
		}
	}
	else if ( e.getSource().equals(getNextImageButton) ) {
	    if ( imagesFolder.equals(".") || annotationsFolder.equals(".") ) {
		IJ.showMessage("At least one of the images and annotations folders is not specified. Please specify it!");
	    }
	    else
		{
		    getNextImage();
		    undoThumbnailButton.setEnabled( false );
		}
	}
	else if ( e.getSource().equals(getPreviousThumbnailButton) ) {
	    if ( TheThumbnailTypes == null ) {
		IJ.showMessage("At least one of the images and annotations folders is not specified. Please specify it!");
	    }
	    else
		{
		    getPreviousThumbnail();

		}
	}
	else if ( e.getSource().equals(getNextThumbnailButton) ) {
	    if ( TheThumbnailTypes == null ) {
		IJ.showMessage("At least one of the images and annotations folders is not specified. Please specify it!");
	    }
	    else
		{
		    getNextThumbnail();
		}
	}
	else if ( e.getSource().equals(changeThumbnailButton) ) {
	    if ( TheThumbnailTypes == null ) {
		IJ.showMessage("At least one of the images and annotations folders is not specified. Please specify it!");
	    }
	    else
		{
		    changeThumbnail();
		    // Change and Suppress record an undo state, so Undo becomes available; Undo itself
		    // uses that state up.
		    undoThumbnailButton.setEnabled( true );
		}
	}
	else if ( e.getSource().equals(removeThumbnailButton) ) {
	    if ( TheThumbnailTypes == null ) {
		IJ.showMessage("At least one of the images and annotations folders is not specified. Please specify it!");
	    }
	    else
		{
		    removeThumbnail();
		    undoThumbnailButton.setEnabled( true );
		}
	}
	else if ( e.getSource().equals(undoThumbnailButton) ) {
	    if ( TheThumbnailTypes == null ) {
		IJ.showMessage("At least one of the images and annotations folders is not specified. Please specify it!");
	    }
	    else
		{
		    undoThumbnail();
		    undoThumbnailButton.setEnabled( false );
		}
	}
	else if ( e.getSource().equals(quitButton) ) {
	    // the boxes of the image shown are saved, as when leaving it
	    if ( CurrentRootName != null && TheChecks.getSize() > 0 )
		TheChecks.save( Path.getAbsoluteFilename(annotationsFolder, CurrentRootName+".txt") );
	    dispose();
	}
	else if ( e.getSource().equals(imagesButton) ) {
	    // The annotations folder must come first, because choosing the images folder opens an
	    // image at once and loads its annotation file.
	    if ( annotationsFolder.equals(".") ) {
		IJ.showMessage("Sorry. You must first specify where the annotation files are located!");
	    }
	    else
		{
		    imagesFolderChooser.setDialogTitle("Define the images directory");
		    int returnVal = imagesFolderChooser.showOpenDialog( CheckerIJ.this );
		    if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = imagesFolderChooser.getSelectedFile();
			// The two folders must differ; the annotations branch checks the same rule.
			if ( !annotationsFolder.equals(file.getPath()) ) {
			    imagesFolder = file.getPath();
			    imagesLabel.setText("     "+imagesFolder);
			    imagesLabel.setForeground(Color.blue);
			    // With Current set back to -1, this shows the last image in the list.
			    Current = -1;
			    getImage( );
			}
			else
			    IJ.showMessage("the input and output folders must be different !");
		    }
		}
	}
	else if ( e.getSource().equals(annotationsButton) ) {
	    annotationsFolderChooser.setDialogTitle("Define the annotations directory");
	    int returnVal = annotationsFolderChooser.showOpenDialog( CheckerIJ.this );
	    if (returnVal == JFileChooser.APPROVE_OPTION) {
		File file = annotationsFolderChooser.getSelectedFile();
		if ( !imagesFolder.equals(file.getPath()) ) {
		    annotationsFolder = file.getPath();
		    annotationsLabel.setText("     "+annotationsFolder);
		    annotationsLabel.setForeground(Color.blue);
		}
		else
		    IJ.showMessage("the input and output folders must be different !");
	    }
	}
	else if ( e.getSource().equals(modelButton ) ) {
	    modelFileChooser.setDialogTitle("Define the model file");
	    modelFileChooser.setCurrentDirectory ( modelFileChooser.getSelectedFile() );
	    int returnVal = modelFileChooser.showOpenDialog( CheckerIJ.this );
	    if (returnVal == JFileChooser.APPROVE_OPTION) {
		File file = modelFileChooser.getSelectedFile();
		modelLabel.setText("     "+file.getAbsolutePath());
		modelLabel.setForeground( Color.blue );
		// Loads the class list from the model file, then refills the class combo box and the
		// colour swatch.
		getObjects( file.getAbsolutePath() );
		setObjects();
	    }
	}
	else if ( e.getSource().equals(aboutButton) ) {
	    try
		{
		    // Opens the help page in the default browser; a failure only shows a message.
		    BrowserLauncher.openURL("http://docs.example/projects/checker/wiki");
		}
	    catch(IOException e1){
					    IJ.showMessage("Your web brower can not be opened !!!");
	    };
	}
	else if ( e.getSource().equals(homeButton) ) {
	    try
		{
		    BrowserLauncher.openURL("http://home.example/pages/?page_id=523");
		}
	    catch(IOException e1){
					    IJ.showMessage("Your web brower can not be opened !!!");
    	};
	}
	else if ( e.getSource().equals(tpRadioButton) ) {
	    // TP filter: a true positive can be given another class or be removed.
	    tpRadioButton.setSelected(true);
	    fpRadioButton.setSelected(false);
	    fnRadioButton.setSelected(false);
	    Action=SeeTP;
	    changeThumbnailButton.setEnabled(true);
	    changeThumbnailButton.setText("Change class");
	    removeThumbnailButton.setEnabled(true);
	    undoThumbnailButton.setEnabled( false );
	    // Moves to the first box of the newly selected type and repaints, hiding the thumbnail
	    // window of the box shown before.
	    int oldobj = CurrentThumbnail;
	    setCurrentThumbnail();
	    drawCurrentThumbnail( oldobj );
	}
	else if ( e.getSource().equals(fpRadioButton) ) {
	    // FP filter: Change turns the false positive into a true positive of the selected class,
	    // and removal is not offered.
	    tpRadioButton.setSelected(false);
	    fpRadioButton.setSelected(true);
	    fnRadioButton.setSelected(false);
	    Action=SeeFP;
	    changeThumbnailButton.setEnabled(true);
	    changeThumbnailButton.setText("Change Type");
	    removeThumbnailButton.setEnabled(false);
	    undoThumbnailButton.setEnabled( false );
	    int oldobj = CurrentThumbnail;
	    setCurrentThumbnail();
	    drawCurrentThumbnail( oldobj );
	}
	else if ( e.getSource().equals(fnRadioButton) ) {
	    // FN filter: missed boxes can only be removed.
	    tpRadioButton.setSelected(false);
	    fpRadioButton.setSelected(false);
	    fnRadioButton.setSelected(true);
	    Action=SeeFN;
	    changeThumbnailButton.setEnabled(false);
	    changeThumbnailButton.setText("Change");
	    removeThumbnailButton.setEnabled(true);
	    undoThumbnailButton.setEnabled( false );
	    int oldobj = CurrentThumbnail;
	    setCurrentThumbnail();
	    drawCurrentThumbnail( oldobj );
	}
	else if ( e.getSource().equals(jcomboObjects ) ) {
	    // setObjects edits the items, which can trigger this branch with no selection (-1) or
	    // before any colours exist, hence both checks.
	    if ( TheColors != null && jcomboObjects.getSelectedIndex()>-1)
		{
		    colorButton.setBackground( TheColors[jcomboObjects.getSelectedIndex()] );
		    TheCurrentObjectId=jcomboObjects.getSelectedIndex();
		}
	}
    }

    // changes the class of current annotations
    private void changeThumbnail() {

	if ( TheThumbnailTypes == null ) {
	    return;
	}

	// with no model loaded there is no class to give
	if ( CurrentThumbnail < 0 || TheCurrentObjectId < 0 ) {
	    return;
	}

	// Only TP or FP boxes can be changed, and the box becomes TP of the selected class. Example
	// under the FP filter: box 3 is FP, Change makes it TP, and setCurrentThumbnail then jumps to
	// the first FP left, since box 3 no longer matches.
	if ( TheThumbnailTypes[CurrentThumbnail].equals( "FP" ) ||
	     TheThumbnailTypes[CurrentThumbnail].equals( "TP" ) ) {

	    // Saves the state from before the change so undoThumbnail can restore it; only one level
	    // is kept.
	    UndoThumbnail 		= CurrentThumbnail;
	    UndoThumbnailType 	= TheThumbnailTypes[CurrentThumbnail];
	    UndoThumbnailClass 	= TheThumbnailClasses[CurrentThumbnail];

	    TheThumbnailTypes[CurrentThumbnail] 	= "TP";
	    TheThumbnailClasses[CurrentThumbnail] = TheObjects.getName( TheCurrentObjectId );

	    // Passes the new class and type to TheChecks under the same index, so the change is part
	    // of what gets saved.
	    TheChecks.change( CurrentThumbnail, TheThumbnailClasses[CurrentThumbnail], TheThumbnailTypes[CurrentThumbnail] );

	    int oldobj = CurrentThumbnail;
	    setCurrentThumbnail();

	    drawCurrentThumbnail( oldobj );
	}
    }

    // removes the current annotation
    private void removeThumbnail() {

	if ( TheThumbnailTypes == null ) {
	    return;
	}

	if ( CurrentThumbnail < 0 ) {
	    return;
	}

	UndoThumbnail 		= CurrentThumbnail;
	UndoThumbnailType 	= TheThumbnailTypes[CurrentThumbnail];
	UndoThumbnailClass 	= TheThumbnailClasses[CurrentThumbnail];

	// Type RM matches none of the filters, so the box drops out of navigation until it is undone.
	TheThumbnailTypes[CurrentThumbnail] 	= "RM";
	TheThumbnailClasses[CurrentThumbnail] = "remove";

	TheChecks.change( CurrentThumbnail, TheThumbnailClasses[CurrentThumbnail], TheThumbnailTypes[CurrentThumbnail] );

	int oldobj = CurrentThumbnail;
	setCurrentThumbnail();

	drawCurrentThumbnail( oldobj );

    }

    // reverts the last change or removal
    private void undoThumbnail() {

	// Does nothing when no change is pending or the last one was already undone.
	if ( UndoThumbnail < 0 )
	    {
		return;
	    }

	TheThumbnailTypes[UndoThumbnail]   = UndoThumbnailType;
	TheThumbnailClasses[UndoThumbnail] = UndoThumbnailClass;

	TheChecks.change( UndoThumbnail, UndoThumbnailClass, UndoThumbnailType );

	int oldobj = CurrentThumbnail;

	// The restored box becomes current even if its type does not match the active filter.
	CurrentThumbnail = UndoThumbnail;

	drawCurrentThumbnail( oldobj );

	// Clearing the index allows only one undo per change.
	UndoThumbnail = -1;
    }

    // creates the thumbnails from TheInputImage
    private void buildThumbnails() {

	// TheDisplayedImage is redraw from TheInputImage in order to remove presence of classes rectangles (if any)
	ImageProcessor ip = resetImageProcessor();

	// The arrays come from the box list just loaded, so this must run after TheChecks.load.
	TheThumbnailXmins   		= TheChecks.getXmins();
	TheThumbnailYmins   		= TheChecks.getYmins();
	TheThumbnailWidths  		= TheChecks.getWidths();
	TheThumbnailHeights 		= TheChecks.getHeights();
	TheThumbnailClasses 		= TheChecks.getClassNames();
	TheThumbnailTypes 		= TheChecks.getTypeNames();

	TheDisplayedThumbnail = new ImagePlus[TheThumbnailXmins.length];

	// Margin of surrounding image, in pixels, kept around each box in its thumbnail.
	int bordersize = 30;

	int imagewidth = ip.getWidth() ;
	int imageheight = ip.getHeight();

	int n = TheThumbnailXmins.length;
	for(int i=0; i<n; i++) {

	    // xbb and ybb give where the box starts inside the thumbnail. Example: a box at x=10 gives
	    // xmin=-20, which is clamped to 0, so xbb becomes 10 and the red rectangle still sits on
	    // the box; a box at x=100 gives xmin=70 and xbb=30.
	    int xbb=bordersize;
	    int xmin   = (int) TheThumbnailXmins[i]-bordersize;
	    if ( xmin < 0 ) { xbb = (int) TheThumbnailXmins[i]; xmin = 0; }
	    int ybb=bordersize;
	    int ymin   = (int) TheThumbnailYmins[i]-bordersize;
	    if ( ymin < 0 ) { ybb = (int) TheThumbnailYmins[i]; ymin = 0; }
	    // The right and bottom edges are clamped to the last pixel column and row. The thumbnail
	    // is then (xmax-xmin) by (ymax-ymin) pixels.
	    int xmax   = (int) TheThumbnailXmins[i]+(int)TheThumbnailWidths[i]+bordersize;
	    if ( xmax >=imagewidth-1 ) { xmax = imagewidth-1; }
	    int ymax   = (int) TheThumbnailYmins[i]+(int)TheThumbnailHeights[i]+bordersize;
	    if ( ymax >= imageheight )	{ ymax = imageheight-1; }

	    int height = ymax-ymin;
	    int width  = xmax-xmin;

	    ColorProcessor cp = new ColorProcessor( width, height );
	    cp.convertToColorProcessor();

	    ImageProcessor iip = TheInputImage.getProcessor();

	    for (int y=0; y< height; y++)
		{
		    // Copies packed pixel values from the unmarked input image, so the red fills drawn on
		    // the displayed image never appear in thumbnails.
		    for (int x=0; x< width; x++) { cp.set(x, y, iip.get( x+xmin, y+ymin)); }

		    cp.setColor( Color.red );
		    // Outlines the box in red at its offset within the thumbnail, using the box's own
		    // width and height.
		    cp.drawRect( xbb, ybb, (int)TheThumbnailWidths[i], (int)TheThumbnailHeights[i] );
		}

	    // Each thumbnail is its own ImagePlus, and its window is shown only while its box is
	    // current.
	    TheDisplayedThumbnail[i] = new ImagePlus();
	    TheDisplayedThumbnail[i].setProcessor( cp );
	}

	// Chooses the first box of the active filter type now that the types are known.
	setCurrentThumbnail();

    }

    /**
     * Restores the displayed pixels, shows the current thumbnail if there is one, and repaints;
     * the constructor that takes an open image calls it.
     */
    private void draw( ) {

	ImageProcessor ip = resetImageProcessor();
	TheDisplayedImage.setProcessor(ip);
	if ( CurrentThumbnail >= 0 )
	    TheDisplayedThumbnail[CurrentThumbnail].show();

	TheDisplayedImage.repaintWindow();
	TheCanvas.repaint();
    }

    private void drawCurrentThumbnail( int obj )
    {
	// Before any image is loaded there are no thumbnail windows to switch.
	if ( TheDisplayedThumbnail == null )
	    return;

	// obj is the box that was current before. Its window is hidden and the new one shown only when
	// the index changed, so a repeated call leaves the windows alone.
	if (CurrentThumbnail != obj)
	    {
		if ( obj >= 0 )
		    TheDisplayedThumbnail[obj].hide();

		if ( CurrentThumbnail >= 0 )
		    TheDisplayedThumbnail[CurrentThumbnail].show();
	    }

	// Copying back the clean pixels wipes the red fill of an earlier box before the new fill is
	// drawn.
	ImageProcessor ip = resetImageProcessor();

	// highlights the current object by filling its rectangle
	if (CurrentThumbnail >= 0)
	    {
		ip.setColor( Color.red );
		ip.fillRect( (int)TheThumbnailXmins[CurrentThumbnail]  , (int)TheThumbnailYmins[CurrentThumbnail]  ,
			     (int)TheThumbnailWidths[CurrentThumbnail] , (int)TheThumbnailHeights[CurrentThumbnail] );
	    }

	TheDisplayedImage.setProcessor(ip);
	TheDisplayedImage.repaintWindow();
	TheCanvas.repaint();
    }

    /**
     * Copies every pixel of TheInputImage into the displayed image's processor and returns that
     * processor. Both images must be the same size, which holds because one is a duplicate of the
     * other.
     */
    private ImageProcessor resetImageProcessor()
    {
	int height = TheInputImage.getHeight();
	int width  = TheInputImage.getWidth();

	ImageProcessor ip  = TheDisplayedImage.getProcessor();
	ImageProcessor iip = TheInputImage.getProcessor();

	for (int y=0; y< height; y++)
	    for (int x=0; x< width; x++)
		ip.set(x, y, iip.get( x, y));

	return ip;
    }

    private void getImage ()
    {
	// Saves the boxes of the image being left to the .txt file named after its root, before
	// Current points to another image.
	if ( CurrentRootName != null && TheChecks != null && TheChecks.getSize() > 0 )
	    {
		String afname = CurrentRootName+".txt";
		afname = Path.getAbsoluteFilename(annotationsFolder,afname);
		TheChecks.save(afname);
	    }

	// scan the imagesFolder
	List<String> names = new ArrayList<String>();

	// Keeps only files whose root name is not empty and whose extension is one of the listed
	// lower-case or upper-case image types; a mixed-case extension such as Jpg is not matched.
	File[] list = Folder.getFilesList(new File(imagesFolder));
	int listsize = list.length;
	for ( int i=0; i<listsize; i++ )
	    {
		if (list[i].isFile())
		    {
			String name = list[i].getName();
			String rname = Path.getRootName( name );
			if (!rname.equals(""))
			    {
				String extension = Path.getExtension(name);
				if (extension.equals("bmp") || extension.equals("jpg") || extension.equals("jpeg") ||
				    extension.equals("gif") || extension.equals("tif") || extension.equals("tiff")  ||
				    extension.equals("png") || extension.equals("BMP") ||extension.equals("JPG") ||
				    extension.equals("JPEG") || extension.equals("GIF") ||extension.equals("TIF") ||
				    extension.equals("TIFF") ||extension.equals("PNG")){
				    names.add(list[i].getName());
				}
			    }
		    }
	    }

	int size = names.size();
	// If the folder holds no image, nothing changes and the previous image stays open.
	if (size == 0)
	    return;
	// Wraps navigation. With 5 images, stepping back from 0 gives -1 and opens image 4; stepping
	// forward from 4 gives 5 and opens image 0.
	if (Current<0)
	    Current=size-1;
	if (Current==size)
	    Current=0;

	if (TheDisplayedImage != null)
	    TheDisplayedImage.close();
	String fname = Path.getAbsoluteFilename(imagesFolder, names.get(Current));
	CurrentRootName = Path.getRootName( names.get(Current) );

	if ( Current > -1 )
	    {
		String afname = CurrentRootName+".txt";
		afname = Path.getAbsoluteFilename(annotationsFolder,afname);
		// Loads the boxes of the new image from the annotations folder; buildThumbnails reads them
		// afterwards.
		TheChecks.load(afname);
		imageLabel.setText(CurrentRootName);
	    } else   imageLabel.setText("undefined");

	TheDisplayedImageName = Path.getRootName( fname );

	// The displayed image is opened from disk and then duplicated, so the copy stays free of
	// drawings.
	TheDisplayedImage = new ImagePlus(fname);
	TheInputImage = TheDisplayedImage.duplicate();
	TheDisplayedImage.show();
	TheCanvas = TheDisplayedImage.getCanvas();

	buildThumbnails();

	// Passing -1 as the previous box means there is no old thumbnail window to hide.
	drawCurrentThumbnail( -1 );
    }

    /**
     * Opens the named file from imagesFolder for the Select button. Current is set to its place in
     * the scanned list, so later next and previous steps continue from it.
     */
    private void getImage ( String filename )
    {
	// hide the current objects
	if (CurrentThumbnail >= 0 )
	    TheDisplayedThumbnail[CurrentThumbnail].hide();

	// Saves the boxes of the image being left, as getImage() does.
	if ( Current > -1 && TheChecks != null && TheChecks.getSize() > 0 )
	    {
		String afname = CurrentRootName+".txt";
		afname = Path.getAbsoluteFilename(annotationsFolder,afname);
		TheChecks.save(afname);
	    }

	// scan the imagesFolder
	List<String> names = new ArrayList<String>();

	File[] list = Folder.getFilesList(new File(imagesFolder));
	int listsize = list.length;
	for ( int i=0; i<listsize; i++ )
	    {
		if (list[i].isFile())
		    {
			String name = list[i].getName();
			String rname = Path.getRootName( name );
			if (!rname.equals(""))
			    {
				String extension = Path.getExtension(name);
				if (extension.equals("bmp") || extension.equals("jpg") || extension.equals("jpeg") ||
				    extension.equals("gif") || extension.equals("tif") || extension.equals("tiff")  ||
				    extension.equals("png") || extension.equals("BMP") ||extension.equals("JPG") ||
				    extension.equals("JPEG") || extension.equals("GIF") ||extension.equals("TIF") ||
				    extension.equals("TIFF") ||extension.equals("PNG"))
				    {
				    names.add(list[i].getName());
				}
			    }
		    }
	    }

	int size = names.size();
	if (size == 0)
	    return;

	// Setting i to size ends the loop at the first name that matches exactly.
	for ( int i=0; i<size; i++ )
	    if (names.get(i).equals(filename))
		{
		Current=i;
		i=size;
	    }

	if (TheDisplayedImage != null)
	    TheDisplayedImage.close();
	CurrentRootName = Path.getRootName( filename );

	if ( Current > -1 )
	    {
		String afname = CurrentRootName+".txt";
		afname = Path.getAbsoluteFilename(annotationsFolder,afname);
		TheChecks.load(afname);
		imageLabel.setText(CurrentRootName);
	    } else   imageLabel.setText("undefined");

	String fname = Path.getAbsoluteFilename(imagesFolder, filename);
	TheDisplayedImageName = Path.getRootName( fname );

	TheDisplayedImage = new ImagePlus(fname);
	TheInputImage = TheDisplayedImage.duplicate();
	TheDisplayedImage.show();
	TheCanvas = TheDisplayedImage.getCanvas();

	buildThumbnails();

	drawCurrentThumbnail(  -1 );

    }

    private void getObjects( String filename)
    {
	TheObjects.load(filename);
    }

    /**
     * Hides the thumbnail window of the current box before stepping; getImage() wraps the index
     * and opens the image.
     */
    private void getNextImage()
    {
	if (CurrentThumbnail >= 0 ) TheDisplayedThumbnail[CurrentThumbnail].hide();
	Current++;
	getImage();
    }

    /**
     * Steps forward through the boxes, wrapping past the end to 0, until a box has the type of the
     * active filter or the loop is back where it began. If no other box matches, the current box
     * stays.
     */
    private void getNextThumbnail()
    {
	if (CurrentThumbnail < 0)
	    return;

	int oldobject = CurrentThumbnail;
	do {
	    CurrentThumbnail++;
	    if ( CurrentThumbnail == TheThumbnailTypes.length )
		CurrentThumbnail = 0;

	} while ( !TheThumbnailTypes[CurrentThumbnail].equals(TypeNames[Action]) && CurrentThumbnail != oldobject );

	drawCurrentThumbnail(  oldobject );
    }

    private void getPreviousImage()
    {
	if (CurrentThumbnail >= 0 ) TheDisplayedThumbnail[CurrentThumbnail].hide();
	Current--;
	getImage();
    }

    /**
     * Works like getNextThumbnail but steps backwards, wrapping from 0 to the last box.
     */
    private void getPreviousThumbnail()
    {
	if (CurrentThumbnail < 0)
	    return;

	int oldobject = CurrentThumbnail;
	do {
	    CurrentThumbnail--;
	    if ( CurrentThumbnail < 0 )
		CurrentThumbnail = TheThumbnailTypes.length-1;

	} while ( !TheThumbnailTypes[CurrentThumbnail].equals(TypeNames[Action]) && CurrentThumbnail != oldobject);

	drawCurrentThumbnail(  oldobject );
    }

    /**
     * Loads the logo image from the classpath resources.
     */
    protected Image getSoftLogo() {
        return Toolkit.getDefaultToolkit().getImage( getClass().getResource("/resources/AgroDeep.gif") );
    }

    // sets the current thumbnail (see Action)
    private void setCurrentThumbnail() {

	if ( TheThumbnailTypes == null || TheThumbnailTypes.length == 0 ) {
	    CurrentThumbnail = -1;
	    return;
	}

	// Picks the lowest index whose type matches TypeNames[Action], or -1. Example with types FP,
	// TP, FP under the TP filter: index 0 fails and the loop stops at 1. Under the FN filter it
	// goes to 1, then 2, wraps to 0 and stops there, and that 0 is then turned into -1.
	CurrentThumbnail = 0;

	if ( !TheThumbnailTypes[CurrentThumbnail].equals(TypeNames[Action]) ) {

	    do {
		CurrentThumbnail++;
		if ( CurrentThumbnail == TheThumbnailTypes.length )
		    CurrentThumbnail = 0;

	    } while ( !TheThumbnailTypes[CurrentThumbnail].equals(TypeNames[Action]) && CurrentThumbnail != 0 );

	    if ( CurrentThumbnail == 0 )
		CurrentThumbnail = -1;
	}
    }

    private void setObjects() {
	// Does nothing when the model holds no classes, leaving the earlier list in place.
	if ( TheObjects.isNotEmpty() )
	    {
		nameObjects = TheObjects.getNames();
		// Editing the items can trigger actionPerformed for the combo box before TheColors is
		// replaced. The checks there, plus the explicit choice of item 0 below, keep the
		// selection, the colour and TheCurrentObjectId in step.
		jcomboObjects.removeAllItems();
		for( int i=0; i<nameObjects.length;i++)
		    jcomboObjects.addItem(nameObjects[i]);
		TheColors = TheObjects.getColors();
		jcomboObjects.setSelectedIndex(0);
		colorButton.setBackground( TheColors[0] );
		TheCurrentObjectId=0;
		modelNameLabel.setText(TheObjects.getName()+"'model");
	    }
    }

    public void run(String filename, String textfilename) {
    }


  /**
   * Builds and shows the control window; the starting button states match the FP filter that
   * Action begins with.
   */
  private void initialize() {

	IJ.run("Line Width...", "line=0");
	this.setFont ( new Font("Dialog", Font.PLAIN, 10));
	this.setTitle("AD-Checker 1.0 (for network validation)");
	this.setIconImage( Toolkit.getDefaultToolkit().getImage( getClass().getResource("/resources/AgroDeep24-checker.png") ) );

    // others
    jcomboObjects.setSelectedIndex(0);

	// Each purpose has its own chooser, so each keeps its own last selection. The model chooser
	// reopens there, and the image chooser starts in the chosen images folder.
	modelFileChooser  = new JFileChooser();
	modelFileChooser.setFileSelectionMode( JFileChooser.FILES_ONLY );

	imagesFolderChooser   = new JFileChooser();
	imagesFolderChooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );

	annotationsFolderChooser   = new JFileChooser();
	annotationsFolderChooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );

	colorButton.setBackground( new Color(238, 238, 238) );

	fileChooser  = new JFileChooser();
	fileChooser.setFileSelectionMode( JFileChooser.FILES_ONLY );

	// Red labels mark paths not yet chosen; they turn blue once a path is set.
	modelLabel.setForeground( Color.red );
	imagesLabel.setForeground( Color.red );
	annotationsLabel.setForeground( Color.red );

	tpRadioButton.setSelected(false);
	fpRadioButton.setSelected(true);
	fnRadioButton.setSelected(false);

	aboutButton.setFont( new Font("Helvetica", Font.ITALIC, 10) );
	aboutButton.setForeground( Color.darkGray );

	homeButton.setFont( new Font("Helvetica", Font.ITALIC, 10) );
	homeButton.setForeground(Color.darkGray );



    // add listeners
    modelButton.addActionListener( this );
    // Every control that actionPerformed handles is registered here with this frame as its
    // listener.
    imagesButton.addActionListener( this );
    annotationsButton.addActionListener( this );

    jcomboObjects.addActionListener( this );

	tpRadioButton.addActionListener( this );
	fpRadioButton.addActionListener( this );
	fnRadioButton.addActionListener( this );
	// objects

    getPreviousThumbnailButton.addActionListener( this );
    getNextThumbnailButton.addActionListener( this );
	changeThumbnailButton.addActionListener( this );
	undoThumbnailButton.addActionListener( this );
	removeThumbnailButton.addActionListener( this );

	selectImageButton.addActionListener( this );
    getPreviousImageButton.addActionListener( this );
    getNextImageButton.addActionListener( this );

    moreButton.addActionListener( this );
    quitButton.addActionListener( this );
	aboutButton.addActionListener( this );
	   homeButton.addActionListener( this );
    // Input/output rows, each pairing a button with the label that shows its chosen path.
    JPanel ioPanel = new JPanel(new GridLayout(3,2));
    ioPanel.add( modelButton );
    ioPanel.add( modelLabel );
    ioPanel.add( annotationsButton );
    ioPanel.add( annotationsLabel );
    ioPanel.add( imagesButton );
    ioPanel.add( imagesLabel );

    ioPanel.setBorder( BorderFactory.createTitledBorder( BorderFactory.createLineBorder(Color.BLUE,1,true),"Input / Output",
    	TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Helvetica", Font.BOLD, 14), Color.BLUE ));

    // Filter rows pair each radio button with the model name, the class list, and the colour of
    // the selected class.
    JPanel gotoPanel = new JPanel(new GridLayout(3,2));
    gotoPanel.add( tpRadioButton );
    gotoPanel.add( modelNameLabel );
    gotoPanel.add( fpRadioButton );
    gotoPanel.add( jcomboObjects );
    gotoPanel.add( fnRadioButton );
    gotoPanel.add( colorButton );
    Color cgreen = new Color(0,128,0);
    gotoPanel.setBorder( BorderFactory.createTitledBorder( BorderFactory.createLineBorder(cgreen,1,true),"Filters",
    	TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Helvetica", Font.BOLD, 14), cgreen ));

    JPanel navigateObjectPanel = new JPanel(new GridLayout(1,2));
    navigateObjectPanel.add( getPreviousThumbnailButton, "Previous" );
    navigateObjectPanel.add( getNextThumbnailButton, "Next" );

    JPanel objPanel = new JPanel(new GridLayout(2,2));
    objPanel.add( navigateObjectPanel );
    objPanel.add( changeThumbnailButton, "Change" );
    objPanel.add( removeThumbnailButton, "Remove" );
    objPanel.add( undoThumbnailButton, "Undo" );

    objPanel.setBorder( BorderFactory.createTitledBorder( BorderFactory.createLineBorder(Color.BLACK,1,true),"Objects",
    	TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Helvetica", Font.BOLD, 14), Color.BLACK ));

    JPanel selectImagePanel = new JPanel(new GridLayout(1,1));
    selectImagePanel.add( selectImageButton, "Select" );
    JPanel navigateImagePanel = new JPanel(new GridLayout(1,2));
    navigateImagePanel.add( getPreviousImageButton, "Previous" );
    navigateImagePanel.add( getNextImageButton, "Next" );

    JPanel imgPanel = new JPanel(new GridLayout(2,2));
    imgPanel.add( imageLabel );
    imgPanel.add( emptyLabel );
    imgPanel.add( selectImagePanel );
    imgPanel.add( navigateImagePanel );
    imgPanel.setBorder( BorderFactory.createTitledBorder( BorderFactory.createLineBorder(Color.BLACK,1,true),"Images",
    	TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Helvetica", Font.BOLD,14), Color.BLACK ));

    // final
    JPanel actPanel = new JPanel(new GridLayout(1,2));
    actPanel.add( aboutButton, "About" );
    actPanel.add( homeButton, "Home" );
    actPanel.add( quitButton, "Quit" );

    // Four titled panels are stacked at the top, with the web and quit buttons at the bottom.
    JPanel startPanel = new JPanel(new GridLayout(4,1));
    startPanel.add( ioPanel );
    startPanel.add( gotoPanel );
    startPanel.add( objPanel );
    startPanel.add( imgPanel );

    JPanel endPanel = new JPanel(new GridLayout(1,1));
    endPanel.add( actPanel );

    JPanel mainPanel = new JPanel(new BorderLayout());
    mainPanel.add( startPanel, BorderLayout.NORTH );
    mainPanel.add( endPanel, BorderLayout.SOUTH );
    mainPanel.setPreferredSize(new Dimension(400,460));
    mainPanel.setMinimumSize(new Dimension(400,460));

    JComponent newContentPane = mainPanel;
    newContentPane.setOpaque(true); //content panes must be opaque
    setContentPane(newContentPane);

    // Starting states for the FP filter: Change turns false positives into true positives, removal
    // is off, and there is nothing to undo yet.
    changeThumbnailButton.setEnabled( true );
    changeThumbnailButton.setText( "Change Type" );
    removeThumbnailButton.setEnabled( false );
    undoThumbnailButton.setEnabled( false );

    pack();
    setVisible(true);
  }

}
