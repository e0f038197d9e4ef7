/*
 * Fills a RecyclerView with keyboard themes, and puts Facebook native ads in every third slot once
 * they arrive. Adapter positions mix themes and ads: getItemViewType decides which slots are ads,
 * getPosition turns a position into a one-based theme number, and getAdapterPosition turns a theme
 * number back into a position. onNativeReady pulls the ad list from AdHelper and grows the item
 * count. setSelectedTheme moves the checked mark between rows, and taps on theme rows reach the
 * ItemClickListener as zero-based theme indices.
 */
package com.wellerel.keyboard.template.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.wellerel.keyboard.template.R;
import com.wellerel.keyboard.template.helpers.AdHelper;
import com.wellerel.keyboard.template.helpers.UIApplication;

import java.util.ArrayList;
import java.util.List;

public class ThemeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    Activity context;
    LayoutInflater inflater;
    /**
     * One-based number of the checked theme, compared against getPosition results.
     */
    int currentTheme;
    ImageLoaderConfiguration loaderConfiguration;
    DisplayImageOptions loaderDisplayOptions;
    ImageLoader imageLoader;
    /**
     * Starts at UIApplication.themeCount, and onNativeReady adds the number of ads.
     */
    int count;

    /**
     * Null until onNativeReady finds a network; while it is null every slot is a theme.
     */
    ArrayList<NativeAd> nativeAds;
    private static final int VIEW_TYPE_AD = 0;
    private static final int VIEW_TYPE_THEME = 1;

    /**
     * Static, so building another adapter replaces the listener used by the rows of every
     * instance.
     */
    private static ItemClickListener itemClickListener;

    @Override
    public int getItemViewType(int position)
    {
        // Slots 2, 5, 8 and so on hold ads until the ads run out. With two ads, positions 2 and 5
        // are ads, and position 8 is a theme because 8 / 3 = 2 is not below 2.
        if(nativeAds != null && position%3 == 2 && position/3 < nativeAds.size())
        {
            return VIEW_TYPE_AD;
        }
        return VIEW_TYPE_THEME;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder;
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());

        switch (viewType)
        {
            case VIEW_TYPE_AD:
                View sView = mInflater.inflate(R.layout.theme_native_ad, parent, false);
                holder =  new ViewHolderAd(sView);
                break;
            case VIEW_TYPE_THEME:
                sView = mInflater.inflate(R.layout.theme_list_item, parent, false);
                holder = new ViewHolderTheme(sView);
                break;
            default:
                sView = mInflater.inflate(R.layout.theme_list_item, parent, false);
                holder = new ViewHolderTheme(sView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        int i;
        NativeAd nativeAd;

        switch (getItemViewType(position))
        {
            case VIEW_TYPE_AD:
                ViewHolderAd viewHolderAd = (ViewHolderAd) holder;
                // Ad slots sit at 3i + 2, so integer division gives back the ad index: position 5
                // gives ad 1.
                i = position / 3;

                // Bind the data for the promotion.
                nativeAd = nativeAds.get(i);
                viewHolderAd.adTitle.setText(nativeAd.getAdTitle());

                try
                {
                    // If the ad image fails to load, the error is logged and the rest of the ad is
                    // still bound.
                    viewHolderAd.adImage.setNativeAd(nativeAd);
                } catch (Exception e) {
                    Log.e("NATIVE_TEST", "Can not load ad icon for error: " + e.toString());
                }

                viewHolderAd.adButton.setText(nativeAd.getAdCallToAction());
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(viewHolderAd.adButton);
                // Registers the ad container for the ad's click and impression handling, with only
                // the call-to-action button clickable.
                nativeAd.registerViewForInteraction(viewHolderAd.adClick, clickableViews);
                View nativeChoiseView = new AdChoicesView(context, nativeAd, true);
                if(nativeChoiseView != null)
                {
                    // Removes the AdChoices view left from an earlier bind of this recycled holder
                    // before adding the new one.
                    viewHolderAd.adChoise.removeAllViews();
                    viewHolderAd.adChoise.addView(nativeChoiseView);
                }
                break;
            case VIEW_TYPE_THEME:
                int pos = getPosition(position);
                ViewHolderTheme viewHolderTheme = (ViewHolderTheme) holder;
                String drawableUri = "drawable://" + context.getResources().getIdentifier("keyboard" + pos, "drawable", context.getPackageName()); //the image path for drawable
                imageLoader.displayImage(drawableUri, viewHolderTheme.themeImage);

                // Both branches set the box so a recycled row does not keep another theme's check.
                if (pos == currentTheme)
                {
                    viewHolderTheme.themeCheck.setChecked(true);
                }
                else
                {
                    viewHolderTheme.themeCheck.setChecked(false);
                }
                break;
        }
    }

    @Override
    public int getItemCount()
    {
        return count;
    }

    public ThemeListAdapter(Activity context, ItemClickListener itemClickListener, int currentTheme)
    {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemClickListener = itemClickListener;
        this.currentTheme = currentTheme;

        // Initializes the shared ImageLoader singleton with a default configuration before taking
        // the instance used for binding.
        loaderConfiguration = new ImageLoaderConfiguration.Builder(this.context).build();
        loaderDisplayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).considerExifParams(true).build();
        ImageLoader.getInstance().init(loaderConfiguration);
        imageLoader = ImageLoader.getInstance();
        // Counts only themes at first; ads are added in onNativeReady.
        this.count = UIApplication.themeCount;
    }

    public class ViewHolderTheme extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        LinearLayout holder;
        CheckBox themeCheck;
        ImageView themeImage;

        public ViewHolderTheme(View root)
        {
            super(root);
            holder = (LinearLayout) root.findViewById(R.id.row_holder);
            themeCheck = (CheckBox) root.findViewById(R.id.row_checkbox);
            themeImage = (ImageView)root.findViewById(R.id.row_image);
            root.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // getPosition gives the one-based theme number, skipping any ads before the row.
            itemClickListener.listViewClickListener(v, ThemeListAdapter.this.getPosition(this.getPosition()) - 1);
        }
    }

    public class ViewHolderAd extends RecyclerView.ViewHolder
    {
        RelativeLayout adClick;
        TextView adTitle;
        MediaView adImage;
        TextView adButton;
        RelativeLayout adChoise;

        public ViewHolderAd(View root)
        {
            super(root);
            adClick = (RelativeLayout) root.findViewById(R.id.theme_native_ad_click);
            adTitle = (TextView) root.findViewById(R.id.theme_native_ad_title);
            adImage = (MediaView) root.findViewById(R.id.theme_native_ad_image);
            adButton = (TextView) root.findViewById(R.id.theme_native_ad_button);
            adChoise = (RelativeLayout) root.findViewById(R.id.theme_native_ad_choise);
        }
    }

    public interface ItemClickListener
    {
        void listViewClickListener(View v, int position);
    }

    /**
     * bg is the zero-based index from the click listener and becomes one-based here. The old row
     * is refreshed before the change and the new row after it, so both checkboxes rebind. With no
     * ads, choosing index 4 makes theme 5 and refreshes adapter position 4.
     */
    public void setSelectedTheme(int bg)
    {
        notifyItemChanged(getAdapterPosition(currentTheme));
        Log.v("THEME_TEST", "1 ct = " + currentTheme);

        currentTheme = bg + 1;
        Log.v("THEME_TEST", "2 ct = " + currentTheme);
        notifyItemChanged(getAdapterPosition(currentTheme));
    }

    // The inverse of getPosition: with ads, one stands after every two themes while ads remain.
    private int getAdapterPosition(int theme)
    {
        return nativeAds == null ? theme - 1 : theme - 1 + Math.min((theme - 1) / 2, nativeAds.size());
    }

    public void onNativeReady()
    {
        // Without a network the ads are dropped and every slot shows a theme.
        if(UIApplication.isNetworkAvailable(context))
        {
            nativeAds = AdHelper.getInstance(context).getNativeAds();
        }
        else
        {
            nativeAds = null;
        }
        notifyDataSetChanged();
        if(nativeAds != null)
        {
            // Each ad adds one row to the total, which then counts themes plus ads.
            count += nativeAds.size();
        }
    }

    public int getPosition(int position)
    {
        // Converts to a one-based theme number and subtracts ads before the position: position 4
        // with ads gives 5 - 1 = 4. Slots past the last ad hold themes and are not subtracted.
        int ret = position + 1;
        if(nativeAds!=null && position > 2)
        {
            // Position 8 with two ads gives 9 - min(2, 2) = 7; with only one ad it gives 9 - 1 =
            // 8.
            ret -= Math.min(position/3, nativeAds.size());
        }
        return ret;
    }
}
