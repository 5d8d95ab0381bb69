/*
 * Shows a list of story trays, one row per tray with the tray user's avatar, username and full
 * name. The list is given at construction and can be swapped through setTrays, which redraws all
 * rows. Taps on a row and on its avatar go to the TrayListener with the tray at that row's bound
 * position. Trays without a user are shown as empty rows that ignore taps.
 */
package app.download.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.postdownloader.model.ReelsTrayResponse;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.R;

public class ReelsTrayAdapter extends RecyclerView.Adapter<ReelsTrayAdapter.TrayViewHolder> {
  private Context context;
  private ArrayList<ReelsTrayResponse.Tray> trays;
  private TrayListener listener;

  /**
   * Stores the given list as is and redraws every row; the list must not be null, since
   * getItemCount calls size on it.
   */
  public void setTrays(ArrayList<ReelsTrayResponse.Tray> trays) {
    this.trays = trays;
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return this.trays.size();
  }

  public interface TrayListener {
    void onTrayClick(ReelsTrayResponse.Tray tray);
    void onTrayAvatarClick(ReelsTrayResponse.Tray tray);
  }

  public class TrayViewHolder extends RecyclerView.ViewHolder {
    CircleImageView avatar;
    TextView usernameView;
    TextView fullnameView;

    public TrayViewHolder(View view) {
      super(view);
      this.avatar = view.findViewById(R.id.imgAvatar);
      this.usernameView = view.findViewById(R.id.tvUsername);
      this.fullnameView = view.findViewById(R.id.tvFullname);
    }
  }

  public ReelsTrayAdapter(Context context, ArrayList<ReelsTrayResponse.Tray> trays, TrayListener trayListener) {
    this.context = context;
    this.trays = trays;
    this.listener = trayListener;
  }

  @Override
  public TrayViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    // Inflated with attachToRoot false because RecyclerView attaches the row itself.
    return new TrayViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_user_story, viewGroup, false));
  }

  @Override
  public void onBindViewHolder(TrayViewHolder trayViewHolder, int position) {
    final ReelsTrayResponse.Tray.User user = this.trays.get(position).getUser();
    // Only trays with a user get an avatar, names and click handlers; the others are cleared.
    if (user != null) {
      Glide.with(this.context).load(user.getProfilePicUrl()).into(trayViewHolder.avatar);
      trayViewHolder.usernameView.setText(user.getUsername());
      trayViewHolder.fullnameView.setText(user.getFullname());
      trayViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Looks up the tray by the position captured at bind time when the tap happens, rather
          // than using the user object bound here.
          listener.onTrayClick(trays.get(position));
        }
      });
      trayViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          listener.onTrayAvatarClick(trays.get(position));
        }
      });
    } else {
      // Holders are recycled, so the image, text and both listeners are cleared; otherwise this
      // row would keep the previous tray's picture and clicks.
      Glide.with(this.context).clear(trayViewHolder.avatar);
      trayViewHolder.usernameView.setText("");
      trayViewHolder.fullnameView.setText("");
      trayViewHolder.itemView.setOnClickListener(null);
      trayViewHolder.avatar.setOnClickListener(null);
    }
  }
}
