// Replacement for hit.util.HitAdapter of the maker's library hit.*, which is not served.
package hit.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A BaseAdapter over a list; subclasses make the rows with layoutInflater.
 */
public abstract class HitAdapter<T> extends BaseAdapter {
    protected final LayoutInflater layoutInflater;
    protected final List<T> list;

    public HitAdapter(Context context, List<T> list) {
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
