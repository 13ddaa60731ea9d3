/*
 * Checks the photo gallery the page opens with PhotoGallery startGallery: loading photos from the
 * local image server, moving with next and back, wrapping, the slide show, sharing, exiting and
 * refusing bad input. The helpers build a photo array and start the gallery, failing unless it
 * answers status 1. Other helpers read the shown title and the image view of the selected gallery
 * item. Photos load asynchronously, so the tests poll with waitFor until that image view holds a
 * BitmapDrawable before asserting on it.
 */
package www.conduit.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import www.conduit.app.pgplugins.gallery.GalleryImpl;
import www.conduit.app.pgplugins.gallery.ImageViewTouchBase;

/**
 * The photo gallery started by the page (PhotoGallery startGallery).
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	/**
	 * Each title becomes a photo at images + title + ".png" with that title. photoTime grows by
	 * 86400 per photo (86400, 172800, ...), and the share subject is "See " plus the title, which
	 * sharing later uses.
	 */
	private static JSONArray photos(String images, String... titles) throws Exception {
		JSONArray photos = new JSONArray();
		for (int i = 0; i < titles.length; i++) {
			photos.put(new JSONObject().put("largeImage", images + titles[i] + ".png").put("title", titles[i])
					.put("photoTime", 86400L * (i + 1)).put("shareInfo", new JSONObject().put("emailSubject", "See " + titles[i])));
		}
		return photos;
	}

	/**
	 * Fails the test at once unless startGallery answers status 1, so later failures point at the
	 * gallery rather than its start.
	 */
	private static ConduitMainAct gallery(JSONArray photos, int first) throws Exception {
		ConduitMainAct activity = AppTestSupport.launch();
		AppTestSupport.render(activity, AppTestSupport.sampleApp());
		assertEquals(1, AppTestSupport.exec(activity, "PhotoGallery", "startGallery", first, photos).getInt("status"));
		return activity;
	}

	private static String title(ConduitMainAct activity) {
		return ((TextView) activity.findViewById(R.id.photo_title)).getText().toString();
	}

	/**
	 * The gallery's selected view holds the image view. A BitmapDrawable in it means that photo
	 * has loaded.
	 */
	private static ImageViewTouchBase shown(ConduitMainAct activity) {
		return (ImageViewTouchBase) ((GalleryImpl) activity.findViewById(R.id.gallery)).getSelectedView()
				.findViewById(R.id.gallery_image);
	}

	@Test
	public void showsPhotosMovesWrapsSharesAndExits() throws Exception {
		String images = AppTestSupport.startImageServer();
		ConduitMainAct activity = gallery(photos(images, "A", "B", "C"), 0);
		AppTestSupport.waitFor(() -> shown(activity).getDrawable() instanceof BitmapDrawable);
		assertTrue(shown(activity).getDrawable() instanceof BitmapDrawable);
		assertEquals("A", title(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.loading_progress_bar).getVisibility());

		// next moves from A to B. Two back clicks from B reach A and then wrap to C, the last
		// photo.
		activity.findViewById(R.id.next_button).performClick();
		AppTestSupport.idle();
		assertEquals("B", title(activity));
		activity.findViewById(R.id.back_button).performClick();
		activity.findViewById(R.id.back_button).performClick();
		AppTestSupport.idle();
		assertEquals("C", title(activity));

		// Share becomes clickable only once the photo has loaded, so the test waits before
		// pressing it.
		AppTestSupport.waitFor(() -> activity.findViewById(R.id.share_button).isClickable());
		// Without writable external storage the picture is kept private; the chosen app reads it
		// through the grant.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		activity.findViewById(R.id.share_button).performClick();
		// Sharing goes through a chooser wrapping an image/png intent. Its stream is a content URI
		// that the picked app reads through the read grant, and its subject comes from the photo's
		// shareInfo.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", share.getType());
		assertEquals("See C", share.getStringExtra(Intent.EXTRA_SUBJECT));
		Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", picture.getScheme());
		assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertTrue(BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(picture)) != null);

		// Exit hides the whole gallery.
		activity.findViewById(R.id.exit_button).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.gallery_root).getVisibility());
	}

	@Test
	public void slideShowAdvancesByItself() throws Exception {
		String images = AppTestSupport.startImageServer();
		// The server has no file named missing.png, so the slide show moves on to a photo that
		// never loads.
		ConduitMainAct activity = gallery(photos(images, "A", "missing"), 0);
		AppTestSupport.waitFor(() -> shown(activity).getDrawable() instanceof BitmapDrawable);
		assertEquals("A", title(activity));
		// Play hides the control panel as INVISIBLE rather than GONE.
		activity.findViewById(R.id.play_button).performClick();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.panel).getVisibility());
		AppTestSupport.waitFor(() -> title(activity).equals("missing"));
		assertEquals("missing", title(activity));

		// Back, while the slide show still waits for that photo, exits the gallery and ends the
		// slide show: the next gallery stays on its photo.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppTestSupport.exec(activity, "PhotoGallery", "startGallery", 0, photos(images, "C", "D"));
		// Runs the main looper for about four seconds of real time in 20 ms steps. A slide show
		// still pending would move the title off C.
		for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			AppTestSupport.idle();
		}
		assertEquals("C", title(activity));
	}

	@Test
	public void singlePhotoDoesNotWrapAndBadDataIsRefused() throws Exception {
		String images = AppTestSupport.startImageServer();
		ConduitMainAct activity = gallery(photos(images, "Only"), 0);
		GalleryImpl gallery = (GalleryImpl) activity.findViewById(R.id.gallery);
		// A single photo gives an adapter count of 1, so there is nothing to wrap to.
		assertEquals(1, gallery.getAdapter().getCount());
		AppTestSupport.waitFor(() -> shown(activity).getDrawable() instanceof BitmapDrawable);
		assertEquals("Only", title(activity));

		// A string where the photo array belongs is refused with status 2.
		JSONObject refused = AppTestSupport.exec(activity, "PhotoGallery", "startGallery", 0, "not an array");
		assertEquals(2, refused.getInt("status"));

		// A later gallery of several photos wraps again.
		AppTestSupport.exec(activity, "PhotoGallery", "startGallery", 0, photos(images, "A", "B", "C", "D", "E"));
		// With several photos the adapter reports Integer.MAX_VALUE items, the count that lets the
		// gallery keep scrolling in either direction.
		assertEquals(Integer.MAX_VALUE, gallery.getAdapter().getCount());
		AppTestSupport.waitFor(() -> shown(activity).getDrawable() instanceof BitmapDrawable);
		// A selection two photos away shows its photo too.
		gallery.setSelection(gallery.getSelectedItemPosition() + 2);
		AppTestSupport.idle();
		AppTestSupport.waitFor(() -> shown(activity).getDrawable() instanceof BitmapDrawable);
		assertTrue(shown(activity).getDrawable() instanceof BitmapDrawable);
	}
}
