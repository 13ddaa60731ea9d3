package www.conduit.app;

/**
 * Exposes the application's custom permission names.
 */
 public final class Manifest {
		/**
		 * Permission name that the manifest declares for cloud-to-device messaging to this app.
		 */
		public static final class permission {
			/**
			 * Custom permission for receiving C2D messages addressed to this app.
			 */
			public static final String C2D_MESSAGE="www.conduit.app.permission.C2D_MESSAGE";
		}
 }
