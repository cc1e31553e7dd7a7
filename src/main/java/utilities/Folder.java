package utilities;

import java.io.File;
import java.util.Arrays;

/**
 * Folder listing, sorted by name so that stepping through it keeps a stable order.
 */
public class Folder
{
    public static File[] getFilesList( File folder ) {
	File[] list = folder.listFiles();
	Arrays.sort( list );
	return list;
    }
}
