/*
 * Callback contract notified when a link closes and when a URL loads.
 */
package www.conduit.app.pgplugins.exbrowse;

public interface ExternalBrowserListener {
	void onLinkClosed(String reason,boolean force);
	void onURLLoad(String url);

}
