/*
 * Tests the resource service over a resource manager rooted in a fresh temporary folder for each
 * test. Packages are zip archives uploaded under a file name and stored in that folder, and their
 * entries become resources looked up by entry name. The tests cover adding, listing, reading and
 * removing a package, refusing names that leave the folder, are empty or already exist, and
 * leaving no file behind when an upload is not a valid zip or breaks off during the copy.
 */
package de.jallefen.module.deviceserver.service;

import static org.junit.jupiter.api.Assertions.*;

import de.jallefen.module.deviceserver.resources.manager.FResourceManager;
import de.jallefen.module.deviceserver.resources.resourcepackage.FResourcePackageAlreadyExistsException;
import de.jallefen.module.deviceserver.resources.resourcepackage.FResourcePackageException;
import de.jallefen.module.deviceserver.service.resource.impl.FResourceService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FResourceServiceTest
{

	@TempDir
	File mFolder;

	/**
	 * JUnit creates a new instance for each test, so every test gets its own service, which setUp
	 * wires to that test's folder.
	 */
	FResourceService mService = new FResourceService();

	@BeforeEach
	void setUp()
	{
		mService.setResourceManager(new FResourceManager(mFolder));
	}

	/**
	 * Builds an in-memory zip with one entry; the bytes are taken only after the try block closes
	 * the stream, because closing is what finishes the archive.
	 */
	static ByteArrayInputStream zip(String pKey, String pContent) throws Exception
	{
		ByteArrayOutputStream tBytes = new ByteArrayOutputStream();
		try( ZipOutputStream tZip = new ZipOutputStream(tBytes) )
		{
			tZip.putNextEntry(new ZipEntry(pKey));
			tZip.write(pContent.getBytes());
		}
		return new ByteArrayInputStream(tBytes.toByteArray());
	}

	@Test
	void aPackageIsAddedListedReadAndRemoved() throws Exception
	{
		assertEquals("a.zip", mService.addResourcePackage("a.zip", zip("logo", "LOGO")).getName());
		assertEquals(List.of("a.zip"), mService.getAvailableResourcePackages().stream().map(f -> f.getName()).toList());
		assertEquals("LOGO", new String(mService.getResource("logo").getData()));
		assertEquals(1, mService.getResources().size());

		// a new manager on the folder finds the stored package
		assertEquals("LOGO", new String(new FResourceManager(mFolder).getResource("logo").getData()));

		// The first removal reports true; the second reports false because the package is already
		// gone.
		assertTrue(mService.removeResourcePackage("a.zip"));
		assertFalse(mService.removeResourcePackage("a.zip"));
		assertNull(mService.getResource("logo"));
		assertFalse(new File(mFolder, "a.zip").exists());
	}

	@Test
	void invalidAndExistingNamesAreRefused() throws Exception
	{
		for( String tName : new String[] { "../a.zip", "sub/a.zip", "..", "" } )
		{
			// Parent references, subfolders, ".." and an empty name are all refused before
			// anything is stored.
			assertThrows(FResourcePackageException.class, () -> mService.addResourcePackage(tName, zip("k", "v")));
		}
		mService.addResourcePackage("a.zip", zip("k", "v"));
		assertThrows(FResourcePackageAlreadyExistsException.class,
				() -> mService.addResourcePackage("a.zip", zip("k", "w")));
		// The refused second upload left the stored content unchanged, so "k" still reads "v".
		assertEquals("v", new String(mService.getResource("k").getData()));
	}

	@Test
	void anInvalidPackageIsDeletedAgain() throws Exception
	{
		assertThrows(FResourcePackageException.class,
				() -> mService.addResourcePackage("b.zip", new ByteArrayInputStream("no zip".getBytes())));
		// The rejected upload's file was deleted again and the package list stays empty.
		assertFalse(new File(mFolder, "b.zip").exists());
		assertTrue(mService.getAvailableResourcePackages().isEmpty());

		// an upload broken off while it is copied leaves no file behind, so it can be sent again
		InputStream tBroken = new SequenceInputStream(zip("k", "v"), new InputStream()
		{
			@Override
			public int read() throws IOException
			{
				// The zip bytes are delivered first; the next read then throws, so the copy fails
				// partway through.
				throw new IOException("connection lost");
			}
		});
		assertThrows(FResourcePackageException.class, () -> mService.addResourcePackage("c.zip", tBroken));
		// The same name is accepted afterwards, which shows the broken upload left no file behind.
		assertEquals("c.zip", mService.addResourcePackage("c.zip", zip("k", "v")).getName());
	}

}
