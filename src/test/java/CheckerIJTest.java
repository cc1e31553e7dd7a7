import static org.junit.Assert.*;

import ij.IJ;
import ij.ImagePlus;
import ij.io.FileSaver;
import ij.process.ColorProcessor;

import java.awt.Color;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of the control window, through its own buttons, under a display (Xvfb). No ImageJ
 * instance runs, so IJ.showMessage prints instead of opening a dialog.
 */
public class CheckerIJTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    CheckerIJ w;

    @After public void close() {
	// the radio buttons are static: the next test's window must be their only listener
	for ( JRadioButton r : new JRadioButton[]{ CheckerIJ.tpRadioButton, CheckerIJ.fpRadioButton, CheckerIJ.fnRadioButton } )
	    r.removeActionListener( w );
	w.dispose();
    }

    static Object field( Object o, String name ) throws Exception {
	Field f = CheckerIJ.class.getDeclaredField( name );
	f.setAccessible( true );
	return f.get( o );
    }

    // presses the button, and answers the file chooser it opens with f from another thread
    void choose( String button, String chooser, File f ) throws Exception {
	JFileChooser c = (JFileChooser) field( w, chooser );
	new Thread( () -> {
	    while ( !c.isShowing() ) IJ.wait( 20 );
	    SwingUtilities.invokeLater( () -> { c.setSelectedFile( f ); c.approveSelection(); } );
	} ).start();
	((JButton) field( w, button )).doClick();
    }

    static void image( File folder, String name ) {
	FileSaver s = new FileSaver( new ImagePlus( name, new ColorProcessor( 200, 150 ) ) );
	String path = new File( folder, name ).getPath();
	assertTrue( name.endsWith( "png" ) ? s.saveAsPng( path ) : s.saveAsJpeg( path ) );
    }

    @Test public void startsOnFalsePositivesRefusesStepsAndQuits() {
	w = new CheckerIJ();
	assertEquals( "AD-Checker 1.0 (for network validation)", w.getTitle() );
	assertNotNull( w.getIconImage() );
	assertTrue( CheckerIJ.fpRadioButton.isSelected() && w.changeThumbnailButton.isEnabled() );
	assertEquals( "Change Type", w.changeThumbnailButton.getText() );
	assertFalse( w.removeThumbnailButton.isEnabled() || w.undoThumbnailButton.isEnabled() );
	// no folder, no image: refused with a message
	w.getNextImageButton.doClick();
	w.getNextThumbnailButton.doClick();
	w.changeThumbnailButton.doClick();
	assertEquals( "undefined", w.imageLabel.getText() );
	w.quitButton.doClick();
	assertFalse( w.isDisplayable() );
    }

    @Test public void redrawsAnImageAlreadyShown() {
	ImagePlus imp = new ImagePlus( "shown", new ColorProcessor( 40, 30 ) );
	imp.getProcessor().set( 5, 5, 0x00ff00 );
	imp.show();
	w = new CheckerIJ( imp );
	assertEquals( 0x00ff00, imp.getProcessor().get( 5, 5 ) & 0xffffff );
	assertTrue( imp.getWindow().isShowing() );
	imp.close();
    }

    @Test public void scansImagesAndStepsWithWrapAround() throws Exception {
	File images = tmp.newFolder( "images" ), annotations = tmp.newFolder( "annotations" );
	image( images, "a.png" );
	image( images, "b.jpg" );
	image( images, "d.png" );
	Files.write( new File( annotations, "b.txt" ).toPath(), Arrays.asList( "car FP 10 10 20 20" ) );
	for ( String skipped : new String[]{ "notes.txt", ".png", "c.Jpg" } )
	    new File( images, skipped ).createNewFile();
	w = new CheckerIJ();
	choose( "annotationsButton", "annotationsFolderChooser", annotations );
	choose( "imagesButton", "imagesFolderChooser", annotations );
	assertEquals( "  undefined", w.imagesLabel.getText() );
	choose( "imagesButton", "imagesFolderChooser", images );
	assertEquals( "d", w.imageLabel.getText() );
	w.getNextImageButton.doClick();
	assertEquals( "a", w.imageLabel.getText() );
	w.getPreviousImageButton.doClick();
	assertEquals( "d", w.imageLabel.getText() );
	choose( "selectImageButton", "fileChooser", new File( images, "a.png" ) );
	assertEquals( "a", w.imageLabel.getText() );
	w.getNextImageButton.doClick();
	assertEquals( "b", w.imageLabel.getText() );
	// no model yet: Change leaves the box as it was
	w.changeThumbnailButton.doClick();
	assertEquals( "FP", ((String[]) field( w, "TheThumbnailTypes" ))[0] );
	// a new folder with fewer images shows its last one
	w.getNextImageButton.doClick();
	File one = tmp.newFolder( "one" );
	image( one, "e.png" );
	choose( "imagesButton", "imagesFolderChooser", one );
	assertEquals( "e", w.imageLabel.getText() );
    }

    @Test public void reviewsBoxesAndSavesThemWhenSteppingBackFromTheFirstImage() throws Exception {
	File images = tmp.newFolder( "images" ), annotations = tmp.newFolder( "annotations" );
	image( images, "a.png" );
	image( images, "b.png" );
	Files.write( new File( annotations, "a.txt" ).toPath(), Arrays.asList(
	    "car FP 10 10 20 20", "car TP 50 10 20 20", "car FP 100.5 50 20 20", "bus FN 150 100 20 20" ) );
	File model = tmp.newFile( "crops.txt" ), empty = tmp.newFile( "empty.txt" );
	Files.write( model.toPath(), Arrays.asList( "wheat 255 0 0", "barley 0 0 255" ) );
	w = new CheckerIJ();
	choose( "modelButton", "modelFileChooser", model );
	JButton swatch = (JButton) field( w, "colorButton" );
	assertEquals( 2, w.jcomboObjects.getItemCount() );
	assertEquals( Color.red, swatch.getBackground() );
	assertEquals( "crops'model", ((JLabel) field( w, "modelNameLabel" )).getText() );
	w.jcomboObjects.setSelectedIndex( 1 );
	assertEquals( Color.blue, swatch.getBackground() );

	// b, the last image, has no annotation file: no box, and stepping on works
	choose( "annotationsButton", "annotationsFolderChooser", annotations );
	choose( "imagesButton", "imagesFolderChooser", images );
	assertEquals( -1, w.CurrentThumbnail );
	w.getNextImageButton.doClick();
	assertEquals( "a", w.imageLabel.getText() );

	// FP filter: first FP, then the next one, shown as a thumbnail and filled red on the image
	assertEquals( 0, w.CurrentThumbnail );
	w.getNextThumbnailButton.doClick();
	assertEquals( 2, w.CurrentThumbnail );
	ImagePlus thumbnail = ((ImagePlus[]) field( w, "TheDisplayedThumbnail" ))[2];
	assertTrue( thumbnail.getWindow().isShowing() );
	assertEquals( 80, thumbnail.getWidth() );
	assertEquals( 0xff0000, ((ImagePlus) field( w, "TheDisplayedImage" )).getProcessor().get( 110, 60 ) & 0xffffff );
	w.changeThumbnailButton.doClick();
	assertEquals( 0, w.CurrentThumbnail );

	CheckerIJ.fnRadioButton.doClick();
	assertFalse( w.changeThumbnailButton.isEnabled() );
	assertEquals( 3, w.CurrentThumbnail );
	w.removeThumbnailButton.doClick();
	assertEquals( -1, w.CurrentThumbnail );
	w.undoThumbnailButton.doClick();
	assertEquals( 3, w.CurrentThumbnail );
	w.removeThumbnailButton.doClick();

	// an empty model leaves the classes as they were
	choose( "modelButton", "modelFileChooser", empty );
	assertEquals( 2, w.jcomboObjects.getItemCount() );
	assertEquals( 1, w.jcomboObjects.getSelectedIndex() );

	// from the first image, < wraps to b and saves a
	w.getPreviousImageButton.doClick();
	assertEquals( "b", w.imageLabel.getText() );
	assertEquals( Arrays.asList( "car FP 10 10 20 20", "car TP 50 10 20 20", "barley TP 100.5 50 20 20", "remove RM 150 100 20 20" ),
		      Files.readAllLines( new File( annotations, "a.txt" ).toPath() ) );
	// Quit saves the boxes of the image shown
	w.getNextImageButton.doClick();
	CheckerIJ.fpRadioButton.doClick();
	w.changeThumbnailButton.doClick();
	w.quitButton.doClick();
	assertEquals( "barley TP 10 10 20 20", Files.readAllLines( new File( annotations, "a.txt" ).toPath() ).get( 0 ) );
    }
}
