/*
 * Shows language names as checkboxes and keeps LanguageSelectionActivity's static
 * checkedLanguagesArray map and numberOfSelectedLanguages counter in step with taps. Each bind
 * does three things. It reads the two-letter code from the end of the row's name. It sets the
 * checkbox from the map. It installs a click listener that toggles the map entry and the counter,
 * and refuses a fifth language with a toast.
 */
package com.wellerel.keyboard.template.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import com.wellerel.keyboard.template.R;
import com.wellerel.keyboard.template.activities.LanguageSelectionActivity;

public class LanguageListRecyclerAdapter extends RecyclerView.Adapter<LanguageListRecyclerAdapter.ItemHolder>
{
    Context context;
    String[] languageNames;
    /**
     * Holds the code taken by the most recent bind or click. Each of them overwrites it, so it
     * only means something right after being set.
     */
    String lang = "en";

    public LanguageListRecyclerAdapter(Context c, String[] languageNames)
    {
        this.context = c;
        this.languageNames = languageNames;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View sView = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_recycler_item, parent, false);
        return new ItemHolder(sView);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, final int position)
    {
        // Below API 17 the checkbox text gets an extra 50dp of left padding, scaled by screen
        // density; at density 2.0 that adds 100px. A recycled row already has it.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && !holder.padded)
        {
            holder.padded = true;
            float scale = context.getResources().getDisplayMetrics().density;
            holder.languageCheckbox.setPadding(holder.languageCheckbox.getPaddingLeft() + (int) (50.0f * scale), holder.languageCheckbox.getPaddingTop(), holder.languageCheckbox.getPaddingRight(), holder.languageCheckbox.getPaddingBottom());
        }
        holder.languageCheckbox.setText(languageNames[position]);
        // Takes the two characters before the final one. For "English (en)", length 12,
        // substring(9, 11) gives "en". Names must end in a two-letter code plus one closing
        // character, and a name shorter than three characters throws.
        lang = languageNames[position].substring(languageNames[position].length() - 3, languageNames[position].length() - 1);

        // Both branches set the box because a recycled holder may still show the previous row's
        // checked state.
        if (LanguageSelectionActivity.checkedLanguagesArray.get(lang))
        {
            holder.languageCheckbox.setChecked(true);
        }
        else
        {
            holder.languageCheckbox.setChecked(false);
        }


        // The listener is replaced on every bind, so a recycled checkbox acts for the position it
        // now shows.
        holder.languageCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Derived again here instead of using the field, because other binds may have
                // changed lang since this row was bound.
                lang = languageNames[position].substring(languageNames[position].length() - 3, languageNames[position].length() - 1);
                CheckBox cb = (CheckBox) v;

                if (LanguageSelectionActivity.checkedLanguagesArray.get(lang))
                {
                    // disable checkbox
                    cb.setChecked(false);
                    LanguageSelectionActivity.checkedLanguagesArray.put(lang, false);
                    // The map entry and the counter change together, keeping the count in step
                    // with the checked entries.
                    LanguageSelectionActivity.numberOfSelectedLanguages--;
                }
                else
                {
                    // enable checkbox
                    if(LanguageSelectionActivity.numberOfSelectedLanguages < 4) {
                        cb.setChecked(true);
                        LanguageSelectionActivity.checkedLanguagesArray.put(lang, true);
                        LanguageSelectionActivity.numberOfSelectedLanguages++;
                    }
                    else
                    {
                        Toast.makeText(context, R.string.select_max_4_lang, Toast.LENGTH_SHORT).show();
                        // The tap has already toggled the box on, so this turns it back off to
                        // match the unchanged map.
                        cb.setChecked(false);

                    }
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return languageNames.length;
    }

    public class ItemHolder extends RecyclerView.ViewHolder
    {
        CheckBox languageCheckbox;
        /**
         * Records that the pre-API-17 padding is already on this holder's checkbox, so rebinding
         * does not add it again.
         */
        boolean padded;

        public ItemHolder(View itemView)
        {
            super(itemView);
            languageCheckbox = (CheckBox) itemView.findViewById(R.id.lang_checkbox_item);
        }
    }
}
