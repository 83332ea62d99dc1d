/*
 * Finds which OkHttp and Okio the game carries, by the Maven version file each library's jar
 * holds, for DebugDialog to list; loadOkHttp loads OkHttp's client class into the process.
 */
package app.dravebex.debug;

import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

public class YsdkLibraries {
    public static String okHttpVersion;
    public static String okIoVersion;

    public static void init() {
        okHttpVersion = version("com.squareup.okhttp3/okhttp");
        okIoVersion = version("com.squareup.okio/okio");
    }

    public static void loadOkHttp() {
        try {
            Class.forName("okhttp3.OkHttpClient", true, YsdkLibraries.class.getClassLoader());
            init();
            Log.i("YSDK", "okhttp loaded: " + okHttpVersion);
        } catch (ClassNotFoundException e) {
            Log.e("YSDK", "okhttp not found: " + e.getMessage());
        }
    }

    /** The version in META-INF/maven/<group>/<artifact>/pom.properties, or "none" without the jar. */
    private static String version(String groupArtifact) {
        try (InputStream in = YsdkLibraries.class.getClassLoader()
                .getResourceAsStream("META-INF/maven/" + groupArtifact + "/pom.properties")) {
            if (in == null) return "none";
            Properties p = new Properties();
            p.load(in);
            return p.getProperty("version", "none");
        } catch (Exception e) {
            return "none";
        }
    }
}
