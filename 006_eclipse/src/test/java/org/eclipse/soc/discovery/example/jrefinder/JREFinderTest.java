/*
 * Checks JREFinder.isJREDirectory on a temporary folder: a folder with only lib/rt.jar is not
 * taken, adding bin/java.exe makes it one, and the rt.jar file inside it is not taken.
 */
package org.eclipse.soc.discovery.example.jrefinder;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JREFinderTest {

	@Test
	void aJREHoldsLibRtJarAndBinJavaExe(@TempDir Path dir) throws Exception {
		Path jre = Files.createDirectories(dir.resolve("jre1.5.0"));
		Files.createFile(Files.createDirectories(jre.resolve("lib")).resolve("rt.jar"));
		assertFalse(new JREFinder().isJREDirectory(jre.toFile()));
		Files.createFile(Files.createDirectories(jre.resolve("bin")).resolve("java.exe"));
		assertTrue(new JREFinder().isJREDirectory(jre.toFile()));
		assertFalse(new JREFinder().isJREDirectory(new File(jre.toFile(), "lib/rt.jar")));
	}
}
