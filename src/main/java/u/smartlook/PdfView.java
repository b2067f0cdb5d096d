/*
 * Renders a WebView's content to an A4 PDF file and opens a saved PDF in a viewer the user picks.
 * Both public entry points first check write-storage permission on Android 6.0 and later. If the
 * permission is missing, they request it and stop, so the caller must retry after the activity
 * receives the result for request code 101. Print results come back through Callback, carrying
 * either the saved path or a failure.
 */
package u.smartlook;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.print.PdfPrint;
import android.print.PrintAttributes;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import java.io.File;

public class PdfView {
    private static final int REQUEST_CODE = 101;

    public static void createWebPrintJob(Activity activity, WebView webView, File folder, String fileName, final Callback callback) {

        PrintAttributes printAttributes = null;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When the permission is missing, failure is reported at once, before the user has
            // answered the permission prompt.
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
                callback.failure();
                return;
            }
        }

        String jobName = activity.getString(R.string.app_name)+" Document";


        // Below KitKat the attributes stay null and neither print branch below runs, so the
        // callback is never called.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Requests A4 paper at 600 by 600 dpi and allows zero minimum margins.
            printAttributes = new PrintAttributes.Builder()
                    .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                    .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        }

        PdfPrint pdfPrint = new PdfPrint(printAttributes);

        // Lollipop and later pass the job name to the print adapter, while KitKat uses the older
        // overload that takes no arguments.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pdfPrint.print(webView.createPrintDocumentAdapter(jobName), folder, fileName, new PdfPrint.CallbackPrint() {
                @Override
                public void success(String path) {
                    callback.success(path);
                }

                @Override
                public void onFailure() {
                    callback.failure();
                }
            });
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            pdfPrint.print(webView.createPrintDocumentAdapter(), folder, fileName, new PdfPrint.CallbackPrint() {
                @Override
                public void success(String path) {
                    callback.success(path);
                }

                @Override
                public void onFailure() {
                    callback.failure();
                }
            });
        }

    }

    /**
     * Opens the PDF at pdfSaveTo once permission is held. Without permission, the request is
     * raised and nothing opens.
     */
    public static void openPdfFile(Activity activity, String pdfName, String pdfAuthor, String pdfSaveTo) {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
                return;
            }
        }

        fileChooser(activity, pdfSaveTo);
    }

    private static void fileChooser(Activity activity, String pdfSaveTo) {
        File file = new File (pdfSaveTo);
        // A FileProvider content URI under this authority, together with the read grant flag set
        // below, lets the viewer app read the file without a raw file path.
        Uri uri = FileProvider.getUriForFile(activity, "f.u.lotuspro.fileprovider", file);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent viewer = Intent.createChooser(intent, "Open File");
        try {
            activity.startActivity(viewer);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public interface Callback {
        void success(String path);
        void failure();
    }
}
