/*
 * Decodes a photo off the main thread into a preview no more than 2048 px on its longer side, and
 * draws it fitted in the view. Everything outside the frame is shaded, and the frame is drawn with
 * cols x rows grid lines. The frame settles on frameOf of the preview, mapped into view
 * coordinates; setGrid, rotateImage, size changes and loads recompute it, either animating or
 * jumping. Slicing decodes the full-size photo again, applies the same accumulated rotation, takes
 * the same frameOf part and writes equal pieces. View state is touched on the main thread; one
 * single-thread executor runs loads and slices in call order and posts results back through
 * mainHandler.
 */
package lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.simplecropview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.DebugLog;
import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.simplecropview.callback.LoadCallback;
import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.simplecropview.callback.SliceCallback;

/**
 * Shows a photo with a cols x rows grid over its largest centred cols:rows part, and cuts that part
 * of the full-size photo into cols x rows JPEG files.
 */
public class CropImageView extends View {

    /**
     * Quarter turns; degrees is added to the accumulated rotation.
     */
    public enum RotateMode {
        ROTATE_90D(90), ROTATE_M90D(-90);

        private final int degrees;

        RotateMode(int degrees) {
            this.degrees = degrees;
        }
    }

    /**
     * The longest side a preview may have; decode keeps halving the sample until the picture fits.
     */
    private static final int MAX_PREVIEW_SIZE = 2048;

    /**
     * One worker thread, so a load and a later slice never overlap and run in the order they were
     * queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The frame in view pixels, where the grid is drawn. Empty means it has no position yet, so
     * the next animateFrame jumps instead of animating.
     */
    private final RectF frame = new RectF();
    /**
     * A copy of the frame when an animation starts. It is needed because frame itself is
     * overwritten on every step.
     */
    private final RectF animationStart = new RectF();
    private ValueAnimator frameAnimator;

    private Bitmap preview;
    /**
     * The accumulated turn of the shown photo: 0, 90, 180 or 270. The preview is already turned,
     * while slicing applies this turn to a fresh full-size decode.
     */
    private int rotation;
    private int cols = 3;
    private int rows = 3;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(0x99000000);
        linePaint.setColor(Color.WHITE);
        // A 2 dp stroke, converted to pixels with the screen density.
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Only builds the request; nothing is decoded until execute.
     */
    public LoadRequest load(Uri uri) {
        return new LoadRequest(uri);
    }

    /**
     * The pieces match what is shown only when uri is the photo given to load, since slicing
     * decodes it again and uses the current grid and rotation.
     */
    public SliceRequest slice(Uri uri) {
        return new SliceRequest(uri);
    }

    /**
     * Sets the grid; the frame moves to its new place over durationMillis.
     */
    public void setGrid(int cols, int rows, int durationMillis) {
        // cols and rows must be positive, because frameOf and onDraw divide by them. A
        // durationMillis of 0 or less jumps straight to the new frame.
        this.cols = cols;
        this.rows = rows;
        DebugLog.debugLog("setGrid " + cols + "x" + rows);
        animateFrame(durationMillis);
    }

    public void rotateImage(RotateMode mode) {
        // Adding 360 keeps the result non-negative: 0 turned by ROTATE_M90D gives (0 - 90 + 360) %
        // 360 = 270, and 270 turned by ROTATE_90D gives 720 % 360 = 0.
        rotation = (rotation + mode.degrees + 360) % 360;
        if (preview != null) {
            // With no preview only rotation changes, and the next load resets it to 0.
            preview = rotate(preview, mode.degrees);
        }
        // Jumps rather than animating, because the photo's shape changed along with the frame.
        animateFrame(0);
    }

