/*
 * Shows the four themes in a grid and marks the saved one with a check icon. Tapping a tile saves
 * that theme's enum ordinal through SettingHelper.setId_theme, which stores it and broadcasts the
 * theme change. The tap then refreshes the grid so the check moves to the new tile. onSetUpView
 * relies on the back and grid views found in onGetView, and both the back view and the system back
 * key leave through finishWithAnimation.
 */
package aba.applock;

import aba.app.lock.applock.R;
import aba.applock.ThemeUtil.ID_ITEM;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import hit.util.HitAdapter;
import hit.util.ViewUtil;
import hit.widgets.HITActivity;

import java.util.ArrayList;
import java.util.List;

public class ThemeActivity extends HITActivity {

    private View back;
    private GridView grid;

    private Adapter adapter;
    private List<Item> items;
    final View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finishWithAnimation();
                    break;

                default:
                    break;
            }
        }
    };
    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Saves the enum ordinal, not the grid position. For example, choosing DARK stores 1.
            // notifyDataSetChanged then re-runs getView, so every tile re-reads the saved theme.
            Item item = (Item) adapter.getItem(position);
            SettingHelper.getInstance().setId_theme(item.id.ordinal());
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onGetView() {
        super.onGetView();
        back = findView(R.id.back);
        grid = findView(R.id.grid);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_theme;
    }

    @Override
    public void onSetUpView(Bundle savedInstanceState) {
        super.onSetUpView(savedInstanceState);

        // Entering slides in from the right, and leaving slides out to the right.
        enter_anim_out = hit.lib.R.anim.out_to_left;
        enter_anim_in = hit.lib.R.anim.in_from_right;
        exit_anim_out = hit.lib.R.anim.out_to_right;
        exit_anim_in = hit.lib.R.anim.in_from_left;

        // The ID_ITEM carried by each item decides selection, so the list order only affects
        // layout.
        items = new ArrayList<ThemeActivity.Item>();
        items.add(new Item(R.drawable.passcode, R.string.lbl_default, ID_ITEM.CLASSIC));
        items.add(new Item(R.drawable.passcode_dark, R.string.lbl_dark, ID_ITEM.DARK));
        items.add(new Item(R.drawable.passcode_light, R.string.lbl_light, ID_ITEM.LIGHT));
        items.add(new Item(R.drawable.passcode_cute, R.string.lbl_cute, ID_ITEM.CUTE));

        adapter = new Adapter(this, items);
        grid.setAdapter(adapter);

        grid.setOnItemClickListener(onItemClickListener);
        back.setOnClickListener(onClickListener);
    }

    @Override
    public void onBackPressed() {
        finishWithAnimation();
    }

    private final class Holder {
        ImageView image;
        TextView text;
    }

    private class Adapter extends HitAdapter<Item> {

        public Adapter(Context context, List<Item> datas) {
            super(context, datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_theme, null);

                holder = new Holder();
                holder.image = ImageView.class.cast(ViewUtil.findView(convertView, hit.lib.R.id.image));
                holder.text = TextView.class.cast(ViewUtil.findView(convertView, hit.lib.R.id.text));
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            Item item = (Item) getItem(position);
            if (item != null) {
                holder.image.setImageResource(item.image);
                holder.text.setText(item.text);

                boolean isSelected = SettingHelper.getInstance().getId_theme() == item.id.ordinal();
                // Passing 0 clears the left drawable, which a recycled tile may still carry from a
                // previously selected item.
                holder.text.setCompoundDrawablesWithIntrinsicBounds(isSelected ? R.drawable.ic_check : 0, 0, 0, 0);
            }

            return convertView;
        }

    }

    /**
     * Holds a preview drawable resource, a label string resource and the theme it stands for.
     */
    private class Item {
        int image;
        int text;
        ID_ITEM id;

        private Item(int image, int text, ID_ITEM id) {
            this.image = image;
            this.text = text;
            this.id = id;
        }
    }
}
