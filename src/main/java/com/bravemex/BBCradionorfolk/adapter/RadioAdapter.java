package com.bravemex.BBCradionorfolk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravemex.BBCradionorfolk.R;
import com.bravemex.BBCradionorfolk.model.RadioModel;
import com.bravemex.BBCradionorfolk.ypylibs.imageloader.GlideImageLoader;

import java.util.ArrayList;

import unnamed.CircleTransform;
import unnamed.ImageTransform;
import unnamed.ListAdapter;

/** Radio rows: image, name, tags and a favourite button. Ui types 3 and 5 show round images. */
public class RadioAdapter extends ListAdapter<RadioModel> {

    public interface OnActionListener {
        void onAction(RadioModel model, boolean isFavorite);
    }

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
        View view = LayoutInflater.from(context).inflate(R.layout.item_radio, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RadioModel model = listModels.get(position);
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.tv_name)).setText(model.getName());
        ((TextView) view.findViewById(R.id.tv_tags)).setText(model.getTags());
        ImageView image = view.findViewById(R.id.img_radio);
        image.getLayoutParams().width = itemSize;
        image.getLayoutParams().height = itemSize;
        boolean round = uiType == 3 || uiType == 5;
        GlideImageLoader.displayImage(context, image, model.getArtWork(urlHost),
                round ? new CircleTransform() : new ImageTransform(),
                round ? R.drawable.ic_big_circle_img_default : R.drawable.ic_big_rect_img_default);
        ImageView favorite = view.findViewById(R.id.btn_favourite);
        favorite.setImageResource(model.isFavorite() ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off);
        favorite.setOnClickListener(button -> {
            model.setFavorite(!model.isFavorite());
            favorite.setImageResource(model.isFavorite() ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off);
            if (onActionListener != null) onActionListener.onAction(model, model.isFavorite());
        });
        view.setOnClickListener(item -> {
            if (onItemClickListener != null) onItemClickListener.onItemClick(model);
        });
    }
}
