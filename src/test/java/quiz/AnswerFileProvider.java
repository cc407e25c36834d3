/*
 * Serves one fixed text file to code that reads a picked content URI. Whatever URI is asked about,
 * query reports one file named answer.txt with the byte length of CONTENT, and openFile returns
 * CONTENT. The write methods do nothing.
 */
package quiz;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** The file a learner picks as the answer to a subjective question: "answer.txt", 11 bytes. */
public class AnswerFileProvider extends ContentProvider {

    static final byte[] CONTENT = "hello world".getBytes(StandardCharsets.UTF_8);

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Ignores projection, selection and sort order; the size is stored as a long, so a reader
        // calling getLong gets 11.
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{"answer.txt", (long) CONTENT.length});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            // Each open writes a fresh temp file and hands out a read-only descriptor to it. An
            // IOException is rethrown as FileNotFoundException, the only checked exception
            // openFile may declare.
            File file = File.createTempFile("answer", ".txt");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(CONTENT);
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    @Override
    public String getType(Uri uri) {
        return "text/plain";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
