package app;

import android.content.Context;
import android.content.SharedPreferences;

import com.dranorex.gamebooster.data.model.Server;

import com.google.gson.Gson;

public class ServerPrefs {
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    public Context context;

    public ServerPrefs(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("CakeVPNPreference", 0);
        this.prefs = sharedPreferences;
        this.editor = sharedPreferences.edit();
        this.context = context;
    }

    /**
     * Reads the JSON saved under "server_model" and turns it back into a Server with Gson.
     */
    public Server getServer() {
        Server server;
        String str = this.prefs.getString("server_model", "");
        if (str != null) {
            server = new Gson().fromJson(str, Server.class);
        } else {
            server = null;
        }
        return server;
    }

    /**
     * Writes under the same "server_model" key that getServer() reads. commit() blocks until the
     * write is done.
     */
    public void saveServer(Server server) {
        this.editor.putString("server_model", new Gson().toJson(server));
        this.editor.commit();
    }
}
