import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import utilities.Path;

/**
 * The model: the classes that boxes can be given, read from a text file, one class a line,
 * "name R G B". The model's name is the file's root name.
 */
public class Objects
{
    private String TheName		= "";
    private String[] TheNames		= {};
    private Color[] TheColors		= {};
    private boolean TheLastIsNotEmpty	= false;

    // a file with no class keeps the model loaded before, so the combo and its classes still agree
    public void load( String filename ) {
	List<String> names = new ArrayList<String>();
	List<Color> colors = new ArrayList<Color>();
	try {
	    for ( String line : Files.readAllLines( new File( filename ).toPath() ) )
		{
		    String[] f = line.trim().split( "\\s+" );
		    if ( f.length == 4 )
			{
			    names.add( f[0] );
			    colors.add( new Color( Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]) ) );
			}
		}
	}
	catch ( IOException e ) {}
	TheLastIsNotEmpty = !names.isEmpty();
	if ( TheLastIsNotEmpty )
	    {
		TheName   = Path.getRootName( filename );
		TheNames  = names.toArray( new String[0] );
		TheColors = colors.toArray( new Color[0] );
	    }
    }

    // whether the last file loaded held a class
    public boolean isNotEmpty() { return TheLastIsNotEmpty; }

    public String getName() { return TheName; }
    public String getName( int index ) { return TheNames[index]; }
    public String[] getNames() { return TheNames; }
    public Color[] getColors() { return TheColors; }
}
