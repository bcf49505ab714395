/*
 * Builds the rows of the main navigation drawer from DrawerItem objects and caches each row's
 * views in a holder kept as the row tag. Styling depends on position: rows 0 and 1 use larger
 * colored text, keep one green circle and may load a picture from a path. Row 5 shows only its
 * icon, and all other rows use small white text with both circles hidden. The context must be an
 * Activity, because its layout inflater is used.
 */
package com.talvitix.checkup.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvitix.checkup.R;
import com.talvitix.checkup.views.DrawerItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class MainDrawerAdapter extends ArrayAdapter<DrawerItem> {

    /**
     * Kept separately because getView casts it to Activity and reads colors from it.
     */
    Context context;
    int layoutResID;
    /**
     * The same list given to the superclass, which getView reads by position.
     */
    List<DrawerItem> drawerItemList;

    public MainDrawerAdapter(Context context, int layoutResID,
                             List<DrawerItem> listItems) {
        super(context, layoutResID, listItems);
        this.context = context;
        this.drawerItemList = listItems;
        this.layoutResID = layoutResID;
    }



    @Override
    public View getView(int position, View v, ViewGroup parent) {
        DrawerItemHolder drawerHolder;

        if (v == null) {

            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            drawerHolder = new DrawerItemHolder();

            v = inflater.inflate(layoutResID, parent, false);

            drawerHolder.ItemName = (TextView) v.findViewById(
                    R.id.drawer_itemName);
            drawerHolder.EditName = (TextView) v.findViewById(
                    R.id.drawerEditName);
            drawerHolder.icon = (ImageView) v.findViewById(
                    R.id.drawer_icon);
            drawerHolder.EditProfileLinearLayout = (LinearLayout) v.findViewById(R.id.editProfileLinearLayout);
            drawerHolder.greenLeftCircleImageView = (ImageView) v.findViewById(R.id.greenLeftCircleImageView);
            drawerHolder.greenRightCircleImageView = (ImageView) v.findViewById(R.id.greenRightCircleImageView);

            v.setTag(drawerHolder);

        } else {
            drawerHolder = (DrawerItemHolder) v.getTag();
        }

        DrawerItem drawerItem = drawerItemList.get(position);

        drawerHolder.ItemName.setText(drawerItem.getItemName());
        drawerHolder.ItemName.setVisibility(View.VISIBLE);

        // getEditName must not return null. A non-empty edit label shows the edit profile area
        // with that text, and otherwise the area keeps its space but is hidden; rows other than 0
        // and 1 then remove it with GONE.
        if (drawerItem.getEditName().length() > 0){
            drawerHolder.EditProfileLinearLayout.setVisibility(View.VISIBLE);
            drawerHolder.EditName.setText(drawerItem.getEditName());
        } else {
            drawerHolder.EditProfileLinearLayout.setVisibility(View.INVISIBLE);
        }

        // Row 0 gets green 16.3 sp text and hides the right circle. Its icon is a circle-cropped
        // image loaded from the path through Glide, or the drawable resource when the path is
        // null.
        if (position == 0){
            drawerHolder.ItemName.setTextColor(this.context.getResources().getColor(R.color.green22));
            drawerHolder.ItemName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.3f);
            drawerHolder.greenRightCircleImageView.setVisibility(View.INVISIBLE);

            if (drawerItem.getImagePath() == null){
                drawerHolder.icon.setImageDrawable(v.getResources().getDrawable(drawerItem.getImgResID()));
            }else{
                Glide.with(context).load(drawerItem.getImagePath()).apply(RequestOptions.circleCropTransform()).into(drawerHolder.icon);
            }

        } else if (position == 1){
            // Row 1 mirrors row 0, with blue text and the left circle hidden.
            drawerHolder.ItemName.setTextColor(this.context.getResources().getColor(R.color.blue15));
            drawerHolder.ItemName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.3f);
            drawerHolder.greenLeftCircleImageView.setVisibility(View.INVISIBLE);

            if (drawerItem.getImagePath() == null){
                drawerHolder.icon.setImageDrawable(v.getResources().getDrawable(drawerItem.getImgResID()));
            }else{
                Glide.with(context).load(drawerItem.getImagePath()).apply(RequestOptions.circleCropTransform()).into(drawerHolder.icon);
            }

        }else if (position == 5){
            // Row 5 keeps only its icon: the name and the edit area are removed from the layout
            // and both circles are hidden.
            drawerHolder.ItemName.setTextColor(this.context.getResources().getColor(R.color.white2));
            drawerHolder.ItemName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.4f);
            drawerHolder.greenLeftCircleImageView.setVisibility(View.INVISIBLE);
            drawerHolder.greenRightCircleImageView.setVisibility(View.INVISIBLE);
            drawerHolder.icon.setImageDrawable(v.getResources().getDrawable(drawerItem.getImgResID()));
            drawerHolder.EditProfileLinearLayout.setVisibility(View.GONE);
            drawerHolder.ItemName.setVisibility(View.GONE);
        } else{
            // Every other row gets 13.4 sp white text and its resource icon, with no circles and
            // no edit area.
            drawerHolder.ItemName.setTextColor(this.context.getResources().getColor(R.color.white2));
            drawerHolder.ItemName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.4f);
            drawerHolder.greenLeftCircleImageView.setVisibility(View.INVISIBLE);
            drawerHolder.greenRightCircleImageView.setVisibility(View.INVISIBLE);
            drawerHolder.icon.setImageDrawable(v.getResources().getDrawable(drawerItem.getImgResID()));
            drawerHolder.EditProfileLinearLayout.setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Static, so a holder holds no reference to the adapter.
     */
    private static class DrawerItemHolder {
        TextView ItemName;
        TextView EditName;
        ImageView icon;
        ImageView greenLeftCircleImageView;
        ImageView greenRightCircleImageView;
        LinearLayout EditProfileLinearLayout;

    }
}
