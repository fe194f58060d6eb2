/*
 * Renders members (CommunityMembrtList.ComMemberList) as rows showing an avatar or name initial,
 * the name, chamber and association links, industry, company with a verification icon, job, and a
 * personal verification icon. Industry ids become titles through a table parsed from the
 * tradesimple.xml asset in the constructor. The type string chosen at construction decides whether
 * each row's manage button appears: never for "huodong", and for "shequn" on every row except the
 * signed-in user's own. Taps on that button go to the BtnClick callback with the row position.
 * Chamber and association names open AboutCommunityActivity directly from the adapter.
 */
package com.mobile.tcsm.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.jsonbean.CommunityMembrtList;
import com.mobile.tcsm.jsonbean.Industry;
import com.mobile.tcsm.ui.addressbook.AboutCommunityActivity;
import com.mobile.tcsm.utils.MyXmlSerializer;
import com.mobile.tcsm.utils.StringUtils;
import com.mobile.tcsm.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;

public class ManageMemberAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<CommunityMembrtList.ComMemberList> listData;
    private LayoutInflater mInflater;
    private BtnClick listener;
    private ArrayList<Industry> IndustryData;
    /**
     * Compared with equals inside getView, so it has to be non-null.
     */
    private String type;//界面类型，huodong -活动，shequn -社群


    /**
     * Scans the table in order and returns the title of the first entry whose id equals the given
     * id, or "" when none matches. It needs IndustryData loaded and a non-null id, because equals
     * is called on id.
     */
    public String findIndustryById(String id) {
        String name = "";
        int size = IndustryData.size();
        for (int j = 0; j < size; j++) {
            if (id.equals(IndustryData.get(j).getId())) {
                name = IndustryData.get(j).getTitle();
                break;
            }
        }
        return name;
    }

    /**
     * ManageMemberAdapter 构造函数
     * @param context
     * @param listener
     * @param type 界面类型，huodong -活动，shequn -社群
     */
    public ManageMemberAdapter(Context context, BtnClick listener, String type) {
        mContext = context;
        this.listener = listener;
        mInflater = LayoutInflater.from(context);
        this.type = type;
        // Any failure while opening or parsing the asset is printed and swallowed, and
        // IndustryData then stays null.
        try {
            IndustryData = MyXmlSerializer.readXml(mContext, mContext
                    .getResources().getAssets().open("tradesimple.xml"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only swaps the reference; notifyDataSetChanged must follow for the list to redraw.
     */
    public void setListData(ArrayList<CommunityMembrtList.ComMemberList> listData) {
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return Tool.isEmpty(listData) ? 0 : listData.size();
    }

    @Override
    public CommunityMembrtList.ComMemberList getItem(int position) {
        // Returns the typed item so getView can call its getters without casts; unguarded, so only
        // positions below getCount are valid.
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_managememberlist, parent, false);

            //头像
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            // CENTER_CROP fills the avatar bounds with the loaded image, cropping it instead of
            // letterboxing.
            holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);

            holder.avatar_txt = (TextView) convertView.findViewById(R.id.avatar_txt);

            //姓名
            holder.name = (TextView) convertView.findViewById(R.id.name);

            //IVshanghui:TextView:关于商会所用商会名字
            holder.IVshanghui = (TextView) convertView.findViewById(R.id.IVshanghui);

            //IVxiehui:TextView:关于行业协会所用协会名字
            holder.IVxiehui = (TextView) convertView.findViewById(R.id.IVxiehui);

            //TVdomain:TextView:关于行业
            holder.TVdomain = (TextView) convertView.findViewById(R.id.TVdomain);

            //TVcompany:TextView:关于公司
            holder.TVcompany = (TextView) convertView.findViewById(R.id.TVcompany);

            //IVidentif:ImageView:关于公司认证
            holder.IVidentif = (ImageView) convertView.findViewById(R.id.IVidentif);

            //sign:ImageView:关于个人认证
            holder.sign = (ImageView) convertView.findViewById(R.id.sign);

            //company_shuxian:TextView:公司后的竖线
            holder.company_shuxian_managemember = (TextView) convertView.findViewById(R.id.company_shuxian_managemember);

            //job_shuxian:TextView:职位后的竖线
            holder.job_shuxian_managemember = (TextView) convertView.findViewById(R.id.job_shuxian_managemember);

            //TVJob:TextView:关于职位
            holder.TVJob = (TextView) convertView.findViewById(R.id.TVJob);

            holder.BtnAdd = (Button) convertView.findViewById(R.id.BtnManage);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A new listener is attached on every bind so a recycled row reports its current position,
        // even in "huodong" mode where the button is hidden.
        holder.BtnAdd.setOnClickListener(new AddBtnClickListener(holder.BtnAdd, position));

        // For any type other than these two, the button keeps whatever visibility the layout or an
        // earlier bind left on it.
        if (type.equals("huodong")) {
            holder.BtnAdd.setVisibility(View.GONE);
        } else if (type.equals("shequn")) {
            if (getItem(position).getMember_user_id().equals(MyApplication.getInstance().getUser_id())) {//当前用户自己不显示操作按钮
                holder.BtnAdd.setVisibility(View.GONE);
            }else {
                holder.BtnAdd.setVisibility(View.VISIBLE);
            }
        }

        //显示用户名称
        holder.name.setText(getItem(position).getName());

        //显示商会信息
        if (Tool.isEmpty(getItem(position).getCoc_name())) {
            holder.IVshanghui.setVisibility(View.GONE);
        } else {
            holder.IVshanghui.setVisibility(View.VISIBLE);
            holder.IVshanghui.setText(getItem(position).getCoc_name());
            // The handler calls getItem(position) when tapped, with the position captured at bind,
            // so it reads the list contents as they are at tap time.
            holder.IVshanghui.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intentSH = new Intent(mContext, AboutCommunityActivity.class);
                    intentSH.putExtra("community_id", getItem(position).getcommunity_id());
                    mContext.startActivity(intentSH);
                }
            });
        }

        //显示协会信息
        if (Tool.isEmpty(getItem(position).association_name)) {
            holder.IVxiehui.setVisibility(View.GONE);
        } else {
            holder.IVxiehui.setVisibility(View.VISIBLE);
            holder.IVxiehui.setText(getItem(position).association_name);
            holder.IVxiehui.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intentXH = new Intent(mContext, AboutCommunityActivity.class);
                    // The association id goes under the same "community_id" extra, so
                    // AboutCommunityActivity opens an association the same way it opens a chamber.
                    intentXH.putExtra("community_id", getItem(position).association_id);
                    mContext.startActivity(intentXH);
                }
            });
        }

        //显示行业信息
        if (Tool.isEmpty(getItem(position).getIndustry_id())) {
            holder.TVdomain.setVisibility(View.GONE);
        } else {
            holder.TVdomain.setVisibility(View.VISIBLE);
            // findIndustryById returns "" for unknown ids, so a non-empty id that is missing from
            // the table yields a visible but blank label.
            holder.TVdomain.setText(findIndustryById(getItem(position).getIndustry_id()));
        }

        //显示公司认证信息
        if (!Tool.isEmpty(getItem(position).getCompany_name())) {
            holder.IVidentif.setVisibility(View.VISIBLE);
            holder.TVcompany.setText(getItem(position).getCompany_name());
            holder.company_shuxian_managemember.setVisibility(View.VISIBLE);
            if ("1".equals(getItem(position).is_company_authenticated)) {
                holder.IVidentif.setImageResource(R.drawable.mycomicon);
            } else {
                holder.IVidentif.setImageResource(R.drawable.mycomicon1);
            }
        } else {
            holder.TVcompany.setText("");
            holder.company_shuxian_managemember.setVisibility(View.GONE);
            holder.IVidentif.setVisibility(View.GONE);
        }

        //显示职位信息
        if (!Tool.isEmpty(getItem(position).getJob())) {
            holder.TVJob.setText(getItem(position).getJob());
            holder.job_shuxian_managemember.setVisibility(View.VISIBLE);
        } else {
            holder.TVJob.setText("");
            holder.job_shuxian_managemember.setVisibility(View.GONE);
        }

        //显示用户认证信息
        if ("1".equals(getItem(position).is_person_authenticated)) {
            holder.sign.setImageResource(R.drawable.right);
        } else {
            holder.sign.setImageResource(R.drawable.right1);
        }

        //显示头像
        String imgUrl = getItem(position).getImage_url();
        // Only a non-empty string that Tool.isURL accepts is handed to ImageLoader; anything else
        // falls back to the text avatar.
        if (!Tool.isEmpty(imgUrl) && Tool.isURL(imgUrl)) {
            holder.avatar.setVisibility(View.VISIBLE);
            holder.avatar_txt.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(imgUrl, holder.avatar);
        } else {
            holder.avatar.setVisibility(View.GONE);
            holder.avatar_txt.setVisibility(View.VISIBLE);
            // The text avatar shows the first character of the name. For example, "Alice" gives
            // "A", a one-character name is shown whole, and an empty non-Chinese name gives an
            // empty label. A null name leaves the text unchanged.
            if (StringUtils.isChinese(getItem(position).getName())) {
                holder.avatar_txt.setText(getItem(position).getName().substring(0, 1));
            } else {
                if (getItem(position).getName() != null) {
                    if (getItem(position).getName().length() > 1) {
                        holder.avatar_txt.setText(getItem(position).getName().substring(0, 1));
                    } else {
                        holder.avatar_txt.setText(getItem(position).getName());
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * Forwards the clicked button and the position fixed at bind time to
     * BtnClick.onBtnClickListener.
     */
    public class AddBtnClickListener implements View.OnClickListener {
        private View v;
        private int currentPosition;

        public AddBtnClickListener(View v, int position) {
            this.v = v;
            this.currentPosition = position;
        }

        @Override
        public void onClick(View v) {
            listener.onBtnClickListener(v, currentPosition);
        }
    }

    /**
     * Implemented by the host screen; position indexes listData and can be passed to getItem.
     */
    public interface BtnClick {

        void onBtnClickListener(View v, int position);
    }

    /**
     * Child views are looked up once at inflation and stored as the row's tag, so recycled rows
     * skip findViewById.
     */
    class ViewHolder {
        //姓名
        private TextView name;
        //头像
        private ImageView avatar;
        //头像下面的文字
        private TextView avatar_txt;
        //IVshanghui:TextView:关于商会所用商会名字
        private TextView IVshanghui;
        //IVxiehui:TextView:关于行业协会所用协会名字
        private TextView IVxiehui;
        //TVdomain:TextView:关于行业
        private TextView TVdomain;
        //TVcompany:TextView:关于公司
        private TextView TVcompany;
        //IVidentif:ImageView:关于公司认证
        private ImageView IVidentif;
        //sign:ImageView:关于个人认证
        private ImageView sign;
        //company_shuxian:TextView:公司后的竖线
        private TextView company_shuxian_managemember;
        //job_shuxian:TextView:职位后的竖线
        private TextView job_shuxian_managemember;
        //TVJob:TextView:关于职位
        private TextView TVJob;
        //BtnManage:Button:关于踢出
        private Button BtnAdd;
    }

}
