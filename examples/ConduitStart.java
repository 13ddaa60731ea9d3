/*
 * Robolectric test that starts the app activity, passes the sample app description through the
 * bridge, and prints the loaded script, the header text and each navigation tab label. It then
 * draws the whole window into a PNG. Native graphics mode is set on the class so that drawing the
 * view produces real pixels.
 */
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import www.conduit.app.AppTestSupport;
import www.conduit.app.ConduitMainAct;
import www.conduit.app.R;

/**
 * The README's start: launches the app, does the page's part with www/app.json through the
 * bridge (the calls index.html makes), prints what the screen shows and writes
 * target/conduit-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConduitStart {

	@Test
	public void start() throws Exception {
		ConduitMainAct activity = AppTestSupport.launch();
		System.out.println("Loaded page: " + AppTestSupport.lastScript(activity));
		AppTestSupport.render(activity, AppTestSupport.sampleApp());

		System.out.println("Header: " + ((TextView) activity.findViewById(R.id.header_text)).getText());
		LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.tabs_container);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			System.out.println("Navigation item " + i + ": "
					+ ((TextView) tabs.getChildAt(i).findViewById(R.id.tabsText)).getText());
		}

		// The decor view holds the whole window, so the bitmap matches its current width and
		// height.
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target directory must already exist, or this constructor throws
		// FileNotFoundException.
		FileOutputStream out = new FileOutputStream("target/conduit-start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/conduit-start.png");
	}
}
