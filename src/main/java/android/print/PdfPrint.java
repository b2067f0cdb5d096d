/*
 * Drives a PrintDocumentAdapter through its two stages, layout and then write, and saves the
 * result as a PDF file on disk. print asks the adapter to lay out with the stored attributes. Only
 * when layout finishes does it create the folder and file, open a read-write descriptor and ask
 * for every page. The descriptor is opened in the layout callback and closed in whichever write
 * callback runs, and each outcome ends in one call on the CallbackPrint.
 */
package android.print;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

/**
 * Writes what a PrintDocumentAdapter (e.g. a WebView's) renders to a PDF file. It lives in package
 * android.print because the constructors of LayoutResultCallback and WriteResultCallback are
 * hidden from other packages in the SDK stubs.
 */
public class PdfPrint {

    /**
     * The attributes (media size, resolution, margins) used for every layout this object runs;
     * they are set once in the constructor.
     */
    private final PrintAttributes printAttributes;

    public PdfPrint(PrintAttributes printAttributes) {
        this.printAttributes = printAttributes;
    }

    /**
     * Receives the outcome of print. success gets the absolute path of the written file, and
     * onFailure covers layout, file and write errors without any detail.
     */
    public interface CallbackPrint {
        void success(String path);

        void onFailure();
    }

    /**
     * Lays out and writes all pages of the adapter to folder/fileName, then reports the absolute
     * path of the file, or a failure.
     */
    public void print(final PrintDocumentAdapter printAdapter, final File folder, final String fileName,
                      final CallbackPrint callback) {
        // A null old-attributes argument makes this a first layout. The null CancellationSignal
        // means layout cannot be cancelled, and the null bundle passes no extras.
        printAdapter.onLayout(null, printAttributes, null, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                final File file = new File(folder, fileName);
                final ParcelFileDescriptor descriptor;
                try {
                    // The boolean results of mkdirs and createNewFile are ignored; if the file
                    // still does not exist, open below throws and the catch reports failure.
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    // A file that already exists at this path is reused, not deleted first.
                    descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailure();
                    return;
                }
                // Asks for all pages in one write. The new CancellationSignal is not kept
                // anywhere, so nothing here can cancel the write.
                printAdapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, descriptor, new CancellationSignal(),
                        new PrintDocumentAdapter.WriteResultCallback() {
                            @Override
                            public void onWriteFinished(PageRange[] pages) {
                                super.onWriteFinished(pages);
                                // Closed on both write outcomes, so the descriptor opened in
                                // onLayoutFinished does not outlive the job.
                                closeQuietly(descriptor);
                                callback.success(file.getAbsolutePath());
                            }

                            @Override
                            public void onWriteFailed(CharSequence error) {
                                super.onWriteFailed(error);
                                closeQuietly(descriptor);
                                callback.onFailure();
                            }
                        });
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                // No file was opened on this path, so there is nothing to close.
                super.onLayoutFailed(error);
                callback.onFailure();
            }
        }, null);
    }

    /**
     * Close errors are swallowed because the write callback has already decided the outcome.
     */
    private static void closeQuietly(ParcelFileDescriptor descriptor) {
        try {
            descriptor.close();
        } catch (IOException ignored) {
        }
    }
}
