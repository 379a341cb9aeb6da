/*
 * Binds each radio to an item_radio row and reports two events: a tap on the row through
 * ListAdapter's item listener, and a favourite toggle through its own OnActionListener. The toggle
 * changes the model in place before anything is told, so the row and any listener see the same
 * state.
 */
package com.bravemex.BBCradionorfolk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravemex.BBCradionorfolk.R;
import com.bravemex.BBCradionorfolk.model.RadioModel;

import java.util.ArrayList;

import unnamed.ListAdapter;

/** Radio rows: image, name, tags and a favourite button. */
public class RadioAdapter extends ListAdapter<RadioModel> {

    public interface OnActionListener {
        void onAction(RadioModel model, boolean isFavorite);
    }

    /**
     * May stay null; toggles then change only the model and the icon.
     */
    private OnActionListener onActionListener;

    public RadioAdapter(Context context, ArrayList<RadioModel> listModels, String urlHost, int itemSize, int uiType) {
        super(context, listModels, urlHost, itemSize, uiType);
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateHolder(parent, R.layout.item_radio);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RadioModel model = listModels.get(position);
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.tv_name)).setText(model.getName());
        ((TextView) view.findViewById(R.id.tv_tags)).setText(model.getTags());
        displayImage(view.findViewById(R.id.img_radio), model.getArtWork(urlHost));
        ImageView favorite = view.findViewById(R.id.btn_favourite);
        // Set on every bind because rows are reused, so a recycled row never keeps the previous
        // radio's icon.
        favorite.setImageResource(model.isFavorite() ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off);
        favorite.setOnClickListener(button -> {
            // Flips the flag, redraws and reports the new value: a radio that was off before the
            // tap is reported with true.
            model.setFavorite(!model.isFavorite());
            favorite.setImageResource(model.isFavorite() ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off);
            if (onActionListener != null) onActionListener.onAction(model, model.isFavorite());
        });
        view.setOnClickListener(item -> {
            if (onItemClickListener != null) onItemClickListener.onItemClick(model);
        });
    }
}
