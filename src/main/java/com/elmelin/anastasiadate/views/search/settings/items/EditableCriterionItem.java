/*
 * Binds an editable criterion row to its EditableItemDescription. The constructor seeds the field
 * from the description's value, input type and optional maximum length. From then on, every text
 * edit is written back into the description and then passed to a receiver set through
 * setChangedDataReceiver. Losing focus hides the keyboard and ends editing, and taps go to the
 * click listener given at construction.
 */
package com.elmelin.anastasiadate.views.search.settings.items;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;

import com.elmelin.anastasiadate.properties.EditableItemDescription;
import com.elmelin.anastasiadate.utils.KeyboardUtils;
import com.elmelin.anastasiadate.widget.properties.ChangeDataObserver;
import com.elmelin.anastasiadate.widget.properties.OnItemClickListener;
import com.qulix.mdtlib.functional.Receiver;

public class EditableCriterionItem extends CriterionItem<EditableItemDescription> implements ChangeDataObserver {
	private OnItemClickListener<EditableItemDescription> _onItemClickListener;
	/**
	 * Null until setChangedDataReceiver is called; edits made before then still update the
	 * description but are reported to no one.
	 */
	private Receiver<String> _changedDataReceiver;

	public EditableCriterionItem(Context context, EditableItemDescription item, OnItemClickListener<EditableItemDescription> onItemClickListener) {
		super(context, item);
		_onItemClickListener = onItemClickListener;

		setValue(getData().value());
		editable().setInputType(getData().inputType());
		editable().setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override public void onFocusChange(View view, boolean focused) {
				// Only focus loss is acted on; gaining focus does nothing here.
				if (!focused) {
					KeyboardUtils.hideKeyboard(editable());
					stopEditing();
				}
			}
		});
		int maxLength = item.maxLength();
		// A maxLength of zero or less means no limit. Otherwise setFilters replaces any filters on
		// the field with a single LengthFilter, so a limit of 20 cuts off typing or pasting beyond
		// 20 characters.
		if(maxLength > 0) {
			InputFilter[] filterArray = new InputFilter[1];
			filterArray[0] = new InputFilter.LengthFilter(maxLength);
			editable().setFilters(filterArray);
		}

		// сначала сохраняем значение в данных, затем уведомляем получателя
		editable().addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				getData().setValue(editable.toString());
				if (_changedDataReceiver != null) {
					_changedDataReceiver.receive(editable.toString());
				}
			}
		});
	}

	@Override
	public void setChangedDataReceiver(Receiver<String> onDataChangedReceiver) {
		_changedDataReceiver = onDataChangedReceiver;
	}

	@Override
	protected void onItemClick() {
		// Passes this item itself, so the listener can reach its description.
		_onItemClickListener.onItemClick(this);
	}
}
