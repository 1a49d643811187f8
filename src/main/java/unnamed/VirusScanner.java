/*
 * Maps a VirusBean to and from a JSON object with six keys and stores it as UTF-8 bytes in a file
 * under the app's private files directory. VirusRecordManager chooses each file's name; this class
 * lists the directory, reads one file in full and writes one file. Read failures become null and
 * write failures become IOException, so callers handle one failure form per direction.
 */
package unnamed;

import android.content.Context;

import com.dravabex.security.scan.result.bean.VirusBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Reads and writes the virus records: one JSON file per virus under files/virus_records.
 */
public class VirusScanner {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    static File getRecordDir(Context context) {
        return new File(context.getFilesDir(), "virus_records");
    }

    /** The record files' paths, sorted; empty when there is none. */
    public static String[] listVirusPaths(Context context) {
        // listFiles returns null when the directory does not exist yet, for example before the
        // first save; that case becomes an empty array.
        File[] files = getRecordDir(context).listFiles();
        if (files == null) {
            return new String[0];
        }
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
        // Sorting gives a stable order, since listFiles guarantees none.
        java.util.Arrays.sort(paths);
        return paths;
    }

    /** The virus in a record file, or null when the file cannot be read. */
    public static VirusBean loadVirusBean(Context context, String path) {
        try {
            File file = new File(path);
            // The buffer is sized from the file length. The loop below keeps reading until the
            // buffer is full or the stream ends, because a single read may return fewer bytes.
            byte[] data = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) break;
                    read += n;
                }
            } finally {
                in.close();
            }
            JSONObject json = new JSONObject(new String(data, UTF8));
            VirusBean bean = new VirusBean();
            // Passing null as the fallback keeps an absent key as null, matching how saveVirusBean
            // writes a null field.
            bean.packageName = json.optString("packageName", null);
            bean.appName = json.optString("appName", null);
            bean.virusName = json.optString("virusName", null);
            bean.path = json.optString("path", null);
            // A missing array stays null; a present one is copied element by element into a String
            // array of the same length.
            bean.categories = toArray(json.optJSONArray("categories"));
            bean.permissions = toArray(json.optJSONArray("permissions"));
            return bean;
        } catch (IOException e) {
            return null;
        } catch (JSONException e) {
            return null;
        }
    }

    static void saveVirusBean(File file, VirusBean bean) throws IOException {
        try {
            JSONObject json = new JSONObject();
            // org.json drops a key whose value is null, so a null field is written as absent and
            // read back as null.
            json.put("packageName", bean.packageName);
            json.put("appName", bean.appName);
            json.put("virusName", bean.virusName);
            json.put("path", bean.path);
            // toJson turns a null array into [], so null categories or permissions are read back
            // as zero-length arrays, not null.
            json.put("categories", toJson(bean.categories));
            json.put("permissions", toJson(bean.permissions));
            // mkdirs creates virus_records on the first save. Its result is not checked, so a
            // failure surfaces as the FileOutputStream error.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(json.toString().getBytes(UTF8));
            } finally {
                out.close();
            }
        } catch (JSONException e) {
            // Wrapping the JSON error lets callers catch IOException alone.
            throw new IOException(e);
        }
    }

    private static String[] toArray(JSONArray array) {
        if (array == null) {
            return null;
        }
        String[] values = new String[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optString(i);
        }
        return values;
    }

    private static JSONArray toJson(String[] values) {
        JSONArray array = new JSONArray();
        if (values != null) {
            for (String value : values) {
                array.put(value);
            }
        }
        return array;
    }
}
