// Stand-in for the game's resource packs: lists files under a root folder in every classpath entry.
package standin.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

public final class ClasspathResources {
	private ClasspathResources() {}

	public interface Opener { InputStream open() throws IOException; }

	/** Relative path (starting with the root) to an opener, sorted by path; later classpath entries win. */
	public static Map<String, Opener> list(String root) {
		Map<String, Opener> found = new TreeMap<>();
		try {
			for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources(root))) {
				Path dir;
				if (url.getProtocol().equals("jar")) {
					FileSystem fs;
					try { fs = FileSystems.newFileSystem(url.toURI(), Map.of()); } catch (FileSystemAlreadyExistsException e) { fs = FileSystems.getFileSystem(url.toURI()); }
					dir = fs.getPath("/" + root);
				} else dir = Path.of(url.toURI());
				Path base = dir.getParent() == null ? dir : dir.getParent();
				try (Stream<Path> files = Files.walk(dir)) {
					files.filter(Files::isRegularFile).forEach(f -> found.put(base.relativize(f).toString().replace('\\', '/'), () -> Files.newInputStream(f)));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return found;
	}
}
