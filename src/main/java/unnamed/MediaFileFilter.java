package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the picture files a camera writes.
 */
public class MediaFileFilter implements FileFilter {
	@Override
	public boolean accept(File file) {
		String name = file.getName().toLowerCase();
		return file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"));
	}
}
