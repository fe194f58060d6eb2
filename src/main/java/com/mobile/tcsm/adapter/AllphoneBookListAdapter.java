/*
 * Shows the address book as a list of contact rows, each with name, company, job, industry title,
 * chamber and association labels, an avatar or one-letter placeholder, and person and company
 * verification icons. The constructor loads the industry table from the tradesimple.xml asset
 * once, and findIndustryById turns a row's industry id into its title from that table. setData
 * replaces the whole list with a copy of the server array, sorted by industry or by time. It does
 * not call notifyDataSetChanged, so the caller must do that for the list to redraw. Tapping a
 * chamber or association label opens AboutCommunityActivity with that group's id.
 */
package com.mobile.tcsm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.k.app.Log;
import com.mobile.tcsm.jsonbean.AllPhoneBook;
import com.mobile.tcsm.jsonbean.Industry;
import com.mobile.tcsm.ui.addressbook.AboutCommunityActivity;
import com.mobile.tcsm.utils.MyXmlSerializer;
import com.mobile.tcsm.utils.PBIndustryComparator;
import com.mobile.tcsm.utils.PBTimeComparator;
import com.mobile.tcsm.utils.StringUtils;
import com.mobile.tcsm.utils.Tool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * 通讯录所有的列表的适配器
 */
public class AllphoneBookListAdapter extends BaseAdapter {

    /**
     * Used both to inflate rows and to start AboutCommunityActivity from the label clicks.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts empty so getCount is 0 before the first setData; setData swaps in a new list rather
     * than clearing this one.
     */
    private ArrayList<AllPhoneBook.PhoneBookData> allData = new ArrayList<AllPhoneBook.PhoneBookData>();
    /**
     * Industry id and title pairs from the asset; stays null if reading fails, and
     * findIndustryById then answers "--".
     */
    private ArrayList<Industry> IndustryData;
    /**
     * Every avatar state (loading, empty URL, failed load) shows empty_photo; images are cached in
     * memory and decoded as RGB_565, which takes two bytes per pixel instead of four.
     */
    private DisplayImageOptions options;
    private SharedPreferences sharedPreferences;

