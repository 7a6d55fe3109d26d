/*
 * The order is a plain int that a source keeps for its owner to set and read back.
 */
package app.list.adapter;

/**
 * A source of items that carries its position among other sources.
 */
public interface OrderedItemSource<Item extends ListItem> {

    void setOrder(int order);

    int getOrder();
}
