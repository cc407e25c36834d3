/*
 * Decrypts and locates the files of one downloaded course, reading from either a plain directory
 * or a storage-access document folder; a non-null document always selects the document path. The
 * factories set the static instance, so the last folder opened is the one other code reaches
 * through it. Every read goes through exists, open, read or uriOf for lookup, and through
 * decryptBytes, which derives the key from the current user id and this courseId on each call.
 * Record readers return "" for a missing record, media lookups return null, and getResponse
 * returns null for a missing assessment file.
 */
package com.galridex.reader.utility;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import androidx.documentfile.provider.DocumentFile;

import com.galridex.applicationlevel.ApplicationLevel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;

/**
 * Reads a downloaded course: the folder <download dir>/<userId>/<courseId> (or an SAF document
 * folder), as the course package and the item downloads unpack into it.
 * <ul>
 * <li>{@code <id>.enc}: an encrypted JSON record; the course's contents under the course id, a PDF
 * item's details, an assessment.</li>
 * <li>{@code <id>.json}: a media item's details as the app saved them (plain).</li>
 * <li>{@code <itemId>/<itemId>.mp4}, {@code .mp3}: a video or audio; {@code <itemId>/open_book.pdf}
 * or {@code book.pdf}: a PDF; {@code <assessmentId>/<name>}: an encrypted file of an assessment.</li>
 * </ul>
 * Encrypted data is AES/CBC/PKCS5Padding: a 16-byte IV followed by the ciphertext, with the key
 * SHA-256("<userId>:<courseId>"); an encrypted string is that data in Base64. A manager made
 * without a course decrypts strings sent for no course (key SHA-256("<userId>:")).
 */
public class CourseDecryptManager {

    /** The manager last made for a course folder; cleared by release. */
    public static CourseDecryptManager instance;

    /**
     * Empty for the no-course manager, which makes the key input end in the colon.
     */
    private final String courseId;
    private final File dir;
    private final Context context;
    private final DocumentFile document;

    /**
     * Leaves instance untouched and sets no folder or document. decrypt is the one public method
     * that reads no files.
     */
    public CourseDecryptManager() {
        this("", null, null, null);
    }

    private CourseDecryptManager(String courseId, File dir, Context context, DocumentFile document) {
        this.courseId = courseId;
        this.dir = dir;
        this.context = context;
        this.document = document;
    }

    public static CourseDecryptManager fromPath(String courseId, String path) {
        instance = new CourseDecryptManager(courseId, new File(path), null, null);
        return instance;
    }

    public static CourseDecryptManager fromDocumentFile(Context context, String courseId, DocumentFile folder) {
        // The application context is kept rather than the caller's, so holding the manager in the
        // static field does not hold an activity.
        instance = new CourseDecryptManager(courseId, null, context.getApplicationContext(), folder);
        return instance;
    }

    public static void release(Context context) {
        instance = null;
    }

