/*
 * Feeds a RecyclerView with server rows from two lists: the full list given to setServers, and a
 * visible list that filter rebuilds from it. Binding, row counting and clicks all read only the
 * visible list, so filtering changes what is drawn and what a tap reports. A tap hands the server
 * to the hosting Context, which must implement the click interface.
 */
package app.server.viewmodel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.dranorex.gamebooster.R;
import com.dranorex.gamebooster.data.model.Server;

import app.VipManager;

import java.util.ArrayList;
import java.util.List;

public class ServerListAdapter extends RecyclerView.Adapter<ServerListAdapter.ServerViewHolder> {
    public Context context;
    /**
     * VIP state is read once in the constructor, so later changes to the VIP status do not update
     * this field.
     */
    public final boolean premium;
    public OnServerClickListener listener;
    /**
     * Holds the caller's list object itself, not a copy.
     */
    public List<Server> allServers = new ArrayList<>();
    /**
     * A separate list that setServers and filter clear and refill but never replace.
     */
    public List<Server> visibleServers = new ArrayList<>();

    public interface OnServerClickListener {
        void onServerClick(Server server);
    }

    public ServerListAdapter(Context context) {
        this.context = context;
        // The Context must implement OnServerClickListener, otherwise this cast throws
        // ClassCastException when the adapter is created.
        this.listener = (OnServerClickListener) context;
        premium = VipManager.getInstance().isVip();
    }

    public void setServers(List<Server> list) {
        allServers = list;
        visibleServers.clear();
        visibleServers.addAll(allServers);
        notifyDataSetChanged();
    }

    // Matches the query against country name and country code, case-insensitive.
    public void filter(String query) {
        try {
            visibleServers.clear();
            if (query.length() > 0) {
                for (Server server : allServers) {
                    // Both sides are lower-cased, so the query "us" keeps a server with country
                    // "Russia" and also one with code "US".
                    if (server.getCountry().toLowerCase().contains(query.toLowerCase()) || server.getCode().toLowerCase().contains(query.toLowerCase())) {
                        visibleServers.add(server);
                    }
                }
            } else {
                // An empty query restores every server.
                visibleServers.addAll(allServers);
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(ServerViewHolder serverViewHolder, final int position) {
        serverViewHolder.countryText.setText(visibleServers.get(position).getCountry());
        serverViewHolder.hostText.setText(visibleServers.get(position).getHostName());
        // Any type other than "free", compared ignoring case, gets the VIP icon.
        if (visibleServers.get(position).getType().equalsIgnoreCase("free")) {
            serverViewHolder.typeIcon.setImageResource(R.drawable.ic_server_free);
        } else {
            serverViewHolder.typeIcon.setImageResource(R.drawable.ic_server_vip);
        }
        Glide.with(context).load(visibleServers.get(position).getFlagUrl()).into(serverViewHolder.flagImage);
        serverViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks up the server in the visible list at the position captured when this row
                // was bound.
                listener.onServerClick(visibleServers.get(position));
            }
        });
    }

    @Override
    public ServerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ServerViewHolder(LayoutInflater.from(context).inflate(R.layout.server_list_view, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        // The row count follows the visible list, so filter decides how many rows the RecyclerView
        // shows.
        return visibleServers.size();
    }

    public class ServerViewHolder extends RecyclerView.ViewHolder {
        public ImageView flagImage;
        public LinearLayout itemLayout;
        public TextView countryText;
        public TextView hostText;
        public ImageView typeIcon;

        public ServerViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.serverItemLayout);
            flagImage = view.findViewById(R.id.iconImg);
            countryText = view.findViewById(R.id.countryTv);
            hostText = view.findViewById(R.id.tvIp);
            typeIcon = view.findViewById(R.id.ivTypeServer);

        }
    }
}
