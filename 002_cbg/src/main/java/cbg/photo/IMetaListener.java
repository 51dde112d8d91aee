/*
 * Callback for a change of metadata, given a description label.
 */
package cbg.photo;

public interface IMetaListener {
	public void metaChanged(String descLabel);
}
