/*
 * Feeds a RecyclerView with StopRow entries, using one single_stop_row layout per row.
 * onBindViewHolder passes the row at each position to ViewHolder.bind, which fills three columns:
 * stop name, direction with an optional arrow, and time. A tap looks the row up in data by its
 * current adapter position and hands it to the click handler given to the constructor.
 */
package com.synetro.gdzieonjest.stops;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.Firebase;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.activities.ActivityMap;
import com.synetro.gdzieonjest.graphics.ArrowPictureFactory;
import com.synetro.gdzieonjest.settings.NightMode;

import java.util.ArrayList;
import java.util.List;

public class StopAdapter extends RecyclerView.Adapter<StopAdapter.ViewHolder> {
    /**
     * Starts empty, and setData never leaves it null, so rows can be read by position without a
     * check.
     */
    List<StopRow> data=new ArrayList<StopRow>();

    /**
     * Keeps the caller's list instance rather than a copy, and leaves the list passed before as
     * it was. A null argument shows an empty list.
     */
    public void setData(List<StopRow> stops) {
        data=stops!=null ? stops : new ArrayList<StopRow>();
        notifyDataSetChanged();
    }

    public interface StopItemClickHandler {
        void onClick(StopRow row);
    }

    private StopItemClickHandler clickHandler;
    Context context;
    public StopAdapter(StopItemClickHandler stopItemClickHandler, Context context) {
        clickHandler=stopItemClickHandler;
        this.context = context;
    }

    @Override
    public StopAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Not attached here, because RecyclerView adds the row itself.
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_stop_row, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(data.get(position));
    }

    @Override
    public int getItemCount() {
        if (data==null) {
            return 0;
        }
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ViewHolder(View itemView) {
            super(itemView);

            column1 = itemView.findViewById(R.id.column1);
            column2 = itemView.findViewById(R.id.column2);
            column3 = itemView.findViewById(R.id.column3);

            itemView.setOnClickListener(this);
        }
        /**
         * Name, direction and time columns, found once per holder and reused on every bind.
         */
        TextView column1, column2, column3;
        void bind(StopRow row) {
            column1.setText(row.name);
            column2.setText(row.dir);

            // An arrow shows only when the showDirections config flag or DevMode is on and the row
            // has a heading; angle keeps its -1 default when there is none. The leading space
            // keeps the text off the arrow.
            if ((Firebase.getConfigBool("showDirections")||Buslive.DevMode)&&row.angle>=0) {
                column2.setText(" " + row.dir);
                Bitmap arrow;
                // Night mode picks the white arrow; otherwise the black one is used.
                if (NightMode.nigthModeOn(ActivityMap.instance)) {
                    arrow=ArrowPictureFactory.getArrowWhite(row.angle);
                } else {
                    arrow=ArrowPictureFactory.getArrowBlack(row.angle);
                }
                Drawable d = new BitmapDrawable(Buslive.getAppContext().getResources(), arrow);
                column2.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
            } else {
                // Holders are reused, so any arrow that a previous row set must be cleared here.
                column2.setText(row.dir);
                column2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            // A positive its shows minutes to arrival, and 0 shows "< 1 min"; a negative its (-1
            // by default) falls back to the timetable, so schedule 500 shows "8:20".
            if (row.its>0) {
                column3.setText(row.its+" min");
            } else {
                if (row.its==0) {
                    column3.setText("< 1 min");
                } else {
                    column3.setText(StopRow.format(row.schedule));
                }
            }

            // Both branches set the colour, since a reused holder may still carry the grey of a
            // missed row.
            if (row.missed) {
                column2.setTextColor(Color.parseColor("#AAAAAA"));
                column3.setTextColor(Color.parseColor("#AAAAAA"));
            } else {
                column2.setTextColor(ContextCompat.getColor(Buslive.getAppContext(), R.color.warsaw_dark));
                column3.setTextColor(ContextCompat.getColor(Buslive.getAppContext(), R.color.warsaw_dark));
            }
        }

        @Override
        public void onClick(View view) {
            int adapterPosition = getAdapterPosition();
            // No position while the list is being replaced: the tap is dropped.
            if (adapterPosition == RecyclerView.NO_POSITION) return;
            StopRow row = data.get(adapterPosition);
            clickHandler.onClick(row);
        }
    }
}
