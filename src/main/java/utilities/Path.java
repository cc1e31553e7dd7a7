package utilities;

import java.io.File;

/**
 * File name helpers: root name, extension and absolute name of a file in a folder.
 */
public class Path
{
    // name without its folder and its last extension: "/x/a.b.png" gives "a.b", ".png" gives ""
    public static String getRootName( String name ) {
	String n = new File( name ).getName();
	int dot = n.lastIndexOf( '.' );
	return dot < 0 ? n : n.substring( 0, dot );
    }

    // text after the last dot, "" when there is none
    public static String getExtension( String name ) {
	String n = new File( name ).getName();
	int dot = n.lastIndexOf( '.' );
	return dot < 0 ? "" : n.substring( dot+1 );
    }

    public static String getAbsoluteFilename( String folder, String name ) {
	return new File( folder, name ).getAbsolutePath();
    }
}
