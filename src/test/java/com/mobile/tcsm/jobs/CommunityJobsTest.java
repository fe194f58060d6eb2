/*
 * Exercises the community screens end to end under Robolectric, checking each against the harness
 * backend: the browsing list with paging, search and type pick; the create draft and its licence
 * review; and the about page. setUp mounts external storage, creates the app's avatar folder,
 * clears the create screen's static markers, registers three users and logs in as the first. Tests
 * seed communities, applications and memberships straight through backend routes with the helpers
 * at the bottom, then open a screen and act on its views. They feed child screens' results back
 * with receiveResult and poll with waitFor, because network answers arrive asynchronously.
 * Outcomes are read back through the same routes or from the harness store.
 */
package com.mobile.tcsm.jobs;

import static com.mobile.tcsm.AppHarness.texts;
import static com.mobile.tcsm.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivaren.samecitybusiness.R;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;
import com.mobile.tcsm.jsonbean.Industry;
import com.mobile.tcsm.location.MyCityActivity;
import com.mobile.tcsm.ui.addressbook.CreateCommunityReviewActivity;
import com.mobile.tcsm.ui.my.MyProductDistrictActivity;
import com.mobile.tcsm.ui.photo.MainActivity;
import com.mobile.tcsm.ui.publish.ProductDescriptionActivity;
import java.util.ArrayList;
import java.util.Arrays;
import org.robolectric.android.controller.ActivityController;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mobile.tcsm.AppHarness;
import com.mobile.tcsm.jsonbean.AboutCommunity;
import com.mobile.tcsm.jsonbean.CreataCommunity;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.addressbook.AboutCommunityActivity;
import com.mobile.tcsm.ui.addressbook.ManageMemberGroupActivity;
import com.mobile.tcsm.ui.addressbook.PublishActivity;
import com.mobile.tcsm.ui.businessmess.ChitchatActivity;
import com.mobile.tcsm.ui.businessmess.ImagePagerActivity;
import android.support.v4.view.ViewPager;
import com.mobile.tcsm.ui.addressbook.CommunityManageActivity;
import com.mobile.tcsm.ui.addressbook.CommunitySelectActivity;
import com.mobile.tcsm.ui.addressbook.CreateNewCommunityActivity;
import com.mobile.tcsm.ui.addressbook.SocialGroupActivity;
import com.mobile.tcsm.utils.CommonUtils;
import com.mobile.tcsm.utils.DialogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs of the community screens (browse, pick a type, create, about), run as a person does them. */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {

	/**
	 * User ids of the three registered users; they are static so the static helpers can use me,
	 * the logged-in user, as the acting user, as upload does.
	 */
	static String me, wang, li;

	@Before
	public void setUp() throws Exception {
		AppHarness.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its SD card
		new File(CommonUtils.MOREFUN_PATH + "avatar").mkdirs(); // and the app's picture folder on it
		CreateNewCommunityActivity.creatCommunitypos = null; // statics of the app outlive a test
		CreateNewCommunityActivity.creatCommunityCityId = CreateNewCommunityActivity.creatCommunityDisId = null;
		// register returns the user id that the tests pass as user_id, sender_id or manager in
		// every backend call below.
		me = AppHarness.register("13900000001", "secret1", "赵一");
		wang = AppHarness.register("13900000002", "secret2", "王二");
		li = AppHarness.register("13900000003", "secret3", "李三");
		// Logging in as me makes me the acting user of every screen opened afterwards.
		AppHarness.login("13900000001", "secret1");
	}

	@After
	public void tearDown() {
		AppHarness.stop();
	}

	// ---------------------------------------------------------------- SocialGroupActivity

	@Test
	public void browsePagesThroughTheTypeAndASearchStartsAtPageOne() throws Exception {
		// Twenty-one licensed communities of type 21, each managed by a fresh user that is added
		// through the store directly rather than registered.
		for (int i = 1; i <= 21; i++) {
			community(AppHarness.backend.store.addUser("1370000" + (1000 + i), "pw", "会长" + i).user_id, "商会" + i, "21", true);
		}
		// A single type 22 community, which the list must leave out because it starts on type 21.
		community(wang, "青年协会", "22", true);
		SocialGroupActivity a = open(SocialGroupActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.list);
		// The first page holds 20 rows; the 21st community comes only after the pull-up below.
		waitFor(() -> count(list) == 20);
		// A row's texts include the join button's label, since me belongs to none of these
		// communities.
		assertTrue(texts(a).contains("商会21 | 申请加入"));
		assertFalse(texts(a).contains("青年协会"));
		pullUp(a, list);
		waitFor(() -> count(list) == 21);

		// after paging, a search asks for the first page of the matches (商会1, 商会10..19)
		type(a, R.id.et_search, "商会1");
		// Waits on either outcome, so an empty result fails the assertion below instead of making
		// the wait time out.
		waitFor(() -> count(list) == 11 || a.findViewById(R.id.non_community).getVisibility() == View.VISIBLE);
		// 11 rather than 32 shows that the search replaced the 21 rows already shown instead of
		// appending its matches to them.
		assertEquals(11, count(list));
	}

	@Test
	public void searchByNameShowsTheMatchesOrTheEmptyNote() throws Exception {
		community(wang, "同城商会", "21", true);
		community(li, "江南商会", "21", true);
		SocialGroupActivity a = open(SocialGroupActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.list);
		waitFor(() -> count(list) == 2);
		// Setting the text alone runs the search; no button is pressed.
		type(a, R.id.et_search, "江南");
		waitFor(() -> count(list) == 1);
		assertTrue(texts(a).contains("江南商会"));
		assertFalse(texts(a).contains("同城商会"));

		type(a, R.id.et_search, "没有这个");
		// No match hides the list and shows the non_community note in its place.
		waitFor(() -> a.findViewById(R.id.non_community).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void pickingATypeInTheSelectScreenListsThatType() throws Exception {
		community(wang, "同城商会", "21", true);
		community(li, "青年协会", "22", true);
		SocialGroupActivity a = open(SocialGroupActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.list);
		// Only the type 21 community shows at first, the type the list starts on, which the
		// currentTypeID extra below confirms.
		waitFor(() -> count(list) == 1);
		a.findViewById(R.id.group).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(CommunitySelectActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals("21", pick.getStringExtra("currentTypeID"));

		CommunitySelectActivity s = Robolectric.buildActivity(CommunitySelectActivity.class, pick).setup().get();
		// layout_xh picks type 22; the select screen finishes with result code 1, not RESULT_OK,
		// and the id in communityTypeId.
		s.findViewById(R.id.layout_xh).performClick();
		assertTrue(s.isFinishing());
		assertEquals(1, shadowOf(s).getResultCode());
		assertEquals("22", shadowOf(s).getResultIntent().getStringExtra("communityTypeId"));

		// The result is handed back by hand with the same code 1; the list then reloads for type
		// 22 and its header shows that type's name.
		shadowOf(a).receiveResult(pick, 1, shadowOf(s).getResultIntent());
		waitFor(() -> texts(a).contains("青年协会"));
		assertEquals("协会", ((TextView) a.findViewById(R.id.tv_sh)).getText().toString());
		assertEquals(1, count(list));
	}

	@Test
	public void aRowOpensItsCommunityAndTheManageButtonOpensManagement() throws Exception {
		String mine = community(me, "我的商会", "21", true);
		String other = community(wang, "待审商会", "21", false);
		SocialGroupActivity a = open(SocialGroupActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.list);
		waitFor(() -> count(list) == 2);
		// rows: newest first
		assertEquals(other, ((com.mobile.tcsm.jsonbean.CommunityData.CommunityInfo) list.getAdapter().getItem(0)).community_id);
		clickRow(list, 0); // not authenticated: nothing opens
		assertNull(shadowOf(a).getNextStartedActivity());
		clickRow(list, 1);
		Intent about = shadowOf(a).getNextStartedActivity();
		assertEquals(AboutCommunityActivity.class.getName(), about.getComponent().getClassName());
		assertEquals(mine, about.getStringExtra("community_id"));

		// getView with a null convertView builds row 1 afresh; since me manages that community,
		// its button reads 管理 instead of the join label.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("管理", ((TextView) row.findViewById(R.id.BtnAdd)).getText().toString());
		row.findViewById(R.id.BtnAdd).performClick();
		Intent manage = shadowOf(a).getNextStartedActivity();
		assertEquals(CommunityManageActivity.class.getName(), manage.getComponent().getClassName());
		assertEquals(mine, manage.getStringExtra("community_id"));
		// Opening management also finishes the list screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void joinSendsAnApplicationToTheManager() throws Exception {
		String id = community(wang, "同城商会", "21", true);
		SocialGroupActivity a = open(SocialGroupActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.list);
		waitFor(() -> count(list) == 1);
		// The row's button sends the application; on success a text dialog shows sendmessageok.
		list.getAdapter().getView(0, null, list).findViewById(R.id.BtnAdd).performClick();
		assertEquals(a.getString(R.string.sendmessageok), waitFor(() -> dialogText()));
		// applications lists pending requests as sender@community, so a single entry means exactly
		// this request reached the manager.
		assertEquals(me + "@" + id, applications(wang));
	}

	@Test
	public void joinRefusalsShowTheirWarnings() throws Exception {
		String id = community(wang, "同城商会", "21", true);
		community(li, "江南商会", "21", true);
		// Applying once through the route beforehand makes the screen's own attempt a duplicate.
		assertEquals("0", AppHarness.result("/api/communityapplication/add", "sender_id", me, "community_id", id));
		// li's community becomes closed, so joining it is refused with a different warning than
		// the duplicate.
		closeCommunity(li);
		SocialGroupActivity a = open(SocialGroupActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.list);
		waitFor(() -> count(list) == 2);
		// already applied: "21"
		assertEquals(a.getString(R.string.sendfile1), toastOf(() -> list.getAdapter().getView(1, null, list)
				.findViewById(R.id.BtnAdd).performClick()));
		// a closed community refuses ("4")
		assertEquals(a.getString(R.string.sendfile), toastOf(() -> list.getAdapter().getView(0, null, list)
				.findViewById(R.id.BtnAdd).performClick()));
	}

	@Test
	public void createButtonOpensTheDraftAndTouchesKeepTheLargeFont() throws Exception {
		// font 1 in tcsm_settings makes the screen use its large text size; the touches below must
		// leave that size unchanged.
		prefs("tcsm_settings").edit().putInt("font", 1).commit();
		SocialGroupActivity a = open(SocialGroupActivity.class);
		View create = a.findViewById(R.id.btn_right);
		float size = ((TextView) create).getTextSize();
		touch(create);
		touch(a.findViewById(R.id.btn_left));
		touch(create);
		// The size after the touch sequence must equal the one read before it, within a small
		// float tolerance.
		assertEquals(size, ((TextView) create).getTextSize(), 0.01);
		create.performClick();
		assertEquals(CreateNewCommunityActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	// ------------------------------------------ CreateNewCommunityActivity, CreateCommunityReviewActivity

	@Test
	public void createACommunityFromTheDraftThroughTheLicenceReview() throws Exception {
		// Kept as a controller so that the draft can be paused and resumed later in the test.
		ActivityController<CreateNewCommunityActivity> c = Robolectric.buildActivity(CreateNewCommunityActivity.class,
				new Intent()).setup();
		// drained clears the screens the login started, so next returns only what the draft itself
		// starts.
		CreateNewCommunityActivity a = drained(c.get());
		type(a, R.id.et_name, "青年企业家协会");
		// the intro is written in the description screen
		a.findViewById(R.id.et_introduction).performClick();
		Intent intro = next(a);
		assertEquals(ProductDescriptionActivity.class.getName(), intro.getComponent().getClassName());
		// The description screen is built from the intent the draft started, and its result is
		// passed back unchanged.
		ProductDescriptionActivity d = Robolectric.buildActivity(ProductDescriptionActivity.class, intro).setup().get();
		type(d, R.id.description, "本地青年企业家的协会");
		d.findViewById(R.id.btn_login).performClick();
		shadowOf(a).receiveResult(intro, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		// the type in the select screen
		a.findViewById(R.id.layout_type).performClick();
		Intent pick = next(a);
		CommunitySelectActivity s = Robolectric.buildActivity(CommunitySelectActivity.class, pick).setup().get();
		s.findViewById(R.id.layout_xh).performClick();
		shadowOf(a).receiveResult(pick, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		// the place: a city, then its district
		a.findViewById(R.id.layout_position).performClick();
		// The city list and then the district picker are each built from the intent that the
		// previous screen started; neither result is passed back to the draft.
		MyProductDistrictActivity cities = Robolectric.buildActivity(MyProductDistrictActivity.class, next(a)).setup().get();
		clickRow((ListView) cities.findViewById(R.id.district_list), row(cities, "北京市"));
		MyCityActivity districts = Robolectric.buildActivity(MyCityActivity.class, next(cities)).setup().get();
		clickRow((ListView) districts.findViewById(R.id.district_list), row(districts, "朝阳区"));
		// The picked place reaches the draft through static fields that the picker writes, so the
		// draft is paused and resumed to show it; the texts check below depends on this.
		c.pause().resume();
		// the logo: gallery, then crop
		a.findViewById(R.id.img_logo).performClick();
		// BtnFromXC in the popup opens the gallery.
		popupButton(R.id.BtnFromXC).performClick();
		Intent gallery = next(a);
		// A content Uri answers the gallery, after which the draft starts a crop, checked by its
		// action below.
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = next(a);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop answers with a 132 by 132 bitmap in the data extra, which becomes the logo.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(132, 132, Bitmap.Config.ARGB_8888)));
		// two showcase pictures from the multi-picker
		GridView grid = (GridView) a.findViewById(R.id.gridview_imgs);
		// Clicking the grid's first cell brings up the same picture popup, this time for showcase
		// pictures.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		popupButton(R.id.BtnFromXC).performClick();
		Intent pictures = next(a);
		assertEquals(MainActivity.class.getName(), pictures.getComponent().getClassName());
		// count 8 is how many pictures the multi-picker may return. Three come back, and one is
		// then deleted, giving 3/8 and then 2/8.
		assertEquals(8, pictures.getIntExtra("count", 0));
		shadowOf(a).receiveResult(pictures, Activity.RESULT_OK, pics(picture("show1"), picture("show2"), picture("show3")));
		assertEquals("图片数量: 3/8", ((TextView) a.findViewById(R.id.imgNumber)).getText().toString());
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.deleteImg).performClick();
		assertEquals("图片数量: 2/8", ((TextView) a.findViewById(R.id.imgNumber)).getText().toString());
		assertTrue(texts(a), texts(a).contains("协会 | 所在地区 | 北京市  朝阳区"));

		// Submitting the draft opens the licence review instead of saving directly.
		a.findViewById(R.id.btn_login).performClick();
		Intent review = next(a);
		assertEquals(CreateCommunityReviewActivity.class.getName(), review.getComponent().getClassName());
		CreateCommunityReviewActivity r = Robolectric.buildActivity(CreateCommunityReviewActivity.class, review).setup().get();
		// Once three licences are in, the add button hides.
		addLicences(r, 3);
		assertEquals("图片数量: 3/3", ((TextView) r.findViewById(R.id.imgNumber)).getText().toString());
		assertEquals(View.GONE, r.findViewById(R.id.btn_addPic).getVisibility());
		assertEquals("上传成功", toastOf(() -> r.findViewById(R.id.btn_login).performClick()));
		assertTrue(r.isFinishing());
		waitFor(() -> a.isFinishing()); // the draft closes on the review's broadcast

		// The new community's id is read from the creator's association_id in the store.
		String id = AppHarness.backend.store.user(me).association_id;
		AboutCommunity.AboutData made = detail(me, id);
		// Expected values: the typed name and intro, type 22 from layout_xh, city 1494 and
		// district 110105 from the two picks, and membership 2 as the creator.
		assertEquals("青年企业家协会|本地青年企业家的协会|22|1494|110105|2", made.name + "|" + made.intro + "|"
				+ made.type_id + "|" + made.city_id + "|" + made.district_id + "|" + made.membership);
		// Two showcase images, the three picked minus the one deleted.
		assertEquals(2, made.images.length);
		assertFalse(made.image_url.isEmpty()); // the logo
		// A submit with licences marks the community authenticated, which the type 22 list reports
		// as is_authenticated 1.
		assertEquals("1", json("/api/community/list", "user_id", me, "type_id", "22").getAsJsonArray("data").get(0)
				.getAsJsonObject().get("is_authenticated").getAsString());
	}

	@Test
	public void theDraftChecksItsFieldsInOrder() throws Exception {
		CreateNewCommunityActivity a = open(CreateNewCommunityActivity.class);
		a.findViewById(R.id.btn_login).performClick();
		// Each press stops at the first unmet field, in the order name, intro, logo, place. Errors
		// go onto the field, except the logo's, which comes as a toast.
		assertEquals("请填写名称", String.valueOf(((TextView) a.findViewById(R.id.et_name)).getError()));
		type(a, R.id.et_name, "同城商会");
		a.findViewById(R.id.btn_login).performClick();
		assertEquals("请填写简介", String.valueOf(((TextView) a.findViewById(R.id.et_introduction)).getError()));
		((TextView) a.findViewById(R.id.et_introduction)).setText("简介");
		assertEquals("请上传logo图片", toastOf(() -> a.findViewById(R.id.btn_login).performClick()));
		a.findViewById(R.id.img_logo).performClick();
		popupButton(R.id.BtnFromXC).performClick();
		shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		shadowOf(a).receiveResult(next(a), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(132, 132, Bitmap.Config.ARGB_8888)));
		a.findViewById(R.id.btn_login).performClick();
		assertEquals("请选择地点", String.valueOf(((TextView) a.findViewById(R.id.tv_position)).getError()));
		// No screen was started, so the draft never got as far as the review.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void theReviewRefusesMissingLicencesAndRetriesAfterARefusal() throws Exception {
		String other = community(wang, "同城商会", "21", true);
		// me becomes a member of wang's 商会, which a later submit is refused for.
		join(me, other, wang);
		// The review is opened directly with the extras the draft hands on, skipping the draft
		// screen.
		CreateCommunityReviewActivity r = open(CreateCommunityReviewActivity.class, "et_name", "同城商会", "et_introduction",
				"简介", "logoAdress", picture("logo"), "type_id", "21", "city_id", "1494", "district_id", "110105",
				"groupImgAdress", picture("show"));
		// a licence can be taken away again
		addLicences(r, 3);
		((ViewGroup) r.findViewById(R.id.layout_addPic)).getChildAt(1).findViewById(R.id.deleteImg).performClick();
		assertEquals("图片数量: 2/3", ((TextView) r.findViewById(R.id.imgNumber)).getText().toString());
		assertEquals(View.VISIBLE, r.findViewById(R.id.btn_addPic).getVisibility());
		// Only three licences pass; with two, the submit is refused before anything is sent.
		assertEquals("要求的三张认证图片必须全部添加！", toastOf(() -> r.findViewById(R.id.btn_login).performClick()));
		addLicences(r, 1);
		// The name matches wang's community, so the name check refuses first.
		assertEquals("名称已被占用", toastOf(() -> r.findViewById(R.id.btn_login).performClick()));
		// Renaming the other community frees the name and exposes the next refusal, me's existing
		// 商会 membership.
		assertEquals("0", AppHarness.result("/api/community/edit", "user_id", wang, "community_id", other, "name", "老城商会"));
		assertEquals("只能加入一个商会群", toastOf(() -> r.findViewById(R.id.btn_login).performClick()));
		// After a refusal the loading dialog must be down.
		assertFalse(spinning());
		// after quitting the other 商会 the same submit goes through, with this submit's picture only
		assertEquals("0", AppHarness.result("/api/communitymember/quit", "user_id", me, "community_id", other));
		assertEquals("上传成功", toastOf(() -> r.findViewById(R.id.btn_login).performClick()));
		// Read back through me's coc_id, the community holds one image, the single groupImgAdress
		// picture.
		assertEquals(1, detail(me, AppHarness.backend.store.user(me).coc_id).images.length);
	}

	@Test
	public void aCompanyCertificationSendsItsLicenceIds() throws Exception {
		CreateCommunityReviewActivity r = open(CreateCommunityReviewActivity.class, "et_name", "赵氏科技", "et_introduction",
				"软件公司", "logoAdress", picture("logo"), "type_id", "23", "city_id", "1494", "district_id", "110105",
				"company_industryone_ID", "1");
		// isCompany is added to the first build's intent, and a second build reads it, switching
		// the review to company licences.
		r.getIntent().putExtra("isCompany", true);
		r = Robolectric.buildActivity(CreateCommunityReviewActivity.class, r.getIntent()).setup().get();
		assertTrue(texts(r).contains("上传公司营业执照扫描件进行审核"));
		addLicences(r, 3);
		final CreateCommunityReviewActivity review = r;
		assertEquals("上传成功", toastOf(() -> review.findViewById(R.id.btn_login).performClick()));
		// The submit lands in the store's companies list, with the three uploaded licence ids
		// joined by commas.
		java.util.Map<String, String> company = AppHarness.backend.store.companies.get(0);
		assertEquals("赵氏科技", company.get("name"));
		assertEquals(3, company.get("authentication_image_ids").split(",").length);
		// After the submit the user's record holds is_company_authenticated 2.
		assertEquals("2", AppHarness.backend.store.user(me).is_company_authenticated);
	}

	// ---------------------------------------------------------------- AboutCommunityActivity

	@Test
	public void aboutShowsTheCommunityAsTheMembershipAllows() throws Exception {
		String id = community(wang, "同城商会", "21", true);
		// The notice is set before the page opens, so it appears in the member's view further
		// down.
		assertEquals("0", AppHarness.result("/api/community/edit", "user_id", wang, "community_id", id, "notice", "周五开会"));
		AboutCommunityActivity a = open(AboutCommunityActivity.class, "community_id", id);
		waitFor(() -> texts(a).contains("同城商会"));
		assertTrue(texts(a), texts(a).contains("同城商会 | 类型： | 商会 | 地区： | 北京市 朝阳区"));
		assertTrue(texts(a).contains("同城商会简介 | 管理员 | 王 | 王二"));
		// As an outsider, me sees the join label, with no member row and no bottom bar.
		assertEquals(a.getString(R.string.addin), text(a, R.id.btn_login));
		assertEquals(View.GONE, a.findViewById(R.id.item_member).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.layout_bottombar).getVisibility());

		join(me, id, wang);
		AboutCommunityActivity member = open(AboutCommunityActivity.class, "community_id", id);
		// A count of 2 after the join covers the manager and me.
		waitFor(() -> "2人".equals(text(member, R.id.tv_membercount)));
		assertEquals("分享", text(member, R.id.btn_login));
		assertEquals("周五开会", text(member, R.id.tv_notice));
		assertEquals(View.VISIBLE, member.findViewById(R.id.btnExitGroup).getVisibility());
		assertEquals(View.GONE, member.findViewById(R.id.btn_publish).getVisibility());

		String mine = community(li, "青年协会", "22", true);
		join(me, mine, li);
		// changemanager makes me the manager of the second community, so its page shows the
		// manager's controls.
		assertEquals("0", AppHarness.result("/api/community/changemanager", "user_id", li, "community_id", mine,
				"new_manager_id", me));
		AboutCommunityActivity manager = open(AboutCommunityActivity.class, "community_id", mine);
		waitFor(() -> "2人".equals(text(manager, R.id.tv_membercount)));
		assertEquals(manager.getString(R.string.guanli), text(manager, R.id.btn_login));
		assertEquals(View.VISIBLE, manager.findViewById(R.id.btn_publish).getVisibility());
		assertEquals(View.VISIBLE, manager.findViewById(R.id.rlShare).getVisibility());
		assertEquals(View.GONE, manager.findViewById(R.id.btnExitGroup).getVisibility());
	}

	@Test
	public void applyFromAboutSendsTheApplication() throws Exception {
		String id = community(wang, "同城商会", "21", true);
		AboutCommunityActivity a = open(AboutCommunityActivity.class, "community_id", id);
		// Waits for the join label, which marks the end of the page's load.
		waitFor(() -> a.getString(R.string.addin).equals(text(a, R.id.btn_login)));
		a.findViewById(R.id.btn_login).performClick();
		assertEquals(a.getString(R.string.sendmessageok), waitFor(() -> dialogText()));
		assertEquals(me + "@" + id, applications(wang));
	}

	@Test
	public void applyRefusalsWarnAndPutTheSpinnerAway() throws Exception {
		String id = community(wang, "同城商会", "21", true);
		AboutCommunityActivity a = open(AboutCommunityActivity.class, "community_id", id);
		waitFor(() -> a.getString(R.string.addin).equals(text(a, R.id.btn_login)));
		// Applying through the route after the page has loaded turns the button's request into a
		// duplicate.
		assertEquals("0", AppHarness.result("/api/communityapplication/add", "sender_id", me, "community_id", id));
		assertEquals(a.getString(R.string.sendfile1), toastOf(() -> a.findViewById(R.id.btn_login).performClick()));
		assertFalse(spinning());
		// a community that closed after the page opened refuses ("4")
		String other = community(li, "江南商会", "21", true);
		AboutCommunityActivity b = open(AboutCommunityActivity.class, "community_id", other);
		waitFor(() -> b.getString(R.string.addin).equals(text(b, R.id.btn_login)));
		// Closing the community after its page has loaded makes the button's request meet a closed
		// community.
		assertEquals("0", AppHarness.result("/api/community/edit", "user_id", li, "community_id", other, "is_open", "0"));
		assertEquals(a.getString(R.string.sendfile), toastOf(() -> b.findViewById(R.id.btn_login).performClick()));
		assertFalse(spinning());
		// a closed community offers no joining
		AboutCommunityActivity closed = open(AboutCommunityActivity.class, "community_id", other);
		waitFor(() -> texts(closed).contains("江南商会"));
		// Reopened, a closed community shows an empty button text, with no join offered.
		assertEquals("", text(closed, R.id.btn_login));
	}

	@Test
	public void quitAfterConfirmingLeavesTheCommunity() throws Exception {
		String id = community(wang, "同城商会", "21", true);
		join(me, id, wang);
		AboutCommunityActivity a = open(AboutCommunityActivity.class, "community_id", id);
		waitFor(() -> a.findViewById(R.id.btnExitGroup).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.btnExitGroup).performClick();
		// btn_right confirms the quit in the dialog the exit button opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		waitFor(() -> a.isFinishing());
		// The about page announces the quit by a broadcast whose action is ChitchatActivity; flag
		// 3 is what it carries.
		Intent told = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "ChitchatActivity".equals(i.getAction())).findFirst().get();
		assertEquals(3, told.getIntExtra("flag", 0));
		// membership 0 in the detail confirms that me has left.
		assertEquals("0", detail(me, id).membership);
	}

	@Test
	public void quitThatTheServerRefusesSaysSo() throws Exception {
		String id = community(wang, "同城商会", "21", true);
		join(me, id, wang);
		AboutCommunityActivity a = open(AboutCommunityActivity.class, "community_id", id);
		waitFor(() -> a.findViewById(R.id.btnExitGroup).getVisibility() == View.VISIBLE);
		assertEquals("0", AppHarness.result("/api/communitymember/delete", "user_id", wang, "community_id", id,
				"member_id", me)); // removed by the manager meanwhile
		a.findViewById(R.id.btnExitGroup).performClick();
		// Confirming after the removal brings the failure toast, and the page stays open.
		assertEquals("操作失败，请重新操作", toastOf(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_right)
				.performClick()));
		assertFalse(a.isFinishing());
	}

	@Test
	public void shareOffersTheCommunitysLink() throws Exception {
		String id = community(wang, "同城商会", "21", true);
		join(me, id, wang);
		AboutCommunityActivity a = open(AboutCommunityActivity.class, "community_id", id);
		waitFor(() -> "分享".equals(text(a, R.id.btn_login)));
		a.findViewById(R.id.btn_login).performClick();
		// The share fragment is committed asynchronously, so the main looper is idled before
		// looking it up.
		shadowOf(Looper.getMainLooper()).idle();
		// The fragment is tagged with the community's share URL, which ends in its id.
		assertNotNull(a.getSupportFragmentManager().findFragmentByTag("http://share.example/business.php?community_id=" + id));
	}

	@Test
	public void aboutLeadsToPicturesMembersManagerAndTheCommunitysScreens() throws Exception {
		// Two uploads through the app's upload route give two image ids.
		String first = upload(picture("hall")), second = upload(picture("meeting"));
		String id = community(me, "同城商会", "21", true);
		// Both ids are attached to the community as its images, so the pager below has two pages.
		assertEquals("0", AppHarness.result("/api/community/edit", "user_id", me, "community_id", id, "image_ids",
				first + "," + second));
		AboutCommunityActivity a = open(AboutCommunityActivity.class, "community_id", id);
		final ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount());
		// Clicking the first page opens the image pager screen with every image URL, the second
		// being the second upload's.
		pager.getChildAt(0).performClick();
		// This start is looked up on the application's record rather than on the activity's.
		Intent pictures = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pictures.getComponent().getClassName());
		assertEquals(AppHarness.backend.store.imageUrl(second), pictures.getStringArrayExtra("image_urls")[1]);

		// Because me manages this community, btn_login leads to management with usertype manager.
		assertEquals(CommunityManageActivity.class.getName() + " " + id + " manager",
				started(a, a.findViewById(R.id.btn_login), "usertype"));
		assertEquals(ChitchatActivity.class.getName() + " " + id + " 同城商会",
				started(a, a.findViewById(R.id.btn_chat), "name"));
		// The publish screen gets the community id but no name extra.
		assertEquals(PublishActivity.class.getName() + " " + id + " null",
				started(a, a.findViewById(R.id.btn_publish), "name"));
		((ViewGroup) a.findViewById(R.id.member_user)).getChildAt(0).performClick();
		Intent members = next(a);
		// A member avatar opens the member list as usertype user.
		assertEquals(ManageMemberGroupActivity.class.getName() + " " + id + " user", members.getComponent().getClassName()
				+ " " + members.getStringExtra("community_id") + " " + members.getStringExtra("usertype"));
		ManageMemberGroupActivity m = Robolectric.buildActivity(ManageMemberGroupActivity.class, members).setup().get();
		final ExpandableListView list = (ExpandableListView) m.findViewById(R.id.expandablelist);
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
		assertEquals(View.GONE, list.getExpandableListAdapter().getChildView(0, 0, false, null, list)
				.findViewById(R.id.BtnManage).getVisibility()); // seen from here, members are not managed
		a.findViewById(R.id.layout_manager).performClick();
		// The manager row opens a screen for the manager, passed as friend_id, which is me here.
		assertEquals(me, next(a).getStringExtra("friend_id"));
	}

	// ---------------------------------------------------------------- helpers

	static <T extends Activity> T open(Class<T> screen, String... extras) {
		// extras come as name, value pairs; an odd count throws on the missing value.
		Intent i = new Intent();
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return drained(Robolectric.buildActivity(screen, i).setup().get());
	}

	/** The activity, with the screens started before it (by the login) taken off the record. */
	static <T extends Activity> T drained(T a) {
		// getNextStartedActivity removes each intent it returns, so looping until null empties the
		// record.
		while (shadowOf(a).getNextStartedActivity() != null) {
			// not this screen's doing
		}
		return a;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static int count(ListView list) {
		// No adapter yet counts as 0, so waitFor can poll before the first answer arrives.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	static void clickRow(ListView list, int position) {
		// The position is also passed as the row id; getView with a null convertView builds a
		// fresh row to click.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the view; the screen it starts, its community_id and its extra named key. */
	static String started(Activity a, View v, String key) {
		v.performClick();
		Intent i = next(a);
		// The three parts are joined by spaces, so a missing extra shows up as null in the string.
		return i.getComponent().getClassName() + " " + i.getStringExtra("community_id") + " " + i.getStringExtra(key);
	}

	/** Uploads a picture as the app does; its image id. */
	static String upload(String path) throws Exception {
		// Posts the file to /api/image/upload as me with type_id 26, then reads data[0].image_id
		// from the JSON answer.
		return JsonParser.parseString(RequestDataManager.GetResultByParamPic("/api/image/upload",
				AppHarness.params("user_id", me, "type_id", "26"), new File(path))).getAsJsonObject()
				.getAsJsonArray("data").get(0).getAsJsonObject().get("image_id").getAsString();
	}

	/** Fills the latest dialog's text field and presses its right button. */
	static void answerDialog(String text) {
		// Works only on a dialog that has textEditText and btn_right; otherwise findViewById gives
		// null and the next line throws.
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.textEditText)).setText(text);
		d.findViewById(R.id.btn_right).performClick();
	}

	/** The next screen this one started. */
	static Intent next(Activity a) {
		// Fails the test at once when nothing was started, instead of with a null pointer later
		// on.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull(i);
		return i;
	}

	/** The row of a city list that shows title. */
	static int row(Activity a, String title) {
		// Matches the Industry item's title, not the row view's text; a title not found fails with
		// that title as the message.
		ListView list = (ListView) a.findViewById(R.id.district_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((Industry) list.getAdapter().getItem(i)).getTitle())) {
				return i;
			}
		}
		throw new AssertionError(title);
	}

	/** A button of the popup menu shown last. */
	static View popupButton(int id) {
		// Reads the last popup recorded on the application, so the popup must already have been
		// shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** The multi-picker's answer: the picked paths. */
	static Intent pics(String... paths) {
		// pic_paths carries the paths as a string list, in the order given.
		return new Intent().putStringArrayListExtra("pic_paths", new ArrayList<String>(Arrays.asList(paths)));
	}

	/** Adds licence pictures through the add button and the multi-picker. */
	static void addLicences(CreateCommunityReviewActivity r, int n) throws Exception {
		// Each call opens the picker anew, so licences add up across calls: three, one deleted,
		// then one more makes three again.
		r.findViewById(R.id.btn_addPic).performClick();
		popupButton(R.id.BtnFromXC).performClick();
		Intent pick = next(r);
		String[] paths = new String[n];
		for (int i = 0; i < n; i++) {
			// Each licence is its own new temporary picture file.
			paths[i] = picture("licence" + i);
		}
		shadowOf(r).receiveResult(pick, Activity.RESULT_OK, pics(paths));
	}

	/** A community created through the backend's route, as the create screens send it; its id. */
	static String community(String manager, String name, String type, boolean licensed) throws Exception {
		// Every community is placed in city 1494, district 110105; licensed sends three licence
		// ids, otherwise an empty string.
		CreataCommunity c = JsonDataGetApi.getObject(RequestDataManager.GetResultByParam("/api/community/add",
				AppHarness.params("user_id", manager, "name", name, "type_id", type, "intro", name + "简介", "city_id",
						"1494", "district_id", "110105", "authentication_image_ids", licensed ? "1,2,3" : "")),
				new CreataCommunity());
		// A result other than 0 fails the test here, so callers always get an id.
		assertEquals("0", c.getResult());
		return c.getData()[0].community_id;
	}

	/** The community's detail as the backend answers it to user. */
	static AboutCommunity.AboutData detail(String user, String id) throws Exception {
		AboutCommunity c = JsonDataGetApi.getObject(RequestDataManager.GetResultByParam("/api/community/getdetail",
				AppHarness.params("user_id", user, "community_id", id)), new AboutCommunity());
		// null for any result other than 0, so callers see a refusal as null rather than an
		// exception.
		return "0".equals(c.getResult()) ? c.getData()[0] : null;
	}

	/** user applies to the community and its manager accepts. */
	static void join(String user, String id, String manager) throws Exception {
		// The application goes through the route as user.
		assertEquals("0", AppHarness.result("/api/communityapplication/add", "sender_id", user, "community_id", id));
		// Every message waiting for the manager is accepted, not only this application, so any
		// other pending request is accepted too.
		for (JsonElement m : json("/api/communitymessage/list", "user_id", manager).getAsJsonArray("data")) {
			String message = m.getAsJsonObject().get("message_id").getAsString();
			assertEquals("0", AppHarness.result("/api/communitymessage/accept", "user_id", manager, "message_id", message));
		}
	}

	/** The applications waiting for manager, as "user@community;". */
	static String applications(String manager) throws Exception {
		StringBuilder sb = new StringBuilder();
		com.google.gson.JsonObject o = json("/api/communitymessage/list", "user_id", manager);
		// An answer without data yields an empty string; entries after the first are preceded by a
		// semicolon.
		for (int i = 0; o.has("data") && i < o.getAsJsonArray("data").size(); i++) {
			com.google.gson.JsonObject m = o.getAsJsonArray("data").get(i).getAsJsonObject();
			sb.append(sb.length() == 0 ? "" : ";").append(m.get("user_id").getAsString()).append("@")
					.append(m.get("community_id").getAsString());
		}
		return sb.toString();
	}

	static com.google.gson.JsonObject json(String path, String... kv) throws Exception {
		return JsonParser.parseString(RequestDataManager.GetResultByParam(path, AppHarness.params(kv))).getAsJsonObject();
	}

	/** The manager's communities stop taking applications (is_open "0"). */
	static void closeCommunity(String manager) throws Exception {
		// The community closed is the one recorded as the manager's coc_id in the store.
		String id = AppHarness.backend.store.user(manager).coc_id;
		assertEquals("0", AppHarness.result("/api/community/edit", "user_id", manager, "community_id", id, "is_open", "0"));
	}

	/** The text of the latest toast (ToastUtil shows it in R.id.txt), null when none. */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Unlike the picker test's helper, this assumes a shown toast always has a view with
		// R.id.txt.
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.txt)).getText().toString();
	}

	static String toastOf(Runnable action) {
		// Resetting first keeps a toast from an earlier step from answering; waitFor then polls
		// for the toast this action raises.
		ShadowToast.reset();
		action.run();
		return waitFor(CommunityJobsTest::toast);
	}

	/** The text of the latest TextAlartDialog. */
	static String dialogText() {
		// null when no dialog was shown or the latest one has no tv view.
		TextView tv = ShadowDialog.getLatestDialog() == null ? null
				: (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv);
		return tv == null ? null : tv.getText().toString();
	}

	/** Whether the app's loading dialog is up. */
	static boolean spinning() throws Exception {
		// Reads DialogUtils' private static mProgressDialog by reflection; false when none was
		// ever made or it is hidden.
		Field f = DialogUtils.class.getDeclaredField("mProgressDialog");
		f.setAccessible(true);
		android.app.Dialog d = (android.app.Dialog) f.get(null);
		return d != null && d.isShowing();
	}

	static android.content.SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** A real picture file, as the gallery hands its path on. */
	static String picture(String name) throws Exception {
		// A temporary 64 by 48 JPEG filled with one colour, deleted when the JVM exits, so the
		// code under test decodes a real image.
		File f = File.createTempFile(name, ".jpg");
		f.deleteOnExit();
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f.getPath();
	}

	static void touch(View v) {
		// A down and an up at the same point, 10 ms apart, make one tap.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** Scrolls the list to its end and pulls the footer up. */
	static void pullUp(Activity a, ListView list) {
		// Selecting the last row brings the end of the list into view before the pull.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		View view = a.findViewById(R.id.pull_refresh_view);
		long down = SystemClock.uptimeMillis();
		// The drag starts at y 400 and moves up in four steps, to 313, 225, 138 and 50, since 350
		// * i / 4 rounds down, then releases at 50.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 400, 0));
		for (int i = 1; i <= 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 50, 400 - 350 * i / 4, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		// Idling again runs whatever the release posted, such as the request for the next page.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
