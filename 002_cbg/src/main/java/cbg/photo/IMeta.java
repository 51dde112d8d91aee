package cbg.photo;

/** Marker interface to identify the metadata classes. */
public interface IMeta {
}
