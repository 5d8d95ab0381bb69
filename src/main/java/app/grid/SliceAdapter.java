/*
 * Supplies grid cells for a list of image URIs. Each cell shows its image and a number counting
 * down from the list size, plus an optional badge that marks posted slices. Passing a list to
 * setPostedNumbers turns the badges on and redraws the grid. While the list is null the badges
 * stay hidden.
 */
package app.grid;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.R;

/**
 * Grid adapter showing the image slices and marking the posted ones
 */

public class SliceAdapter extends BaseAdapter {

    private ArrayList<Uri> imageUris = null;
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Holds positions, not the numbers shown in the cells. Null means no badge is drawn at all.
     */
    private List<Integer> postedNumbers = null;

    public SliceAdapter(Context context, ArrayList<Uri> imageUris) {

        this.context = context;
        this.imageUris = imageUris;
    }

    public void setPostedNumbers(List<Integer> postedNumbers) {

        this.postedNumbers = postedNumbers;

        // Redraws every visible cell so the badges match the new list at once.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return imageUris.size();
    }

    @Override
    public Object getItem(int position) {

        return imageUris.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflates only when the grid has no recycled view to reuse. Recycled cells still run
            // the binding below, which is why every visible property is set again on each call.
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.slice_layout, null);
        }

        RelativeLayout layout = convertView.findViewById(R.id.slice_num_layout);
        ImageView slice = convertView.findViewById(R.id.slice_image);
        TextView number = convertView.findViewById(R.id.slice_number);

        // only set background if check enabled
        if (postedNumbers == null) {
            layout.setVisibility(View.GONE);
        }
        else {
            layout.setVisibility(View.VISIBLE);
            if (postedNumbers.contains(position)) {
                layout.setBackground(context.getResources().getDrawable(R.drawable.image_posted_shape));
            }
            else {
                layout.setBackground(context.getResources().getDrawable(R.drawable.image_num_shape));
            }
        }

        // setting image
        slice.setImageURI(imageUris.get(position));

        // setting number
        number.setText(String.valueOf(imageUris.size() - position));

        return convertView;
    }
}
