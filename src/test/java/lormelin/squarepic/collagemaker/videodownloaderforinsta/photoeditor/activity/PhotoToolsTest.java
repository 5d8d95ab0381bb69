/*
 * Runs the photo tools end to end on real JPEG files. GridActivity cuts a photo into cells that
 * pass through SharedData.selectedUris to GridResultActivity, which numbers, posts and saves them.
 * SquareActivity pads a photo to a square, recolours the padding and hands it to
 * SquareResultActivity to save. Unreadable input and missing cells must fail with a toast. Loading
 * and saving run off the main thread, so the tests use waitFor, which keeps idling the main
 * looper.
 */
package lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.activity;

import static lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.HostSupport.mountStorage;
import static lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.HostSupport.near;
import static lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.HostSupport.waitFor;
import static lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.HostSupport.writePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.grid.SliceAdapter;
import app.util.SharedData;

import com.flask.colorpicker.ColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.R;

@RunWith(RobolectricTestRunner.class)
public class PhotoToolsTest {

    private File gallery;
    /**
     * Inputs live outside the gallery so that listing the gallery counts only what the app saved.
     */
    private File photos;

    @Before
    public void setUp() throws Exception {
        gallery = mountStorage("GridSquareMaker");
        photos = Files.createTempDirectory("photos").toFile();
    }

    private static Intent withData(Class<?> screen, Uri data) {
        Intent intent = new Intent(Intent.ACTION_VIEW, data);
        intent.setClassName("lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor", screen.getName());
        return intent;
    }

    private static Bitmap decode(Uri uri) {
        return BitmapFactory.decodeFile(uri.getPath());
    }

