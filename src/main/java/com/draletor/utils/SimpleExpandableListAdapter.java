package com.draletor.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Holds an ordered list of groups, each with its own list of children, and shows them in an
 * ExpandableListView. Data is added only through addGroup and addChild, which always append, so no
 * existing position ever moves.
 */
public class SimpleExpandableListAdapter<GroupType, ChildType> extends BaseExpandableListAdapter {

	private final LayoutInflater inflater;
	private final Context context;

	private ArrayList<Group<GroupType, ChildType>> groupCollection;

	/** The layout resource of group when it's collapsed. */
	private final int collapsedGroupLayoutResId;

	/** The layout resource of group when it's expanded. */
	private final int expandedGroupLayoutResId;

	/** The layout resource of child when it's the last item in its group. */
	private final int lastChildLayoutResId;

	/** The layout resource of child other than the last item in its group. */
	private final int childLayoutResId;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            The current context.
	 */
	public SimpleExpandableListAdapter(final Context context) {
		// Both platform layouts have a TextView as their root view, so the default update methods
		// can show each item's text.
		this(context, android.R.layout.simple_expandable_list_item_1, android.R.layout.simple_list_item_1);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            The current context.
	 * @param groupResId
	 *            Group's layout resource - used both for collapsed and expanded groups.
	 * @param childResId
	 *            Child's layout resource - used both for the child other than the last in its group and child the last in its group.
	 */
	public SimpleExpandableListAdapter(final Context context, int groupResId, int childResId) {
		// Get the LayoutInflater used to convert XML views from our layout
		// files into usable View objects
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		groupCollection = new ArrayList<SimpleExpandableListAdapter.Group<GroupType, ChildType>>();
		// One id serves both states, so a recycled group view fits whichever state it is reused
		// for. getGroupView never re-inflates a recycled view.
		collapsedGroupLayoutResId = expandedGroupLayoutResId = groupResId;
		childLayoutResId = lastChildLayoutResId = childResId;
	}

	public Context getContext() {
		return context;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// //////////////////////// #region Overrides for ExpandableListAdapter ////////////////////////

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.widget.ExpandableListAdapter#getGroupCount()
	 */
	@Override
	public int getGroupCount() {
		return groupCollection.size();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// An unknown groupPosition throws IndexOutOfBoundsException. The same applies to the other
		// position-based getters.
		return groupCollection.get(groupPosition).child.size();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.widget.ExpandableListAdapter#getGroup(int)
	 */
	@Override
	public GroupType getGroup(int groupPosition) {
		return groupCollection.get(groupPosition).entry;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.widget.ExpandableListAdapter#getChild(int, int)
	 */
	@Override
	public ChildType getChild(int groupPosition, int childPosition) {
		return groupCollection.get(groupPosition).child.get(childPosition);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.widget.ExpandableListAdapter#getGroupId(int)
	 */
	@Override
	public long getGroupId(int groupPosition) {
		// Ids are packed from positions. They stay stable only because groups and children are
		// only appended, never removed or reordered.
		return ExpandableListView.getPackedPositionForGroup(groupPosition);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.widget.ExpandableListAdapter#getChildId(int, int)
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.widget.ExpandableListAdapter#hasStableIds()
	 */
	@Override
	public boolean hasStableIds() {
		// This holds only while the append-only rule above holds. If items are removed or
		// reordered, the position-derived ids would point at other items.
		return true;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = newGroupView(isExpanded, parent);
		}
		// This runs for new and recycled views alike, so a recycled view always shows the current
		// item and state.
		updateGroupView(convertView, getGroup(groupPosition), isExpanded);

		return convertView;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = newChildView(isLastChild, parent);
		}
		updateChildView(convertView, getChild(groupPosition, childPosition), isLastChild);

		return convertView;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	// //////////////////////// #endregion Overrides for ExpandableListAdapter
	// ////////////////////////
	// ///////////////////////////////////////////////////////////////////////////////////////

	// ///////////////////////////////////////////////////////////////////////////////////////
	// //////////////////////// #region Virtual methods ////////////////////////

	protected View newGroupView(boolean isExpanded, ViewGroup parent) {
		// Inflate the layout.
		return inflater.inflate(isExpanded ? expandedGroupLayoutResId : collapsedGroupLayoutResId, parent, false);
	}

	/**
	 * isLastChild is fixed when the view is inflated. A recycled child view keeps the layout it
	 * was first inflated with.
	 */
	protected View newChildView(boolean isLastChild, ViewGroup parent) {
		// Inflate the layout.
		return inflater.inflate(isLastChild ? lastChildLayoutResId : childLayoutResId, parent, false);
	}

	/**
	 * Updates the view for a group.
	 * <p>
	 * The default implementation tries to convert the group object to a CharSequence and set it as the view's text. You can override this method to provide
	 * your own custom view.
	 * 
	 * @param view
	 *            The view to update.
	 * @param group
	 *            The data represented by this group.
	 * @param isExpanded
	 *            If the group is expanded
	 */
	protected void updateGroupView(View view, GroupType group, boolean isExpanded) {
		// Any other view type is left untouched, so a custom layout needs an override. A null
		// group throws NullPointerException here.
		if (view instanceof TextView) {
			((TextView) view).setText(group.toString());
		}
	}

	/**
	 * Updates the view for a child.
	 * <p>
	 * The default implementation tries to convert the child object to a CharSequence and set it as the view's text. You can override this method to provide
	 * your own custom view.
	 * 
	 * @param view
	 *            The view to update.
	 * @param child
	 *            The data represented by this child.
	 * @param isLastChild
	 *            If the child is the last in its group
	 */
	protected void updateChildView(View view, ChildType child, boolean isLastChild) {
		// A null child throws NullPointerException here, as for groups.
		if (view instanceof TextView) {
			((TextView) view).setText(child.toString());
		}
	}

	// //////////////////////// #endregion Virtual methods ////////////////////////
	// ///////////////////////////////////////////////////////////////////////////////////////

	public int addGroup(GroupType value) {
		Group<GroupType, ChildType> group = new Group<GroupType, ChildType>();
		group.entry = value;
		group.child = new ArrayList<ChildType>();
		groupCollection.add(group);

		// Returns the new group's index, e.g. 0 for the first call. Pass this index to addChild.
		return groupCollection.size() - 1;
	}

	/**
	 * Neither add method notifies observers. After changing data on an attached adapter, call
	 * notifyDataSetChanged.
	 */
	public int addChild(int groupIndex, ChildType value) {
		// An index not returned by addGroup throws IndexOutOfBoundsException.
		Group<GroupType, ChildType> group = groupCollection.get(groupIndex);
		group.child.add(value);

		return group.child.size() - 1;
	}

	private static class Group<GroupType, ChildType> {
		public GroupType entry;
		public ArrayList<ChildType> child;
	}
}
