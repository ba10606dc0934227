/*
 * Abstracts a committed content item's content URI, link URI, description and permission request.
 */
package app.input;

import android.content.ClipDescription;
import android.net.Uri;

public interface InputContentInfoSource {
    ClipDescription getDescription();

    Object getInfo();

    Uri getContentUri();

    Uri getLinkUri();

    void requestPermission();
}
