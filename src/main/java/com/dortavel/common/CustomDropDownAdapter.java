/*
 * Drop-down adapter whose filter narrows suggestions by substring. Filtering always scans allList,
 * the list given to the constructor, and publishResults swaps in a new list. Earlier filtering
 * therefore never limits what later input can match. An empty or null constraint matches every
 * entry, because every string contains the empty string.
 */
package com.dortavel.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dortavel.bean.AutomaticPrompt;

import java.util.ArrayList;

/**
 * 自动提示下拉列表：显示包含输入文字的提示内容，输入为空时显示全部
 */
public class CustomDropDownAdapter extends CommonAdapter<AutomaticPrompt> implements Filterable {
    private final ArrayList<AutomaticPrompt> allList;
    private Filter filter;

    public CustomDropDownAdapter(ArrayList<AutomaticPrompt> list, Context context) {
        super(list, context);
        // Same reference as the initial list. Filtering later assigns new lists to list and leaves
        // this one intact.
        this.allList = list;
    }

    @Override
    protected View initView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The built-in layout's root view is a TextView, which the cast below relies on;
            // recycled rows are reused as they are.
            convertView = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        ((TextView) convertView).setText(list.get(position).getPromptContent());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // performFiltering runs off the main thread and only reads allList. The swap
                    // of list happens in publishResults on the main thread.
                    ArrayList<AutomaticPrompt> result = new ArrayList<AutomaticPrompt>();
                    // Trimmed, so input made only of spaces also matches every entry.
                    String text = constraint == null ? "" : constraint.toString().trim();
                    for (AutomaticPrompt prompt : allList) {
                        if (prompt.getPromptContent().contains(text)) {
                            result.add(prompt);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = result;
                    results.count = result.size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    list = (ArrayList<AutomaticPrompt>) results.values;
                    notifyDataSetChanged();
                }

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    // When a row is picked, its full prompt text is what goes into the text field.
                    return ((AutomaticPrompt) resultValue).getPromptContent();
                }
            };
        }
        return filter;
    }
}
