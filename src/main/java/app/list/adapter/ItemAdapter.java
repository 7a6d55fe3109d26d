package app.list.adapter;

import javax.annotation.Nullable;

public abstract class ItemAdapter<Item extends ListItem> implements OrderedItemSource<Item> {

    /**
     * Holds -1 until setOrder is called.
     */
    public int order = -1;

    public ItemListener<Item> listener;

    public ItemAdapter() {
    }

    @Override
    public void setOrder(final int order) {
        this.order = order;
    }

    @Override
    public int getOrder() {
        return this.order;
    }

    public ItemListener<Item> getListener() {
        return this.listener;
    }

    public void addAll(@Nullable final Iterable<Item> items) {
        // With null items or no listener, nothing happens. Items are only forwarded one by one and
        // never stored here.
        if (items != null && this.listener != null) {
            for (final Item item : items) {
                this.listener.onItemAdded(item);
            }
        }
    }

    public ItemAdapter<Item> setListener(final ItemListener<Item> listener) {
        this.listener = listener;
        return this;
    }
}
