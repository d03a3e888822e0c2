/*
 * Shows a list of SelectLinesItem entries as RecyclerView rows built from one row layout, each row
 * a line label plus an underline view. A click on a row goes through ViewHolder to the
 * ItemClickListener set with setClickListener, together with the adapter position, which getItem
 * turns back into the item. setData swaps the whole list and redraws every row.
 */
package com.synetro.gdzieonjest;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.synetro.gdzieonjest.graphics.LineColors;

import java.util.ArrayList;

public class SelectLinesAdapter extends RecyclerView.Adapter<SelectLinesAdapter.ViewHolder> {

    private ArrayList<SelectLinesItem> mData = new ArrayList<>();
    private final LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    public SelectLinesAdapter(Context context, ArrayList<SelectLinesItem> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    public void setData(ArrayList<SelectLinesItem> data) {
       mData = data;
       notifyDataSetChanged();
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        view = mInflater.inflate(R.layout.select_line_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SelectLinesItem item = mData.get(position);
        // Items with cols 5 show neither label nor underline; each branch sets visibility
        // explicitly because recycled rows keep the state of the item they showed before.
        if (item.cols == 5) {
            holder.tv_line.setVisibility(View.GONE);
            holder.underline.setVisibility(View.GONE);
        } else {
            holder.tv_line.setVisibility(View.VISIBLE);
            holder.tv_line.setText(item.line);
            // Labels longer than four characters get size 14, e.g. a five-character label, and
            // shorter ones get size 18.
            if (item.line.length() > 4) {
                holder.tv_line.setTextSize(14);
            } else {
                holder.tv_line.setTextSize(18);
            }

            // The colored underline appears only on unselected lines and only when
            // LineColors.useColors() holds; selected lines get their colors from LineColors.apply
            // instead.
            if (!item.selected && LineColors.useColors()) {
                holder.underline.setVisibility(View.VISIBLE);
                holder.underline.setBackgroundColor(Color.parseColor(LineColors.getBackgroundColor(item.line)));
            } else {
                holder.underline.setVisibility(View.GONE);
            }


            if (item.selected) {
                LineColors.apply(holder.tv_line, item.line);
            } else {
                // Unselected rows set both text color and background, so both are replaced
                // whatever a recycled row showed before.
                holder.tv_line.setTextColor(ContextCompat.getColor(Buslive.getAppContext(), R.color.textColorPrimary));
                holder.tv_line.setBackgroundResource(R.drawable.ripple);
            }
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView tv_line;
        final View underline;

        ViewHolder(View itemView) {
            super(itemView);
            tv_line = itemView.findViewById(R.id.tv_line);
            underline = itemView.findViewById(R.id.view6);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener set, clicks are ignored.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    public SelectLinesItem getItem(int id) {
        return mData.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's cols value, so RecyclerView reuses rows only between items
        // with equal cols, though onCreateViewHolder inflates the same layout for every type.
        return mData.get(position).cols;
    }

    // implemented to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