    private Cipher cipher(byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException {
        // The user id is read on each call, so the key follows whoever is signed in at decrypt
        // time. The 32-byte digest gives an AES-256 key.
        byte[] key = MessageDigest.getInstance("SHA-256")
                .digest((ApplicationLevel.getInstance().getUserId() + ":" + courseId).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private byte[] decryptBytes(byte[] data) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException, IOException {
        try {
            // The first 16 bytes are the IV and the rest is ciphertext. For example, a 48-byte
            // record decrypts 32 bytes of ciphertext to at most 31 plaintext bytes.
            return cipher(Arrays.copyOfRange(data, 0, 16)).doFinal(data, 16, data.length - 16);
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            throw new IOException("Cannot decrypt course data", e);
        }
    }

    /** Decrypts a string the server sent encrypted (Base64 of IV and ciphertext). */
    public String decrypt(String value) {
        try {
            return new String(decryptBytes(Base64.decode(value, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IOException e) {
            // All failures become unchecked exceptions. Callers of decrypt need no
            // checked-exception handling, but bad input ends in a thrown IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    private boolean exists(String name) {
        if (document != null) {
            // findFile matches a single name inside this folder only, so exists suits top-level
            // names such as <id>.enc, not paths.
            return document.findFile(name) != null;
        }
        return new File(dir, name).isFile();
    }

    private InputStream open(String name) throws IOException {
        if (document != null) {
            DocumentFile file = document.findFile(name);
            if (file == null) {
                throw new IOException("Missing " + name);
            }
            return context.getContentResolver().openInputStream(file.getUri());
        }
        return new FileInputStream(new File(dir, name));
    }

    private Uri uriOf(String name) {
        if (document != null) {
            DocumentFile file = document;
            // Each path segment is looked up in turn, and a missing segment turns the rest into
            // null. For example, item/book.pdf with no item folder gives null.
            for (String part : name.split("/")) {
                file = file == null ? null : file.findFile(part);
            }
            return file == null ? null : file.getUri();
        }
        File file = new File(dir, name);
        return file.exists() ? Uri.fromFile(file) : null;
    }

    private byte[] read(String name) throws IOException {
        try (InputStream in = open(name)) {
            return IOUtils.toByteArray(in);
        }
    }

    /** The decrypted JSON record <id>.enc (the course's contents when id is the course id); "" when absent. */
    public String decryptFile(String id) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        // A missing record is reported as "" instead of an exception, so callers must treat an
        // empty string as absent.
        if (!exists(id + ".enc")) {
            return "";
        }
        try {
            return new String(decryptBytes(read(id + ".enc")), StandardCharsets.UTF_8);
        } catch (InvalidAlgorithmParameterException e) {
            throw new IOException("Cannot decrypt " + id, e);
        }
    }

    /** A PDF item's details: url, allowDownload, allowWatermark, p (its password), availability. */
    public String getPdfItemDetails(String itemId) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        return decryptFile(itemId);
    }

    /** A video or audio item's details ("galridex:resource"): the saved <id>.json, else its record. */
    public String getMediaItemDetails(String itemId) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        // The plain copy saved by the app takes precedence over the encrypted record.
        if (exists(itemId + ".json")) {
            return new String(read(itemId + ".json"), StandardCharsets.UTF_8);
        }
        return decryptFile(itemId);
    }

    /** The PDF file of an item: the downloadable copy when there is one, else the read-only one. */
    public String getPdfPath(String itemId) {
        Uri open = uriOf(itemId + "/open_book.pdf");
        // open_book.pdf is tried first, so when both files exist the downloadable copy is
        // returned.
        Uri uri = open != null ? open : uriOf(itemId + "/book.pdf");
        if (uri == null) {
            return new File(new File(dir, itemId), "book.pdf").getAbsolutePath();
        }
        // A file Uri becomes a plain path and a document Uri becomes its string. For example, dir
        // /x/u1/c1 with only i9/book.pdf gives "/x/u1/c1/i9/book.pdf".
        return "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
    }

    public Uri getVideoUri(String itemId) {
        return uriOf(itemId + "/" + itemId + ".mp4");
    }

    public Uri getAudioUri(String itemId) {
        return uriOf(itemId + "/" + itemId + ".mp3");
    }

    /** An assessment's file (image, style sheet...) for its web view, decrypted. */
    public WebResourceResponse getResponse(String url, String assessmentId, String name) throws IOException,
            NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {
        String path = assessmentId + "/" + name;
        byte[] data;
        // Document folders are walked two levels by hand, because exists and open take only
        // top-level names.
        if (document != null) {
            DocumentFile folder = document.findFile(assessmentId);
            DocumentFile file = folder == null ? null : folder.findFile(name);
            if (file == null) {
                return null;
            }
            try (InputStream in = context.getContentResolver().openInputStream(file.getUri())) {
                data = IOUtils.toByteArray(in);
            }
        } else {
            if (!new File(dir, path).isFile()) {
                return null;
            }
            data = read(path);
        }
        // The type comes from the request URL's extension: ".../a.png" gives image/png. An unknown
        // extension falls back to application/octet-stream.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // The whole file is decrypted into memory before the WebView receives it as a stream.
        return new WebResourceResponse(mimeType == null ? "application/octet-stream" : mimeType, "UTF-8",
                new ByteArrayInputStream(decryptBytes(data)));
    }
}
