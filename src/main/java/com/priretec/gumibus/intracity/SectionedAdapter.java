/*
 * List adapter made of titled sections, in the order they are added. Each section is one header row,
 * drawn by the subclass's getHeaderView with the section's caption and index, followed by the rows of
 * the section's own adapter. Header rows are not clickable. Each header index has its own view type,
 * and each section's rows keep their adapter's own types, so a recycled view always comes from the
 * same header or the same section.
 */
package com.priretec.gumibus.intracity;

import java.util.ArrayList;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

abstract public class SectionedAdapter extends BaseAdapter {
	private ArrayList<Section> sections = new ArrayList<Section>();

	protected abstract View getHeaderView(String caption, int index,
			View convertView, ViewGroup parent);

	public void addSection(String caption, Adapter adapter) {
		sections.add(new Section(caption, adapter));
	}

	@Override
	public Object getItem(int position) {
		for (Section section : sections) {
			if (position == 0)
				return section.caption;
			int size = section.adapter.getCount() + 1;
			if (position < size)
				return section.adapter.getItem(position - 1);
			position -= size;
		}
		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Section section : sections)
			total += section.adapter.getCount() + 1;
		return total;
	}

	@Override
	public int getViewTypeCount() {
		// one type for each header, then the types of every section's rows
		int total = sections.size();
		for (Section section : sections)
			total += section.adapter.getViewTypeCount();
		// a list needs at least one type, even with no section
		return Math.max(total, 1);
	}

	@Override
	public int getItemViewType(int position) {
		int typeOffset = sections.size();
		for (int index = 0; index < sections.size(); index++) {
			Section section = sections.get(index);
			if (position == 0)
				return index;
			int size = section.adapter.getCount() + 1;
			if (position < size) {
				int type = section.adapter.getItemViewType(position - 1);
				return type < 0 ? type : typeOffset + type;
			}
			position -= size;
			typeOffset += section.adapter.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// header rows are not clickable
		for (Section section : sections) {
			if (position == 0)
				return false;
			position -= section.adapter.getCount() + 1;
			if (position < 0)
				return true;
		}
		return false;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int index = 0; index < sections.size(); index++) {
			Section section = sections.get(index);
			if (position == 0)
				return getHeaderView(section.caption, index, convertView, parent);
			int size = section.adapter.getCount() + 1;
			if (position < size)
				return section.adapter.getView(position - 1, convertView, parent);
			position -= size;
		}
		return null;
	}

	private static class Section {
		String caption;
		Adapter adapter;

		Section(String caption, Adapter adapter) {
			this.caption = caption;
			this.adapter = adapter;
		}
	}
}
