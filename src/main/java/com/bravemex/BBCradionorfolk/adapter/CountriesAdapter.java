package com.bravemex.BBCradionorfolk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravemex.BBCradionorfolk.R;
import com.bravemex.BBCradionorfolk.model.CountriesModel;
import com.bravemex.BBCradionorfolk.ypylibs.imageloader.GlideImageLoader;

import java.util.ArrayList;

import unnamed.CircleTransform;
import unnamed.ImageTransform;
import unnamed.ListAdapter;

/** Country rows: flag and name. Ui types 3 and 5 show round flags. */
public class CountriesAdapter extends ListAdapter<CountriesModel> {

    public CountriesAdapter(Context context, ArrayList<CountriesModel> listModels, String urlHost, int itemSize, int uiType) {
        super(context, listModels, urlHost, itemSize, uiType);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_country, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CountriesModel model = listModels.get(position);
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.tv_name)).setText(model.getName());
        ImageView image = view.findViewById(R.id.img_country);
        image.getLayoutParams().width = itemSize;
        image.getLayoutParams().height = itemSize;
        String url = model.getImage();
        if (!TextUtils.isEmpty(url) && !url.startsWith("http") && urlHost != null) url = urlHost + url;
        boolean round = uiType == 3 || uiType == 5;
        GlideImageLoader.displayImage(context, image, url,
                round ? new CircleTransform() : new ImageTransform(),
                round ? R.drawable.ic_big_circle_img_default : R.drawable.ic_big_rect_img_default);
        view.setOnClickListener(item -> {
            if (onItemClickListener != null) onItemClickListener.onItemClick(model);
        });
    }
}
