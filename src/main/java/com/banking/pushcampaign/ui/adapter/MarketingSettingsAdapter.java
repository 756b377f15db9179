/*
 * Renders the marketing settings rows under one shared sticky header. The constructor builds a
 * fixed list that holds a single MarketingSettingItem tied to the given fragment. getView fills a
 * new or recycled row with the item's label and checked state, then sets the item as the switch's
 * change listener. Every position gets the same header id, so all rows group under one header.
 */
package com.banking.pushcampaign.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.banking.R;
import com.banking.controller.BaseFragment;
import com.banking.pushcampaign.ui.adapter.item.MarketingSettingItem;
import com.banking.pushcampaign.ui.adapter.item.SettingItem;
import com.banking.utils.AppUtils;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * List adapter used for rendering the marketing settings list.
 *
 * Each row's switch is wired to its setting item as the change listener.
 */
public final class MarketingSettingsAdapter extends BaseAdapter implements StickyListHeadersAdapter
{
	private final List<SettingItem> items;
	private final Context context;
	private final LayoutInflater inflater;
	private final BaseFragment controller;

	public MarketingSettingsAdapter(final Context context, final BaseFragment controller)
	{
		this.context = context;
		inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.controller = controller;

		// Arrays.asList gives a fixed-size list, so getCount is 1 and getItem only accepts
		// position 0. The cast makes the list element type SettingItem.
		items = Arrays.asList((SettingItem)(new MarketingSettingItem(this.controller)));
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;

		if (view == null)
		{
			// Only inflated when no recycled view is offered; a reused view keeps its layout, and
			// the label is set again below.
			view = inflater.inflate(R.layout.push_notification_list_header, null);
		}
		TextView headerLabel = (TextView)view.findViewById(R.id.account_name_header);
		// The header text does not depend on position, because all rows share one header.
		headerLabel.setText(context.getString(R.string.marketing_setting_header));
		AppUtils.setBackground(headerLabel, context.getResources().getDrawable(R.drawable.section_header_gradient_background));

		return view;
	}

	/**
	 * The same value for every position is what puts all rows under a single header.
	 */
	@Override
	public long getHeaderId(int position)
	{
		/*
		 * We don't want to re-use this ID.
		 *
		 * In order to accomplish this, return a constant that is different than the
		 * values we return from getItemId().
		 */
		return 6006006;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent)
	{
		View rootView = convertView;

		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.push_campaign_list_cell, null);
		}

		TextView eventText = (TextView)rootView.findViewById(R.id.event_type_text);
		eventText.setText(items.get(position).getLabel());

		Switch toggle = (Switch)rootView.findViewById(R.id.channel_switch);
		// The switch state is read from the item on each bind, because a recycled row still shows
		// whatever state it held before.
		toggle.setChecked(items.get(position).isChecked());
		toggle.setOnCheckedChangeListener(items.get(position));

		return rootView;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are just positions, so they run 0 up to count minus 1.
		return position;
	}
}
