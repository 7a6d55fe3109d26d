/*
 * Shows a mixed list of section labels and purchasable upgrades in a RecyclerView. Each entry's id
 * picks its row type, onCreateViewHolder inflates the matching layout, and onBindViewHolder hands
 * the entry to that holder's bind method. Only upgrade rows react to taps, passing their entry to
 * the listener given at construction.
 */
package app.ui.upgrade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranorex.gamebooster.R;
import com.dranorex.gamebooster.data.model.Upgrade;

import java.util.ArrayList;
import java.util.List;

public class UpgradeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * Starts empty so getItemCount works before setUpgrades; setUpgrades then swaps in the
     * caller's list object itself.
     */
    public List<Upgrade> upgrades;
    public OnUpgradeClickListener listener;

    public interface OnUpgradeClickListener {
        void onUpgradeClick(Upgrade upgrade);
    }

    public UpgradeListAdapter(Context context, OnUpgradeClickListener onUpgradeClickListener) {
        this.context = context;
        this.upgrades = new ArrayList<>();
        this.listener = onUpgradeClickListener;
    }

    public void setUpgrades(List<Upgrade> list) {
        this.upgrades = list;
        // Redraws every row, since the whole list may have changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return upgrades.size();
    }

    // Entries with id -1 are section labels (view type 0), the rest are upgrade items (view type 1).
    @Override
    public int getItemViewType(int position) {
        return upgrades.get(position).getId() == -1 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Upgrade upgrade = upgrades.get(position);
        // Upgrade rows return after wiring their click; label rows fall through to the second
        // check.
        if (holder instanceof UpgradeViewHolder) {
            UpgradeViewHolder upgradeViewHolder = (UpgradeViewHolder) holder;
            upgradeViewHolder.bind(upgrade);
            upgradeViewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener may be null, in which case taps on the download button do
                    // nothing.
                    if (listener != null) {
                        listener.onUpgradeClick(upgrade);

                    }
                }
            });
            return;
        }
        if (holder instanceof LabelViewHolder) {
            ((LabelViewHolder) holder).bind(upgrade);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType comes from getItemViewType: 0 gets the label layout, any other value the
        // upgrade layout.
        if (viewType == 0) {
            return new LabelViewHolder(LayoutInflater.from(context).inflate(R.layout.item_upgrate_lable, viewGroup, false));
        }
        return new UpgradeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_upgrade, viewGroup, false));
    }

    public static class LabelViewHolder extends RecyclerView.ViewHolder {
        public TextView labelText;

        public LabelViewHolder(View view) {
            super(view);
            labelText = view.findViewById(R.id.tvLabelTitle);
        }

        /**
         * Label rows show only the entry's title.
         */
        public void bind(Upgrade upgrade) {
            labelText.setText(upgrade.getTitle());
        }
    }

    public static class UpgradeViewHolder extends RecyclerView.ViewHolder {
        public View downloadButton;
        public ImageView iconImage;
        public ImageView purchaseIcon;
        public TextView titleText;
        public TextView priceText;
        public TextView contentText;
        public View includeLayout;

        public UpgradeViewHolder(View view) {
            super(view);
            downloadButton = view.findViewById(R.id.btnDownloadLicense);
            titleText = view.findViewById(R.id.tvUpgradeTitle);
            priceText = view.findViewById(R.id.tvUpgradePrice);
            iconImage = view.findViewById(R.id.ivUpgradeIcon);
            contentText = view.findViewById(R.id.tvUpgradeContent);
            purchaseIcon = view.findViewById(R.id.ivPurchase);
            includeLayout = view.findViewById(R.id.llInclude);
        }

        public void bind(Upgrade upgrade) {
            titleText.setText(upgrade.getTitle());
            priceText.setText(upgrade.getPrice());
            // The same resource fills both the upgrade icon and the purchase image.
            iconImage.setImageResource(upgrade.getRes());
            purchaseIcon.setImageResource(upgrade.getRes());

            // Ids below 3 get a description and the extra layout; id -1 entries are labels and are
            // bound by LabelViewHolder instead.
            if (upgrade.getId() < 3) {
                // The plan key is compared ignoring case: "1_month" maps to remove_ad_1, "3_month"
                // to remove_ad_2, and any other key to remove_ad_3; for example id 2 with key
                // "3_MONTH" shows remove_ad_2.
                if (upgrade.getPk().equalsIgnoreCase("1_month")) {
                    contentText.setText(R.string.remove_ad_1);
                } else if (upgrade.getPk().equalsIgnoreCase("3_month")) {
                    contentText.setText(R.string.remove_ad_2);
                } else {
                    contentText.setText(R.string.remove_ad_3);
                }
                // Visibility is set in both branches because holders are recycled; without the
                // else branch a row reused from id 0 would keep the extra layout visible for id 5.
                includeLayout.setVisibility(View.VISIBLE);
            } else {
                includeLayout.setVisibility(View.GONE);
            }

        }
    }
}
