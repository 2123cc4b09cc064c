/*
 * Lists the stored order history and offers actions on each entry. afterViews loads every row from
 * HistoryDao into the list adapter. Tapping an entry builds an action list that depends on the
 * entry's state and shows it in a dialog. The chosen action is then dispatched to a handler. The
 * handlers either change storage and refresh the list, or start another activity with ids taken
 * from the entry.
 */
package com.draletor.activity;

import android.widget.BaseAdapter;
import android.widget.ListView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ItemClick;
import com.googlecode.androidannotations.annotations.ViewById;
import com.draletor.sql.AddressesDao;
import com.draletor.sql.HelperFactory;
import com.draletor.sql.HistoryDao;
import com.draletor.sql.model.HistoryModel;
import com.draletor.utils.EnumAdapter;
import com.draletor.utils.EnumLocalizeAnnotation;
import com.draletor.utils.HistoryListAdapter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@EActivity(R.layout.history_activity)
public class HistoryActivity extends BaseActivity {

	private final static long MILLISECONDS_IN_HOUR = 60 * 60 * 1000;
	/**
	 * A review is offered only while fewer than 24 whole hours have passed since the order was
	 * created.
	 */
	private final static long HOURS_FOR_RATE = 24;
	private final static int MAX_HISTORY_FAVORITE = 5;
	
	@ViewById(R.id.lvHistory)
	protected ListView mLvHistory;

	private HistoryDao mHistoryDao;
	private AddressesDao addressDao;

	private HistoryListAdapter mHistoryListAdapter;

	@Click(R.id.btnTopBarBack)
	protected void backClick() {
		finish();
	}
	
	@Click(R.id.btnTopBarRemoveAll)
	protected void removeAllClick() {
		// After confirmation both the history and the addresses tables are emptied, and the screen
		// closes rather than reloading an empty list.
		showQuestionDialog(R.string.remove_history_all, new Runnable() {
				@Override
					public void run() {
					mHistoryDao.deleteAll();
					addressDao.deleteAll();
					finish();
				}
			});
	}

	@AfterViews
	protected void afterViews() {
		mHistoryDao = HelperFactory.getHelper().getHistoryDao();
		addressDao = HelperFactory.getHelper().getAddressesDao();
		mHistoryListAdapter = new HistoryListAdapter(this, mHistoryDao.getAll());
		mLvHistory.setAdapter(mHistoryListAdapter);
	}

	@ItemClick(R.id.lvHistory)
	protected void ordersListClick(final HistoryModel order) {
		List<ActionEnum> action = fillActionsListFromResources(order); 	
		showListDialog("", new EnumAdapter<ActionEnum>(this, android.R.layout.simple_list_item_1, action), new OnItemClickDialogListener(){
			@Override
			public void onItemClick(BaseAdapter adapter, int position, long id, Object item) {
				ActionEnum action = (ActionEnum) item;
				// Both favorite actions share one handler because it toggles the flag.
				switch (action) {
				case ToFavorite:
				case RemoveFromFavorite:
					handleFavoriteItemClick(order);
					break;
				case RepeatOrder:
					handleRepeatOrderItemClick(order);
					break;
				case RemoveFromHistory:
					handleDeleteItemClick(order);
					break;	
				case Review:
					handleRateItemClick(order);
					break;
				case DriverInfo:
					handleDriverInfoClick(order);
					break;
				}
			}
		});
	}
	
	private List<ActionEnum> fillActionsListFromResources(HistoryModel order){
		List<ActionEnum> action = new ArrayList<>();
		// Integer division truncates: 23 h 59 min gives 23, which shows Review, while exactly 24 h
		// gives 24, which hides it.
		long hours = (System.currentTimeMillis() - order.DateCreate.getTime()) / MILLISECONDS_IN_HOUR;
		
		// Exactly one favorite action appears, matching the entry's current flag.
		action.add(order.Favorite ? ActionEnum.RemoveFromFavorite : ActionEnum.ToFavorite);
		action.add(ActionEnum.RepeatOrder);
		action.add(ActionEnum.RemoveFromHistory);
		
		if(hours < HOURS_FOR_RATE && !order.Rate)
			action.add(ActionEnum.Review);
		
		// Driver info is offered only when the entry has a non-blank driver uid.
		if(StringUtils.isNotBlank(order.DriverUid))
			action.add(ActionEnum.DriverInfo);	
		
		return action;
	}
	
	private void handleFavoriteItemClick(HistoryModel order) {
		// The cap applies only when adding; with 5 favorites an un-favorited entry shows the limit
		// message, while removing is always allowed.
		if(mHistoryDao.getNumFavorite() >= MAX_HISTORY_FAVORITE && !order.Favorite) {
			showInfoDialog(getString(R.string.limit_favorite_message_format, MAX_HISTORY_FAVORITE));
		}else {
			order.Favorite = !order.Favorite;
			mHistoryDao.update(order);
			// The model is changed in place inside the adapter's list, so a data-changed
			// notification is enough to redraw.
			mHistoryListAdapter.notifyDataSetChanged();
		}
	}

	private void handleRepeatOrderItemClick(HistoryModel order) {
		new CreateOrderActivity_.IntentBuilder_(this).mHistoryId(
				order.HistoryId).start();
		// The history screen closes once the order screen is opened for this HistoryId.
		finish();
	}
	
	private void handleRateItemClick(HistoryModel order) {
		new RatingActivity_.IntentBuilder_(this).mOrderId(order.OrderId).mDriverUid(order.DriverUid).start();		
	}
	
	private void handleDeleteItemClick(HistoryModel order) {
		try {
			// On SQLException the error is only printed and the list is still reloaded.
			mHistoryDao.delete(order);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// The list is rebuilt from storage because the row was removed from the database, not from
		// the adapter's list.
		mHistoryListAdapter = new HistoryListAdapter(this,
					mHistoryDao.getAll());
		mLvHistory.setAdapter(mHistoryListAdapter);
	}

	private void handleDriverInfoClick(HistoryModel order) {
		new DriverInfoActivity_.IntentBuilder_(this).driverUid(order.DriverUid).start();	
	}
	
	/**
	 * Each constant carries a string resource id; the dialog lists these constants through
	 * EnumAdapter.
	 */
	private enum ActionEnum
	{
		@EnumLocalizeAnnotation(resId = R.string.to_favorite)
		ToFavorite,
		@EnumLocalizeAnnotation(resId = R.string.remove_from_favorite)
		RemoveFromFavorite,
		@EnumLocalizeAnnotation(resId = R.string.repeat_order)
		RepeatOrder,	
		@EnumLocalizeAnnotation(resId = R.string.remove_history_item)
		RemoveFromHistory,
		@EnumLocalizeAnnotation(resId = R.string.write_review)
		Review,	
		@EnumLocalizeAnnotation(resId = R.string.info_about_driver)
		DriverInfo,
	}

}
