/*
 * Renders navigation drawer entries with text, icon, background, an optional badge, and extra left
 * padding for the selected entry. Selection is stored on the DrawerMenuItem objects. selectItem
 * and clearSelection only change those flags, and the new padding appears when rows are next
 * built.
 */
package ar.com.tellevex.radiolibertad.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ar.com.tellevex.radiolibertad.R;
import ar.com.tellevex.radiolibertad.ui.DrawerMenuItem;
import ar.com.tellevex.radiolibertad.util.TypefaceManager;

import java.util.List;

public class DrawerMenuItemAdapter extends BaseModelAdapter<DrawerMenuItem> {

    private final int mSelectedLeft;
    private final int mNormalPadding;

    public DrawerMenuItemAdapter(Context context, List<DrawerMenuItem> objects) {

        super(context, objects, R.layout.drawer_menu_item_layout);

        // 20dp is converted to pixels for the current density, and the cast truncates. At density
        // 2.0 this gives 40px.
        mSelectedLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics() );
        // 12dp is used for every side of unselected rows and for all but the left side of the
        // selected one. At density 2.0 this gives 24px.
        mNormalPadding = (int) TypedValue.applyDimension ( TypedValue.COMPLEX_UNIT_DIP, 12, mContext.getResources().getDisplayMetrics() );
    }

    @Override
    protected View buildView(View layout, DrawerMenuItem modelObject) {

        TextView tvText = (TextView) layout.findViewById(R.id.drawer_menu_item_tv_text);
        tvText.setText(modelObject.getText(mContext));

        TypefaceManager.setTypeface(mContext, TypefaceManager.Typefaces.NEWS_CYCLE_REGULAR, tvText);

        ImageView ivIcon = (ImageView) layout.findViewById(R.id.drawer_menu_item_iv_icon);
        Drawable iconImage = ContextCompat.getDrawable(mContext, modelObject.getIcon());
        ivIcon.setImageDrawable(iconImage);

        ViewGroup itemContainerLayout = (ViewGroup) layout.findViewById(R.id.drawer_menu_item_layout);
        Drawable background = ContextCompat.getDrawable(mContext, modelObject.getBackground());
        itemContainerLayout.setBackgroundDrawable(background);

        if(modelObject.isSelected()) {

            // The selected row's left padding is 8dp larger than the normal padding, which indents
            // its content.
            itemContainerLayout.setPadding(mSelectedLeft, mNormalPadding, mNormalPadding, mNormalPadding);
        }
        else {

            itemContainerLayout.setPadding(mNormalPadding, mNormalPadding, mNormalPadding, mNormalPadding);
        }

        TextView tvBadge = (TextView) layout.findViewById(R.id.drawer_menu_item_tv_badge);

        // Both branches set the badge's visibility and text, so the row's badge depends only on
        // this item.
        if(modelObject.hasBadge()) {

            tvBadge.setVisibility(View.VISIBLE);
            tvBadge.setText(modelObject.getBadge());
        }
        else {

            tvBadge.setVisibility(View.GONE);
            tvBadge.setText("");
        }

        return layout;
    }

    public void selectItem(int position) {

        // Sets the flag on this item only, and other items keep theirs. Call clearSelection first
        // when only one entry should be selected. A position outside the list throws
        // IndexOutOfBoundsException.
        mModelList.get(position).setIsSelected(true);
    }

    public void clearSelection() {

        for(DrawerMenuItem item : mModelList) {

            item.setIsSelected(false);
        }
    }
}
