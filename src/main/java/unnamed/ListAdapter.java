/*
 * Base for the app's list adapters. Subclasses inflate rows through inflateHolder and load
 * pictures through displayImage, which makes the image view square and picks round or rectangular
 * styling from the ui type. The row count is read from the shared list on each call, so changes to
 * that list appear after the usual RecyclerView notify call.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravemex.BBCradionorfolk.R;
import com.bravemex.BBCradionorfolk.ypylibs.imageloader.GlideImageLoader;

import java.util.ArrayList;

/**
 * A RecyclerView adapter over a list that its fragment fills in place, with the API host for
 * relative images, the item's image size in pixels, the ui type (3 and 5 show round images) and a
 * click listener.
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
    /**
     * Null until setOnItemClickListener is called.
     */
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
        // A null list counts as empty rather than failing.
        return listModels != null ? listModels.size() : 0;
    }

    protected RecyclerView.ViewHolder inflateHolder(ViewGroup parent, int layoutId) {
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass. attachToRoot is
        // false because RecyclerView adds the row itself.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false)) {
        };
    }

    protected void displayImage(ImageView image, String url) {
        // Both sides are set to itemSize before loading, so the image view is square whatever its
        // layout said, and the load fits that size.
        image.getLayoutParams().width = itemSize;
        image.getLayoutParams().height = itemSize;
        // Ui types 3 and 5 get a circle crop with the circular placeholder; any other value gets a
        // plain centre crop, with no rounding, and the rectangular placeholder.
        boolean round = uiType == 3 || uiType == 5;
        GlideImageLoader.displayImage(context, image, ApiClient.resolveUrl(urlHost, url),
                round ? new CircleTransform() : new ImageTransform(),
                round ? R.drawable.ic_big_circle_img_default : R.drawable.ic_big_rect_img_default);
    }
}
