/*
 * Callback for a view holder being selected in a RecyclerView.
 */
package com.jalrenix.fo4book.adapter;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewHolderListener {
	
	void onHolderSelected(RecyclerView.ViewHolder holder);
}
