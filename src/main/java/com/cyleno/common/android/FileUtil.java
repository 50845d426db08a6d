/*
 * Static helpers for local files: size labels, listing, zipping and unzipping, copying, renaming
 * and deleting, path and extension strings, reading whole files or streams into bytes or UTF-8
 * strings, MD5 checksums and small writes. Zip creation either takes explicit paths or gathers
 * every regular file under a base folder through listDirectory, then streams each file into one
 * entry named relative to that base. Unzipping compares each entry's resolved path with the
 * canonical target folder before writing anything for it. The read helpers all end in
 * readInputStreamAsByteArray, and the checksum helpers end in getInputStremMd5Checksum, which
 * closes the stream it is given. The class holds only constants, so calls share no state.
 */
package com.cyleno.common.android;

import android.support.annotation.Nullable;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtil {

    /**
     * Binary units: each step is a factor of 1024, so ONE_MB is 1,048,576 bytes and ONE_GB is
     * 1,073,741,824 bytes.
     */
    public static final long ONE_KB = 1024;
    public static final long ONE_MB = ONE_KB * ONE_KB;
    public static final long ONE_GB = ONE_KB * ONE_MB;

    // Using 8k (2^13) as a constant buffer size.
    private static final int ZIP_BUF_SIZE = 8 * 1024;
    /**
     * Chunk size for streams of unknown length, and the fallback used when a caller hands in an
     * empty buffer.
     */
    private static final int READ_INPUT_STREAM_BUF_SIZE = 1024;

    /**
     * Picks the largest unit that fits at least once and truncates by integer division, so
     * 1,572,864 bytes gives "1 MB" rather than 1.5, and 1023 gives "1023 bytes". Negative sizes
     * give quotients of zero or below and land in the bytes branch.
     */
    public static String byteCountToDisplaySize(final long size) {
        String displaySize;

        if (size / ONE_GB > 0) {
            displaySize = String.valueOf(size / ONE_GB) + " GB";
        } else if (size / ONE_MB > 0) {
            displaySize = String.valueOf(size / ONE_MB) + " MB";
        } else if (size / ONE_KB > 0) {
            displaySize = String.valueOf(size / ONE_KB) + " KB";
        } else {
            displaySize = String.valueOf(size) + " bytes";
        }
        return displaySize;
    }

    /**
     * Zips the given paths, or every file below baseDirectory if no paths are given.
     *
     * @param outputFile    zip file to write
     * @param baseDirectory prefix stripped from the entry names
     * @param paths         files to add
     */
    public static void zip(String outputFile, String baseDirectory, String... paths) throws IOException {
        ArrayList<File> files;
        // A null or empty paths array means the whole tree under baseDirectory, walked
        // recursively; given paths are used as they are, and a missing one makes the list-based
        // zip throw when it opens that file.
        if (paths == null || paths.length == 0) {
            files = listDirectory(baseDirectory, true);

        } else {
            files = new ArrayList<>(paths.length);

            for (String filePath : paths) {
                File file = new File(filePath);
                files.add(file);
            }
        }
        zip(outputFile, baseDirectory, files);
    }

    /**
     * Returns only non-directory entries; subdirectories are walked depth first when recurse is
     * true and skipped otherwise. The result is never null: a missing folder or an empty tree
     * gives an empty list, in the unsorted order listFiles returns.
     */
    public static ArrayList<File> listDirectory(String dir, boolean recurse) {
        ArrayList<File> list = new ArrayList<>();
        File path = new File(dir);
        // listFiles returns null when dir is missing or not a directory, which lists nothing.
        File[] files = path.listFiles();
        if (files == null) {
            return list;
        }
        for (File file : files) {
            if (!(file.isDirectory())) {
                list.add(file);
            } else if (recurse) {
                list.addAll(listDirectory(file.getAbsolutePath(), true));
            }
        }
        return list;
    }

    /**
     * Sorts entries oldest first by lastModified; unlike listDirectory it keeps subdirectories in
     * the result and returns null when listFiles does.
     */
    public static File[] listDirectoryByLastModifiedTime(File directory) {
        File[] files = directory.listFiles();
        if (files == null) {
            return null;
        }

        Arrays.sort(files, new Comparator<File>() {

            @Override
            public int compare(File f1, File f2) {
                // Comparing as Long avoids the overflow that subtracting two long timestamps and
                // narrowing to int could cause.
                return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
            }
        });
        return files;
    }

    /**
     * With a null base nothing is stripped, so every entry is the file's bare name and folder
     * structure is lost. The array must hold at least one path: an empty or null one makes the
     * varargs zip list a null folder, and new File(null) throws NullPointerException.
     */
    public static void zipToFlat(String outputFile, String[] array) throws IOException {
        zip(outputFile, null, array);
    }

    /**
     * Compresses the given files into a zip file, naming entries relative to baseDirectory when possible.
     *
     * @param outputFile data output file
     */
    public static void zip(String outputFile, String baseDirectory, List<File> files) throws IOException {

        // Opening the output creates or truncates it before any input is read, so a bad output
        // path fails before any work is done.
        OutputStream outputStream = new FileOutputStream(outputFile);
        ZipOutputStream zipFile = new ZipOutputStream(new BufferedOutputStream(outputStream));
        // Level 9 gives the smallest archive at the highest CPU cost.
        zipFile.setLevel(Deflater.BEST_COMPRESSION);

        // One buffer serves every entry in turn.
        byte buf[] = new byte[ZIP_BUF_SIZE];

        // Entry names are taken below baseDirectory as a folder, so "/data/a" does not match
        // "/data/ab/x".
        String basePrefix = baseDirectory == null || baseDirectory.endsWith(File.separator)
                ? baseDirectory : baseDirectory + File.separator;

        try {
            for (File file : files) {

                // Each input is opened inside the outer try, so a missing file stops the loop
                // while the finally still closes the archive with the entries written so far.
                FileInputStream fileInput = new FileInputStream(file);

                BufferedInputStream origin = new BufferedInputStream(fileInput, ZIP_BUF_SIZE);

                try {
                    String abs = file.getAbsolutePath();
                    String entryName;
                    // The prefix is matched against the absolute path, so a relative baseDirectory
                    // never matches. Example: base "/data" becomes "/data/", so "/data/logs/a.txt"
                    // is stored as "logs/a.txt", while "/other/b.txt" falls back to "b.txt".
                    if (basePrefix != null && abs.startsWith(basePrefix)) {
                        entryName = abs.substring(basePrefix.length());
                    } else {
                        entryName = file.getName();
                    }
                    // Entry names must be unique within one archive; two files that map to the
                    // same name make putNextEntry throw ZipException.
                    ZipEntry entry = new ZipEntry(entryName);

                    // setting time to fixed value to make the binary file exactly reproducible

                    entry.setTime(-1);
                    zipFile.putNextEntry(entry);

                    int count;

                    // Copies in chunks of up to 8 KB until read returns -1; a zero-byte file still
                    // gets an entry with no data.
                    while ((count = origin.read(buf, 0, ZIP_BUF_SIZE)) != -1) {
                        zipFile.write(buf, 0, count);
                    }
                } finally {
                    origin.close();
                }
            }
        } finally {
            // Closing the ZipOutputStream writes the central directory and closes the buffered and
            // file streams beneath it.
            zipFile.close();
        }
    }

    /**
     * Unzips the given zip file to targetDir.
     *
     * @param filename  file to unzip
     * @param targetDir folder to unzip files to
     */
    public static void unzip(String filename, String targetDir) throws IOException {
        // The FileInputStream made here is closed when the stream overload closes the
        // ZipInputStream that wraps it.
        unzip(new FileInputStream(new File(filename)), targetDir);
    }

    /**
     * Unzips the given zip stream to targetDir.
     *
     * @param inputStream zip data to read
     * @param targetDir   folder to unzip files to
     */
    public static void unzip(InputStream inputStream, String targetDir) throws IOException {

        // Set once getNextEntry yields anything, so input that is not a zip, or a zip with no
        // entries, is reported after the loop.
        boolean hasEntries = false;

        ZipInputStream zipInput = new ZipInputStream(new BufferedInputStream(inputStream));
        try {
            // The canonical form resolves "..", symbolic links and relative parts, so it can be
            // compared with each entry's canonical path below.
            String targetPath = new File(targetDir).getCanonicalPath();

            for (ZipEntry entry; (entry = zipInput.getNextEntry()) != null; ) {

                hasEntries = true;

                byte buf[] = new byte[ZIP_BUF_SIZE];

                // Joined as text; appendPath drops one leading separator from the name, so an
                // entry "/a.txt" also lands inside targetDir.
                String outputFile = FileUtil.appendPath(targetDir, entry.getName());
                // With "/" as separator, directory entries, whose names end in "/", are skipped;
                // folders come from mkdirs for the files inside them, so an empty folder in the
                // archive is not recreated.
                if (outputFile.endsWith(File.separator)) {
                    // Entry is a directory
                    continue;
                }

                // Reject entries that would be written outside the target directory
                if (!new File(outputFile).getCanonicalPath().startsWith(targetPath + File.separator)) {
                    // Example: with target "/sd/out", an entry "../x.txt" resolves to "/sd/x.txt",
                    // which lacks the prefix "/sd/out/", so the whole unzip stops here while files
                    // from earlier entries stay on disk. The appended separator also keeps
                    // "/sd/out2/x" from passing as inside "/sd/out".
                    throw new IOException("Zip entry is outside the target directory: " + entry.getName());
                }

                // The mkdirs result is not checked; if the folder cannot be made, opening the
                // FileOutputStream below throws instead.
                File directory = new File(outputFile).getParentFile();
                if (directory != null) {
                    directory.mkdirs();
                }

                FileOutputStream fos = new FileOutputStream(outputFile);
                BufferedOutputStream outFile = new BufferedOutputStream(fos, ZIP_BUF_SIZE);

                boolean emptyFile = true;
                try {
                    // Reads from a ZipInputStream end at the end of the current entry, so this
                    // loop copies exactly one entry's data.
                    for (int count; (count = zipInput.read(buf, 0, ZIP_BUF_SIZE)) != -1; ) {

                        outFile.write(buf, 0, count);

                        emptyFile = false;
                    }
                    outFile.flush();
                } finally {
                    outFile.close();
                }

                // A zero-byte entry fails the unzip: its empty file is already written and closed,
                // and later entries are not extracted.
                if (emptyFile) {
                    throw new IOException("Zip file contains empty file: " + entry.getName());
                }
            }
        } finally {
            zipInput.close();
        }

        // Checked after the finally, so the stream is closed before this throws.
        if (!hasEntries) {
            throw new IOException("Zip file is invalid. It has no entries");
        }
    }

    public static File createTempDirectory(File parent) throws IOException {
        return createTempDirectory(parent, "temp");
    }

    /**
     * createTempFile needs a prefix of at least three characters and throws
     * IllegalArgumentException otherwise.
     */
    public static File createTempDirectory(File parent, String prefix) throws IOException {

        // createTempFile reserves a unique name in parent, or in the default temp folder when
        // parent is null, with the nanoTime value as suffix; the placeholder file is then deleted
        // so a folder can take the same name.
        File temp = File.createTempFile(prefix, Long.toString(System.nanoTime()), parent);

        if (!(temp.delete())) {
            throw new IOException("Could not delete temp file: " + temp.getAbsolutePath());
        }

        if (!(temp.mkdir())) {
            throw new IOException("Could not create temp directory: " + temp.getAbsolutePath());
        }
        return temp;
    }

    /**
     * Works depth first because File.delete removes only empty folders. Results of child deletes
     * are not checked; the return value only says whether path itself went, which fails while any
     * child remains. A missing path returns false, and so does a plain file, since listFiles gives
     * null for it and it is left in place.
     */
    public static boolean deleteDirectory(File path) {

        if (path.exists()) {
            File[] files = path.listFiles();
            if (files == null) {
                return false;
            }

            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }

        return (path.delete());
    }

    /**
     * Each result is ignored; null elements are skipped by deleteFile, but a null array throws
     * NullPointerException in the loop.
     */
    public static void deleteFiles(String... paths) {
        for (String path : paths) {
            deleteFile(path);
        }
    }

    /**
     * Removes only regular files; a folder, a missing path or null returns false and changes
     * nothing.
     */
    public static boolean deleteFile(String path) {
        boolean deleted = false;

        if (path != null) {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                deleted = file.delete();
            }
        }
        return deleted;
    }

    public static boolean deleteDirectory(String path) {
        return deleteDirectory(new File(path));
    }

    /**
     * The array sized to the file's length is passed as scratch space, so a file read in one pass
     * needs only one extra copy. An empty file gives a zero-length array, which
     * readInputStreamAsByteArray swaps for a 1024-byte one.
     */
    public static byte[] getBytesFromFile(File file) throws IOException {
        long length = file.length();

        byte[] bytes = new byte[(int) length];
        InputStream input = null;
        try {
            input = new FileInputStream(file);
            return readInputStreamAsByteArray(input, bytes);

        } finally {
            if (input != null) {
                input.close();
            }
        }
    }

    public static void copyFile(String source, String target) throws IOException {
        copyFile(new File(source), new File(target));
    }

    public static void renameFile(String source, String target) throws IOException {
        File sourceFile = new File(source);
        File targetFile = new File(target);
        // renameTo reports failure only as a boolean, so that is turned into an IOException here;
        // moves across file systems can fail this way.
        boolean success = sourceFile.renameTo(targetFile);
        if (!success) {
            throw new IOException("Rename: " + source + " to: " + target + " failed.");
        }
    }

    /**
     * Opening target with FileOutputStream truncates it, then one transferFrom call copies from
     * src to position 0. If opening target fails after the source channel is open, the finally
     * still closes the source.
     */
    public static void copyFile(final File source, File target) throws IOException {

        if (!(target.exists())) {
            target.createNewFile();
        }

        FileChannel src = null;
        FileChannel dest = null;

        try {
            src = new FileInputStream(source).getChannel();
            dest = new FileOutputStream(target).getChannel();
            dest.transferFrom(src, 0, src.size());
        } finally {
            if (src != null) {
                src.close();
            }
            if (dest != null) {
                dest.close();
            }
        }
    }

    /**
     * Only the output stream made here is closed; src stays open and belongs to the caller.
     */
    public static void copyFile(final InputStream src, final File target) throws IOException {
        final OutputStream out =
                new FileOutputStream(target);

        try {
            copyFile(src, out);
        } finally {
            out.close();
        }
    }

    /**
     * Same as the File overload, with target given as a path string; src stays open.
     */
    public static void copyFile(final InputStream src, final String targetPath) throws IOException {
        final OutputStream out =
                new FileOutputStream(targetPath);

        try {
            copyFile(src, out);
        } finally {
            out.close();
        }
    }

    /**
     * Copies until read returns zero or -1; neither stream is flushed or closed here, so the
     * caller owns both.
     */
    public static void copyFile(final InputStream src, final OutputStream target) throws IOException {
        byte buf[] = new byte[4096];
        int len;
        while ((len = src.read(buf)) > 0) {
            target.write(buf, 0, len);
        }
    }

    /**
     * Get directory of given path: "/foo/bar/baz" -> "/foo/bar"
     *
     * @param path input path
     * @return the directory path
     */
    public static String getDirectory(String path) {
        // A path with no separator comes back whole, not empty. Examples: "/foo" gives "" because
        // the separator is at index 0, and "/foo/bar/" gives "/foo/bar".
        int lastPathElementIndex = path.lastIndexOf(File.separator);

        if (lastPathElementIndex != -1) {
            return path.substring(0, lastPathElementIndex);
        } else {
            return path;
        }
    }

    public static String getLastPathElement(String path) {
        // A trailing separator yields "", so "/foo/bar/" gives ""; with no separator the path
        // itself comes back.
        int lastPathElementIndex = path.lastIndexOf(File.separator);

        if (lastPathElementIndex != -1) {
            return path.substring(lastPathElementIndex + 1);
        } else {
            return path;
        }
    }

    /**
     * Simply appends path and filename, separated by the default file separator ('/')
     *
     * @param path directory path
     * @param filename filename
     * @return String
     */
    public static String appendPath(String path, String filename) {

        // Exactly one separator joins the parts: "/a" with "b" and "/a/" with "/b" both give
        // "/a/b". Only one leading separator is removed from filename, so "/a/" with "//b" gives
        // "/a//b".
        StringBuilder result = new StringBuilder(path);
        if (!path.endsWith(File.separator)) {
            result.append(File.separator);
        }

        result.append(filename.startsWith(File.separator) ? filename.substring(1) : filename);

        return result.toString();
    }

    /**
     * Replaces the part after the last dot of the file name with newExtension.
     * If no extension could be found, "." and newExtension are appended.
     * Example: "/foo/bar/baz.foo" -> "/foo/bar/baz.png"
     * 
     * @param filename the filename
     * @param newExtension the new extension
     * @return the file name including the changed extension
     */
    public static String changeExtension(String filename, String newExtension) {
        // The dot is kept and only what follows the last dot is replaced, so "a.tar.gz" with "zip"
        // gives "a.tar.zip".
        int pos = filename.lastIndexOf(".");

        String result;
        if (pos != -1) {
            StringBuilder builder = new StringBuilder(filename.substring(0, pos + 1));
            builder.append(newExtension);
            result = builder.toString();
        } else {
            result = filename + "." + newExtension;
        }

        return result;
    }

    /**
     * Inputs that StringUtil.isEmptyOrNull accepts give ""; otherwise the text after the last dot
     * is returned, so "a.tar.gz" gives "gz", a trailing dot gives "" and no dot gives "".
     */
    public static String getExtension(String filename) {
        String result;
        if (StringUtil.isEmptyOrNull(filename)) {
            result = "";
        } else {
            int pos = filename.lastIndexOf(".");
            result = pos != -1 ? filename.substring(pos + 1) : "";
        }
        return result;
    }

    /**
     * Removes the extenstion of the filename. If no extension was found the filename is returned unchanged.
     * Example: "/foo/bar/baz.foo" -> "/foo/bar/baz"
     * Always the last dot gets removed, so for "d:\\test.zip.zip" the result will be "d:\\test.zip"
     * 
     * @param filename the filename to process
     * @return the filename and extension without the extension
     */
    public static String getWithoutExtension(String filename) {
        // Unlike getExtension, a null filename throws NullPointerException here.
        int pos = filename.lastIndexOf(".");

        return pos != -1 ? filename.substring(0, pos) : filename;
    }

    public static String lastElementOfPath(final String filePath) {
        // With no separator pos is -1 and pos + 1 is 0, so the whole path comes back, matching
        // getLastPathElement without a branch.
        int pos = filePath.lastIndexOf(File.separator);
        return filePath.substring(pos + 1);
    }

    public static void printFile(final String filePath, final PrintWriter writer) throws IOException {
        BufferedReader input = new BufferedReader(new FileReader(new File(filePath)));
        // Lines are copied while ready() reports input; each one is reprinted with the writer's
        // own line separator, so the file's original line endings are not kept.
        while (input.ready()) {
            writer.println(input.readLine());
        }
        input.close();
    }

    public static String readFileAsString(String filePath) throws IOException {
        // With no buffer given, the two-argument overload sizes one from the file length.
        return readFileAsString(filePath, null);
    }

    public static String readFileAsString(String filePath, @Nullable byte[] buffer) throws IOException {
        File f = new File(filePath);
        FileInputStream fIn = new FileInputStream(f);

        try {
            // The file's current size sets the scratch buffer, so a file read in one pass needs
            // one chunk; a caller's buffer is scratch only, since the returned text comes from a
            // fresh array.
            return readInputStreamAsString(fIn, buffer == null ? new byte[(int) fIn.getChannel().size()] : buffer);
        } finally {
            if (fIn != null) {
                fIn.close();
            }
        }
    }

    /**
     * Reads to end of stream and decodes as UTF-8; the stream is not closed here.
     */
    public static String readInputStreamAsString(final InputStream inputStream) throws IOException {

        byte[] buffer = new byte[READ_INPUT_STREAM_BUF_SIZE];

        return readInputStreamAsString(inputStream, buffer);
    }

    public static String readInputStreamAsString(final InputStream inputStream, final byte[] buffer) throws IOException {
        // Decoding happens only after the whole stream is read, so a multi-byte UTF-8 character
        // split across two reads still decodes correctly.
        return new String(readInputStreamAsByteArray(inputStream, buffer), "UTF-8");
    }

    public static byte[] readInputStreamAsByteArray(final InputStream is) throws IOException {
        byte[] buffer = new byte[READ_INPUT_STREAM_BUF_SIZE];

        return readInputStreamAsByteArray(is, buffer);
    }

    /**
     * Reads until -1 into a growing ByteArrayOutputStream and returns a new array, so the buffer
     * may be any size. Example: a 2500-byte stream with the default 1024-byte buffer usually takes
     * reads of 1024, 1024 and 452 bytes, then -1.
     */
    public static byte[] readInputStreamAsByteArray(final InputStream is, final byte[] buffer) throws IOException {
        // A zero-length buffer would never reach end of stream
        byte[] readBuffer = buffer.length > 0 ? buffer : new byte[READ_INPUT_STREAM_BUF_SIZE];
        ByteArrayOutputStream outStream = null;
        try {
            outStream = new ByteArrayOutputStream();
            int nRead;
            while ((nRead = is.read(readBuffer, 0, readBuffer.length)) != -1) {
                outStream.write(readBuffer, 0, nRead);
            }
            outStream.flush();

            return outStream.toByteArray();
        } finally {
            if (outStream != null) {
                outStream.close();
            }
        }
    }

    // Can be tested with filename "blafoo#.txt"
    public static String sanitizeFilename(final String name) {
        // Each character outside word characters (letters, digits, underscore) and . - : ; #
        // becomes one underscore, so "my file/1.txt" becomes "my_file_1.txt".
        String result = name.replaceAll("[^\\w\\.\\-\\:\\;\\#\\_]", "_");

        // A name of only "." or ".." would mean the current or parent folder, so it becomes "_";
        // "..." is left alone.
        if (result.equals(".") || result.equals("..")) {
            result = "_";
        }

        return result;
    }

    public static String getFileMd5Checksum(String file) throws NoSuchAlgorithmException, IOException {
        // The stream opened here is closed by getInputStremMd5Checksum.
        InputStream is = new FileInputStream(file);
        return getInputStremMd5Checksum(is);
    }

    public static String getStringMd5Checksum(String value) throws NoSuchAlgorithmException,
            UnsupportedEncodingException, IOException {
        // Hashes the UTF-8 bytes, so the text gives the same checksum as a file holding exactly
        // those bytes.
        InputStream is = new ByteArrayInputStream(value.getBytes("UTF-8"));
        return getInputStremMd5Checksum(is);
    }

    /**
     * Feeds every chunk read to the digest until -1, then closes input whether reading ended or
     * failed, so callers must not reuse the stream.
     */
    public static String getInputStremMd5Checksum(InputStream input) throws NoSuchAlgorithmException, IOException {
        byte[] buffer = new byte[READ_INPUT_STREAM_BUF_SIZE];

        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        int numRead;

        try {
            do {
                numRead = input.read(buffer);
                if (numRead > 0) {
                    messageDigest.update(buffer, 0, numRead);
                }
            } while (numRead != -1);
        } finally {
            input.close();
        }

        byte[] digest = messageDigest.digest();
        // The digest is returned as Base64, not hex, so a 16-byte MD5 gives a 24-character string
        // ending in "==", with no line break.
        return Base64.encodeToString(digest, Base64.NO_WRAP);
    }

    public static boolean verifyMd5Checksum(String file, String checksum) throws NoSuchAlgorithmException,
            IOException {
        // checksum is expected in the Base64 form getFileMd5Checksum returns.
        String md5 = getFileMd5Checksum(file);

        return md5.equalsIgnoreCase(checksum);
    }

    public static boolean fileExists(String name) {
        return new File(name).exists();
    }

    public static boolean isDirectory(String name) {
        return new File(name).isDirectory();
    }

    /**
     * Without createParents, mkdir fails when the parent is missing; both calls return false when
     * the folder already exists.
     */
    public static boolean createDirectory(String dir, boolean createParents) {
        File file = new File(dir);
        return createParents ? file.mkdirs() : file.mkdir();
    }

    /**
     * For /foo/bar.png returns the absolute path of /foo/bar2.png, or of /foo/bar3.png if /foo/bar2.png
     * exists too, and so on; null if no free name below 1000 was found.
     */
    public static String getNextSequencedFileName(String path) {
        // Numbering starts at 2 and the unnumbered path itself is not checked. Example:
        // "/foo/bar.png" tries "/foo/bar2.png", then "/foo/bar3.png", up to 999.
        String extension = getExtension(path);
        String filename = FileUtil.getWithoutExtension(path);
        String result = null;
        for (int i = 2; i < 1000; i++) {
            File file = new File(filename + i + "." + extension);
            if (!file.exists()) {
                result = file.getAbsolutePath();
                break;
            }
        }
        return result;
    }

    /**
     * Creates or truncates target and writes data encoded as UTF-8.
     */
    public static void writeToFile(String target, String data) throws IOException {
        BufferedWriter out =
                new BufferedWriter(
                        new OutputStreamWriter(new FileOutputStream(target), "UTF-8"));

        out.write(data);
        out.close();
    }

    /**
     * FileWriter in append mode uses the default charset, while writeToFile names UTF-8
     * explicitly.
     */
    public static void appendFile(File targetFile, String text) throws IOException {
        BufferedWriter out =
                new BufferedWriter(
                        new FileWriter(targetFile, true));

        out.write(text);
        out.close();
    }

    /**
     * Copies is to target in 1 KB chunks; closing the buffered wrapper also closes is, so the
     * caller must not reuse it.
     */
    public static void writeToFile(String target, InputStream is) throws IOException {
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(target));

        byte data[] = new byte[READ_INPUT_STREAM_BUF_SIZE];

        BufferedInputStream in = new BufferedInputStream(is);

        int count;

        try {
            while ((count = in.read(data, 0, data.length)) != -1) {
                if (count > 0) {
                    out.write(data, 0, count);
                }
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Counting starts at 1 and stops at the first name not on disk: with dir "/d", prefix "log"
     * and suffix ".txt", an existing "/d/log1.txt" gives "/d/log2.txt". The file is not created,
     * so two calls before any write return the same name.
     */
    public static File generateNewFile(String dir, String prefix, String suffix) {
        File result;
        int counter = 0;
        do {

            counter++;
            result = new File(dir + "/" + prefix + counter + suffix);

        } while (result.exists());

        return result;
    }
}
