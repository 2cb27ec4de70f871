package com.valrato.cc.view.sortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Country / region rows sorted by pinyin, each group headed by its letter. Names that do not
 * start with a letter go into the "#" group at the end.
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

    private final Context context;
    private List<CityModel> list = new ArrayList<>();

    public SortAdapter(Context context, List<CityModel> list) {
        this.context = context;
        updateListView(list);
    }

    /** Shows the given rows (e.g. a search result), sorted. */
    public void updateListView(List<CityModel> cities) {
        // Sorts a copy, so the caller's list keeps its own order.
        list = new ArrayList<>(cities);
        Collections.sort(list, new Comparator<CityModel>() {
            @Override
            public int compare(CityModel a, CityModel b) {
                int la = sectionOf(a), lb = sectionOf(b);
                if (la != lb) {
                    return la - lb;
                }
                // Rows must have a pinyin; within a group they are ordered by it.
                return a.getPinyin().compareTo(b.getPinyin());
            }
        });
        notifyDataSetChanged();
    }

    /** The group letter, with everything that is not A-Z sorted after Z as '#'. */
    private static int sectionOf(CityModel city) {
        char c = city.getSortLetters() == null || city.getSortLetters().isEmpty() ? '#' : city.getSortLetters().charAt(0);
        // '#' + 'Z' is 125, above every letter code, so the "#" group sorts last.
        return c >= 'A' && c <= 'Z' ? c : '#' + 'Z';
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_sort_city, parent, false);
        }
        CityModel city = list.get(position);
        TextView letter = (TextView) view.findViewById(R.id.tv_sort_letter);
        TextView name = (TextView) view.findViewById(R.id.tv_sort_name);
        TextView no = (TextView) view.findViewById(R.id.tv_sort_no);
        // getSectionForPosition turns the internal key back into '#', and getPositionForSection
        // maps '#' to it again.
        int section = getSectionForPosition(position);
        // The letter header shows only on the first row of its group.
        if (position == getPositionForSection(section)) {
            letter.setVisibility(View.VISIBLE);
            letter.setText(section >= 'A' && section <= 'Z' ? String.valueOf((char) section) : "#");
        } else {
            letter.setVisibility(View.GONE);
        }
        name.setText(city.getName());
        // Shown with a leading "+", e.g. "+86".
        no.setText("+" + city.getNo());
        return view;
    }

    @Override
    public Object[] getSections() {
        // No section objects; callers use the two position methods with letter codes instead.
        return null;
    }

    /** First position of the group of the given letter ('A'..'Z' or '#'), or -1 if it is empty. */
    @Override
    public int getPositionForSection(int section) {
        int wanted = section >= 'A' && section <= 'Z' ? section : '#' + 'Z';
        for (int i = 0; i < list.size(); i++) {
            // The list is sorted, so the first match is the start of the group.
            if (sectionOf(list.get(i)) == wanted) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        int s = sectionOf(list.get(position));
        return s == '#' + 'Z' ? '#' : s;
    }
}
