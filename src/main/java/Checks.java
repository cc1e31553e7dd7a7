import ij.IJ;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The boxes of the shown image, read from and saved to its annotation file: one box a line,
 * "class type xmin ymin width height", with type TP, FP, FN (or RM once suppressed).
 */
public class Checks
{
    // one String[] a box, its fields as in the file, so saving keeps the numbers as they were
    private List<String[]> TheBoxes = new ArrayList<String[]>();

    // replaces the boxes by those of the file; a missing file gives no box
    public void load( String filename ) {
	TheBoxes.clear();
	try {
	    for ( String line : Files.readAllLines( new File( filename ).toPath() ) )
		if ( !line.trim().isEmpty() )
		    TheBoxes.add( line.trim().split( "\\s+" ) );
	}
	catch ( IOException e ) {}
    }

    public void save( String filename ) {
	List<String> lines = new ArrayList<String>();
	for ( String[] box : TheBoxes )
	    lines.add( String.join( " ", box ) );
	try {
	    Files.write( new File( filename ).toPath(), lines );
	}
	catch ( IOException e ) {
	    IJ.showMessage( "The annotations can not be saved in "+filename+" !" );
	}
    }

    public void change( int index, String className, String typeName ) {
	TheBoxes.get( index )[0] = className;
	TheBoxes.get( index )[1] = typeName;
    }

    public int getSize() { return TheBoxes.size(); }

    public String[] getClassNames() { return getColumn( 0 ); }
    public String[] getTypeNames()  { return getColumn( 1 ); }
    public float[] getXmins()       { return getNumbers( 2 ); }
    public float[] getYmins()       { return getNumbers( 3 ); }
    public float[] getWidths()      { return getNumbers( 4 ); }
    public float[] getHeights()     { return getNumbers( 5 ); }

    private String[] getColumn( int column ) {
	String[] values = new String[TheBoxes.size()];
	for ( int i=0; i<values.length; i++ )
	    values[i] = TheBoxes.get( i )[column];
	return values;
    }

    private float[] getNumbers( int column ) {
	String[] values = getColumn( column );
	float[] numbers = new float[values.length];
	for ( int i=0; i<values.length; i++ )
	    numbers[i] = Float.parseFloat( values[i] );
	return numbers;
    }
}
