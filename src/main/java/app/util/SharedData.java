/*
 * Process-wide static holders for two grid dimensions and a list of selected image URIs.
 */
package app.util;

import android.net.Uri;

import java.util.ArrayList;

public class SharedData {

    public static int dimensionX;
    public static int dimensionY;
    public static ArrayList<Uri> selectedUris = null;
}