    @Test
    public void gridSlicesFramedPartIntoNumberedCellsThatSaveAndPost() throws Exception {
        GridActivity grid = Robolectric.buildActivity(GridActivity.class,
                withData(GridActivity.class, writePhoto(photos, 300, 200))).setup().get();
        View done = grid.findViewById(R.id.buttonDone);
        // Done stays disabled until the photo has loaded in the background.
        waitFor(done::isEnabled);
        // This is two columns by three rows, six cells in all; the two columns are checked on the
        // result grid below.
        grid.findViewById(R.id.button2x3).performClick();
        done.performClick();
        // The cells arrive as a static list once slicing ends, so waiting on its size covers the
        // background writing of every cell file.
        waitFor(() -> SharedData.selectedUris != null && SharedData.selectedUris.size() == 6);

        Intent next = shadowOf(grid).getNextStartedActivity();
        assertEquals(GridResultActivity.class.getName(), next.getComponent().getClassName());
        Bitmap first = decode(SharedData.selectedUris.get(0));
        Bitmap last = decode(SharedData.selectedUris.get(5));
        // Cells are square: 66 is 200 / 3 rounded down, the photo's height over the three rows.
        assertEquals(66, first.getWidth());
        assertEquals(66, first.getHeight());
        // The centre of the first cell lies in the red top-left quadrant, and the centre of the
        // last cell lies in the yellow bottom-right one.
        assertTrue(near(Color.RED, first.getPixel(33, 33)));
        assertTrue(near(Color.YELLOW, last.getPixel(33, 33)));

        ActivityController<GridResultActivity> controller = Robolectric.buildActivity(GridResultActivity.class, next).setup();
        GridResultActivity result = controller.get();
        GridView cells = result.findViewById(R.id.grid_view);
        assertEquals(2, cells.getNumColumns());
        assertEquals(6, cells.getAdapter().getCount());
        View firstCell = cells.getAdapter().getView(0, null, cells);
        // Numbers count down: position 0 shows 6 and position 5 shows 1.
        assertEquals("6", ((TextView) firstCell.findViewById(R.id.slice_number)).getText().toString());
        assertEquals("1", ((TextView) cells.getAdapter().getView(5, null, cells).findViewById(R.id.slice_number)).getText().toString());

        // Tapping a cell starts a chooser whose wrapped intent targets Instagram and carries the
        // cell as EXTRA_STREAM.
        cells.performItemClick(firstCell, 0, 0);
        Intent posted = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", posted.getPackage());
        Uri shared = posted.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI must open through the content resolver, which needs the FileProvider
        // mapping for the current storage root.
        assertEquals(66, BitmapFactory.decodeStream(result.getContentResolver().openInputStream(shared)).getWidth());
        // After the round trip through pause and resume, cell 0, which was just posted, must carry
        // the asserted mark colour.
        controller.pause().resume();
        GradientDrawable mark = (GradientDrawable) cells.getAdapter().getView(0, null, cells).findViewById(R.id.slice_num_layout).getBackground();
        assertEquals(0xCC2E7D32, mark.getColor().getDefaultColor());
        // A second adapter checks the convertView path: a view built before any cell was posted
        // must show its number box once it is reused after setPostedNumbers.
        SliceAdapter unmarked = new SliceAdapter(result, SharedData.selectedUris);
        View recycled = unmarked.getView(0, null, cells);
        unmarked.setPostedNumbers(Collections.singletonList(0));
        assertEquals(View.VISIBLE, unmarked.getView(0, recycled, cells).findViewById(R.id.slice_num_layout).getVisibility());

        // Saving asks for confirmation first; the positive button starts the save, and its toast
        // comes from background work.
        result.findViewById(R.id.button_grid_save).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Photos saved successfully.".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = gallery.listFiles();
        // One file is saved per cell. The order of listFiles is unspecified, but every cell has
        // the same size, so the first file serves.
        assertEquals(6, saved.length);
        assertEquals(66, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
    }

    @Test
    public void squarePadsOnColourAndSaves() throws Exception {
        // The photo is 200 x 100, wider than it is tall, so the square is 200 on each side.
        SquareActivity square = Robolectric.buildActivity(SquareActivity.class,
                withData(SquareActivity.class, writePhoto(photos, 200, 100))).setup().get();
        ImageView view = square.findViewById(R.id.square_image_view);
        Bitmap blurred = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(200, blurred.getWidth());
        assertEquals(200, blurred.getHeight());
        // Centred vertically, the photo covers rows 50 to 149. So (50, 75) maps to photo pixel
        // (50, 25), which is red, and (150, 125) maps to (150, 75), which is yellow.
        assertTrue(near(Color.RED, blurred.getPixel(50, 75)));
        assertTrue(near(Color.YELLOW, blurred.getPixel(150, 125)));

        square.findViewById(R.id.button_color).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView colors = findPicker(picker.getWindow().getDecorView());
        // Swatch 4 must be pure green for the exact checks below: ColorPickerView gives swatch i
        // the hue 360 * i / density, which is 120 degrees only when density is 12.
        colors.getChildAt(4).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Bitmap coloured = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Rows 10 and 190 lie in the padding above and below the photo, so the colour there is
        // exact, with no JPEG loss.
        assertEquals(Color.GREEN, coloured.getPixel(100, 10));
        assertEquals(Color.GREEN, coloured.getPixel(100, 190));
        // (50, 125) maps to photo pixel (50, 75), in the blue bottom-left quadrant.
        assertTrue(near(Color.BLUE, coloured.getPixel(50, 125)));

        square.findViewById(R.id.button_done_square).performClick();
        Intent next = shadowOf(square).getNextStartedActivity();
        assertEquals(SquareResultActivity.class.getName(), next.getComponent().getClassName());
        SquareResultActivity result = Robolectric.buildActivity(SquareResultActivity.class, next).setup().get();
        // This save reports at once, so the toast is checked without waiting.
        result.findViewById(R.id.button_square_save).performClick();
        assertEquals("Photo saved successfully.", ShadowToast.getTextOfLatestToast());
        Bitmap saved = BitmapFactory.decodeFile(gallery.listFiles()[0].getPath());
        assertEquals(200, saved.getHeight());
        assertTrue(near(Color.GREEN, saved.getPixel(100, 10)));
    }

    /**
     * Depth-first search that returns the first ColorPickerView found, or null when the tree holds
     * none.
     */
    private static ColorPickerView findPicker(View view) {
        if (view instanceof ColorPickerView) {
            return (ColorPickerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++) {
                ColorPickerView found = findPicker(group.getChildAt(index));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void unreadablePhotoAndMissingSlicesFail() throws Exception {
        File notAPhoto = new File(photos, "notes.jpg");
        // Text bytes under a .jpg name, so decoding fails even though the file exists.
        Files.write(notAPhoto.toPath(), "not a photo".getBytes());
        GridActivity grid = Robolectric.buildActivity(GridActivity.class,
                withData(GridActivity.class, Uri.fromFile(notAPhoto))).setup().get();
        waitFor(() -> "Failed to load the photo".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(grid.findViewById(R.id.buttonDone).isEnabled());
        SquareActivity square = Robolectric.buildActivity(SquareActivity.class,
                withData(SquareActivity.class, Uri.fromFile(notAPhoto))).setup().get();
        // SquareActivity reports the failure only when Done is tapped, and it starts nothing.
        square.findViewById(R.id.button_done_square).performClick();
        assertEquals("Failed to load the photo", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(square).getNextStartedActivity());

        // SharedData is static, so cells from the grid test could otherwise still be there.
        SharedData.selectedUris = null;
        GridResultActivity result = Robolectric.buildActivity(GridResultActivity.class).setup().get();
        // With no cells, the screen finishes during setup and tells the user.
        assertTrue(result.isFinishing());
        assertEquals("Failed to load your sliced photos, please try again", ShadowToast.getTextOfLatestToast());
    }
}
