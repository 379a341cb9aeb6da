package unnamed;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * A RecyclerView adapter over a list that its fragment fills in place, with the API host for
 * relative images, the item's image size in pixels, the ui type and a click listener.
 */
public abstract class ListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener<T> {
        void onItemClick(T item);
    }

    protected final Context context;
    protected final ArrayList<T> listModels;
    protected final String urlHost;
    protected final int itemSize;
    protected final int uiType;
    protected OnItemClickListener<T> onItemClickListener;

    public ListAdapter(Context context, ArrayList<T> listModels, String urlHost, int itemSize, int uiType) {
        this.context = context;
        this.listModels = listModels;
        this.urlHost = urlHost;
        this.itemSize = itemSize;
        this.uiType = uiType;
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return listModels != null ? listModels.size() : 0;
    }
}
