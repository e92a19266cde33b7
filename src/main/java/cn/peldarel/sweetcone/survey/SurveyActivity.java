/*
 * Loads a survey from the server, lists its options, and submits the option the user taps.
 * onCreate registers two HTTP listeners, one for command 1040010 (load) and one for 1040011
 * (submit), attaches the adapter and then sends the load request. A successful load stores
 * surveyData, sets the title and refreshes the list. The adapter reads surveyData directly, so the
 * list stays empty until that response arrives. A tap sends the survey type and the tapped
 * option's key, and a successful submit starts MainActivity.
 */
package cn.peldarel.sweetcone.survey;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.peldarel.baobao.config.AppConfig;
import cn.peldarel.adk.core.BaseActivity;
import cn.peldarel.adk.base.message.BBBaseHttpMessage;
import cn.peldarel.adp.framework.listener.HttpMessageListener;
import cn.peldarel.adp.framework.message.HttpResponsedMessage;
import cn.peldarel.adp.framework.message.ResponsedMessage;
import cn.peldarel.sweetcone.MainActivity;
import cn.peldarel.sweetcone.R;
import cn.peldarel.sweetcone.anchorlist.model.SurveyListData;
import cn.peldarel.sweetcone.anchorlist.model.SurveyListResponsedMessage;
import cn.peldarel.sweetcone.data.OptionData;

public class SurveyActivity extends BaseActivity {

    private TextView titleView;
    private ListView listView;

    private SurveyListData surveyData;

    private SurveyOptionAdapter adapter;

    /**
     * Bound to command 1040010, the id loadSurveyList sends. An error only shows a toast and
     * leaves surveyData as it was. Only a SurveyListResponsedMessage replaces the data.
     */
    private HttpMessageListener surveyListener = new HttpMessageListener(1040010) {

        @Override
        public void onMessage(ResponsedMessage responsedMessage) {
            handleSurveyList((HttpResponsedMessage) responsedMessage);
        }

        public void handleSurveyList(HttpResponsedMessage msg) {
            if (msg.hasError()) {
                showToast(msg.getErrorString());
            } else if (msg instanceof SurveyListResponsedMessage) {
                SurveyListResponsedMessage m = (SurveyListResponsedMessage) msg;
                surveyData = m.getSurveyListData();
                titleView.setText(surveyData.title);
                // Makes the ListView call getCount again, which now returns the option count in
                // place of 0.
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_survey);

        // Both listeners are registered before loadSurveyList runs at the end of onCreate, so the
        // load reply has a receiver when it comes back.
        registerListener(submitListener);
        registerListener(surveyListener);
        titleView = (TextView) findViewById(R.id.title);
        listView = (ListView) findViewById(R.id.list);
        adapter = new SurveyOptionAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is used directly as the index into optionList, the same index
                // getItem uses. Rows exist only after surveyData is set, because getCount returns
                // 0 before then.
                submitOption(surveyData.type, surveyData.optionList.get(position).optionKey);
            }
        });
        loadSurveyList();
    }

    private void loadSurveyList() {
        BBBaseHttpMessage msg = new BBBaseHttpMessage(1040010);
        sendMessage(msg);
    }

    private HttpMessageListener submitListener = new HttpMessageListener(1040011) {
        @Override
        public void onMessage(ResponsedMessage responsedMessage) {
            handleSubmitResponse((HttpResponsedMessage) responsedMessage);
        }

        public void handleSubmitResponse(HttpResponsedMessage msg) {
            if (msg.hasError()) {
                showToast(msg.getErrorString());
            } else {
                MainActivity.start(SurveyActivity.this);
            }
        }
    };

    /**
     * Sends the type and optionKey params under command 1040011, whose reply is handled by
     * submitListener.
     */
    public void submitOption(int type, String optionKey) {
        BBBaseHttpMessage msg = new BBBaseHttpMessage(1040011);
        msg.addParam("type", type);
        msg.addParam("optionKey", optionKey);
        sendMessage(msg);
    }

    private class SurveyOptionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Returns 0 while nothing is loaded or the list is null, so the ListView never calls
            // getItem or getView on missing data.
            return (surveyData != null && surveyData.optionList != null) ? surveyData.optionList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return surveyData.optionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SurveyViewHolder holder = null;

            // Inflates and builds a holder only when there is no recycled view. The holder is
            // stored as the view's tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(AppConfig.getContext()).inflate(R.layout.dialog_survey_list_item,
                        null);
                holder = new SurveyViewHolder();
                // The option text is shown in the view with id time_limit from the row layout.
                holder.titleView = (TextView) convertView.findViewById(R.id.time_limit);
                convertView.setTag(holder);
            }

            // The tag is read back in both branches, so new and recycled rows go through one path.
            holder = (SurveyViewHolder) convertView.getTag();
            OptionData option = (OptionData) getItem(position);
            holder.titleView.setText(option.optionValue);

            return convertView;
        }
    }

    /**
     * Back is ignored once a survey is shown, so the way off it is a successful submit; while no
     * survey could be loaded, back leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (surveyData == null) {
            super.onBackPressed();
        }
    }

    /**
     * Caches the row's text view so getView doesn't look it up on every bind.
     */
    private static class SurveyViewHolder {
        private TextView titleView;
    }
}
