// Stand-in for fr.ganfra.materialspinner.MaterialSpinner: written from this app's calls; a hint, when set, is
// row 0 (reported as nothing selected), the listener and getItemAtPosition see the adapter's own positions.
// The layout's app:ms_hint sets the hint as the library's attribute does.
package fr.ganfra.materialspinner;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

public class MaterialSpinner extends AppCompatSpinner {
    private CharSequence hint;
    private CharSequence error;
    private SpinnerAdapter adapter;
    private HintAdapter hintAdapter;

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, com.smart.one_ka_partner_app.R.styleable.MaterialSpinner);
        hint = a.getString(com.smart.one_ka_partner_app.R.styleable.MaterialSpinner_ms_hint);
        a.recycle();
    }

    public CharSequence getHint() {
        return hint;
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        if (hintAdapter != null) hintAdapter.notifyDataSetChanged();
    }

    public CharSequence getError() {
        return error;
    }

    /** Shows the error on the selected row, as a field would. */
    public void setError(CharSequence error) {
        // Puts the error only on the selected row's TextView, and nowhere when that view is not a
        // TextView, unlike the library's MaterialSpinner, which draws the error text itself below
        // the spinner.
        this.error = error;
        if (getSelectedView() instanceof TextView) ((TextView) getSelectedView()).setError(error);
    }

    /** 1 while a hint row stands before the adapter's rows, else 0. */
    private int hintRows() {
        return hint == null ? 0 : 1;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        this.adapter = adapter;
        hintAdapter = adapter == null ? null : new HintAdapter();
        super.setAdapter(hintAdapter);
    }

    @Override
    public Object getItemAtPosition(int position) {
        return adapter == null || position < 0 || position >= adapter.getCount() ? null : adapter.getItem(position);
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        super.setOnItemSelectedListener(listener == null ? null : new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position < hintRows()) listener.onNothingSelected(parent);
                else listener.onItemSelected(parent, view, position - hintRows(), id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(parent);
            }
        });
    }

    private class HintAdapter extends BaseAdapter {
        HintAdapter() {
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount() + hintRows();
        }

        @Override
        public Object getItem(int position) {
            return position < hintRows() ? hint : adapter.getItem(position - hintRows());
        }

        @Override
        public long getItemId(int position) {
            return position < hintRows() ? -1 : adapter.getItemId(position - hintRows());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return position < hintRows() ? hintView(parent, android.R.layout.simple_spinner_item)
                    : adapter.getView(position - hintRows(), userView(convertView), parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return position < hintRows() ? hintView(parent, android.R.layout.simple_spinner_dropdown_item)
                    : adapter.getDropDownView(position - hintRows(), userView(convertView), parent);
        }

        /** The hint row gets a view of its own, tagged so that it is never handed to the app's adapter. */
        private View hintView(ViewGroup parent, int layout) {
            TextView view = (TextView) LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            view.setText(hint);
            view.setTextColor(view.getHintTextColors());
            view.setTag(this);
            return view;
        }

        private View userView(View convertView) {
            return convertView != null && convertView.getTag() == this ? null : convertView;
        }
    }
}
