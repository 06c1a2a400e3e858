package jp.co.zalmetix.assetment.host;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaStore;

/**
 * Host configuration, not app code: stand-in for the device's media scanner. Android hands a
 * file:// EXTRA_OUTPUT to MediaStore.scanFile when an app below SDK 30 starts the camera; a
 * device's media provider answers it, and under Robolectric the file's own Uri does.
 */
@Implements(MediaStore.class)
public class MediaScannerShadow extends ShadowMediaStore {

    @Implementation
    protected static Uri scanFile(ContentResolver resolver, File file) {
        return Uri.fromFile(file);
    }
}
