/*
 * Collects the installed apps for the game list and asks the store look-up server for a package's
 * category or version. getGames walks the package manager's list and builds one Game for each app
 * that is not a system app. getApi and searchPackage share lookUp. lookUp never throws: it returns
 * either the trimmed body or a string that starts with "error:", so callers must check that
 * prefix.
 */
package app.call.monitor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dranorex.gamebooster.data.Game;

import java.io.File;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Lists the installed apps and asks the store look-up server about a package. Every method blocks,
 * so callers run them off the main thread.
 */
public class AppUtils {

    /**
     * One client serves every look-up, so its connection pool and threads are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Lists the installed apps that are not part of the system, each marked as a game by the given
     * test: on API 26+ a category of 0 (ApplicationInfo.CATEGORY_GAME) compares the app's category,
     * otherwise the number is a flag mask (FLAG_IS_GAME, or FLAG_INSTALLED, which every app has).
     */
    public static ArrayList<Game> getGames(Context context, int category) {
        PackageManager packageManager = context.getPackageManager();
        ArrayList<Game> games = new ArrayList<>();
        for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            // System apps and this app itself are left out.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || info.packageName.equals(context.getPackageName())) continue;
            // CATEGORY_GAME is 0, so below API 26 the flag test gives (flags & 0) == 0 and every
            // app is marked false. On API 26+ the same 0 compares info.category instead.
            boolean flagGame = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && category == ApplicationInfo.CATEGORY_GAME
                    ? info.category == ApplicationInfo.CATEGORY_GAME
                    : (info.flags & category) != 0;
            // Only the APK file is counted. An app with no sourceDir counts as 0 bytes.
            long bytes = info.sourceDir == null ? 0 : new File(info.sourceDir).length();
            String version = "0";
            // A package removed between the listing and this query keeps the version "0".
            try {
                String versionName = packageManager.getPackageInfo(info.packageName, 0).versionName;
                if (versionName != null) version = versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The size is whole mebibytes rounded down: 15,728,639 bytes gives "14 MB". The icon
            // is a resource URI built from the package name and the icon's resource id.
            games.add(new Game(packageManager.getApplicationLabel(info).toString(), info.packageName,
                    "android.resource://" + info.packageName + "/" + info.icon,
                    bytes / (1024 * 1024) + " MB", flagGame, version));
        }
        return games;
    }

    /**
     * The store category of the package, e.g. "GAME_ARCADE"; "error..." when the look-up fails.
     */
    public static String getApi(String pk) {
        return lookUp("category", pk);
    }

    /**
     * The current store version name of the package; "error..." when the look-up fails.
     */
    public static String searchPackage(String pk) {
        return lookUp("version", pk);
    }

    public static boolean isInstalledApp(String pk, Context context) {
        try {
            context.getPackageManager().getPackageInfo(pk, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static String lookUp(String path, String pk) {
        String baseUrl = System.getProperty("gamebooster.store.url", "https://store-api.example/");
        // The request goes to the base URL, then the path, then the id query, so getApi asks for
        // "category?id=<package>".
        Request request = new Request.Builder().url(baseUrl + path + "?id=" + pk).build();
        // try-with-resources closes the response on every path, the early error return included.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) return "error:" + response.code();
            return response.body().string().trim();
        } catch (Exception e) {
            // Any failure, a missing body or a network error included, comes back as "error:" plus
            // the exception message.
            return "error:" + e.getMessage();
        }
    }
}
