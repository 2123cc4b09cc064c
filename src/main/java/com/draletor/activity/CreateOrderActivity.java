/*
 * Lets the user enter a start and a destination address in two AddressEditFragment instances plus
 * a note, then posts them as a CreateOrder request. A new order (mHistoryId 0) starts a GPS lookup
 * in onCreate whose callback fills the From fragment. A repeat order instead prefills both
 * fragments and the note from a stored HistoryModel in afterViews, which also starts loading
 * street autocomplete for the client's city. The request button validates, may save the typed
 * addresses for the history pickers, builds an OrderInfo and sends it in RequestProposalTask. On
 * an Ok reply the task stores a history record, opens PriceListActivity and closes this screen.
 */
package com.draletor.activity;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.FragmentById;
import com.googlecode.androidannotations.annotations.OnActivityResult;
import com.googlecode.androidannotations.annotations.ViewById;
import com.draletor.activity.fragment.AddressEditFragment;
import com.draletor.client.Client;
import com.draletor.service.Service;
import com.draletor.service.model.OrderInfo;
import com.draletor.service.model.ResponseStatusEnum;
import com.draletor.service.model.Street;
import com.draletor.service.request.CreateOrderRequest;
import com.draletor.sql.AddressesDao;
import com.draletor.sql.HelperFactory;
import com.draletor.sql.SettingsDao;
import com.draletor.sql.model.AddressModel;
import com.draletor.sql.model.HistoryModel;
import com.draletor.utils.GpsGetter;
import com.draletor.utils.MiniAutoMapper;
import com.draletor.utils.WaitGpsDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrBuilder;

@EActivity(R.layout.create_order_activity)
public class CreateOrderActivity extends BaseActivity {

    /**
     * Assigned in afterViews and read by both history pickers and saveAddressesToDB, so those
     * handlers depend on afterViews having run.
     */
    private AddressesDao mAddressesDao;
    
    @FragmentById(R.id.addressFromFragment)
    protected AddressEditFragment mAddressFragmentFrom;
    
    @FragmentById(R.id.addressToFragment)
    protected AddressEditFragment mAddressFragmentTo;
    
    @ViewById(R.id.lblCity)
    protected TextView mTvCityTitle;

    @ViewById(R.id.editNote)
    protected EditText mEtNote;
    
    @Bean
    protected Client mClient;
    
    /**
     * Zero means a new order; any other value is the id of a HistoryModel whose addresses and note
     * are copied into the form.
     */
    @Extra
    protected int mHistoryId = 0;
    
    @ViewById(R.id.lblDriverCount)
    protected TextView lblDriverCount;
    
