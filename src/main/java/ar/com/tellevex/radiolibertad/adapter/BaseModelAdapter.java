package ar.com.tellevex.radiolibertad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list of model objects. Each row is inflated from one layout, and
 * subclasses fill it in buildView.
 */
public abstract class BaseModelAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mModelList;
    private final int mLayoutId;

    public BaseModelAdapter(Context context, List<T> modelList, int layoutId) {

        mContext = context;
        mModelList = modelList;
        mLayoutId = layoutId;
    }

    /**
     * Fills the row layout with the model object and returns the view to show.
     */
    protected abstract View buildView(View layout, T modelObject);

    @Override
    public int getCount() {

        return mModelList.size();
    }

    @Override
    public T getItem(int position) {

        return mModelList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * A recycled row is bound again as is. Only a missing one is inflated from the layout.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View layout = convertView;

        if(layout == null) {

            layout = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        }

        return buildView(layout, getItem(position));
    }
}
