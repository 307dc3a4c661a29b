/*
 * Exercises the station-detail jobs against the test back end: the detail page's info, prices and
 * dialling, favouriting and the favourites list, paged comment lists, adding a station with four
 * camera photos and a map point, and the help pages. Each screen is launched on its own from the
 * intent the previous screen started, so navigation is checked through those intents rather than a
 * running task stack. Requests the app sent are read back from the back end to check their
 * parameters. List adapters are also driven directly to check that a row reused for another item
 * drops the picture or line its previous item showed.
 */
package com.app.hpyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.app.hpyx.activity.AddStationActivity;
import com.app.hpyx.activity.AllCommentActivity;
import com.app.hpyx.activity.CollectionActivity;
import com.app.hpyx.activity.CommentListActivity;
import com.app.hpyx.activity.HelpContentActivity;
import com.app.hpyx.activity.HelpListActivity;
import com.app.hpyx.activity.HomeActivity;
import com.app.hpyx.activity.MapActivity;
import com.app.hpyx.activity.MyFindActivity;
import com.app.hpyx.activity.PileListActivity;
import com.app.hpyx.activity.StationDetailActivity;
import com.app.hpyx.activity.TabActivity1;
import com.app.hpyx.activity.TabActivity4;
import com.app.hpyx.adapter.AllCommentListAdapter;
import com.app.hpyx.adapter.CommentListAdapter;
import com.app.hpyx.adapter.MyFindListAdapter;
import com.app.hpyx.bean.CommentBean;
import com.app.hpyx.bean.MyFind;
import com.app.hpyx.presenter.CommentPresenter;
import com.app.hpyx.presenter.FavoritePresenter;
import com.app.hpyx.utils.HttpUtils;
import com.app.hpyx.view.LoadListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class StationDetailJobsTest extends AppTestBase {

    @Test
    public void stationDetailShowsInfoPricesSlotsGunsFirstCommentAndDialsTheStationPhone() {
        StationDetailActivity detail = launch(StationDetailActivity.class, detailIntent("1"));
        // Waits until the info block is visible and the price rows have text, since the page fills
        // itself from the back end after launch.
        waitFor(() -> detail.findViewById(R.id.relativeLayout5).getVisibility() == View.VISIBLE
                && texts(detail).contains("尖时段"));
        String shown = texts(detail);
        // Each entry is matched against the screen's collected text; entries with a newline expect
        // two adjacent texts, such as a time period over its price or a gun number over its free
        // count.
        for (String s : new String[]{"王府井大街充电站", "北京市东城区王府井大街88号地下停车场B1", "运营商: 京能充电",
                "免费停车", "尖时段\n1.20", "峰时段\n1.00", "平时段\n0.70", "谷时段\n0.40", "1\n空闲/共2", "2\n空闲/共2"}) {
            assertTrue(s, shown.contains(s));
        }
        assertTrue(((TextView) detail.findViewById(R.id.content)).getText().length() > 0);
        // Loading the page also asks whether the station is a favourite, using the id passed in
        // the poi extra.
        assertEquals("1", last("/favorite/is_favorite").get("station_id"));

        detail.findViewById(R.id.diallPhone).performClick();
        // The phone button starts ACTION_DIAL with a tel: uri, which opens the dialler with the
        // number rather than placing the call.
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:010-65120001"), dial.getData());
    }

    @Test
    public void favouriteFromDetailListItInMyFavouritesOpenItAndUnfavourite() throws Exception {
        login("13900000510");
        StationDetailActivity detail = launch(StationDetailActivity.class, detailIntent("3"));
        View star = detail.findViewById(R.id.rightImg1);
        // The star is clicked only after it becomes enabled.
        waitFor(star::isEnabled);
        star.performClick();
        waitFor(() -> "收藏电站成功！".equals(lastToast()));
        assertEquals("3", last("/favorite/add").get("station_id"));

        // Built through a controller rather than launched, so the same instance can later be
        // paused and resumed to make it fetch its list again.
        ActivityController<CollectionActivity> c =
                Robolectric.buildActivity(CollectionActivity.class, fromMine(R.id.myCollection)).setup();
        CollectionActivity list = c.get();
        waitFor(() -> texts(list).contains("前门大街充电站"));
        assertTrue(texts(list).contains("特来充"));
        ListView rows = list.findViewById(R.id.list);
        // The parking price on a row opens a dialog whose message is that station's parking rule.
        rows.getChildAt(0).findViewById(R.id.parkPrice).performClick();
        TextView parking = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals("前2小时免费，之后每小时6元", parking.getText().toString());

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        StationDetailActivity again = launch(StationDetailActivity.class, shadowOf(list).getNextStartedActivity());
        View star2 = again.findViewById(R.id.rightImg1);
        waitFor(star2::isEnabled);
        // Pointing HttpUtils.ROOTURL at a dead address makes this first unfavourite attempt fail;
        // the real url is restored before the retry, which must then succeed.
        HttpUtils.ROOTURL = deadUrl();
        star2.performClick();
        waitFor(star2::isEnabled); // a failed request gives the star back
        HttpUtils.ROOTURL = backend.url();
        star2.performClick();
        waitFor(() -> "取消已收藏电站！".equals(lastToast()));
        assertEquals("3", last("/favorite/rm").get("station_id"));
        // Pausing and resuming makes the favourites screen reload, and the list must now be empty.
        c.pause().resume();
        waitFor(() -> texts(list).contains("暂无收藏"));
        assertEquals(rows.getAdapter().getCount(), rows.getCount()); // the list was told its rows went

        // A recycled row bound to a station without flash guns hides the flash line.
        call(v -> new FavoritePresenter(v).add(app, "3"));
        // Station 3 is favourited again after the removal above and station 2 joins it, giving two
        // rows.
        call(v -> new FavoritePresenter(v).add(app, "2"));
        c.pause().resume();
        waitFor(() -> texts(list).contains("东单公园充电站"));
        // A fresh row is made for item 1, then passed back as the reused view for item 0, which is
        // the recycling case checked.
        View row = rows.getAdapter().getView(1, null, rows);
        rows.getAdapter().getView(0, row, rows);
        assertEquals(View.GONE, row.findViewById(R.id.linear1).getVisibility());
    }

    @Test
    public void allCommentsOfTheStationFromItsDetailArePaged() {
        StationDetailActivity detail = launch(StationDetailActivity.class, detailIntent("2"));
        View more = detail.findViewById(R.id.moreComment);
        waitFor(() -> more.getVisibility() == View.VISIBLE);
        more.performClick();
        AllCommentActivity all = launch(AllCommentActivity.class, shadowOf(detail).getNextStartedActivity());
        waitFor(() -> texts(all).contains("快充桩经常有人占着。"));
        assertTrue(texts(all).contains("停车每小时5元，充电还算方便。"));
        // This comment must be absent before paging, so the first request returned only part of
        // the station's comments.
        assertFalse(texts(all).contains("位置好找"));

        // The request count is taken before the scroll, so the wait notices the next-page request
        // however many list requests came before it.
        int asked = backend.requests("/comment/station_list").size();
        scrollToEnd(all.findViewById(R.id.list));
        waitFor(() -> backend.requests("/comment/station_list").size() > asked);
        Map<String, String> page2 = last("/comment/station_list");
        assertEquals("2", page2.get("station_id"));
        // The next page names the same station and a last_id other than 0, so it continues after
        // the first page instead of starting over.
        assertFalse("0".equals(page2.get("last_id")));

        // A recycled row bound to a comment without an avatar shows the default one.
        assertRecycledRowDropsPicture(new AllCommentListAdapter(comments(avatarUrl("all"), null), all),
                R.id.userImage, R.mipmap.touxiang);
    }

    @Test
    public void myCommentsArePaged() {
        login("13900000512");
        // Eleven comments, one more than a page, so the first page holds ten and paging must bring
        // the eleventh.
        for (int i = 0; i < 11; i++) {
            String content = "我的评论" + i;
            call(v -> new CommentPresenter(v).commit(app, "4", content));
        }

        CommentListActivity mine = launch(CommentListActivity.class, fromMine(R.id.myComment));
        waitFor(() -> texts(mine).contains("我的评论10"));
        LoadListView list = mine.findViewById(R.id.list);
        // The adapter counts one row beyond the comments, so subtracting one leaves the ten
        // comments of the first page.
        assertEquals(10, list.getAdapter().getCount() - 1);
        scrollToEnd(list);
        // After the scroll the eleventh comment arrives: 10 + 1 = 11.
        waitFor(() -> list.getAdapter().getCount() - 1 == 11);

        // An avatar still loading when memory is collected, or when its row is bound to a comment
        // without one, shows on its own row only.
        BaseAdapter rows = new CommentListAdapter(comments(avatarUrl("a"), null, avatarUrl("b")), mine);
        View row = rows.getView(0, null, null);
        ImageView avatar = row.findViewById(R.id.userImage);
        System.gc();                        // while the avatar still loads
        // Avatar a must still reach its row although a collection ran while it loaded.
        waitFor(() -> loaded(avatar, R.mipmap.touxiang));
        rows.getView(1, row, null);
        // Rebinding to the comment without an avatar must put the default picture back.
        assertEquals(R.mipmap.touxiang, resId(avatar));
        rows.getView(2, row, null);
        rows.getView(1, row, null);         // rebound while its avatar still loads
        // Item 2's avatar had started loading into the first row before it was rebound to item 1;
        // a second row loads that avatar to completion, and the first row must still show the
        // default.
        ImageView other = rows.getView(2, null, null).findViewById(R.id.userImage);
        waitFor(() -> loaded(other, R.mipmap.touxiang));
        assertEquals(R.mipmap.touxiang, resId(avatar));
    }

    @Test
    public void addStationWithFourPhotosAndAMapPointThenSeeItInMyFinds() throws Exception {
        login("13900000514");
        TabActivity1 tab = stationTab();
        tab.findViewById(R.id.gotoAddStation).performClick();
        ActivityController<AddStationActivity> ac =
                Robolectric.buildActivity(AddStationActivity.class, shadowOf(tab).getNextStartedActivity()).setup();
        AddStationActivity first = ac.get();
        // Waits for the screen's upload-key request, so the commit check below runs on a fully
        // started screen.
        waitFor(() -> !backend.requests("/file/get_upload_key").isEmpty());
        first.findViewById(R.id.commit).performClick();
        assertEquals("必须上传四张图片", lastToast());

        // Granted up front so the photo flow below is not stopped by a permission check.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int[] slots = {R.id.image1, R.id.image2, R.id.image3, R.id.image4};
        AddStationActivity add = first;
        for (int slot : slots) {
            add.findViewById(slot).performClick();
            // A photo slot opens a popup whose relativeLayout1 option starts the camera for a
            // result, with an EXTRA_OUTPUT uri for the picture.
            shadowOf(app).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.relativeLayout1).performClick();
            Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
            Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Writing the JPEG to that uri stands in for the camera, since Robolectric starts
            // none.
            try (OutputStream o = app.getContentResolver().openOutputStream(out)) {
                o.write(JPEG);
            }
            if (slot == R.id.image1) {
                add = ac.recreate().get(); // the system recreates the screen while the camera is open
            }
            // The result goes to the current instance; after image1 that is the recreated screen,
            // so the first photo must survive recreation to make four.
            shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        }
        View commit = add.findViewById(R.id.commit);
        // The form checks pictures, then name, then address, so each commit reports the first
        // field still missing.
        commit.performClick();
        assertEquals("请填写站名称", lastToast());
        ((EditText) add.findViewById(R.id.stationName)).setText("天安门东充电站");
        commit.performClick();
        assertEquals("请选择地址", lastToast());

        add.findViewById(R.id.gotoMap).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(103, pick.requestCode);
        MapActivity map = launch(MapActivity.class, pick.intent);
        View mapView = map.findViewById(R.id.map);
        // The first tap off-centre is followed by an idle so its address can resolve; the second
        // tap at the centre picks a new point whose address is not yet known.
        tap(mapView, mapView.getWidth() / 4f, mapView.getHeight() / 4f);
        shadowOf(Looper.getMainLooper()).idle();
        tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f);
        map.findViewById(R.id.locationConfig).performClick(); // before this point's address is known
        assertNull(shadowOf(map).getResultIntent().getStringExtra("address"));
        // Idling lets the centre point's address lookup finish, after which confirming finishes
        // the map with a full result.
        shadowOf(Looper.getMainLooper()).idle();
        map.findViewById(R.id.locationConfig).performClick();
        assertTrue(map.isFinishing());
        Intent picked = shadowOf(map).getResultIntent();
        // The picked result is handed back by hand because every screen here was launched on its
        // own.
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        String address = ((TextView) add.findViewById(R.id.gotoMap)).getText().toString();
        assertTrue(address, address.startsWith("北京市东城区"));

        // Uploads are counted before the final commit, so the four new ones belong to this
        // submission.
        int uploads = backend.requests("/upload").size();
        ((EditText) add.findViewById(R.id.remark)).setText("地面两个快充");
        commit.performClick();
        waitFor(() -> "提交成功".equals(lastToast()));
        assertTrue(add.isFinishing());
        assertEquals(uploads + 4, backend.requests("/upload").size());
        Map<String, String> sent = last("/find/add");
        assertEquals("天安门东充电站", sent.get("title"));
        // imgs joins the uploaded pictures with commas, one entry per photo.
        assertEquals(4, sent.get("imgs").split(",").length);
        assertEquals(picked.getStringExtra("lat"), sent.get("lat"));

        MyFindActivity finds = launch(MyFindActivity.class, fromMine(R.id.myFind));
        waitFor(() -> texts(finds).contains("天安门东充电站"));
        assertTrue(texts(finds).contains(address));

        // A recycled row bound to a find without pictures shows empty slots.
        MyFind four = (MyFind) ((ListView) finds.findViewById(R.id.list)).getAdapter().getItem(0);
        // The first find is the station just added, with four pictures, and an empty MyFind has
        // none.
        assertRecycledRowDropsPicture(new MyFindListAdapter(new ArrayList<>(Arrays.asList(four, new MyFind())), finds),
                R.id.image4, R.mipmap.tianjia_image);
    }

    @Test
    public void helpListsByTypeOneArticleInlineSeveralAsAList() {
        TabActivity1 tab = stationTab();
        tab.findViewById(R.id.helpBtn).performClick();
        HelpListActivity stationHelp = launch(HelpListActivity.class, shadowOf(tab).getNextStartedActivity());
        waitFor(() -> texts(stationHelp).contains("如何扫码充电"));
        ListView list = stationHelp.findViewById(R.id.list);
        // The station tab's help holds several articles and opens as a list; tapping the first
        // opens its content page.
        list.performItemClick(list.getChildAt(0), 0, 0);
        HelpContentActivity content = launch(HelpContentActivity.class, shadowOf(stationHelp).getNextStartedActivity());
        waitFor(() -> texts(content).contains("如何扫码充电"));
        assertTrue(texts(content).contains("扫描充电桩上的二维码"));

        tab.findViewById(R.id.gotoAddStation).performClick();
        AddStationActivity add = launch(AddStationActivity.class, shadowOf(tab).getNextStartedActivity());
        add.findViewById(R.id.rightImg1).performClick();
        HelpListActivity addHelp = launch(HelpListActivity.class, shadowOf(add).getNextStartedActivity());
        waitFor(() -> texts(addHelp).contains("拍摄4张电站照片"));
        // The add-station help holds one article, shown inline with the list hidden.
        assertEquals(View.GONE, addHelp.findViewById(R.id.list).getVisibility());

        StationDetailActivity detail = launch(StationDetailActivity.class, detailIntent("1"));
        detail.findViewById(R.id.rightImg2).performClick(); // the hidden reservation icon
        PileListActivity piles = launch(PileListActivity.class, shadowOf(detail).getNextStartedActivity());
        piles.findViewById(R.id.rightImg1).performClick();
        HelpListActivity pileHelp = launch(HelpListActivity.class, shadowOf(piles).getNextStartedActivity());
        waitFor(() -> texts(pileHelp).contains("预约可以取消吗"));
        assertTrue(texts(pileHelp).contains("预约帮助"));
    }

    // ------------------------------------------------------------------------------------------ helpers

    /** A tiny valid JPEG (1x1), what the camera writes. */
    private static final byte[] JPEG = android.util.Base64.decode("/9j/2wBDAAEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEB"
            + "AQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQH/wAALCAABAAEBAREA/8QAFAABAAAAAAAAAAAAAAAAAAAAAAD/xAAU"
            + "EAEAAAAAAAAAAAAAAAAAAAAAAP/aAAgBAQAAPwDSzyD/2Q==", android.util.Base64.DEFAULT);

    private TabActivity1 stationTab() {
        // Launches the 电桩 tab's content activity from a fresh home screen.
        return launch(TabActivity1.class, tabIntent("电桩"));
    }

    private Intent tabIntent(String tag) {
        // A fresh home screen on each call; its tab specs carry intents, so a tab's activity is
        // launched from that intent instead of being embedded.
        TabHost tabHost = launch(HomeActivity.class, new Intent(app, HomeActivity.class)).getTabHost();
        return shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getContentAsIntent();
    }

    /** The intent 我的 starts for one of its rows. */
    private Intent fromMine(int row) {
        TabActivity4 mine = launch(TabActivity4.class, tabIntent("我的"));
        // The row's click starts the screen whose intent is returned.
        mine.findViewById(row).performClick();
        return shadowOf(mine).getNextStartedActivity();
    }

    /** As the station list row, the marker popup and my favourites start the detail page. */
    private Intent detailIntent(String stationId) {
        return new Intent(app, StationDetailActivity.class).putExtra("poi", stationId);
    }

    /** Comments with these avatar urls (null: none). */
    private static List<CommentBean> comments(String... images) {
        // Only the avatar is set, and every other field keeps CommentBean's defaults.
        List<CommentBean> list = new ArrayList<>();
        for (String image : images) {
            CommentBean c = new CommentBean();
            c.setUser_image(image);
            list.add(c);
        }
        return list;
    }

    /** A picture the back end serves, at a url of its own so that no cached copy answers it. */
    private static String avatarUrl(String name) {
        // The query part differs per name while the file served stays the same.
        return backend.url() + "/files/advert.png?" + name;
    }

    /** Binds item 0 and waits for its picture, then binds the same row to item 1, which has none. */
    private static void assertRecycledRowDropsPicture(BaseAdapter rows, int image, int placeholder) {
        View row = rows.getView(0, null, null);
        ImageView picture = row.findViewById(image);
        // The row is reused only after the picture has replaced the placeholder, so a stale
        // picture would be visible.
        waitFor(() -> loaded(picture, placeholder));
        rows.getView(1, row, null);
        assertEquals(placeholder, resId(picture));
    }

    private static int resId(ImageView view) {
        // getCreatedFromResId gives the resource the drawable was made from, so a downloaded
        // picture reads differently from the placeholder's id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Whether a picture replaced the placeholder; moves the clock on, as Picasso hands loads over in timed batches. */
    private static boolean loaded(ImageView view, int placeholder) {
        SystemClock.sleep(100);
        return resId(view) != placeholder;
    }

    /** The user scrolls the list to its last row and lets go. */
    private static void scrollToEnd(ListView list) {
        // Reporting first visible 0 with all n rows visible out of n puts the last row on screen,
        // and the idle state plays the finger lifting; the list must itself be the scroll listener
        // or the casts throw ClassCastException.
        int n = list.getAdapter().getCount();
        ((AbsListView.OnScrollListener) list).onScroll(list, 0, n, n);
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart read as one tap rather than a drag or long
        // press.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
