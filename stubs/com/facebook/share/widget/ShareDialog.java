/*
 * Stand-in for the Facebook share SDK (a sign-in service, not rebuilt): it takes the content and
 * reports the share as done, without a network.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    public enum Mode {
        AUTOMATIC, NATIVE, WEB, FEED
    }

    /** The last content shared, kept as the post the stand-in made. */
    private static SharePhotoContent sLastShared;

    public ShareDialog(Activity activity) {
    }

    /** A share needs at least one photo with a bitmap. */
    public void show(SharePhotoContent content, Mode mode) {
        if (content.getPhotos().isEmpty()) throw new IllegalArgumentException("no photo to share");
        for (SharePhoto photo : content.getPhotos()) {
            if (photo.getBitmap() == null) throw new IllegalArgumentException("photo without a bitmap");
        }
        sLastShared = content;
    }

    public static SharePhotoContent getLastShared() {
        return sLastShared;
    }
}
