package app.list.adapter;

/**
 * Marker type for the items an ItemAdapter hands on.
 */
public interface ListItem {
}
