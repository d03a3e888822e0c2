/*
 * RecyclerView adapter that lists saved places, each with a title and a description, and passes
 * taps on to a PlaceClickHandler. setData swaps in the whole list and redraws it; before that the
 * list is null and the adapter reports no items. A tap anywhere on a row counts as a select, while
 * a tap on its btDelete image counts as a delete, and both are reported by adapter position.
 */
package com.synetro.gdzieonjest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.synetro.gdzieonjest.models.Place;

import java.util.ArrayList;

public class FavAdapter extends RecyclerView.Adapter<FavAdapter.FavAdapterViewHolder> {

    /**
     * Null until setData is called; getItemCount treats that as an empty list.
     */
    private ArrayList<Place> data = null;
    private final PlaceClickHandler clickHandler;
    private Context c;
    public FavAdapter(
            PlaceClickHandler clickHandler, Context context) {
        c = context;
        this.clickHandler = clickHandler;
    }
    public void setData(ArrayList<Place> recentPlaces) {
        data = recentPlaces;
        // Full refresh, since any item in the new list may differ.
        notifyDataSetChanged();
    }

    public interface PlaceClickHandler {
        void onPlaceSelectClick(int position);
        void onPlaceDeleteClick(int position);
    }

    class FavAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_title;
        TextView tv_description;
        ImageView img;

        FavAdapterViewHolder(View view) {
            super(view);
            tv_title = view.findViewById(R.id.tvPlaceName);
            tv_description = view.findViewById(R.id.tvPlaceDescription);
            img = view.findViewById(R.id.btDelete);
            // One listener serves both the row and the delete image; onClick tells them apart by
            // view id.
            img.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        void bind(Place place,int pos) {
            tv_title.setText(place.name);
            tv_description.setText(place.getDescription(Buslive.getAppContext()));
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it reflects moves made since binding.
            int adapterPosition = getAdapterPosition();
            if(v.getId()!=R.id.btDelete) clickHandler.onPlaceSelectClick(adapterPosition);
            else clickHandler.onPlaceDeleteClick(adapterPosition);
        }
    }

    @NonNull
    @Override
    public FavAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView adds the row itself; the parent still
        // supplies the layout params.
        View view = inflater.inflate(R.layout.favitem, parent, false);
        return new FavAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FavAdapterViewHolder holder, int position) {
        holder.bind(data.get(position),position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }
}
