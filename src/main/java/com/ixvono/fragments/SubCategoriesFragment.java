/*
 * Lists the sub categories of SessionClass.currentCategory in a grid and reports a tap to the host
 * activity. onAttach keeps the host as an OnSubCategorySelectedListener, and onCreateView builds
 * the grid through setUp. A tap stores the chosen sub category in SessionClass.currentSubCategory
 * before calling onSubCategorySelectedFinished, so whatever the host shows next can read that
 * selection.
 */
package com.ixvono.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixvono.R;
import com.ixvono.adapters.SubCategoriesAdapter;
import com.ixvono.models.SubCategory;
import com.ixvono.utils.SessionClass;

import java.util.ArrayList;

public class SubCategoriesFragment extends Fragment{

    View rootView;

    GridView gridSubCategories;

    SubCategoriesAdapter adapter;

    ArrayList<SubCategory> subCategoryArrayList = new ArrayList<>();

    /**
     * The host activity, set in onAttach; it receives the selection callback.
     */
    OnSubCategorySelectedListener activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sub_categories, container, false);
        setUp();
        return rootView;
    }

    private void setUp() {
        gridSubCategories = (GridView) rootView.findViewById(R.id.grid_subcategories);
        // currentCategory must be chosen before this view is created; the grid shows the
        // category's own list.
        subCategoryArrayList = SessionClass.currentCategory.getSubCategories();
        adapter = new SubCategoriesAdapter(getActivity(), subCategoryArrayList);
        gridSubCategories.setAdapter(adapter);

        gridSubCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before the callback so that ServicesFragment, which reads
                // currentSubCategory in its setUp, sees the new choice.
                SessionClass.currentSubCategory = subCategoryArrayList.get(position);
                activity.onSubCategorySelectedFinished();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnSubCategorySelectedListener, or this cast throws
        // ClassCastException on attach.
        this.activity = (OnSubCategorySelectedListener) activity;
    }


    /**
     * Interface definition for a callback to be invoked when subCategory selected finished.
     */
    public interface OnSubCategorySelectedListener {

        /**
         * Called after sub category selected by user in categories in {@link SubCategoriesFragment}.
         * */
        void onSubCategorySelectedFinished();
    }
}
