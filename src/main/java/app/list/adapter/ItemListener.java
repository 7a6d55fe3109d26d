/*
 * A callback that receives each item as it is added, typed by item kind.
 */
package app.list.adapter;

public interface ItemListener<Item> {

    void onItemAdded(Item item);
}
