/*
 * Tests the file helpers: a zip and unzip round trip of a nested folder, unzip refusing entries
 * that escape the target and files with no entries, base64 MD5 checksums of strings and files, and
 * path joining and splitting on strings.
 */
package com.cyleno.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void zipAndUnzipRoundTripAFolder() throws Exception {
        // The trailing slash lets source serve as a prefix for the relative names below.
        String source = folder.newFolder("source").getPath() + "/";
        new File(source, "sub").mkdirs();
        FileUtil.writeToFile(source + "top.txt", "top");
        FileUtil.writeToFile(source + "sub/inner.txt", "inner");
        String zip = new File(folder.getRoot(), "out.zip").getPath();

        // Entries are stored relative to the source folder, so unzipping into target recreates
        // top.txt and sub/inner.txt under it.
        FileUtil.zip(zip, source);
        String target = folder.newFolder("target").getPath();
        FileUtil.unzip(zip, target);

        assertEquals("top", FileUtil.readFileAsString(target + "/top.txt"));
        assertEquals("inner", FileUtil.readFileAsString(target + "/sub/inner.txt"));
    }

    @Test
    public void unzipRefusesEntriesOutsideTheTargetAndArchivesWithNoEntries() throws Exception {
        File zip = folder.newFile("evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The ../ entry would resolve to the temporary root, one level above target, so unzip
            // throws instead of writing it.
            out.putNextEntry(new ZipEntry("../evil.txt"));
            out.write("evil".getBytes("UTF-8"));
        }
        File target = folder.newFolder("target");
        try {
            FileUtil.unzip(zip.getPath(), target.getPath());
            fail("unzipped outside its target");
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("outside the target"));
        }
        // Nothing was written outside target even though the call failed.
        assertFalse(new File(folder.getRoot(), "evil.txt").exists());

        File notZip = folder.newFile("not.zip");
        // Plain text reads as an archive with no entries, which unzip reports as an error instead
        // of extracting nothing.
        FileUtil.writeToFile(notZip.getPath(), "plain text");
        try {
            FileUtil.unzip(notZip.getPath(), target.getPath());
            fail("unzipped a file with no entries");
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("no entries"));
        }
    }

    @Test
    public void md5ChecksumsAreBase64AndVerifyTheirFile() throws Exception {
        // md5("hello") is 5d41402abc4b2a76b9719d911017c592
        assertEquals("XUFAKrxLKna5cZ2REBfFkg==", FileUtil.getStringMd5Checksum("hello"));
        File file = folder.newFile("hello.txt");
        FileUtil.writeToFile(file.getPath(), "hello");
        // A file passes with its own content's checksum and fails with another content's.
        assertTrue(FileUtil.verifyMd5Checksum(file.getPath(), "XUFAKrxLKna5cZ2REBfFkg=="));
        assertFalse(FileUtil.verifyMd5Checksum(file.getPath(), FileUtil.getStringMd5Checksum("hello!")));
    }

    @Test
    public void pathsAreJoinedAndSplitOnTheSeparator() {
        // Joining leaves exactly one separator at the seam, whether both sides, one side or
        // neither had one.
        assertEquals("/a/b", FileUtil.appendPath("/a/", "/b"));
        assertEquals("/a/b", FileUtil.appendPath("/a", "b"));
        assertEquals("/foo/bar", FileUtil.getDirectory("/foo/bar/baz.zip"));
        assertEquals("baz.zip", FileUtil.getLastPathElement("/foo/bar/baz.zip"));
        // The extension is the part after the last dot only: changeExtension replaces it, or
        // appends one when there is no dot.
        assertEquals("/foo/bar/baz.png", FileUtil.changeExtension("/foo/bar/baz.zip", "png"));
        assertEquals("baz.png", FileUtil.changeExtension("baz", "png"));
        assertEquals("zip", FileUtil.getExtension("test.zip.zip"));
        assertEquals("test.zip", FileUtil.getWithoutExtension("test.zip.zip"));
    }
}
