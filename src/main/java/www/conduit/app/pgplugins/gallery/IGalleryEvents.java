/*
 * Gesture callbacks and adapter-style queries (count, item, id, view per position) that
 * GalleryManager implements for the gallery view.
 */
package www.conduit.app.pgplugins.gallery;

import android.view.View;

public interface IGalleryEvents {
    public void onScroll();
    public void onSingleTap();
    public void onDoubleTap();
    public void onScale();
    public int getCount();
    public Object getItem(int position);
    public long getItemId(int position);
    public View getView(int position, View convertView);
}
