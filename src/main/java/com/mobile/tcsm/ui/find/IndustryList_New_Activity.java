/*
 * Shows the child entries (cities or category items) whose parent id matches the "father_id"
 * extra, and hands the tapped entry's name and id back to the caller through setResult. init reads
 * the extras, picks a source list by the "type" extra, filters it with findIndustry and binds
 * either a city adapter with a touch-driven letter bar (type 0) or an industry adapter. When
 * "selectedIndustryone" is true, a tap also posts the chosen id with the user id to /api/user/edit
 * through interactive, and the activity closes only when the response result is "0"; otherwise it
 * closes straight after the tap.
 */
package com.mobile.tcsm.ui.find;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.CityLisyAdapter;
import com.mobile.tcsm.adapter.IndustryAdapter;
import com.mobile.tcsm.jsonbean.Industry;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.utils.ListOrderUtil;
import com.mobile.tcsm.utils.MyXmlSerializer;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.utils.Utility;
import com.mobile.tcsm.view.RapidView;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IndustryList_New_Activity extends BaseActivity {
    private ArrayList<Industry> data; //所有行业信息
    /**
     * The filtered children on screen; item clicks index into it by position, so it must hold the
     * same order as the adapter's list.
     */
    private ArrayList<Industry> temp;
    private ListView industrylist;
    /**
     * The "type" extra: it selects the data source, the adapter, the title, and it is also the
     * result code sent back.
     */
    private int code;
    private IndustryAdapter adapter;
    private CityLisyAdapter adapterCity;
    // 行业id
    private String father_id = "";
    /**
     * Id of the tapped item, stored before the request starts so doInBackground can read it.
     */
    private String IndustryId = "";
    private View m_rapidView;
    private TextView m_toast;

    @Override
    public void init() {
        father_id = getIntent().getStringExtra("father_id");
        // A missing "type" extra counts as 1, which falls into the level list branch below.
        code = getIntent().getIntExtra("type", 1);
        findViewById(R.id.choosecity).setVisibility(View.GONE);

        m_toast = (TextView) findViewById(R.id.text_toast);
        m_rapidView = (RapidView) findViewById(R.id.rapid_img);
        // 事件监听
        m_rapidView
                .setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        float yposEnd = event.getY();
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                ((RapidView) v).setTouch(true);
                                ((RapidView) v).setYposStart(yposEnd);
                                m_toast.setVisibility(View.VISIBLE);
                                break;
                            case MotionEvent.ACTION_UP:
                                ((RapidView) v).setTouch(false);
                                m_toast.setVisibility(View.GONE);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                ((RapidView) v).setYposStart(yposEnd);
                                m_toast.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                        // The bar is split into 27 equal bands, one per index character; for a
                        // height of 540 each band is 20, so y = 105 gives sec 5, and values
                        // outside are clamped to 0..26.
                        float height = m_rapidView.getHeight() / 27f;

                        int sec = (int) (yposEnd / height);
                        if (sec <= 0) {
                            sec = 0;
                        } else if (sec >= 26) {
                            sec = 26;
                        }
                        // Only the city list has a section index; -1, either from no adapter or
                        // from a section without entries, leaves the list where it is.
                        int cur_index = adapterCity == null ? -1 : adapterCity.getFirstIndex(sec);
                        if (cur_index != -1) {
                            industrylist.setSelection(cur_index);
                        }
                        // The letter is only redrawn while the toast shows, which is after DOWN or
                        // MOVE; UP hides it.
                        if (m_toast.getVisibility() == View.VISIBLE) {
                            String text = String
                                    .valueOf(Utility.getChar(sec));
                            m_toast.setText(text);
                        }
                        // Consuming every event keeps the following MOVE and UP events coming to
                        // this listener.
                        return true;
                    }
                });

        // Data is loaded only once; if loading throws, data keeps its old value and findIndustry
        // then yields an empty list.
        if (Tool.isEmpty(data)) {

            try {
                if (code == 0) {
                    data = MyApplication.getInstance().getAllcity();
                } else if (code == 5) {
                    // Type 5 reads its entries from the bundled XML asset instead of the
                    // application-wide lists.
                    data = MyXmlSerializer.readXml(this, getResources().getAssets().open("dictionaryModel.xml"));;
                } else if (code !=0 && code !=5) {
                    data = MyApplication.getInstance().getAlllevel();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        industrylist = (ListView) findViewById(R.id.industrylist);

        // findIndustry also assigns temp itself, so both name the same new list.
        temp = findIndustry(father_id);
        // With no children, no adapter is set and the list stays blank.
        if (Tool.isEmpty(temp)) {
        } else {
            if (code == 0) {
                // The city list is reordered before it goes to both temp and the adapter, so click
                // positions still match the shown rows.
                temp = ListOrderUtil.getOrderNewList(temp);
                adapterCity = new CityLisyAdapter(this, temp);
                industrylist.setAdapter(adapterCity);
            }else{
                // The letter bar only works with the city adapter, so it is hidden for every other
                // list.
                m_rapidView.setVisibility(View.GONE);
                adapter = new IndustryAdapter(this, temp);
                industrylist.setAdapter(adapter);
            }
        }

        switch (code) {
            case 0:
                setTitleString(getString(R.string.city_titile1));
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                // The title follows the first true flag in the order xq, gy, hy, zy; with none
                // set, the title is left unchanged.
                if(getIntent().getBooleanExtra("xq", false)){
                    setTitleString(getString(R.string.city_titile2_xq));
                }else if(getIntent().getBooleanExtra("gy", false)){
                    setTitleString(getString(R.string.city_titile2_gy));
                }else if(getIntent().getBooleanExtra("hy", false)){
                    setTitleString(getString(R.string.city_titile2_hy));
                }else if(getIntent().getBooleanExtra("zy", false)){
                    setTitleString(getString(R.string.city_titile2_cplb));
                }
                break;
            case 5:
                setTitleString(getString(R.string.city_titile6));
                break;
            default:
                break;
        }

        industrylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Intent it = new Intent();
                it.putExtra("name", temp.get(arg2).title);
                it.putExtra("id", temp.get(arg2).id);
                // The result is set before any request so it is already in place whichever way the
                // activity later finishes.
                setResult(code, it);
                IndustryId = String.valueOf(temp.get(arg2).id);

                // In this mode the screen stays open until the server confirms the change in
                // onPostExecute.
                if (getIntent().getBooleanExtra("selectedIndustryone", false)) {
                    exeRequest(0, null, interactive);
                } else {
                    finish();
                }

            }
        });
    }

    Interactive interactive = new Interactive() {

        @Override
        public void onPreExecute(int intnum) {
        }

        @Override
        public void onPostExecute(Object result, int intnum) {
            OneResult res = new OneResult();
            try {
                res = JsonDataGetApi.getObject(String.valueOf(result), res);
                // A result of "0" means the edit succeeded; any other value shows a warning and
                // keeps the list open for another pick, and a parse failure is only printed.
                if ("0".equals(res.getResult())) {
                    IndustryList_New_Activity.this.finish();
                } else {
                    ToastUtil.showToastWaring(
                            IndustryList_New_Activity.this,
                            IndustryList_New_Activity.this.getString(R.string.dofile));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onCancelled(int intnum) {
        }

        @Override
        public Object doInBackground(Object params, int intnum) {
            String re = null;
            // Only request code 0 is handled; any other code returns null to onPostExecute.
            switch (intnum) {
                case 0:
                    Map<String, String> feedbackparams = new HashMap<String, String>();
                    feedbackparams.put("company_industry_id",
                            IndustryId);
                    feedbackparams.put("user_id", MyApplication
                            .getInstance().getUser_id());
                    re = RequestDataManager
                            .GetResultByParam(
                                    "/api/user/edit",
                                    feedbackparams);
                    break;
            }
            return re;
        }
    };


    @Override
    protected void LeftTopButtonClick() {
        finish();
    }

    @Override
    protected void RightTopButtonClick() {

    }

    @Override
    protected void VoiceButtonClick() {

    }

    @Override
    protected int getCurrentLayoutID() {
        return R.layout.activity_industrylist;
    }

    @Override
    protected void onBackKeyDown() {
        finish();
    }


    /**
     * 通过父节点找子节点
     */
    private ArrayList<Industry> findIndustry(String father_id) {
        // A fresh list is built on each call, so earlier results are never mixed in.
        temp = new ArrayList<Industry>();
        // An empty source or an empty parent id yields an empty list rather than null.
        if (Tool.isEmpty(data) || Tool.isEmpty(father_id)) {

        } else {
            int length = data.size();
            for (int i = 0; i < length; i++) {
                if (data.get(i).getParent_id().equals(father_id)) {
                    temp.add(data.get(i));
                }
            }
        }
        return temp;
    }
}
