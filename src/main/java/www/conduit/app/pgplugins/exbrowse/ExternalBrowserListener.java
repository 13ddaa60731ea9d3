package www.conduit.app.pgplugins.exbrowse;

/**
 * Callbacks from the external browser about the state of the link it has open.
 */
public interface ExternalBrowserListener {
	void onLinkClosed(String message,boolean isValidLink);
	void onURLLoad(String url);

}
