/*
 * Stores one Server object as a JSON string under "server_model" in the "CakeVPNPreference" file,
 * using Gson to convert in both directions.
 */
package app;

import android.content.Context;
import android.content.SharedPreferences;

import com.dranorex.gamebooster.data.model.Server;

import com.google.gson.Gson;

public class ServerPrefs {
    public SharedPreferences prefs;
    /**
     * The single Editor created in the constructor is reused by every saveServer call.
     */
    public SharedPreferences.Editor editor;
    public Context context;

    public ServerPrefs(Context context) {
        this.prefs = context.getSharedPreferences("CakeVPNPreference", Context.MODE_PRIVATE);
        this.editor = this.prefs.edit();
        this.context = context;
    }

    public Server getServer() {
        Server server;
        // A missing key returns the empty default rather than null, and that empty string is still
        // passed to Gson.
        String json = this.prefs.getString("server_model", "");
        if (json != null) {
            server = new Gson().fromJson(json, Server.class);
        } else {
            server = null;
        }
        return server;
    }

    public void saveServer(Server server) {
        this.editor.putString("server_model", new Gson().toJson(server));
        // commit() writes to disk before returning.
        this.editor.commit();
    }
}
