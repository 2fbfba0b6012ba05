// Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection: written from this
// app's calls; a header followed by its items.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Unlike the library's StatelessSection, which extends Section, this stub has no superclass.
 */
public abstract class StatelessSection {
    final SectionParameters parameters;

    public StatelessSection(SectionParameters sectionParameters) {
        parameters = sectionParameters;
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder getHeaderViewHolder(View view);

    public abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder);
}
