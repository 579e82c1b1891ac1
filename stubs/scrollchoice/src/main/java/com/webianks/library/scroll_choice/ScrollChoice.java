// Stand-in for ScrollChoice (com.webianks), which the registry does not serve: not the real library; a scrolling single-choice list that reports the chosen item.
package com.webianks.library.scroll_choice;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

public class ScrollChoice extends ListView {
    private OnItemSelectedListener listener;

    public ScrollChoice(Context context) {
        this(context, null);
    }

    public ScrollChoice(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) listener.onItemSelected(this, position, (String) getItemAtPosition(position));
        });
    }

    /** Shows the choices with the one at defaultIndex chosen. */
    public void addItems(List<String> items, int defaultIndex) {
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, items));
        if (defaultIndex >= 0 && defaultIndex < items.size()) {
            setItemChecked(defaultIndex, true);
            setSelection(defaultIndex);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(ScrollChoice scrollChoice, int position, String name);
    }
}