    /**
     * The dialog and getter are created only for new orders and stay null otherwise, which is why
     * onDestroy tests mGpsGetter before touching either.
     */
    private WaitGpsDialog mGpsDialog;
    private GpsGetter mGpsGetter;
    /**
     * Passed to startUpdating as its time limit, six seconds.
     */
    private static final long GPS_TIMEOUT_MS = 6000;
    private boolean mNeedGpsAddress;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a new order looks up the current position; a repeat order takes its start address
        // from history in afterViews.
        if (mHistoryId == 0) {
            mGpsGetter = new GpsGetter(this);
                    
            mNeedGpsAddress = true;
            // The dialog's button closes the dialog and stops the getter, letting the user skip
            // the lookup.
            mGpsDialog = new WaitGpsDialog(CreateOrderActivity.this, new View.OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    mGpsDialog.dismiss();
                    mGpsGetter.stopUpdating();
                }
            });
            
            if (mNeedGpsAddress) {
                // With location off, no dialog appears and the From fragment is left for manual
                // entry.
                if (mGpsGetter.locationIsEnable()) {
                    mNeedGpsAddress = false;
                    mGpsDialog.show();
                    // When the getter finishes it runs mGpsCallback, which closes the dialog and
                    // fills the From fragment.
                    mGpsGetter.startUpdating(true, mGpsCallback, GPS_TIMEOUT_MS, false);
                }
            }
        }
    }
    
    @Override
    public void onDestroy() {
        // A lookup still waiting for a fix ends with the screen, so mGpsCallback never reaches
        // the dialog of a window that is gone.
        if (mGpsGetter != null) {
            mGpsGetter.stopUpdating();
            mGpsDialog.dismiss();
        }
        super.onDestroy();
    }
    
    @AfterViews
    protected void afterViews() {
        SettingsDao settingsDao = HelperFactory.getHelper().getSettingsDao();

        // The format string gets two integers from the settings table: the active driver count,
        // then the total driver count.
        lblDriverCount.setText(getString(R.string.active_drivers_format,
                settingsDao.getIntValue("ActiveDriverCount"),
                settingsDao.getIntValue("DriverCount")));
        
        mAddressesDao = HelperFactory.getHelper().getAddressesDao();
        
        mTvCityTitle.setText(mClient.getCity());
        
        // Streets load in the background, so both fragments start without autocomplete until the
        // task returns.
        initAutocomplete();
        
        // Repeat order: both addresses are restored together with their coordinates, plus the
        // note.
        if (mHistoryId != 0) {
            try {
                HistoryModel history = HelperFactory.getHelper().getHistoryDao().queryForId(mHistoryId);
                mNeedGpsAddress = false;
                mAddressFragmentFrom.setAddress(history.AddressFrom, history.BuildingFrom, history.PorchFrom, history.Latitude, history.Longitude);
                mAddressFragmentTo.setAddress(history.AddressTo, history.BuildingTo, history.PorchTo, history.LatitudeTo, history.LongitudeTo);
                mEtNote.setText(history.Note);
            } catch (SQLException e) {
                 // A database failure propagates as an unchecked exception instead of leaving the
                 // form partly filled.
                 throw new RuntimeException();
            }
        }
    }
    
    /**
     * Runs when the GPS lookup ends. It closes the wait dialog first in every case; a null
     * location leaves the From fragment unchanged.
     */
    private final Runnable mGpsCallback = new Runnable() {
        
        @Override
        public void run() {
            
            mGpsDialog.dismiss();
            
            Location location = mGpsGetter.getCurrentLocation();
            if (location == null) {
                return;
            }
            
            mAddressFragmentFrom.fillFromLocation(location);
        }
    };
    
    protected void initAutocomplete() {
        // The city is the task's only argument, read by doInBackground as params[0].
        new InitAutocompleteTask().execute(mClient.getCity());
    }
    
    @Click(R.id.btnBack)
    protected void backClick() {
        finish();
    }
    
    /**
     * Offers the saved addresses for the start field; an empty store shows a toast instead of an
     * empty dialog. The display strings are built in the order of list, so the clicked index
     * 'which' maps straight back to the matching AddressModel.
     */
    @Click(R.id.btnFromHistory)
    protected void fromHistoryClick() {
        final List<AddressModel> list = mAddressesDao.getList();
        if (list.size() == 0) {
            Toast.makeText(this, R.string.history_is_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        
        List<String> addressesStringsList = getAddressesStringList(list);
        
        BaseAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, addressesStringsList);
        this.showListDialog(getString(R.string.history_orders), adapter, new OnItemClickDialogListener() {
            
            @Override
            public void onItemClick(BaseAdapter adapter, int which, long id, Object object) {
                AddressModel clickedModel = list.get(which);
                insertAddress(mAddressFragmentFrom, clickedModel);
            }
        });
    }

    /**
     * Same as fromHistoryClick, but the chosen address goes into the destination fragment.
     */
    @Click(R.id.btnToHistory)
    protected void toHistoryClick() {
        final List<AddressModel> list = mAddressesDao.getList();
        if (list.size() == 0) {
            Toast.makeText(this, R.string.history_is_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        List<String> addressesStringList = getAddressesStringList(list);
        
        BaseAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, addressesStringList);
        this.showListDialog(getString(R.string.history_orders), adapter, new OnItemClickDialogListener() {
            
            @Override
            public void onItemClick(BaseAdapter adapter, int which, long id, Object object) {
                AddressModel clickedModel = list.get(which);
                insertAddress(mAddressFragmentTo, clickedModel);
            }
        });
    }
    
    @Click(R.id.btnRequestProposal)
    protected void requestProposalClick() {

        if (validateAddress()) {
            
            // An address that was filled from coordinates is not saved, so only typed addresses
            // reach the history pickers.
            if (!mAddressFragmentFrom.isAddressFromCoordinates()) {
                saveAddressesToDB();
            }
            
            OrderInfo orderInfo = makeOrderInfo();

            // The network call runs off the main thread; the task shows a wait dialog until the
            // reply arrives.
            new RequestProposalTask().execute(orderInfo);
        }
        
    }
    
    /**
     * Only ADDRESS_MAP_CODE_REQUEST is handled. The returned "IdExtras" must match one of the two
     * fragment ids, and any other id, including the default -1, crashes. Cancelled results and
     * null data are ignored.
     */
    @OnActivityResult(AddressEditFragment.ADDRESS_MAP_CODE_REQUEST)
    protected void activityResult(int result, Intent data) {
        if (result == RESULT_OK && data != null) {
            int id = data.getIntExtra("IdExtras", -1);

            // The fragment ids tell which of the two fragments started the map screen, so the
            // result goes back to that one.
            if (mAddressFragmentFrom.getId() == id) {
                mAddressFragmentFrom.performActivityResult(data);
            } else if (mAddressFragmentTo.getId() == id) {
                mAddressFragmentTo.performActivityResult(data);
            } else {
                throw new RuntimeException();
            }
        }
    }
    
    /**
     * The start address is checked by its fragment, and any messages are joined with CRLF into one
     * dialog. The destination is optional, but a typed street needs a building. For example,
     * street "Main" with building "" is rejected; an empty street passes; a street equal to the
     * position_on_map text passes without a building.
     */
    private boolean validateAddress() {

        String[] errors = mAddressFragmentFrom.validateAddress();
        if (errors != null && errors.length != 0) {
            // validate error
            StrBuilder builder = new StrBuilder();
            builder.appendWithSeparators(errors, "\r\n");

            showInfoDialog(builder.toString());
            return false;
        }

        String streetTo = mAddressFragmentTo.getStreet();
        String buildingTo = mAddressFragmentTo.getBuilding();
        
        boolean streetToNotNull = !"".equals(streetTo);
        boolean positionOnMap = streetTo.equals(getResources().getString(R.string.position_on_map));
        boolean buildingToIsNull = "".equals(buildingTo);
        if (streetToNotNull && !positionOnMap && buildingToIsNull) {
            
            showInfoDialog(R.string.enter_building_to);
            return false;
        }
        
        return true;
    }
    
    /**
     * Copies both fragments' street, building, porch and coordinates. City and CityTo both take
     * the client's city, so the destination is always in the same city.
     */
    private OrderInfo makeOrderInfo() {
        
        OrderInfo orderInfo = new OrderInfo();

        orderInfo.AddressFrom = mAddressFragmentFrom.getStreet();
        orderInfo.BuildingFrom = mAddressFragmentFrom.getBuilding();
        orderInfo.PorchFrom = mAddressFragmentFrom.getPorch();
        
        orderInfo.Latitude = mAddressFragmentFrom.getLatitude();
        orderInfo.Longitude = mAddressFragmentFrom.getLongitude();

        orderInfo.AddressTo = mAddressFragmentTo.getStreet();
        orderInfo.BuildingTo = mAddressFragmentTo.getBuilding();
        orderInfo.PorchTo = mAddressFragmentTo.getPorch();
        
        orderInfo.LatitudeTo = mAddressFragmentTo.getLatitude();
        orderInfo.LongitudeTo = mAddressFragmentTo.getLongitude();
        
        orderInfo.Area = mClient.getArea();
        orderInfo.City = mClient.getCity();
        orderInfo.CityTo = mClient.getCity();
        
        orderInfo.Note = mEtNote.getText().toString();
        
        return orderInfo;
    }
    
    /**
     * Finishing here means going back from the price list does not return to this form.
     */
    private void goToPriceListActivity(OrderInfo orderInfo) {
        
        new PriceListActivity_.IntentBuilder_(this)
                .mOrderInfo(orderInfo)
                .start();
        
        finish();
    }
    
    /**
     * Keeps only addresses with both a non-empty street and a non-empty building, so setList gets
     * zero, one or two entries. For example, From "Main"/"5" with an empty To street gives a
     * one-entry list.
     */
    private void saveAddressesToDB() {
                
        List<AddressModel> addressesList = new ArrayList<AddressModel>();
        
        AddressModel addressFrom = new AddressModel();
        addressFrom.Street = mAddressFragmentFrom.getStreet();
        addressFrom.Building = mAddressFragmentFrom.getBuilding();
        addressFrom.Porch = mAddressFragmentFrom.getPorch();
        
        AddressModel addressTo = new AddressModel();
        addressTo.Street = mAddressFragmentTo.getStreet();
        addressTo.Building = mAddressFragmentTo.getBuilding();
        addressTo.Porch = mAddressFragmentTo.getPorch();

        if (!"".equals(addressFrom.Street) && !"".equals(addressFrom.Building)) {
            addressesList.add(addressFrom);            
        }
        
        if (!"".equals(addressTo.Street) && !"".equals(addressTo.Building)) {
            addressesList.add(addressTo);
        }
        
        mAddressesDao.setList(addressesList);
    }
    
    /**
     * Builds one display line per model: the street, then the building and the porch, each after
     * its short label and only when not blank. For example, Street "Main", Building "5", blank
     * Porch gives "Main <building_short> 5".
     */
    private List<String> getAddressesStringList(List<AddressModel> list) {
        List<String> addressesStringsList = new ArrayList<String>();
        for (AddressModel model : list) {
            String addressString = model.Street; 
            if (StringUtils.isNotBlank(model.Building)) {
                addressString += String.format(" %s %s", getString(R.string.building_short), model.Building);
            }
            if (StringUtils.isNotBlank(model.Porch)) {
                addressString += String.format(" %s %s", getString(R.string.porch_short), model.Porch);
            }
            addressesStringsList.add(addressString);
        }
        return addressesStringsList;
    }
    
    /**
     * Sets only the three text fields; the fragment's coordinates are not changed by this method.
     */
    private void insertAddress(AddressEditFragment fragment, AddressModel clickedModel) {
        String street = clickedModel.Street;
        String building = clickedModel.Building;
        String porch = clickedModel.Porch;
        
        fragment.getStreetEditText().setText(street);
        fragment.getBuildingEditText().setText(building);
        fragment.getPorchEditText().setText(porch);
    }
    
    /**
     * Fetches the street list for a city in the background. Each fragment gets its own adapter
     * over the same list.
     */
    private class InitAutocompleteTask extends AsyncTask<String, Void, List<Street>> {
        
        @Override
        protected List<Street> doInBackground(String... params) {
            return mClient.getStreetList(params[0]);
        }
        
        @Override
        public void onPostExecute(List<Street> streetsList) {
            // If the screen is already closing when the list arrives, the adapters are not
            // attached.
            if (!isFinishing()) {
                ArrayAdapter<Street> adapterFrom = new ArrayAdapter<Street>(CreateOrderActivity.this, R.layout.autocomplite_dropdown_row, streetsList);
                mAddressFragmentFrom.setAutocompleteAdapter(adapterFrom);
                
                ArrayAdapter<Street> adapterTo = new ArrayAdapter<Street>(CreateOrderActivity.this, R.layout.autocomplite_dropdown_row, streetsList);
                mAddressFragmentTo.setAutocompleteAdapter(adapterTo);
            }
        }                                                                                                            
    }
    
    /**
     * The OrderInfo stored in 'info' by doInBackground is read again in onPostExecute, which
     * AsyncTask runs only after doInBackground returns.
     */
    private class RequestProposalTask extends AsyncTask<OrderInfo, Void, Service.IntegerResponse> {
        
        private OrderInfo info;
        
        @Override 
        protected void onPreExecute() {
            showLoadingDialog(R.string.wait);
        }
        
        @Override
        protected Service.IntegerResponse doInBackground(OrderInfo... myInfoTaskParams) {
            
            // The task expects exactly one OrderInfo per execute call.
            if (myInfoTaskParams.length != 1) {
                throw new RuntimeException();
            }

            info = myInfoTaskParams[0];
            
            CreateOrderRequest request = new CreateOrderRequest();
            request.ClientId = MyApp.getAndroidId();
            request.PhoneNumber = mClient.getPhoneNumber();
            // The request is filled from the order info, so the coordinate check below sees the
            // values from the fragments.
            MiniAutoMapper.map(info, request);
            // A zero in either coordinate counts as missing. It is replaced by the getter's
            // current location without starting updates; if that is null, the zeros are sent as
            // they are.
            if (request.Longitude.equals(0.0) || request.Latitude.equals(0.0)) {
                GpsGetter getter = new GpsGetter(CreateOrderActivity.this);
                Location location = getter.getCurrentLocation();
                if (location != null) {
                    request.Longitude = location.getLongitude();
                    request.Latitude = location.getLatitude();
                }
            }
            
            // onPostExecute treats a null response as a connection failure.
            return Service.makePostRequest(request, "CreateOrder", Service.IntegerResponse.class);
        }
        
        @Override
        protected void onPostExecute(Service.IntegerResponse response) {
            
            hideAlertDialog();
            
            // isOnline decides between a server error message and a no-internet message.
            if (response == null) {
                if (isOnline()) {
                    // Ошибка соединения с сервером
                    showInfoDialog(R.string.services_connection_error);
                } else {
                    // Ошибка подключения к интернет
                    showInfoDialog(R.string.connection_error);
                }
                
            } else {

                // Success needs both an Ok status and an order id in Context; Ok with a null
                // Context goes to the error branch.
                if (response.Status == ResponseStatusEnum.Ok && response.Context != null) {

                    info.Id = response.Context;
                    HistoryModel history = MiniAutoMapper.map(info, HistoryModel.class);
                    history.OrderId = info.Id;
                    history.DateCreate = new Date();
                    history.Favorite = false;
                    history.Rate = false;
                    history.Closed = false;
                    
                    String addressFromForHistory = history.AddressFrom;
                    // The history record is written only when a start street exists, but the price
                    // list opens either way.
                    if (!StringUtils.isEmpty(addressFromForHistory)) {
                        HelperFactory.getHelper().getHistoryDao().create(history);
                    }
                    
                    goToPriceListActivity(info);

                } else {
                    // Every other reply shows create_order_banned formatted with the server's
                    // message.
                    String errorMessage = getString(R.string.create_order_banned, response.ErrorMessage);
                    showInfoDialog(StringUtils.defaultString(errorMessage));
                }
            }
        }
    }
}
