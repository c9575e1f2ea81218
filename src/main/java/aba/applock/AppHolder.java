/*
 * Binds one row view to an Item and forwards taps to a listener. The layout holds a header view
 * (parent) and an app row (child); bind shows one of them according to Item.isParent and fills its
 * text, icon and switch, then replays a short scale-up animation. The bound item is kept so the
 * click handler reports the row's current data and adapter position.
 */
package aba.applock;

import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import hit.lib.R;
import hit.util.ViewUtil;

public class AppHolder extends RecyclerView.ViewHolder {

    private ImageView image;
    private TextView text;
    private SwitchCompat check;
    private View parent;
    private View child;
    private Item item;
    private ItemClickListener onItemClick;

    public AppHolder(View itemView) {
        super(itemView);
        onGetView(itemView);
    }

    /**
     * Only this constructor wires clicks; a holder built with the one-argument constructor ignores
     * taps.
     */
    public AppHolder(View itemView, ItemClickListener onItemClick) {
        super(itemView);
        onGetView(itemView);
        this.onItemClick = onItemClick;
        setUpEvent(itemView);
    }

    private void onGetView(View itemView) {
        image = (ImageView) ViewUtil.findView(itemView, R.id.image);
        text = (TextView) ViewUtil.findView(itemView, R.id.text);
        check = (SwitchCompat) ViewUtil.findView(itemView, aba.app.lock.applock.R.id.check);
        parent = ViewUtil.findView(itemView, aba.app.lock.applock.R.id.parent);
        child = ViewUtil.findView(itemView, aba.app.lock.applock.R.id.child);

    }

    public void setUpEvent(final View itemView) {

        // With a null listener no click handler is registered.
        if (onItemClick != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row is no
                    // longer attached to adapter data.
                    onItemClick.onItemCLick(itemView, item, getAdapterPosition());
                }
            });
        }
    }

    public void bind(Item item) {
        this.item = item;
        // A null item leaves the views as the previous bind left them, but the entry animation
        // below still runs.
        if (item != null) {
            parent.setVisibility(item.isParent() ? View.VISIBLE : View.GONE);
            child.setVisibility(!item.isParent() ? View.VISIBLE : View.GONE);

            if (!item.isParent()) {
                ResolveInfo resolveInfo = item.getInfo();
                text.setText(item.getName());
                AppListHelper.getInstance().loadIcon(image, resolveInfo);
                check.setChecked(item.isChecked());
            } else {

                // The header view must be a TextView in the layout, or this cast throws
                // ClassCastException.
                TextView.class.cast(parent).setText(item.getName());
            }
        }

        // Posted to run after bind returns: the row drops to 75% scale and grows back to full
        // scale and full alpha over 300 ms.
        new Handler().post(new Runnable() {
            public void run() {
                ViewCompat.setScaleX(itemView, .75f);
                ViewCompat.setScaleY(itemView, .75f);
                ViewCompat.animate(itemView)
                        .scaleX(1).scaleY(1).alpha(1)
                        .setDuration(300).setInterpolator(new FastOutSlowInInterpolator());
            }
        });
    }

    /**
     * Called on a tap with the row view, the item bound at that moment, and its adapter position.
     */
    public interface ItemClickListener {
        public abstract void onItemCLick(View view, Item item, int position);
    }
}
