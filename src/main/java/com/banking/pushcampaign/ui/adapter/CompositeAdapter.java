/*
 * Shows several sticky-header list adapters as one list, with their rows laid end to end in the
 * order they were added. Each position lookup walks the child adapters and subtracts each child's
 * count until the position falls inside one. It then hands that child the local index, and a
 * position past the end gives null or -1. View types are shifted so that each child gets its own
 * range, and change notices from any child are passed on to this adapter's observers.
 */
package com.banking.pushcampaign.ui.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter that allows one or more adapters to be appended.
 */
public final class CompositeAdapter extends BaseAdapter implements StickyListHeadersAdapter
{
	/**
	 * The order of this list sets the row order, so the first adapter added owns positions from 0
	 * up.
	 */
	private final List<StickyListHeadersAdapter> adapters = new ArrayList<StickyListHeadersAdapter>();

	/**
	 * Adds an adapter.
	 *
	 * @param adapter The adapter appended after the existing ones.
	 */
	public void addAdapter(final StickyListHeadersAdapter adapter)
	{
		adapters.add(adapter);

		/*
		 * Make sure we are notified if the underlying dataset is changed.
		 */
		adapter.registerDataSetObserver(new DataSetObserver()
		{
			@Override
			public void onChanged()
			{
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated()
			{
				notifyDataSetInvalidated();
			}
		});
	}

	@Override
	public int getCount()
	{
		int total = 0;
		
		for (StickyListHeadersAdapter adapter : adapters)
		{
			total += adapter.getCount();
		}
		return total;
	}

	@Override
	public Object getItem(final int position)
	{
		int nextAdapter = position;
		
		for (StickyListHeadersAdapter adapter : adapters)
		{
			int size = adapter.getCount();
			// For children with counts 3 and 5, position 4 is not below 3, so 3 is subtracted and
			// index 1 of the second child is used.
			if (nextAdapter < size)
			{
				return adapter.getItem(nextAdapter);
			}
			else
			{
				nextAdapter -= size;
			}
		}
		
		return null;
	}

	@Override
	public long getItemId(final int position)
	{
		int nextAdapter = position;
		
		for (StickyListHeadersAdapter adapter : adapters)
		{
			int size = adapter.getCount();
			if (nextAdapter < size)
			{
				return adapter.getItemId(nextAdapter);
			}
			else
			{
				nextAdapter -= size;
			}
		}
		
		return -1;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent)
	{
		int nextAdapter = position;
		
		for (StickyListHeadersAdapter adapter : adapters)
		{
			int size = adapter.getCount();
			if (nextAdapter < size)
			{
				return adapter.getView(nextAdapter, convertView, parent);
			}
			else
			{
				nextAdapter -= size;
			}
		}
		
		return null;
	}

	@Override
	public int getItemViewType(int position)
	{
		int offset = 0;
		
		for (StickyListHeadersAdapter adapter : adapters)
		{
			int size = adapter.getCount();
			// position is brought down to a local index in the same way as in getItem, while
			// offset builds up the view type counts of the children skipped.
			if (position < size)
			{
				// If the first child has 2 view types, the second child's type 0 is reported as 2,
				// so recycled views never cross between children.
				return offset + adapter.getItemViewType(position);
			}
			else
			{
				offset += adapter.getViewTypeCount();
				position -= size;
			}
		}
		
		return -1;
	}

	@Override
	public int getViewTypeCount()
	{
		int total = 0;
		
		for (StickyListHeadersAdapter adapter : adapters)
		{
			total += adapter.getViewTypeCount();
		}
		
		// ListView needs at least one view type, so with no children added this still reports 1.
		return Math.max(total, 1);
	}

	@Override
	public View getHeaderView(final int position, final View convertView, final ViewGroup parent)
	{
		int nextAdapter = position;
		
		for (StickyListHeadersAdapter adapter : adapters)
		{
			int size = adapter.getCount();
			if (nextAdapter < size)
			{
				return adapter.getHeaderView(nextAdapter, convertView, parent);
			}
			else
			{
				nextAdapter -= size;
			}
		}
		
		return null;
	}

	@Override
	public long getHeaderId(final int position)
	{
		int nextAdapter = position;
		
		for (StickyListHeadersAdapter adapter : adapters)
		{
			int size = adapter.getCount();
			if (nextAdapter < size)
			{
				return adapter.getHeaderId(nextAdapter);
			}
			else
			{
				nextAdapter -= size;
			}
		}
		
		return -1;
	}
}
