/*
 * Receives either a finished photo load or the Throwable that stopped it.
 */
package lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.simplecropview.callback;

/**
 * Told on the main thread whether CropImageView could load its photo
 */
public interface LoadCallback {

    void onLoaded();

    void onError(Throwable e);
}