    /** The largest centred cols:rows rectangle of a width x height picture. */
    static Rect frameOf(int width, int height, int cols, int rows) {
        int frameWidth = width;
        int frameHeight = height;
        // Compares width:height with cols:rows by cross-multiplying in long, which avoids float
        // rounding and int overflow of the products. A photo wider than the grid's ratio keeps its
        // full height and trims its width; otherwise it keeps its full width.
        if ((long) width * rows > (long) height * cols) {
            // For 4000x3000 with 3x3: 12000 > 9000, so frameWidth = 3000 and left = 500, giving
            // Rect(500, 0, 3500, 3000).
            frameWidth = height * cols / rows;
        } else {
            // For 1080x1920 with 3 cols and 1 row: 1080 is not greater than 5760, so frameHeight =
            // 360 and top = 780.
            frameHeight = width * rows / cols;
        }
        int left = (width - frameWidth) / 2;
        int top = (height - frameHeight) / 2;
        return new Rect(left, top, left + frameWidth, top + frameHeight);
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        // A turn of 0 or any multiple of 360 returns the same bitmap without copying.
        if (degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Makes a new, filtered bitmap and leaves the source bitmap as it was.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private Bitmap decode(Uri uri, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A maxSize of 0 decodes at full size; slicing uses that.
        if (maxSize > 0) {
            // The first pass fills only outWidth and outHeight; it reads no pixels.
            options.inJustDecodeBounds = true;
            decodeStream(uri, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Sample sizes grow in powers of two. For 6000x4000 with 2048: 6000 > 2048 gives 2,
            // 3000 > 2048 gives 4, and 1500 stops the loop, so the preview is about 1500x1000.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSize) {
                options.inSampleSize *= 2;
            }
        }
        Bitmap bitmap = decodeStream(uri, options);
        // decodeStream returns null for data it can't decode; turning that into an IOException
        // gives callers one failure type.
        if (bitmap == null) {
            throw new IOException("Not an image: " + uri);
        }
        return bitmap;
    }

    private Bitmap decodeStream(Uri uri, BitmapFactory.Options options) throws IOException {
        // Opens a new stream on every call, because the bounds pass has already used up the
        // previous one.
        InputStream input = getContext().getContentResolver().openInputStream(uri);
        if (input == null) {
            throw new IOException("Can't open " + uri);
        }
        try {
            return BitmapFactory.decodeStream(input, null, options);
        } finally {
            // The stream is closed even when decoding throws.
            input.close();
        }
    }

    /** Where the photo is drawn: fitted and centred in the view. */
    private RectF imageRect() {
        // Needs a non-null preview and a laid-out view; callers check both first. A 1080x1440 view
        // and a 1500x1000 preview give scale min(0.72, 1.44) = 0.72, an image of 1080x720, and top
        // = 360.
        float scale = Math.min((float) getWidth() / preview.getWidth(), (float) getHeight() / preview.getHeight());
        float width = preview.getWidth() * scale;
        float height = preview.getHeight() * scale;
        float left = (getWidth() - width) / 2;
        float top = (getHeight() - height) / 2;
        return new RectF(left, top, left + width, top + height);
    }

    private RectF targetFrame() {
        RectF image = imageRect();
        Rect part = frameOf(preview.getWidth(), preview.getHeight(), cols, rows);
        // The same scale imageRect used, recovered as drawn width over preview width.
        float scale = image.width() / preview.getWidth();
        return new RectF(image.left + part.left * scale, image.top + part.top * scale,
                image.left + part.right * scale, image.top + part.bottom * scale);
    }

    private void animateFrame(int durationMillis) {
        // Cancels any running animation so that two animators never write to frame at once.
        if (frameAnimator != null) {
            frameAnimator.cancel();
        }
        // With no preview or no size yet, it only redraws; a later load or onSizeChanged places
        // the frame.
        if (preview == null || getWidth() == 0 || getHeight() == 0) {
            invalidate();
            return;
        }
        final RectF target = targetFrame();
        // Jumps when no animation is asked for, or when frame has no old place to move from.
        if (durationMillis <= 0 || frame.isEmpty()) {
            frame.set(target);
            invalidate();
            return;
        }
        animationStart.set(frame);
        frameAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        frameAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                // Each edge moves in a straight line from its start to its target as f goes from 0
                // to 1.
                frame.set(animationStart.left + (target.left - animationStart.left) * f,
                        animationStart.top + (target.top - animationStart.top) * f,
                        animationStart.right + (target.right - animationStart.right) * f,
                        animationStart.bottom + (target.bottom - animationStart.bottom) * f);
                invalidate();
            }
        });
        frameAnimator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size moves the fitted image, so the frame is recomputed without animation.
        animateFrame(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (preview == null) {
            return;
        }
        RectF image = imageRect();
        canvas.drawBitmap(preview, null, image, bitmapPaint);
        // Four bands cover the image outside the frame: above, below, then the left and right
        // strips between the frame's top and bottom, so no area is shaded twice.
        canvas.drawRect(image.left, image.top, image.right, frame.top, shadePaint);
        canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, shadePaint);
        canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, shadePaint);
        canvas.drawRect(frame, linePaint);
        // Draws cols - 1 inner lines; with cols 3 they fall at 1/3 and 2/3 of the frame's width.
        for (int col = 1; col < cols; col++) {
            float x = frame.left + frame.width() * col / cols;
            canvas.drawLine(x, frame.top, x, frame.bottom, linePaint);
        }
        for (int row = 1; row < rows; row++) {
            float y = frame.top + frame.height() * row / rows;
            canvas.drawLine(frame.left, y, frame.right, y, linePaint);
        }
    }

    /**
     * One load of one URI, made by load and started by execute.
     */
    public class LoadRequest {

        private final Uri uri;

        LoadRequest(Uri uri) {
            this.uri = uri;
        }

        /** Decodes the photo off the main thread, then shows it and tells the callback. */
        public void execute(final LoadCallback callback) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Decoding on the executor thread keeps the main thread free for drawing
                        // and input.
                        final Bitmap bitmap = decode(uri, MAX_PREVIEW_SIZE);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The new preview is unturned, so rotation resets. Clearing frame
                                // makes it jump to the new photo instead of animating from the old
                                // photo's frame.
                                rotation = 0;
                                preview = bitmap;
                                frame.setEmpty();
                                animateFrame(0);
                                callback.onLoaded();
                            }
                        });
                    } catch (final Exception e) {
                        // Any Exception, such as a URI that can't be opened or isn't an image,
                        // reaches onError on the main thread.
                        DebugLog.debugError("load " + uri, e);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                    }
                }
            });
        }
    }

    public class SliceRequest {

        private final Uri uri;

        SliceRequest(Uri uri) {
            this.uri = uri;
        }

        /**
         * Cuts the framed part of the full-size photo, turned as shown, into cols x rows JPEG files
         * in the cache, off the main thread.
         */
        public void start(final SliceCallback callback) {
            // Grid and rotation are read on the calling thread when start runs, so changes made
            // after that don't affect this job.
            final int sliceCols = cols;
            final int sliceRows = rows;
            final int sliceRotation = rotation;
            // Pieces go into a "slices" folder in the app's cache.
            final File dir = new File(getContext().getCacheDir(), "slices");
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A full-size decode (maxSize 0), turned the same way as the preview.
                        Bitmap full = rotate(decode(uri, 0), sliceRotation);
                        Rect part = frameOf(full.getWidth(), full.getHeight(), sliceCols, sliceRows);
                        // Floor division: a part 3000 wide cut into 7 columns gives 428 each,
                        // using 2996 px and leaving 4 px at the right unused.
                        int pieceWidth = part.width() / sliceCols;
                        int pieceHeight = part.height() / sliceRows;
                        // A part smaller than the grid, or a folder that can't be made, fails with
                        // an IOException.
                        if (pieceWidth == 0 || pieceHeight == 0 || (!dir.isDirectory() && !dir.mkdirs())) {
                            throw new IOException("Can't slice " + uri);
                        }
                        // One timestamp per run plus a running index keeps file names from
                        // separate runs apart.
                        long time = System.currentTimeMillis();
                        final ArrayList<Uri> uris = new ArrayList<>();
                        for (int row = 0; row < sliceRows; row++) {
                            for (int col = 0; col < sliceCols; col++) {
                                // Pieces are cut in row-major order, all columns of row 0 first,
                                // so index = row * cols + col; on a 3x3 grid, row 1 col 2 is index
                                // 5.
                                Bitmap piece = Bitmap.createBitmap(full, part.left + col * pieceWidth,
                                        part.top + row * pieceHeight, pieceWidth, pieceHeight);
                                // The index is uris.size() read before this piece is added.
                                File file = new File(dir, "slice_" + time + "_" + uris.size() + ".jpg");
                                FileOutputStream output = new FileOutputStream(file);
                                try {
                                    piece.compress(Bitmap.CompressFormat.JPEG, 95, output);
                                } finally {
                                    output.close();
                                }
                                // File URIs, in the same row-major order that onSliced receives.
                                uris.add(Uri.fromFile(file));
                            }
                        }
                        DebugLog.debugLog("sliced " + uri + " into " + uris.size());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSliced(uris);
                            }
                        });
                    } catch (final Exception e) {
                        // On any failure, onError is posted to the main thread instead of
                        // onSliced.
                        DebugLog.debugError("slice " + uri, e);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                    }
                }
            });
        }
    }
}
