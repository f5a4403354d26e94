package com.miveza.happyholiwishmaker.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.miveza.happyholiwishmaker.R;
import com.miveza.happyholiwishmaker.adapters.ShayariAdapter;
import com.miveza.happyholiwishmaker.utils.Constants;
import com.miveza.happyholiwishmaker.utils.ShareHelper;

/**
 * Lists the shayaris for one language and saves the tapped one in preferences as the app-wide
 * selection.
 */
public class ShayariFragment extends Fragment {

    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    View rootView;
    ListView listView;
    ShayariAdapter adapter;
    ShareHelper shareHelper;
    int selectedPosition;
    private String lang;

    public ShayariFragment() {
        // Required empty public constructor
    }

    /**
     * Store the language in the arguments under "lang". onCreate(Bundle) reads it back from there.
     */
    public static ShayariFragment newInstance(String lang) {
        ShayariFragment fragment = new ShayariFragment();
        Bundle args = new Bundle();
        args.putString("lang", lang);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Relies on lang, prefs and editor set in onCreate(Bundle), so that must run before this.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_shayari_list, container, false);

        // Each language keeps its own saved position. A default of 0 ticks the first item when
        // nothing is saved yet.
        selectedPosition = lang.equals(Constants.PRIMARY_LANG)?prefs.getInt(Constants.PRIMARY_POSITION_KEY, 0):prefs.getInt(Constants.SECONDARY_POSITION_KEY, 0);
        listView = (ListView) rootView.findViewById(R.id.shayari_list);
        adapter = new ShayariAdapter(getContext(), selectedPosition,lang);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saves the language, the position and the text itself, so readers of the
                // selection need neither the adapter nor the index.
                editor.putString(Constants.SELECTED_LANG_KEY,lang);
                if(lang.equals(Constants.PRIMARY_LANG)) {
                    editor.putInt(Constants.PRIMARY_POSITION_KEY, position);
                    editor.putString(Constants.SELECTED_SHAYARI_KEY,Constants.PRIMARY_SHAYARIS[position]);
                }else{
                    editor.putInt(Constants.SECONDARY_POSITION_KEY, position);
                    editor.putString(Constants.SELECTED_SHAYARI_KEY,Constants.SECONDARY_SHAYARIS[position]);
                }
                // commit() writes synchronously, so the selection is stored before the list
                // redraws.
                editor.commit();
                // Changing the adapter field first and then notifying moves the tick to the tapped
                // row.
                adapter.selectedPosition = position;
                adapter.notifyDataSetChanged();
            }
        });

        return rootView;
    }

    //  Reads the language argument and opens the app's preferences
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments lang stays null, so create this fragment through newInstance.
        if (getArguments() != null) {
            lang = getArguments().getString("lang");
        }

        shareHelper = new ShareHelper(getContext());

        // The preferences file is named after the package, in private mode. It is the same file
        // ShareHelper opens.
        prefs = getContext().getSharedPreferences(
                shareHelper.getPackageName(), Context.MODE_PRIVATE);

        editor = prefs.edit();

    }

}