    public AllphoneBookListAdapter(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("tcsm_settings", Context.MODE_PRIVATE);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.empty_photo)
                .showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo).cacheInMemory(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Throwable is caught so a missing or malformed asset leaves the adapter usable, only
        // without industry titles.
        try {
            IndustryData = MyXmlSerializer.readXml(this.context, this.context
                    .getResources().getAssets().open("tradesimple.xml"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the live list, so changes made through it appear in the adapter after the next
     * notifyDataSetChanged.
     */
    public ArrayList<AllPhoneBook.PhoneBookData> getData() {
        return allData;
    }

    @SuppressWarnings("unchecked")
    public void setData(AllPhoneBook data, int sorttype) {
        // A null bean or an empty array gives an empty list rather than an error. The array is
        // copied into a new ArrayList, so sorting never reorders the bean's own array.
        if (!Tool.isEmpty(data) && !Tool.isEmpty(data.getData())) {
            allData = new ArrayList<AllPhoneBook.PhoneBookData>();
            allData.addAll(Arrays.asList(data.getData()));
        } else {
            allData = new ArrayList<AllPhoneBook.PhoneBookData>();
        }
        // Sort type 0 orders by industry and 1 by creation time; any other value keeps the
        // server's order. Collections.sort is stable, so rows that compare equal stay in server
        // order.
        if (sorttype == 0) {
            Collections.sort(allData, new PBIndustryComparator());
            Log.d("KEY_SORTTYPE_INDUSTRY");
        } else if (sorttype == 1) {
            Collections.sort(allData, new PBTimeComparator());
            Log.d("KEY_SORTTYPE_TIME");
        }
        // Logs name, creation time and industry id, one line per row, to show the resulting order.
        int size = allData.size();
        for (int i = 0; i < size; i++) {
            Log.d(allData.get(i).getName()+"||"
                    +allData.get(i).getCreate_time()+"||"
                    +allData.get(i).getIndustry_id());
        }
    }

    @Override
    public int getCount() {
        return allData.size();
    }

    @Override
    public AllPhoneBook.PhoneBookData getItem(int position) {
        return allData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChildHolder childHolder;
        // On first inflation the views go into a ChildHolder kept as the row's tag; recycled rows
        // read it back.
        if (convertView == null) {
            childHolder = new ChildHolder();
            // Inflating with a null parent drops the root layout parameters from the XML; the
            // annotation above silences the lint warning for that.
            convertView = inflater.inflate(R.layout.grouplist_item, null);
            childHolder.name = (TextView) convertView.findViewById(R.id.name);
            childHolder.TVcompany = (TextView) convertView
                    .findViewById(R.id.TVcompany);
            childHolder.TVJob = (TextView) convertView.findViewById(R.id.TVJob);
            childHolder.TVdomain = (TextView) convertView
                    .findViewById(R.id.TVdomain);
            childHolder.IVshanghui = (TextView) convertView
                    .findViewById(R.id.IVshanghui);
            childHolder.IVxiehui = (TextView) convertView
                    .findViewById(R.id.IVxiehui);
            childHolder.avatar = (ImageView) convertView
                    .findViewById(R.id.avatar);
            childHolder.avatar_txt = (TextView) convertView.findViewById(R.id.avatar_txt);
            childHolder.sign = (ImageView) convertView.findViewById(R.id.sign);
            childHolder.IVidentif = (ImageView) convertView
                    .findViewById(R.id.IVidentif);
            childHolder.line = (View) convertView.findViewById(R.id.line);
            childHolder.company_sx = (TextView) convertView.findViewById(R.id.phonebook_company_shuxian);
            childHolder.job_sx = (TextView) convertView.findViewById(R.id.phonebook_job_shuxian);
            // Enlarge by 2 px only on first inflation, so reuse does not grow the text again; for
            // example 28 px becomes 30 px. The association label and the dividers keep their size.
            if (sharedPreferences.getInt("font", 0) == 1) {
                childHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, childHolder.name.getTextSize()+2);
                childHolder.TVcompany.setTextSize(TypedValue.COMPLEX_UNIT_PX, childHolder.TVcompany.getTextSize()+2);
                childHolder.TVJob.setTextSize(TypedValue.COMPLEX_UNIT_PX, childHolder.TVJob.getTextSize()+2);
                childHolder.TVdomain.setTextSize(TypedValue.COMPLEX_UNIT_PX, childHolder.TVdomain.getTextSize()+2);
                childHolder.IVshanghui.setTextSize(TypedValue.COMPLEX_UNIT_PX, childHolder.IVshanghui.getTextSize()+2);
            }
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }
        childHolder.name.setText(getItem(position).getName());
        String Company_name = getItem(position).getCompany_name();
        // Every branch sets or clears each field, because a recycled row still holds the previous
        // contact's text and visibility. With no company, the company text, its divider and the
        // verification icon are all blanked or hidden.
        if (Tool.isEmpty(Company_name)) {
            childHolder.TVcompany.setText("");
            childHolder.company_sx.setVisibility(View.GONE);
            childHolder.IVidentif.setVisibility(View.GONE);
        } else {
            childHolder.TVcompany.setText(Company_name);
            childHolder.company_sx.setVisibility(View.VISIBLE);
            childHolder.IVidentif.setVisibility(View.VISIBLE);
            // "0" selects mycomicon1 and any other non-empty value selects mycomicon. An empty
            // flag clears the icon.
            String gs = getItem(position).is_company_authenticated;
            if (!Tool.isEmpty(gs)) {
                if (gs.equals("0")) {
                    childHolder.IVidentif.setImageResource(R.drawable.mycomicon1);
                } else {
                    childHolder.IVidentif.setImageResource(R.drawable.mycomicon);
                }
            } else {
                childHolder.IVidentif.setImageDrawable(null);
            }
        }
        // The job divider is shown only with a job, so an empty job leaves no stray separator.
        if (!Tool.isEmpty(getItem(position).getJob())) {
            childHolder.TVJob.setText(getItem(position).getJob());
            childHolder.job_sx.setVisibility(View.VISIBLE);
        } else {
            childHolder.job_sx.setVisibility(View.GONE);
            childHolder.TVJob.setText("");
        }
        String Industry_id = getItem(position).getIndustry_id();
        // An empty industry id hides the field; a non-empty one with no match in the table shows
        // "--".
        if (!Tool.isEmpty(Industry_id)) {
            childHolder.TVdomain.setVisibility(View.VISIBLE);
            childHolder.TVdomain.setText(findIndustryById(Industry_id));
        } else {
            childHolder.TVdomain.setVisibility(View.GONE);
        }
        String Coc_name = getItem(position).getCoc_name();
        if (Tool.isEmpty(Coc_name)) {
            childHolder.IVshanghui.setVisibility(View.GONE);
        } else {
            childHolder.IVshanghui.setVisibility(View.VISIBLE);
            childHolder.IVshanghui.setText(Coc_name);
            // The listener reads the row's community_id at click time and passes it as the
            // "community_id" extra.
            childHolder.IVshanghui.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentSH = new Intent(context,
                            AboutCommunityActivity.class);
                    intentSH.putExtra("community_id", getItem(position)
                            .getcommunity_id());
                    context.startActivity(intentSH);
                }
            });
        }
        String ass_name = getItem(position).association_name;
        if (Tool.isEmpty(ass_name)) {
            childHolder.IVxiehui.setVisibility(View.GONE);
        } else {
            childHolder.IVxiehui.setVisibility(View.VISIBLE);
            childHolder.IVxiehui.setText(ass_name);
            // The association label opens the same screen, passing association_id under the same
            // "community_id" key.
            childHolder.IVxiehui.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intentXH = new Intent(context,
                            AboutCommunityActivity.class);
                    intentXH.putExtra("community_id", getItem(position)
                            .association_id);
                    context.startActivity(intentXH);
                }
            });
        }
        String imgUrl = getItem(position).getImage_url();
        // Without an image URL the avatar is hidden and a letter shown instead: a Chinese or
        // longer name gives its first character, for example "Wang" gives "W", a one-character or
        // empty name is shown as is, and a null name not judged Chinese leaves the text unchanged.
        if (Tool.isEmpty(imgUrl)) {
            childHolder.avatar.setVisibility(View.GONE);
            childHolder.avatar_txt.setVisibility(View.VISIBLE);
            if (StringUtils.isChinese(getItem(position).getName())) {
                childHolder.avatar_txt.setText(getItem(position).getName().substring(0,
                        1));
            } else if (getItem(position).getName() != null) {
                if (getItem(position).getName().length() > 1) {
                    childHolder.avatar_txt.setText(getItem(position).getName()
                            .substring(0, 1));
                } else {
                    childHolder.avatar_txt.setText(getItem(position).getName());
                }
            }
        } else {
            childHolder.avatar.setVisibility(View.VISIBLE);
            childHolder.avatar_txt.setVisibility(View.GONE);
            // With a URL, the loader fills the avatar using the options above, showing empty_photo
            // while loading or on failure.
            ImageLoader.getInstance().displayImage(imgUrl, childHolder.avatar,
                    options);
        }
        String gr = getItem(position).is_person_authenticated;
        // "0" selects right1 and any other non-empty value selects right. An empty flag clears the
        // icon.
        if (!Tool.isEmpty(gr)) {
            if (gr.equals("0")) {
                childHolder.sign.setImageResource(R.drawable.right1);
            } else {
                childHolder.sign.setImageResource(R.drawable.right);
            }
        } else {
            childHolder.sign.setImageDrawable(null);
        }
        return convertView;
    }

    /**
     * Scans the industry table in order and returns the title of the first entry whose id equals
     * the given one; a missing or empty table, an empty id or no match gives "--". The scan is
     * linear, so each row bind costs one pass over the table.
     */
    public String findIndustryById(String id) {
        String idText = "--";
        if (!Tool.isEmpty(IndustryData) && !Tool.isEmpty(id)) {
            int size = IndustryData.size();
            for (int i = 0; i < size; i++) {
                if (id.equals(IndustryData.get(i).getId())) {
                    idText = IndustryData.get(i).getTitle();
                    break;
                }
            }
        }
        return idText;
    }

    /**
     * View references of one row, built once per inflated view and reused when the view is
     * recycled.
     */
    private class ChildHolder {
        private ImageView avatar;
        private TextView avatar_txt;
        private TextView name;
        private TextView TVcompany;
        private TextView TVJob;
        private TextView TVdomain;
        private TextView IVshanghui;
        private ImageView sign;
        private ImageView IVidentif;
        private TextView IVxiehui;
        private View line;
        private TextView company_sx;
        private TextView job_sx;
    }

}
