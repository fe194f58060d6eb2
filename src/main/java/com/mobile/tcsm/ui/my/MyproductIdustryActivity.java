/*
 * Four-level category picker that returns the chosen ids and names to its caller. On start,
 * initData finds father_id in the application's flat category list and walks parent links upward
 * to prefill as many levels as that chain has. Tapping a level opens IndustryListActivity for the
 * children of the level above, and levels two to four refuse while that level is still empty.
 * onActivityResult stores each pick, enlarges the next level's label and clears every deeper
 * level. The top-left button sends all four ids and labels back with RESULT_OK, while the back key
 * closes without a result.
 */
package com.mobile.tcsm.ui.my;

import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.jsonbean.Industry;
import com.mobile.tcsm.ui.find.IndustryListActivity;
import com.mobile.tcsm.utils.Tool;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;

public class MyproductIdustryActivity extends BaseActivity implements View.OnClickListener
{
	private TextView industryone_txt, industrytwo_txt, industrythree_txt, industryfour_txt;
	/**
	 * An empty string marks a level as not chosen. onClick tests these with Tool.isEmpty before
	 * opening the next level, and LeftTopButtonClick returns them as they stand.
	 */
	private String industryone_ID = "";
	private String industrytwo_ID = "";
	private String industrythree_ID = "";	
	private String industryfour_ID = "";
	/**
	 * Id of the category to prefill from, taken from the launching intent. initData treats it as
	 * the deepest chosen level.
	 */
	private String father_id = "";
	/**
	 * The same list that getFourListData reads, stored here by initData.
	 */
	private ArrayList<Industry> allData = null;
	String parent1_id="", parent2_id="", parent3_id="" ;
	/**
	 * Ancestors of child found by initData, with parent1 the nearest. A null one means the chain
	 * ended below it.
	 */
	Industry parent1, parent2, parent3, child;
	String currentId;
	@Override
	public void init() 
	{
		father_id=getIntent().getStringExtra("father_id");
		setTitleString("类别");
		industryone_txt = (TextView)findViewById(R.id.product_industryone_txt);
		industrytwo_txt = (TextView)findViewById(R.id.product_industrytwo_txt);
		industrythree_txt = (TextView)findViewById(R.id.product_industrythree_txt);
		industryfour_txt = (TextView)findViewById(R.id.product_industryfour_txt);
		industryone_txt.setOnClickListener(this);
		industrytwo_txt.setOnClickListener(this);
		industrythree_txt.setOnClickListener(this);
		industryfour_txt.setOnClickListener(this);
		
		industryone_txt.setText(getString(R.string.onelblayer));
		industrytwo_txt.setText(getString(R.string.twolblayer));
		industrythree_txt.setText(getString(R.string.threelblayer));
		industryfour_txt.setText(getString(R.string.fourlblayer));

		initData();

	}

	@Override
	protected int getCurrentLayoutID() 
	{
		return R.layout.activity_product_industry;
	}

