/*
 * Callbacks for C2DM registration outcomes and for incoming push messages.
 */
package www.conduit.app;

public interface C2DMListener {
	public void registerSuccess (String regId);	
	public void registerFail ();	
	public void unregisterSuccess ();
	public void unregisterFail ();
	public void handleNotif (String message, String id);
}
