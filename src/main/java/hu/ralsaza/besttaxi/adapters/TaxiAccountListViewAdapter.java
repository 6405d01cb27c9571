/*
 * Shows a list of taxi accounts as rows with picture, name, car, distance, rating stars and a rank
 * badge, and can open a taxi profile when the picture is tapped. The adapter keeps its own copy of
 * the accounts, and every count, lookup and change goes through that copy. getView builds or
 * reuses a row through a view holder and then fills each widget from the account at that position.
 * A mode value can be stored and read back, with two constants given for it, but row drawing does
 * not use it.
 */
package hu.ralsaza.besttaxi.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.viewbadger.BadgeView;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.activities.taxi.TaxiProfileActivity_;
import hu.ralsaza.besttaxi.entities.Car;
import hu.ralsaza.besttaxi.entities.TaxiAccount;
import hu.ralsaza.besttaxi.listeners.OnClickHelper;
import hu.ralsaza.besttaxi.requests.BestTaxiRequestUrlFactory;
import hu.ralsaza.besttaxi.widgets.SizeableRatingBar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class TaxiAccountListViewAdapter extends ArrayAdapter<TaxiAccount> {

    /**
     * Used for inflating rows, building badges, resolving picture URLs and starting the profile
     * activity.
     */
    Context context;
    /**
     * The adapter's own copy of the accounts; only this list is read by getCount, getItem and
     * getView.
     */
    ArrayList<TaxiAccount> taxiAccountList;
    public static final int BLOCKED_TAXIACCOUNT_LIST_MODE = 1;
    public static final int FAVORITE_TAXIACCOUNT_LIST_MODE = 2;
    ImageLoader imageLoader;

    boolean canClickOnPic = false;
    /**
     * Starts at 0, which matches neither mode constant, until setMode is called.
     */
    private int mode = 0;

    /**
     * Caches a row's child views so a recycled row skips findViewById; a row built in getView
     * keeps its holder as the tag.
     */
    private static class TaxiAccountListViewHolder {
        TextView taxiAccNameTextView;
        TextView taxiAccDistanceTextView;
        TextView taxiAccCarTextView;
        TextView taxiListFavoriteTextView;
        TextView taxiListIitemLpnYearTextView;
        SizeableRatingBar userRateBar;
        ImageView taxiAccPictureImageView;
        BadgeView rankBadgeView;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return this.mode;
    }

    /**
     * The given list is copied, so later changes to the caller's list do not reach the rows.
     */
    public TaxiAccountListViewAdapter(Context context, int textViewResourceId,
                                      List<TaxiAccount> objects, ImageLoader imageLoader,
                                      boolean canClickOnPic) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.taxiAccountList = new ArrayList<TaxiAccount>();
        this.imageLoader = imageLoader;
        this.canClickOnPic = canClickOnPic;
        taxiAccountList.addAll(objects);
    }

    @Override
    public void add(TaxiAccount object) {
        // The add, addAll, clear and remove overrides change only the local copy and do not send a
        // notification here, so the list view updates only after notifyDataSetChanged is called.
        taxiAccountList.add(object);
    }

    @Override
    public void addAll(Collection<? extends TaxiAccount> collection) {
        taxiAccountList.addAll(collection);
    }

    @Override
    public void clear() {
        taxiAccountList.clear();
    }

    @Override
    public int getCount() {
        return this.taxiAccountList.size();
    }

    @Override
    public TaxiAccount getItem(int index) {
        return this.taxiAccountList.get(index);
    }

    @Override
    public long getItemId(int position) {
        // Uses the account's own id as the row id; an index out of range throws, as it does in
        // getItem.
        return this.taxiAccountList.get(position).getId();
    }

    @Override
    public int getPosition(TaxiAccount item) {
        // Returns -1 when the item is not in the list, with matching done by equals.
        return this.taxiAccountList.indexOf(item);
    }

    @Override
    public void remove(TaxiAccount object) {
        this.taxiAccountList.remove(object);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TaxiAccountListViewHolder taxiAccountListViewHolder = null;
        // Read first so both the new-row and the reused-row paths fill in from the same account.
        TaxiAccount ta = taxiAccountList.get(position);
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.taxi_acc_list_item, null);

            taxiAccountListViewHolder = new TaxiAccountListViewHolder();
            taxiAccountListViewHolder.taxiAccCarTextView = (TextView) convertView.findViewById(R.id.taxiListItemCarTextView);
            taxiAccountListViewHolder.taxiAccDistanceTextView = (TextView) convertView.findViewById(R.id.taxiListItemDistanceTextView);
            taxiAccountListViewHolder.taxiAccNameTextView = (TextView) convertView.findViewById(R.id.taxiListItemNameTextView);
            taxiAccountListViewHolder.taxiAccPictureImageView = (ImageView) convertView.findViewById(R.id.taxiListItemPictureImageView);
            taxiAccountListViewHolder.userRateBar = (SizeableRatingBar) convertView.findViewById(R.id.taxiUserRatingBar);
            taxiAccountListViewHolder.taxiListIitemLpnYearTextView = (TextView) convertView.findViewById(R.id.taxiListIitemLpnYearTextView);

            taxiAccountListViewHolder.taxiListFavoriteTextView = (TextView) convertView.findViewById(R.id.taxiListFavorite);
            // On API levels above Honeycomb the rating bar is drawn in a software layer.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                taxiAccountListViewHolder.userRateBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            // The badge is attached to the picture view once per inflated row and then reused
            // through the holder.
            taxiAccountListViewHolder.rankBadgeView = new BadgeView(context, taxiAccountListViewHolder.taxiAccPictureImageView);
            taxiAccountListViewHolder.rankBadgeView.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
            taxiAccountListViewHolder.rankBadgeView.setBadgeBackgroundColor(Color.parseColor("#ffad12"));
        } else {
            // This works because the holder is stored as the tag at the end of every getView call.
            taxiAccountListViewHolder = (TaxiAccountListViewHolder) convertView.getTag();
        }
        // A recycled row keeps its click listener, so the position is read from the view's tag at
        // click time instead of being captured, which keeps taps pointing to the account now
        // shown.
        taxiAccountListViewHolder.taxiAccPictureImageView.setTag(position);
        if (canClickOnPic) {
            taxiAccountListViewHolder.taxiAccPictureImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The profile opens only when OnClickHelper.occupy() returns true.
                    if (OnClickHelper.occupy()) {
                        Integer index = (Integer) v.getTag();
                        Intent intent = new Intent(context, TaxiProfileActivity_.class);
                        // Needed because startActivity is called on the adapter's context, which
                        // may not be an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("taxiAccount", taxiAccountList.get(index));
                        context.startActivity(intent);
                    }
                }
            });
        }
        // Both a missing account and a missing profile picture fall back to the same placeholder
        // image, so a recycled row never keeps the previous row's picture.
        if (ta.getAccount() != null) {
            if (ta.getAccount().getProfilePic() != null) {
                BestTaxiRequestUrlFactory factory = BestTaxiRequestUrlFactory.getInstance(context);
                String imageUrl = factory.getMiniPictureUrl(ta.getAccount().getProfilePic().getImageId());
                imageLoader.displayImage(imageUrl, taxiAccountListViewHolder.taxiAccPictureImageView);
            } else {
                taxiAccountListViewHolder.taxiAccPictureImageView.setImageResource(R.drawable.utas_nincs_kep);
            }
        } else {
            taxiAccountListViewHolder.taxiAccPictureImageView.setImageResource(R.drawable.utas_nincs_kep);
        }
        if (ta.getCar() != null) {
            taxiAccountListViewHolder.taxiAccCarTextView.setText(getCarString(ta.getCar()));
        } else {
            // Cleared so a recycled row does not keep the previous account's car text.
            taxiAccountListViewHolder.taxiAccCarTextView.setText("");
        }
        taxiAccountListViewHolder.taxiAccNameTextView.setText(ta.getAccount() != null ? ta.getAccount().getName() : "");
        if (ta.getIsFavorite()) {
            taxiAccountListViewHolder.taxiListFavoriteTextView.setVisibility(View.VISIBLE);
        } else {
            taxiAccountListViewHolder.taxiListFavoriteTextView.setVisibility(View.GONE);
        }
        // A rank of zero or below, or no account, shows "-" instead of a number.
        if (ta.getAccount() == null || ta.getAccount().getCurrentRank() <= 0) {
            taxiAccountListViewHolder.rankBadgeView.setText("-");
        } else {
            // At most one fraction digit is kept, so a rank of 4.56 shows as 4.6 and 3.0 shows as
            // 3.
            DecimalFormat format = new DecimalFormat("##.#");
            String shortString = format.format(ta.getAccount().getCurrentRank());
            taxiAccountListViewHolder.rankBadgeView.setText(shortString);
        }

        // A null or zero distance hides the text with INVISIBLE, so the row keeps its layout
        // space, while the favorite marker uses GONE and gives up its space.
        if (ta.getDistance() != null && ta.getDistance() != 0) {
            DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(new Locale("en_US"));
            DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
            symbols.setGroupingSeparator(' ');
            formatter.setDecimalFormatSymbols(symbols);
            // longValue drops the fraction, and groups of digits are split by a space, so 12345.7
            // is shown as 12 345 m.
            taxiAccountListViewHolder.taxiAccDistanceTextView.setText(formatter.format(ta.getDistance().longValue()) + " m");
            taxiAccountListViewHolder.taxiAccDistanceTextView.setVisibility(View.VISIBLE);
        } else {
            taxiAccountListViewHolder.taxiAccDistanceTextView.setVisibility(View.INVISIBLE);
        }
        // A missing account shows zero stars, matching the "-" badge shown in that case.
        taxiAccountListViewHolder.userRateBar.setRating(ta.getAccount() != null ? ta.getAccount().getCurrentRank() : 0);

        // Called on every bind, so the badge is shown for each row, including a rank of "-".
        taxiAccountListViewHolder.rankBadgeView.show();
        convertView.setTag(taxiAccountListViewHolder);
        return convertView;
    }

    /**
     * Builds text such as Brand - Type (Make) from the car's three string getters.
     */
    private String getCarString(Car car) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(car.getCarBrandString());
        buffer.append(" - ");
        buffer.append(car.getCarTypeString());
        buffer.append(" (");
        buffer.append(car.getCarMakeString());
        buffer.append(")");
        return buffer.toString();
    }

    /**
     * Builds the plate followed by the year in parentheses; the year must not be null, since
     * intValue is called on it.
     */
    private String getLpnYearString(Car car) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(car.getLicencePlateNumber());
        buffer.append(" (");
        buffer.append(Integer.toString(car.getYear().intValue()));
        buffer.append(")");
        return buffer.toString();
    }
}
