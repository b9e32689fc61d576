/*
 * Hosts a two-tab file browser that pairs a ViewPager with action bar tabs, the first tab for
 * FileViewActivity and the second for RemoteExplorerFragment. Each onStart clears the action bar
 * tabs and builds a new TabsAdapter, which becomes the pager's adapter and page listener as well
 * as each tab's listener. Selecting a tab therefore moves the pager, and swiping the pager selects
 * the tab. Both classes handed to addTab must be Fragment subclasses, because getItem creates them
 * with Fragment.instantiate.
 */
package com.sydalia.ui.file;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.id.parastar.mv007.R;

import java.util.ArrayList;

import net.melbeZo.fexplorer.FileViewActivity;
import net.melbeZo.fexplorer.RemoteExplorerFragment;

public class FragmentFileExplre extends Fragment {
	ViewPager pager;
	TabsAdapter tabsAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_pager, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		Activity activity = getActivity();
		// The pager is looked up through the activity's dialog container, not the view returned by
		// onCreateView, so that container must hold the pager by the time onStart runs.
		pager = (ViewPager) activity.findViewById(R.id.dialog_container_fragment)
		 	.findViewById(R.id.pager);
		ActionBar actionBar = activity.getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// With mask SHOW_HOME | SHOW_TITLE and options 0, both flags are cleared, leaving the tabs
		// as the main action bar content.
		actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		// A restart builds the tabs again, so the ones from the last start go first.
		actionBar.removeAllTabs();
		// A fresh adapter each start also resets the pager's adapter and page listener, so the
		// pages and the newly added tabs stay in step.
		tabsAdapter = new TabsAdapter(this, pager);
		tabsAdapter.addTab(
				actionBar.newTab().setText(R.string.tab_sd),
				FileViewActivity.class, null);
		tabsAdapter.addTab(
				actionBar.newTab().setText(R.string.tab_remote),
				RemoteExplorerFragment.class, null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the selected action bar tab index under the key "tab".
		outState.putInt("tab", getActivity().getActionBar()
				.getSelectedNavigationIndex());
	}

	/**
	 * Keeps one TabInfo per tab in the order added; that order is both the page position and the
	 * tab position, so onPageSelected and onTabSelected convert between them by index.
	 */
	public static class TabsAdapter extends FragmentPagerAdapter implements
			ViewPager.OnPageChangeListener, ActionBar.TabListener {
		private final Context context;
		private final ActionBar actionBar;
		private final ViewPager pager;
		private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();

		public TabsAdapter(Fragment fragment, ViewPager pager) {
			super(fragment.getChildFragmentManager());
			context = fragment.getActivity();
			actionBar = fragment.getActivity().getActionBar();
			this.pager = pager;
			this.pager.setAdapter(this);
			this.pager.setOnPageChangeListener(this);
		}

		/**
		 * The TabInfo is stored in tabs before the tab goes to the action bar because adding a tab
		 * can select it at once, and onTabSelected finds the page by looking up the tag in tabs;
		 * notifyDataSetChanged then tells the pager its count has grown.
		 */
		public void addTab(ActionBar.Tab tab, Class<?> fragmentClass, Bundle args) {
			TabInfo info = new TabInfo(fragmentClass, args);
			tab.setTag(info);
			tab.setTabListener(this);
			tabs.add(info);
			actionBar.addTab(tab);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return tabs.size();
		}

		@Override
		public Fragment getItem(int position) {
			TabInfo info = tabs.get(position);
			// Creates the fragment lazily on the first request for this position and caches it in
			// the TabInfo, so later calls return the same instance.
			if (info.fragment == null) {
				info.fragment = Fragment.instantiate(context,
						info.fragmentClass.getName(), info.arguments);
			}
			return info.fragment;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the tab bar in step with swipes; the tab selection this causes calls
			// onTabSelected, which asks for the page that is already showing.
			actionBar.setSelectedNavigationItem(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
			// Moves the pager to the page whose TabInfo is this tab's tag.
			pager.setCurrentItem(tabs.indexOf(tab.getTag()));
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
		}

		/**
		 * Holds the class and arguments used to create a tab's fragment, plus the instance once it
		 * exists.
		 */
		static final class TabInfo {
			private final Class<?> fragmentClass;
			private final Bundle arguments;
			private Fragment fragment;

			TabInfo(Class<?> fragmentClass, Bundle arguments) {
				this.fragmentClass = fragmentClass;
				this.arguments = arguments;
			}
		}
	}
}
