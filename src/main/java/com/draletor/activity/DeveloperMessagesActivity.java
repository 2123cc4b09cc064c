/*
 * Shows the user's message thread with the developers and sends new messages. Every GetMessage
 * request carries the user's text and returns the whole thread. Opening the screen sends an empty
 * text just to load the list. The send button sends non-blank text, and a successful reply
 * replaces the adapter with the returned messages.
 */
package com.draletor.activity;

import android.os.AsyncTask;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.draletor.client.Client;
import com.draletor.service.Service;
import com.draletor.service.model.DeveloperMessageModel;
import com.draletor.service.model.ResponseStatusEnum;
import com.draletor.service.request.GetMessageRequest;
import com.draletor.utils.MessagesAdapter;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

@EActivity(R.layout.developer_messages_activity)
public class DeveloperMessagesActivity extends BaseActivity {

    @ViewById(R.id.lvMesssages)                 protected ListView lvMessages;
    @ViewById(R.id.etMsgText)                   protected EditText etMsgText;
    @ViewById(R.id.btnSendMsg)                  protected Button btnSendMsg;

    @Bean Client mClient;

    private MessagesAdapter adapter;
    private List<DeveloperMessageModel> messages;

    @AfterViews protected void afterView() {
        // An empty Text only fetches the thread; nothing new is posted.
        new GetDeveloperMessageTask().execute("");
    }

    @Click(R.id.btnContactsBack)
    protected void backBtnClick() {
        finish();
    }
    
    /**
     * Blank or whitespace-only text sends no request.
     */
    @Click(R.id.btnSendMsg) protected void sendMsgClick() {
        String msg = etMsgText.getText().toString();
        if (StringUtils.isNotBlank(msg)) {
            new GetDeveloperMessageTask().execute(msg);
        }
    }

    private class GetDeveloperMessageTask extends AsyncTask<String, Void, Service.GetDeveloperMessageResponse> {
        
        @Override
        public void onPreExecute() {
            showLoadingDialog(R.string.wait);
        }
        
        @Override
        public Service.GetDeveloperMessageResponse doInBackground(String... params) {
            GetMessageRequest request = new GetMessageRequest();
            request.ClientId = MyApp.getAndroidId();
            request.PhoneNumber = mClient.getPhoneNumber();
            // IsHistory is true on every call, so each reply carries the full thread to redraw.
            request.IsHistory = true;
            request.Text = params[0];
            
            return Service.makePostRequest(request, "GetMessage", Service.GetDeveloperMessageResponse.class);
        }

        @Override
        public void onPostExecute(Service.GetDeveloperMessageResponse result) {
            
            hideAlertDialog();
            
            if (result == null) {
                if (isOnline()) {
                    // Ошибка соединения с сервером
                    showInfoDialog(R.string.services_connection_error);
                } else {
                    // Ошибка подключения к интернет
                    showInfoDialog(R.string.connection_error);
                }
                
            } else {

                // A non-Ok status shows the server's message and leaves the current list
                // unchanged.
                if (result.Status != ResponseStatusEnum.Ok) {
                    showInfoDialog(result.ErrorMessage);

                } else {

                    messages = result.Context;

                    // A null Context also leaves the previous adapter in place.
                    if (messages != null) {
                        adapter = new MessagesAdapter(DeveloperMessagesActivity.this, messages);
                        lvMessages.setAdapter(adapter);
                    }
                }
            }
        }
    }
}
