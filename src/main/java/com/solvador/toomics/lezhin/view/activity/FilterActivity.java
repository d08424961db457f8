/*
 * Lets the user choose genres, a status and a sort order, which are read from and written back to
 * three config entries. Genres come from the categories of the current source with an "All" entry
 * put first, each shown as a check box whose clicks rewrite the genres value as a comma-joined
 * list of ids. Status and sort radio buttons are found by resource names built from the stored
 * values, and their clicks copy the button's tag into the matching config. Changes stay in memory
 * until saveFilter saves all three and returns ACTION_CHANGE_FILTER_SUCCESS; cancel finishes
 * without saving.
 */
package com.solvador.toomics.lezhin.view.activity;

import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.solvador.toomics.lezhin.R;
import com.solvador.toomics.lezhin.entity.Category;
import com.solvador.toomics.lezhin.entity.Config;
import com.solvador.toomics.lezhin.util.ModelUtil;
import com.solvador.toomics.lezhin.util.SizeUtils;
import com.solvador.toomics.lezhin.view.layout.FlowRadioGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterActivity extends BaseActivity {

    private final int ACTION_CHANGE_FILTER_SUCCESS = 2;

    private Config configCurrentGenres;

    private Config configCurrentSortBy;

    private Config configCurrentStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        initToolbar();
        initGenresRadioGroup();
        initRadioButton();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void initGenresRadioGroup() {
        Config source = ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_SOURCE");
        // The current-source config value is parsed as the source's integer id; Integer.parseInt
        // throws for non-numeric text.
        final List<Category> categories = ModelUtil.getSourceModel().findOneByMsId(Integer.parseInt(source.getValue())).getListCategories();

        // All sits at index 0, ahead of the source's own categories, which is the box the default
        // currentGenresIndex of 0 points to.
        categories.add(0, new Category("CATEGORY_ALL_ID", "All"));

        FlowRadioGroup flowRadioGroup = (FlowRadioGroup) findViewById(R.id.flow_layout_genres);
        Typeface typeface = ResourcesCompat.getFont(this, R.font.nunito_semibold);

        configCurrentGenres = ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_GENRES");
        final List<String> list;
        // A stored value of "3,7" gives ["3", "7"]. The ArrayList copy is needed because
        // Arrays.asList is fixed-size and the click listener adds and removes ids. A null or empty
        // value means no genre is chosen.
        if (configCurrentGenres.getValue() != null && !configCurrentGenres.getValue().isEmpty()) {
            list = new ArrayList<>(Arrays.asList(configCurrentGenres.getValue().split(",")));
        } else {
            list = new ArrayList<>();
        }

        int currentGenresIndex = 0;
        for (int i = 0; i < categories.size(); i++) {
            FlowRadioGroup.LayoutParams layoutParams = new FlowRadioGroup.LayoutParams(SizeUtils.dpToPx(7), SizeUtils.dpToPx(7));
            CheckBox checkBox = new CheckBox(FilterActivity.this);
            checkBox.setLayoutParams(layoutParams);
            checkBox.setBackground(getResources().getDrawable(R.drawable.radio_button_filter_genres_background));
            // An empty StateListDrawable draws no check mark, so only the background shows the
            // checked state.
            checkBox.setButtonDrawable(new StateListDrawable());
            checkBox.setTypeface(typeface);
            checkBox.setText(categories.get(i).getName());
            checkBox.setTextSize(14);
            checkBox.setTextColor(getResources().getColorStateList(R.color.radio_button_text_color));
            checkBox.setTag(categories.get(i).getId());

            // A box starts checked when its id is in the list, and All starts checked only when
            // the list is empty; for example, a stored "3" checks category 3 alone.
            if (list.indexOf(categories.get(i).getId() + "") >= 0) {
                checkBox.setChecked(true);
            } else if (categories.get(i).getId().equals("CATEGORY_ALL_ID") && list.isEmpty()) {
                checkBox.setChecked(true);
            }

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checking All empties the list, checking another box appends its tag, and
                    // unchecking removes the tag if present. Starting from "3", checking 7 gives
                    // "3,7", and then unchecking 3 gives "7".
                    if (((CheckBox) v).isChecked()) {
                        if (v.getTag().equals("CATEGORY_ALL_ID")) {
                            list.clear();
                        } else {
                            list.add(v.getTag().toString());
                        }
                    } else {
                        int index = list.indexOf(v.getTag().toString());
                        if (index >= 0) {
                            list.remove(index);
                        }
                    }
                    // Only the in-memory config changes here; saveFilter writes it.
                    configCurrentGenres.setValue(TextUtils.join(",", list));
                }
            });

            // The whole stored value is compared with one id, so only a single-id value like "3"
            // moves the index; "3,7" or an empty value leaves it on All.
            if (categories.get(i).getId().equals(configCurrentGenres.getValue())) {
                currentGenresIndex = i;
            }
            flowRadioGroup.addView(checkBox);
        }

        flowRadioGroup.check(flowRadioGroup.getChildAt(currentGenresIndex).getId());
    }

    private void initRadioButton() {
        configCurrentSortBy = ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_SORT_BY");
        configCurrentStatus = ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_STATUS");

        // The stored value picks the button by resource name; for example, a value of 1 looks up
        // radio_status_1, and getIdentifier returns 0 when no such name exists. Each button's tag
        // is what the click handler stores, so tags and id names must agree.
        RadioButton radioStatus = (RadioButton) findViewById(
                getResources().getIdentifier("radio_status_" + configCurrentStatus.getValue(), "id", getPackageName()));
        radioStatus.setChecked(true);

        RadioButton radioSortBy = (RadioButton) findViewById(
                getResources().getIdentifier("radio_sort_by_" + configCurrentSortBy.getValue(), "id", getPackageName()));
        radioSortBy.setChecked(true);
    }

    public void onRadioStatusClick(View view) {
        if (((RadioButton) view).isChecked()) {
            configCurrentStatus.setValue(((RadioButton) view).getTag().toString());
        }
    }

    public void onRadioSortByClick(View view) {
        if (((RadioButton) view).isChecked()) {
            configCurrentSortBy.setValue(((RadioButton) view).getTag().toString());
        }
    }

    public void cancel(View view) {
        finish();
    }

    /**
     * All three configs are saved, changed or not, before the result code is set.
     */
    public void saveFilter(View view) {
        ModelUtil.getConfigModel().save(configCurrentGenres);
        ModelUtil.getConfigModel().save(configCurrentSortBy);
        ModelUtil.getConfigModel().save(configCurrentStatus);

        setResult(ACTION_CHANGE_FILTER_SUCCESS);
        finish();
    }
}
