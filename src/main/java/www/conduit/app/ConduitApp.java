/*
 * An Application subclass that keeps a static reference to itself for getFilesDirStat(), plus one
 * AppData that callers set and read. getFilesDirStat() works only after onCreate has run.
 */
package www.conduit.app;

import android.app.Application;

import java.io.File;

public class ConduitApp extends Application {
	private static ConduitApp s_this;

  private AppData m_appData;

	@Override
	public void onCreate() {
		super.onCreate();

		s_this = this;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		
		s_this = null;
	}

  public AppData getAppData() {
    return m_appData;
  }

  public void setAppData(AppData appData) {
    m_appData = appData;
  }

  public static File getFilesDirStat()
	{
		return s_this.getFilesDir();
	}
	
}
