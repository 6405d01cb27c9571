/*
 * Lists favorite addresses, showing each one's name and full address on rows whose background
 * alternates between two grays. getView follows the view-holder pattern: a new row is inflated and
 * its child views are looked up once, then stored in the row's tag so a recycled row skips
 * findViewById. Data comes from a private copy of the constructor list. The mutators edit that
 * copy without calling notifyDataSetChanged, so callers must notify after changing it.
 */
package hu.ralsaza.besttaxi.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.entities.FavoriteAddress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FavoriteAddressListViewAdapter extends ArrayAdapter<FavoriteAddress> {
    Context context;
    /**
     * Shares its name with the local variable in getView, which hides it there, so the field is
     * reached through this inside that method.
     */
    ArrayList<FavoriteAddress> favoriteAddress;

    public FavoriteAddressListViewAdapter(Context context, int resource, List<FavoriteAddress> objects) {
        super(context, resource, objects);
        this.context = context;
        this.favoriteAddress = new ArrayList<>();
        this.favoriteAddress.addAll(objects);
    }

    @Override
    public void add(FavoriteAddress object) {
        this.favoriteAddress.add(object);
    }

    @Override
    public void addAll(Collection<? extends FavoriteAddress> collection) {
        this.favoriteAddress.addAll(collection);
    }

    @Override
    public void clear() {
        this.favoriteAddress.clear();
    }

    @Override
    public int getCount() {
        return this.favoriteAddress.size();
    }

    @Override
    public FavoriteAddress getItem(int position) {
        return this.favoriteAddress.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the entity's id rather than its position.
        return this.favoriteAddress.get(position).getId();
    }

    @Override
    public int getPosition(FavoriteAddress item) {
        // Found by equals, giving -1 when absent and the first index for duplicates.
        return this.favoriteAddress.indexOf(item);
    }

    @Override
    public void remove(FavoriteAddress object) {
        this.favoriteAddress.remove(object);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FavoriteAddressViewHolder holder;
        FavoriteAddress favoriteAddress = this.favoriteAddress.get(position);
        // Only a new row pays for inflation and the three lookups. A recycled row carries its
        // holder in the tag set at the end of this method.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.favorite_address_list_item, null);
            holder = new FavoriteAddressViewHolder();
            holder.nameTextView = (TextView) convertView.findViewById(R.id.favAddressName);
            holder.addressTextView = (TextView) convertView.findViewById(R.id.favAddressFull);
            holder.favLinearLayout = (LinearLayout) convertView.findViewById(R.id.favLinearLayout);
        } else {
            holder = (FavoriteAddressViewHolder) convertView.getTag();
        }
        holder.addressTextView.setText(favoriteAddress.getAddress().getFullAddress());
        holder.nameTextView.setText(favoriteAddress.getName());
        // Even positions get the lighter gray and odd ones the darker: row 0 is #f2f2f2, row 1
        // #b8b8b8, row 2 #f2f2f2 again. Both branches set a color, which a recycled row needs
        // because it would otherwise keep the color of its old position.
        if (position % 2 == 0) {
            holder.favLinearLayout.setBackgroundColor(Color.parseColor("#f2f2f2"));
        } else {
            holder.favLinearLayout.setBackgroundColor(Color.parseColor("#b8b8b8"));
        }
        // Set on every call, which also stores the holder of a newly built row so the row can be
        // recycled later.
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Caches one row's child views so a reused row does not search its layout again.
     */
    private static class FavoriteAddressViewHolder {
        TextView nameTextView;
        TextView addressTextView;
        LinearLayout favLinearLayout;
    }
}