	@Override
	protected void LeftTopButtonClick() 
	{
		Intent intent = new Intent();
		intent.putExtra("id4",industryfour_ID);
		// Names go in as the CharSequence returned by getText, not as String.
		intent.putExtra("name4",industryfour_txt.getText());
		Log.i("MyLog","industryfour_ID"+industryfour_ID);
		intent.putExtra("id3",industrythree_ID);
		intent.putExtra("name3",industrythree_txt.getText());
		Log.i("MyLog","industrythree_ID"+industrythree_ID);
		intent.putExtra("id2",industrytwo_ID);
		intent.putExtra("name2",industrytwo_txt.getText());
		Log.i("MyLog","industrytwo_ID"+industrytwo_ID);
		intent.putExtra("id1",industryone_ID);
		intent.putExtra("name1",industryone_txt.getText());
		Log.i("MyLog","industryone_ID"+industryone_ID);
		// The caller reads id1..id4 and name1..name4, and unchosen levels carry an empty id and
		// their placeholder text.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void RightTopButtonClick()
	{
		
	}
	
	@Override
	protected void VoiceButtonClick() 
	{
		
	}
	
	@Override
	protected void onBackKeyDown() 
	{
		// No setResult here, so the caller gets RESULT_CANCELED and none of the picks.
		finish();
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.product_industryone_txt:
				
				// Level one needs no prior choice and asks the picker for the children of "0".
				// Request code and type both equal the level number.
				goToSelectIndustryPage("0", 1, 1);
				
				break;
				
			case R.id.product_industrytwo_txt:
				
				// A deeper level opens only once the level above has an id, because that id is the
				// parent whose children the picker lists.
				if(Tool.isEmpty(industryone_ID))
				{
					Toast.makeText(getApplicationContext(), "请先选择一级类别!", Toast.LENGTH_SHORT).show();
				}
				else
				{
					goToSelectIndustryPage(industryone_ID, 2, 2);
				}			
						
				break;
		
			case R.id.product_industrythree_txt:
				
				if(Tool.isEmpty(industrytwo_ID))
				{
					Toast.makeText(getApplicationContext(), "请先选择二级类别!", Toast.LENGTH_SHORT).show();
				}
				else
				{
					goToSelectIndustryPage(industrytwo_ID, 3, 3);
				}
								
				break;
				
			case R.id.product_industryfour_txt:
				
				if(Tool.isEmpty(industrythree_ID))
				{
					Toast.makeText(getApplicationContext(), "请先选择三级类别!", Toast.LENGTH_SHORT).show();
				}
				else
				{
					//若有四级
					boolean flag = getFourListData(industrythree_ID);
					// Checking the local list first means a third-level category without children
					// gets a toast instead of an empty picker.
					if(flag)
					{
						goToSelectIndustryPage(industrythree_ID, 4, 4);
					}
					else
					{
					
					// Only the text size changes here: the fourth label keeps its text and
					// industryfour_ID is left untouched.
					industryfour_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,16); 
						
					Toast.makeText(getApplicationContext(), "没有可选的四级类别!", Toast.LENGTH_SHORT).show();
					}
				}
								
				break;

			default:
				break;
		}
		
	}
	

	
	private boolean getFourListData(String father_id) {
		// Stays false when the list or id is empty, when no entry has this parent, or when
		// anything throws, such as an entry whose parent id is null.
		boolean flag = false;
		try {
			// This local shadows the allData field and the parameter shadows the father_id field,
			// so the scan uses the level-three id passed in.
			ArrayList<Industry> allData = MyApplication.getInstance().getNewalllevel();
			if (!Tool.isEmpty(allData) && !Tool.isEmpty(father_id)) {
				for (int i = 0; i < allData.size(); i++) {
					// Stops at the first child found, because only existence matters, not the
					// count.
					if (allData.get(i).getParent_id().equals(father_id)) {
						flag = true;
						break;
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 跳转获取行业列表页面
	 * @param father_id
	 * @param type
	 */
	private void goToSelectIndustryPage(String father_id, int type, int requestCode)
	{
		// Every call from onClick passes the same level number, 1 to 4, as both type and request
		// code, and zy is always true.
		Intent intent = new Intent();
		intent.putExtra("father_id", father_id);
		intent.putExtra("type", type);
		intent.putExtra("zy", true);
		intent.setClass(getApplicationContext(), IndustryListActivity.class);
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Branches on resultCode, not requestCode, and codes 1 to 4 name the level just picked.
		// Any other code, including RESULT_CANCELED when the picker is backed out of, changes
		// nothing and never touches data.
		switch (resultCode)
		{
			case 1:
				
				// Size 20 marks level two as the next to pick, and the other labels drop to 16.
				industryone_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,16); 
				industrytwo_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,20); 
				industrythree_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,16); 
				industryfour_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,16); 
				
				// String.valueOf turns a missing "id" extra into the non-empty text "null".
				industryone_ID = String.valueOf(data.getStringExtra("id"));
				industryone_txt.setText(data.getStringExtra("name"));
				industryone_txt.setTextColor(getResources().getColor(R.color.textclo2));
				// A new level-one pick invalidates everything below it, so levels two to four go
				// back to placeholder text and colour and their ids are cleared together.
				industrytwo_txt.setText(getString(R.string.twolblayer));
				industrythree_txt.setText(getString(R.string.threelblayer));
				industryfour_txt.setText(getString(R.string.fourlblayer));				
				industrytwo_txt.setTextColor(getResources().getColor(R.color.textclo));
				industrythree_txt.setTextColor(getResources().getColor(R.color.textclo));
				industryfour_txt.setTextColor(getResources().getColor(R.color.textclo));
				
				industrytwo_ID = "";
				industrythree_ID = "";
				industryfour_ID="";
				
				break;

			case 2:
				
				// Same pattern one level down: level three is enlarged, level one's pick is kept,
				// and only levels three and four are reset.
				industryone_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,16); 
				industrytwo_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,16); 
				industrythree_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,20); 
				industryfour_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,16); 
				
				industrytwo_ID = String.valueOf(data.getStringExtra("id"));
				industrytwo_txt.setText(data.getStringExtra("name"));
				industrytwo_txt.setTextColor(getResources().getColor(R.color.textclo2));
				
				industrythree_txt.setText(getString(R.string.threelblayer));
				industryfour_txt.setText(getString(R.string.fourlblayer));	
				industrythree_txt.setTextColor(getResources().getColor(R.color.textclo));
				industryfour_txt.setTextColor(getResources().getColor(R.color.textclo));
				
				industrythree_ID = "";
				industryfour_ID="";
					
				break;
			
		case 3:
			
			// Level three picked, so level four is enlarged and reset, while levels one and two
			// change only in size.
			industryone_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,16); 
			industrytwo_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,16); 
			industrythree_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,16); 
			industryfour_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,20); 
			
			industrythree_txt.setText(data.getStringExtra("name"));
			industrythree_ID = String.valueOf(data.getStringExtra("id"));
			industrythree_txt.setTextColor(getResources().getColor(R.color.textclo2));
			
			industryfour_txt.setText(getString(R.string.fourlblayer));	
			industryfour_txt.setTextColor(getResources().getColor(R.color.textclo));
			industryfour_ID="";
				
			break;
			
		case 4:
			
			// The last level has nothing below it, so all labels return to 16 and nothing is
			// cleared.
			industryone_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,16); 
			industrytwo_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,16); 
			industrythree_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,16); 
			industryfour_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,16); 
			
			industryfour_txt.setText(data.getStringExtra("name"));
			industryfour_ID = String.valueOf(data.getStringExtra("id"));
			industryfour_txt.setTextColor(getResources().getColor(R.color.textclo2));
				
			break;
		}
	}
	
	/**
	 * Walks up at most three parent links from father_id, and the number of ancestors found
	 * decides which label each entry lands on. The topmost entry always goes to level one. Trace:
	 * if D's parent is C, C's is B and B's is A, then A, B, C and D fill levels one to four. If B
	 * has no parent entry, B, C and D fill levels one to three.
	 */
	private void initData() {
		try {
			allData = MyApplication.getInstance().getNewalllevel();
			// Each lookup is a linear scan that takes the first entry whose id matches.
			for(int i=0; i<allData.size(); i++){
				if(father_id.equals(allData.get(i).getId())){
					child = allData.get(i);
					parent1_id = allData.get(i).getParent_id();
					break;
				}				
			}
			// A null parent id ends the walk, and a parent id matching no entry leaves that
			// ancestor null with the same effect.
			if(parent1_id!=null){
				for (int i = 0; i < allData.size(); i++) {
					if (parent1_id.equals(allData.get(i).getId())) {
						parent1 = allData.get(i);
						parent2_id = allData.get(i).getParent_id();
						break;
					}
				}
			}
			if(parent2_id != null){
				for (int i = 0; i < allData.size(); i++) {
					if(parent2_id.equals(allData.get(i).getId())){
						parent2 = allData.get(i);
						parent3_id = allData.get(i).getParent_id();
						break;
					}
				}
			}
			if(parent3_id != null){
				for(int i=0; i<allData.size(); i++){
					if(parent3_id.equals(allData.get(i).getId())){
						parent3 = allData.get(i);
						break;
					}
				}
			}
			// Full four-level chain: father_id's own entry lands on level four, and the method
			// returns before the shallower cases are tried.
			if(parent1 != null && parent2 != null && parent3 != null){
				industryone_ID = String.valueOf(parent3.getId());
				industryone_txt.setText(parent3.getTitle());
				industryone_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				industryone_txt.setTextColor(getResources().getColor(R.color.textclo2));
				
				
				industrytwo_ID = parent2.getId();
				industrytwo_txt.setText(parent2.getTitle());
				industrytwo_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				industrytwo_txt.setTextColor(getResources().getColor(R.color.textclo2));
				
				industrythree_ID = parent1.getId();
				industrythree_txt.setText(parent1.getTitle());
				industrythree_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				industrythree_txt.setTextColor(getResources().getColor(R.color.textclo2));
				
				industryfour_ID = child.getId();
				industryfour_txt.setText(child.getTitle());
				industryfour_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				industryfour_txt.setTextColor(getResources().getColor(R.color.textclo2));
				return;
			}
			
			if(parent1 != null && parent2 != null){
				industryone_ID = String.valueOf(parent2.getId());
				industryone_txt.setText(parent2.getTitle());
				industryone_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				industryone_txt.setTextColor(getResources().getColor(R.color.textclo2));					
				
				industrytwo_ID = parent1.getId();
				industrytwo_txt.setText(parent1.getTitle());
				industrytwo_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				industrytwo_txt.setTextColor(getResources().getColor(R.color.textclo2));
								
				industrythree_ID = child.getId();
				industrythree_txt.setText(child.getTitle());
				industrythree_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				industrythree_txt.setTextColor(getResources().getColor(R.color.textclo2));
				
				// The fourth label keeps the placeholder set in init.
				industryfour_ID = "";
				return;
			}			
							
			if(parent1 != null){
				industryone_ID = String.valueOf(parent1.getId());
				industryone_txt.setText(parent1.getTitle());
				industryone_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				industryone_txt.setTextColor(getResources().getColor(R.color.textclo2));					
				
				industrytwo_ID = child.getId();
				industrytwo_txt.setText(child.getTitle());
				industrytwo_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				industrytwo_txt.setTextColor(getResources().getColor(R.color.textclo2));
				
				// Two-level chain: level three is reset, and the ids of both deeper levels are
				// cleared.
				industrythree_txt.setText(getString(R.string.threelblayer));
				industrythree_txt.setTextColor(getResources().getColor(R.color.textclo));			
				industrythree_ID = "";
				industryfour_ID = "";
				return;
			}
						
			// No ancestor was found, so father_id's own entry becomes level one. If father_id
			// matched nothing, or it or the list is null, an exception reaches the catch before
			// any label changes, leaving init's placeholders and all ids empty.
			industryone_ID = String.valueOf(child.getId());
			industryone_txt.setText(child.getTitle());
			industryone_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
			industryone_txt.setTextColor(getResources().getColor(R.color.textclo2));					
									
			industrytwo_txt.setText(getString(R.string.twolblayer));
			industrytwo_txt.setTextColor(getResources().getColor(R.color.textclo));
											
			industrythree_txt.setText(getString(R.string.threelblayer));
			industrythree_txt.setTextColor(getResources().getColor(R.color.textclo));
				
			industrytwo_ID="";
			industrythree_ID = "";
			industryfour_ID = "";	

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
}
