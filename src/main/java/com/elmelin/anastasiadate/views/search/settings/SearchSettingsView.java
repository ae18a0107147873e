/*
 * Builds the search screen from two numeric age rows and the search button. The from-age row goes
 * on top and the to-age row below it, both in the search_criteria container. Every change to a
 * row's value checks the range again, and the button is enabled only while the range is not
 * reversed. A tap on the button joins the filters of both rows and passes them to the controller's
 * onSearch. A tap on a row goes to EditableCriterionItemClickHandler, which gets a way to clear
 * focus from the whole screen.
 */
package com.elmelin.anastasiadate.views.search.settings;

import android.text.InputType;
import android.view.ViewGroup;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.search.SerializablePair;
import com.elmelin.anastasiadate.properties.EditableItemDescription;
import com.elmelin.anastasiadate.views.search.settings.items.EditableCriterionItem;
import com.elmelin.anastasiadate.widget.criterions.EditableCriterionItemClickHandler;
import com.elmelin.anastasiadate.widget.criterions.FocusCleaner;
import com.elmelin.anastasiadate.widget.properties.Item;
import com.elmelin.anastasiadate.widget.properties.OnItemClickListener;
import com.qulix.mdtlib.functional.Receiver;
import com.qulix.mdtlib.utils.ViewClickHandler;
import com.qulix.mdtlib.views.BasicView;

import java.util.ArrayList;
import java.util.List;

/**
 * The age range rows and the search button, which is off while the range is reversed.
 */
public class SearchSettingsView extends BasicView<SearchSettingsViewController> {
    /**
     * Passed as the maximum length of each age row.
     */
    private static final int AGE_MAX_LENGTH = 2;

    /**
     * Hold the current values of the two rows; rangeReversed and the search click read them from
     * here rather than from the row views.
     */
    private final EditableItemDescription _ageFrom;
    private final EditableItemDescription _ageTo;

    public SearchSettingsView(SearchSettingsViewController controller) {
        super(controller, R.layout.view_search_settings);
        _ageFrom = new EditableItemDescription(controller.activity().getString(R.string.search_age_from), "age-from", "",
                InputType.TYPE_CLASS_NUMBER, AGE_MAX_LENGTH);
        _ageTo = new EditableItemDescription(controller.activity().getString(R.string.search_age_to), "age-to", "",
                InputType.TYPE_CLASS_NUMBER, AGE_MAX_LENGTH);
        // The container takes rows in call order, and the types match that order: from-age first
        // as Top, to-age last as Bottom.
        addCriterion(_ageFrom, Item.Type.Top);
        addCriterion(_ageTo, Item.Type.Bottom);

        new ViewClickHandler(controller, view().findViewById(R.id.search_button)) {
            @Override
            public void handleClick() {
                // The from-age filters come first in the list, then the to-age ones.
                List<SerializablePair<String, String>> filters = new ArrayList<SerializablePair<String, String>>();
                filters.addAll(_ageFrom.filters());
                filters.addAll(_ageTo.filters());
                controller().onSearch(filters);
            }
        };
    }

    private void addCriterion(EditableItemDescription description, Item.Type type) {
        EditableCriterionItem item = new EditableCriterionItem(controller().activity(), description,
                new OnItemClickListener<EditableItemDescription>() {
                    @Override
                    public void onItemClick(Item<EditableItemDescription> item) {
                        // The handler gets the row and its description; its FocusCleaner clears
                        // focus from the whole screen view, not only from this row.
                        new EditableCriterionItemClickHandler().handle(controller().activity(), item, item.getData(), new FocusCleaner() {
                            @Override
                            public void clearFocus() {
                                view().clearFocus();
                            }
                        });
                    }
                });
        item.setType(type);
        // Runs whenever the row reports a changed value, so the button state follows every edit of
        // either age.
        item.setChangedDataReceiver(new Receiver<String>() {
            @Override
            public void receive(String value) {
                // The button is looked up again on each change; from 30 and to 25 disables it, and
                // from 25 and to 30 enables it.
                view().findViewById(R.id.search_button).setEnabled(!rangeReversed());
            }
        });
        ((ViewGroup) view().findViewById(R.id.search_criteria)).addView(item.getView());
    }

    /** Both ages are given and the first is above the second. */
    private boolean rangeReversed() {
        // An empty or non-numeric value makes parseInt throw, and the range then counts as not
        // reversed; from "30" with an empty to-age leaves the button enabled.
        try {
            return Integer.parseInt(_ageFrom.value()) > Integer.parseInt(_ageTo.value());
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
