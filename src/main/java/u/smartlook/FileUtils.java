/*
 * Static file helpers. openFile opens a file in another app through a FileProvider URI, with a
 * MIME type chosen from its name. getAppPath builds a folder path on external storage named after
 * the app. copy and move transfer a file, shrinking images to at most 700 px and re-encoding them
 * as JPEG. getExtension reads a lowercase extension, and isValidExtension checks it against a
 * fixed list. copy and move choose the image path with getExtension on the destination name, not
 * on the source contents.
 */
package u.smartlook;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class FileUtils {
    /**
     * Lowercase extensions without a dot; isValidExtension matches them exactly and
     * case-sensitively, so "JPG" passes only after lowercasing, as getExtension does.
     */
    private static final String[] extensions =
            {"avi", "3gp", "mp4", "mp3", "jpeg", "jpg", "gif", "png", "pdf", "docx", "doc", "xls", "xlsx", "csv", "ppt", "pptx", "txt", "zip", "rar"};

    public static void openFile(Context context, File url) throws ActivityNotFoundException, IOException {
        // The authority must equal the package name plus ".fileprovider" as the provider declares
        // it; a file outside the provider's configured paths makes getUriForFile throw
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(
                context,
                context.getApplicationContext()
                        .getPackageName() + ".fileprovider", url);
        String url1 = url.toString();
        url1 = url1.toLowerCase();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Only the app that handles this intent gets read access to the file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // These are substring tests on the whole lowercased path, tried in order, so the first
        // match wins: "a.docx" is caught by ".doc", "a.pptx" by ".ppt", and a ".png" gets
        // "image/jpeg". A dotted folder name can also match.
        if (url1.toLowerCase().toLowerCase().contains(".doc")
                || url1.toLowerCase().contains(".docx")) {
            // Word document
            intent.setDataAndType(uri, "application/msword");
        } else if (url1.toLowerCase().contains(".pdf")) {
            // PDF file
            intent.setDataAndType(uri, "application/pdf");
        } else if (url1.toLowerCase().contains(".ppt") || url1.toLowerCase().contains(".pptx")) {
            // Powerpoint file
            intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
        } else if (url1.toLowerCase().contains(".xls") || url1.toLowerCase().contains(".xlsx")) {
            // Excel file
            intent.setDataAndType(uri, "application/vnd.ms-excel");
        } else if (url1.toLowerCase().contains(".zip") || url1.toLowerCase().contains(".rar")) {
            // Archive file
            intent.setDataAndType(uri, url1.contains(".zip") ? "application/zip" : "application/x-rar-compressed");
        } else if (url1.toLowerCase().contains(".rtf")) {
            // RTF file
            intent.setDataAndType(uri, "application/rtf");
        } else if (url1.toLowerCase().contains(".wav") || url1.toLowerCase().contains(".mp3")) {
            // Audio file
            intent.setDataAndType(uri, "audio/*");
        } else if (url1.toLowerCase().contains(".gif")) {
            // GIF file
            intent.setDataAndType(uri, "image/gif");
        } else if (url1.toLowerCase().contains(".jpg") ||
                url1.toLowerCase().contains(".jpeg") || url1.toLowerCase().contains(".png")) {
            // JPG or PNG file
            intent.setDataAndType(uri, "image/jpeg");
        } else if (url1.toLowerCase().contains(".txt")) {
            // Text file
            intent.setDataAndType(uri, "text/plain");
        } else if (url1.toLowerCase().contains(".3gp") || url1.toLowerCase().contains(".mpg") ||
                url1.toLowerCase().contains(".mpeg") ||
                url1.toLowerCase().contains(".mpe") || url1.toLowerCase().contains(".mp4") ||
                url1.toLowerCase().contains(".avi")) {
            // Video files
            intent.setDataAndType(uri, "video/*");
        } else {
            // Unknown type: Android lets the user choose from all installed apps
            intent.setDataAndType(uri, "*/*");
        }
        // The new-task flag allows starting from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With no app for the chosen type this throws ActivityNotFoundException, which is passed
        // on to the caller.
        context.startActivity(intent);
    }

    /**
     * Returns the external storage root plus the app_name string and a trailing separator, e.g.
     * "<root>/AppName/". mkdir creates only that last folder, and its result is not checked.
     */
    public static String getAppPath(Context context) {
        File dir = new File(
                Environment.getExternalStorageDirectory()
                        + File.separator
                        + context.getResources().getString(R.string.app_name)
                        + File.separator
        );
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir.getPath() + File.separator;
    }

    /**
     * Copies src to dst. If dst has an image extension, the image is decoded, scaled down so that
     * its longer side is at most 700 px, keeping its aspect ratio, and written as JPEG at quality
     * 90 whatever the extension says. For example, 1000x500 becomes 700x350. Any failure is
     * silently ignored.
     */
    public static void copy(File src, File dst) {
        try {
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);
            // The destination name decides the path: a .png copied to a .bin name is copied byte
            // for byte.
            String ext = getExtension(dst.getPath());
            if (ext.equals("jpeg") || ext.equals("jpg") || ext.equals("gif") || ext.equals("png")) {
                Bitmap myBitmap = BitmapFactory.decodeFile(src.getPath());
                int img_width = myBitmap.getWidth();
                int img_height = myBitmap.getHeight();
                int max_res = 700;
                Bitmap scaled_bitmap;
                if (img_width > max_res) {
                    if (img_height > max_res) {
                        // Integer division truncates, e.g. 1000x333 gives 700x233 because 333 *
                        // 700 / 1000 = 233.1; a square 1000x1000 gives 700x700.
                        scaled_bitmap = Bitmap.createScaledBitmap(myBitmap, img_width >= img_height ? max_res : img_width * max_res / img_height,
                                img_height >= img_width ? max_res : img_height * max_res / img_width, true);
                    } else {
                        scaled_bitmap = Bitmap.createScaledBitmap(myBitmap, max_res, img_height * max_res / img_width, true);
                    }
                } else {
                    if (img_height > max_res) {
                        scaled_bitmap = Bitmap.createScaledBitmap(myBitmap, img_width * max_res / img_height, max_res, true);
                    } else {
                        // Images within 700 px keep their size but are still re-encoded as JPEG
                        // below.
                        scaled_bitmap = Bitmap.createScaledBitmap(myBitmap, img_width, img_height, true);
                    }
                }
                scaled_bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                // Transfer bytes from in to out
                byte[] buf = new byte[4096];
                int len;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
            in.close();
            out.close();
        } catch (Exception e) {
        }
    }

    /**
     * Like copy: an image with either side over 700 px is scaled down so that its longer side is
     * 700 px, keeping its aspect ratio. src is deleted only if no exception happens first.
     */
    public static void move(File src, File dst) {
        try {
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);
            // As in copy, the destination's extension chooses between re-encoding and a byte copy.
            String ext = getExtension(dst.getPath());
            if (ext.equals("jpeg") || ext.equals("jpg") || ext.equals("gif") || ext.equals("png")) {
                //aggresive compression in existing image.,
                Bitmap myBitmap = BitmapFactory.decodeFile(src.getPath());
                int img_width = myBitmap.getWidth();
                int img_height = myBitmap.getHeight();
                int max_res = 700;
                Bitmap scaled_bitmap;
                // This one test gives the same sizes as copy's nested branches, e.g. 500x1000
                // becomes 350x700.
                if (img_width > max_res || img_height > max_res) {
                    scaled_bitmap = Bitmap.createScaledBitmap(myBitmap, img_width >= img_height ? max_res : img_width * max_res / img_height,
                            img_height >= img_width ? max_res : img_height * max_res / img_width, true);
                } else {
                    // The decoded bitmap is reused as it is, but it is still written as JPEG.
                    scaled_bitmap = myBitmap;
                }
                scaled_bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                // Transfer bytes from in to out
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
            in.close();
            out.close();
            //now deleting file..,
            src.delete();
        } catch (Exception e) {
        }
    }

    /**
     * Expects the extension without its dot, as getExtension returns it.
     */
    public static boolean isValidExtension(String extension) {
        return Arrays.asList(extensions).contains(extension);
    }

    /**
     * Returns the lowercased text after the last dot: "photo.JPG" gives "jpg" and "a.tar.gz" gives
     * "gz". "dir.v2/file" gives "v2/file", a trailing dot gives "", and a path with no dot gives
     * "".
     */
    public static String getExtension(String filePath) {
        if (filePath.contains(".")) {
            int extensionPos = filePath.lastIndexOf(".");
            int lastPos = filePath.length();
            String extension = filePath.substring(extensionPos + 1, lastPos);
            extension = extension.toLowerCase();
            return extension;
        } else {
            return "";
        }
    }
}
