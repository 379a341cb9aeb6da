/*
 * Binds each country to an item_country row with its name and flag image, and reports taps through
 * the item listener kept in ListAdapter.
 */
package com.bravemex.BBCradionorfolk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravemex.BBCradionorfolk.R;
import com.bravemex.BBCradionorfolk.model.CountriesModel;

import java.util.ArrayList;

import unnamed.ListAdapter;

/** Country rows: flag and name. */
public class CountriesAdapter extends ListAdapter<CountriesModel> {

    public CountriesAdapter(Context context, ArrayList<CountriesModel> listModels, String urlHost, int itemSize, int uiType) {
        super(context, listModels, urlHost, itemSize, uiType);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateHolder(parent, R.layout.item_country);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CountriesModel model = listModels.get(position);
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.tv_name)).setText(model.getName());
        // The flag address is passed as stored, not resolved against urlHost as radio artwork is.
        displayImage(view.findViewById(R.id.img_country), model.getImage());
        // The listener is read at tap time, so one set after binding still gets the tap; with none
        // set, the tap does nothing.
        view.setOnClickListener(item -> {
            if (onItemClickListener != null) onItemClickListener.onItemClick(model);
        });
    }
}
