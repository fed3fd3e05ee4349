package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * Stand-in for the MaterialSearchView library, which is not served here: a search field over the
 * toolbar that the menu item opens, that closes again, and that reports its text to the
 * listeners (each change, and the query when the keyboard's search key is pressed).
 */
public class MaterialSearchView extends FrameLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }

    private final EditText input;
    private OnQueryTextListener queryTextListener;
    private SearchViewListener searchViewListener;
    private boolean open = false;

    public MaterialSearchView(Context context) {
        this(context, null);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        input = new EditText(context);
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        input.setOnEditorActionListener((v, actionId, event) -> {
            submit();
            return true;
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (queryTextListener != null) {
                    queryTextListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setVisibility(GONE);
    }

    /**
     * This stub passes on even blank text and ignores the listener's answer, whereas the library
     * skips blank queries and closes the search when the listener returns false.
     */
    private void submit() {
        if (queryTextListener != null) {
            queryTextListener.onQueryTextSubmit(input.getText().toString());
        }
    }

    public void setMenuItem(MenuItem menuItem) {
        menuItem.setOnMenuItemClickListener(item -> {
            showSearch();
            return true;
        });
    }

    /**
     * This shows the field at once, without the library's reveal animation.
     */
    private void showSearch() {
        if (!open) {
            open = true;
            setVisibility(VISIBLE);
            input.requestFocus();
            if (searchViewListener != null) {
                searchViewListener.onSearchViewShown();
            }
        }
    }

    public void closeSearch() {
        if (open) {
            open = false;
            input.setText(null);
            setVisibility(GONE);
            if (searchViewListener != null) {
                searchViewListener.onSearchViewClosed();
            }
        }
    }

    public boolean isSearchOpen() {
        return open;
    }

    public void setQuery(CharSequence query, boolean submit) {
        input.setText(query);
        if (query != null) {
            input.setSelection(query.length());
        }
        if (submit) {
            submit();
        }
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.queryTextListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        this.searchViewListener = listener;
    }
}
