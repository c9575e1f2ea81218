/*
 * Feeds a RecyclerView from a list of Item rows and narrows it with a text filter. Filtering
 * searches the full list in items, while getItemCount and onBindViewHolder read filteredData, so
 * the constructor and setData point both at the same list. ItemFilter builds a new list of
 * matching rows in performFiltering, and publishResults swaps it into filteredData before a full
 * refresh. Each row becomes an AppHolder that gets the shared click listener.
 */
package aba.applock;

import aba.app.lock.applock.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import hit.util.ListUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Shows a filterable list of Item rows. items holds the full list and filteredData holds the
 * rows currently displayed.
 */
public class AppAdapter extends RecyclerView.Adapter<AppHolder> {

    /**
     * Full unfiltered list; each filter pass starts from it, so a narrower query never searches an
     * earlier result.
     */
    List<Item> items;

    private List<Item> filteredData = Collections.emptyList();
    private ItemFilter filter = new ItemFilter();
    private AppHolder.ItemClickListener onItemClick;

    public AppAdapter(List<Item> items,AppHolder.ItemClickListener onItemClick) {
        this.items = items;
        this.filteredData = items;
        this.onItemClick = onItemClick;
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflate the layout
        View listItemView = inflater.inflate(R.layout.item_application, parent, false);
        return new AppHolder(listItemView, onItemClick);
    }

    @Override
    public void onBindViewHolder(AppHolder holder, int position) {

        holder.bind(filteredData.get(position));
    }

    @Override
    public int getItemCount() {
        return filteredData.size();
    }

    public void setData(List<Item> items) {
        // Checked before the swap: if the displayed list was empty, the whole new range is
        // announced as inserted (0 rows then 12 rows notifies positions 0 to 11); otherwise the
        // adapter does a full refresh.
        boolean isFirst = ListUtil.isEmpty(filteredData);
        this.items = items;
        this.filteredData = items;
        if (isFirst) {
            notifyItemRangeInserted(0, filteredData.size());
        } else {

            notifyDataSetChanged();
        }
    }

    public Filter getFilter() {

        return filter;
    }

    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            // Matching is a case-insensitive substring test: query "ma" keeps both "Maps" and
            // "Gmail". An empty query keeps every item with a non-empty name, and items with empty
            // names are never kept.
            String filterString = charSequence.toString().toLowerCase();

            FilterResults results = new FilterResults();

            // The reference is read once, so the loop scans one list even if setData replaces
            // items meanwhile.
            final List<Item> list = items;

            int count = list.size();
            final ArrayList<Item> nlist = new ArrayList<>();

            Item item;

            for (int i = 0; i < count; i++) {
                item = list.get(i);
                String name = item.getName();
                if (!TextUtils.isEmpty(name) && name.toLowerCase(Locale.getDefault()).contains(filterString)) {
                    nlist.add(item);
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Replaces only the displayed rows and leaves items as it was, so a later, shorter
            // query can widen the result again.
            filteredData = (ArrayList<Item>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
