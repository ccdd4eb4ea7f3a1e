/*
 * Backs a single-choice list of feedback question types supplied as strings through setItems.
 * getView inflates each row by resource name and styles the selected row with the loaded font, a
 * highlight colour and a selected background. Other rows get the default font and the normal
 * background. Clicking a different row stores its position, redraws every row and notifies the
 * optional listener. getSelectedItem reads that position back against the current list.
 */
package com.ss.union.sdk.feedback.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceHelper;

import java.util.List;

public class FeedbackQuestionAdapter extends BaseAdapter {
    private List<String> items;
    private Context context;
    private LayoutInflater inflater;
    private Typeface typeface;

    public FeedbackQuestionAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        try {
            // If the font resource cannot be resolved or loaded, the Throwable is caught. Selected
            // rows then use the default typeface and differ only in colour and background.
            typeface = ResourcesCompat.getFont(context, ResourceHelper.getInstance().getIdentifier("font", "pingfang_medium"));
        } catch (Throwable e) {
            typeface = Typeface.DEFAULT;
        }
    }

    /**
     * The list is kept by reference and every row is redrawn. selectedPosition is not reset, so
     * the same index stays highlighted in the new list if it exists.
     */
    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * A value of -1 means no row is selected. It changes only when a row other than the current
     * one is clicked.
     */
    private int selectedPosition = -1;
    private AdapterView.OnItemClickListener itemClickListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public String getSelectedItem() {
        // This returns null while nothing is selected or when the stored index is past the end.
        // For example, index 3 after setItems with a two-item list returns null.
        if (selectedPosition < 0 || selectedPosition >= getCount()) {
            return null;
        }
        return (String) getItem(selectedPosition);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows before setItems is called.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflated rows keep their ViewHolder as a tag, so a recycled row skips the view lookups.
        if (convertView == null) {
            convertView = inflater.inflate(ResourceHelper.getInstance().getIdentifier("layout", "lg_item_user_feedback_question"), parent,
                    false);
            viewHolder = new ViewHolder();
            viewHolder.container = convertView.findViewById(ResourceHelper.getInstance().getIdentifier("id",
                    "id_item_user_feedback_question_container"));
            viewHolder.contentView = convertView.findViewById(ResourceHelper.getInstance().getIdentifier("id",
                    "id_item_user_feedback_question_content"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String itemData = items.get(position);
        if (itemData != null) {
            viewHolder.contentView.setText(itemData);
        }
        // Both branches set the font, colour and background on every bind. A recycled row that was
        // selected before must be restyled when it shows an unselected item.
        if (position == selectedPosition) {
            viewHolder.contentView.setTypeface(typeface);
            viewHolder.contentView.setTextColor(Color.parseColor("#FF9900"));
            viewHolder.container.setBackgroundResource(ResourceHelper.getInstance().getIdentifier("drawable",
                    "lg_bg_user_feedback_question_type_select"));
        } else {
            viewHolder.contentView.setTypeface(Typeface.DEFAULT);
            viewHolder.contentView.setTextColor(Color.parseColor("#333333"));
            viewHolder.container.setBackgroundResource(ResourceHelper.getInstance().getIdentifier("drawable",
                    "lg_bg_user_feedback_question_type_normal"));
        }

        // A new listener is bound each time so that it captures this row's position. Clicking the
        // already-selected row does nothing. The listener gets a null parent and the position as
        // the id, which matches getItemId.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPosition != position) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                    if(itemClickListener != null){
                        itemClickListener.onItemClick(null,v,position,position);
                    }
                }
            }
        });

        // The row height is taken from a dimen resource on every bind, overriding the height set
        // in the inflated layout.
        ViewGroup.LayoutParams lp = viewHolder.container.getLayoutParams();
        lp.height = context.getResources().getDimensionPixelSize(ResourceHelper.getInstance().getIdentifier("dimen",
                "lg_user_feedback_question_height"));
        viewHolder.container.setLayoutParams(lp);

        return convertView;
    }

    /**
     * The ViewHolder caches the row container and its text view between binds.
     */
    public static class ViewHolder {
        private View container;
        private TextView contentView;
    }
}
