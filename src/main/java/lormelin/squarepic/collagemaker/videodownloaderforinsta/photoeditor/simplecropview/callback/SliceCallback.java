/*
 * Receives the Uris of all written slices in one list, or the Throwable that ended the slicing.
 */
package lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.simplecropview.callback;

import android.net.Uri;

import java.util.ArrayList;

/**
 * Told on the main thread of the slice files, row by row from the top left, or of the failure
 */
public interface SliceCallback {

    void onSliced(ArrayList<Uri> uris);

    void onError(Throwable e);
}
