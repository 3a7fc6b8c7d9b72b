/*
 * Drives the agent's policy list against server data seeded by issue(). The tests log in, put
 * policies and their enquiries into the server's QuoteStore and open MyInsPolicyActivity through
 * openList(). They then check the rows, filtering by search, the detail screen, binding an album
 * from a long press, the policies listed from an album, the empty list and a failing quote lookup.
 * The helpers rows(), text() and texts() read what the screens show; texts() flattens a whole view
 * tree into one string so the detail can be matched by substring. Album binding state lives in
 * AlbumServer's albums map and in the local AlbumDBAdapter, and both are seeded before the album
 * manager is opened.
 */
package com.draberia.exhihall.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.altalix.imgmgr.activity.DocImageActivity;
import com.altalix.imgmgr.activity.ImageMgrActivity;
import com.altalix.imgmgr.db.AlbumDBAdapter;
import com.altalix.imgmgr.model.AlbumVOModel;
import com.altalix.insforms.InsEditText;
import com.draberia.exhihall.AppTest;
import com.draberia.exhihall.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.server.AlbumServer;
import standin.server.QuoteStore;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The agent's issued policies, their detail and the album bound to one. */
public class PolicyListTest extends AppTest {

    @Test
    public void listFilterDetailAndAlbumBinding() throws Exception {
        login();
        // Two policies with distinct enquiries; the second, P2 with enquiry E2, is the one later
        // filtered to, opened and bound to an album.
        issue("P1", "E1", "李四", "粤A11111", "2400.00");
        issue("P2", "E2", "王五", "粤B22222", "3100.00");
        MyInsPolicyActivity list = openList();
        // Both rows are already there because openList returns only once the list's progress bar
        // is no longer VISIBLE.
        assertEquals(2, rows(list).getChildCount());

        list.findViewById(R.id.btn_search).performClick();
        // Searching by the second insured's name should leave only P2's row once the search screen
        // returns to the list.
        QuoteListSearchActivity search = host.waitFor(QuoteListSearchActivity.class, 5000);
        ((InsEditText) search.findViewById(R.id.ins_label_Name)).getEditText().setText("王五");
        search.findViewById(R.id.btn_ensure).performClick();
        host.waitFor(MyInsPolicyActivity.class, 5000);
        // The list reloads asynchronously after the search screen closes, so the row count is
        // polled rather than read once.
        host.until("one policy", 5000, () -> rows(list).getChildCount() == 1);
        View row = rows(list).getChildAt(0);
        // The row's name view carries a label prefix in front of the insured name.
        assertEquals("被保人：王五", text(row, R.id.tv_name));

        row.findViewById(R.id.l_quote_row).performClick();
        InsPolicyDetailActivity detail = host.waitFor(InsPolicyDetailActivity.class, 5000);
        // The detail's common-info container is filled only after the quote is fetched, hence the
        // wait for its first child.
        ViewGroup info = (ViewGroup) detail.findViewById(R.id.linear_policy_common_info);
        host.until("the detail", 5000, () -> info.getChildCount() > 0);
        // texts joins every TextView with no separator, so a label and its value read as one
        // string, which is the form of each fragment below.
        String shown = texts(info);
        // Each fragment comes from what issue() put into E2's enquiry: the name, the plate, the
        // brand, the damage item's name and maxpay, and the total built from the premium argument.
        for (String sent : new String[] {"被保险人姓名王五", "车牌号码粤B22222", "车辆品牌丰田", "机动车损失保险", "100000",
                "保费合计￥3100.00元"}) {
            assertTrue(sent + " in " + shown, shown.contains(sent));
        }
        // the tabs are in the left bar, which a swipe to the right brings out
        View vehicleTab = detail.findViewById(R.id.button_vehicle);
        // The vehicle tab starts hidden inside the collapsed left bar.
        assertFalse(vehicleTab.isShown());
        long now = SystemClock.uptimeMillis();
        // Down, move and up run from x=10 to x=390 at the same y over 100 ms and share one
        // downTime, so they form a single rightward swipe that opens the bar.
        detail.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
        detail.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 200, 300, 0));
        detail.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 390, 300, 0));
        assertTrue(vehicleTab.isShown());
        // Finishing the detail returns to the list, where the long press below takes place.
        detail.finish();

        // an album the agent made earlier, and an older album bound to the same policy
        AlbumServer albums = server.part(AlbumServer.class);
        // ALB0 is already bound to enquiry E2 with biz type CXTB; binding another album to this
        // policy must take that bind away, as the assertions at the end check.
        albums.albums.put("ALB0", new JSONObject().put("ALBUMID", "ALB0").put("BINDS", new JSONArray()
                .put(new JSONObject().put("BIZTYPE", "CXTB").put("bizTypeNew", "enquiry").put("bizNo", "E2"))));
        // ALB1 belongs to the logged-in agent through CREUSER and starts with no binds.
        albums.albums.put("ALB1", new JSONObject().put("ALBUMID", "ALB1").put("ALBUMNAME", "粤B22222 王五")
                .put("CREUSER", appCenter.eid).put("IMAGELIST", new JSONArray()).put("BINDS", new JSONArray()));
        // The album manager also reads the local album table, so ALB1 is inserted through
        // AlbumDBAdapter with the same id, name and user, and the adapter is closed after the
        // insert.
        AlbumVOModel album = new AlbumVOModel();
        album.setAlbumId("ALB1");
        album.setAlbumName("粤B22222 王五");
        album.setUser(appCenter.eid);
        AlbumDBAdapter db = AlbumDBAdapter.getDBAdapterInstance(app);
        db.insertAlbumItem(album);
        db.close();

        host.waitFor(MyInsPolicyActivity.class, 5000);
        // a finger held on the row brings up the menu only, not the detail as well
        View quoteRow = row.findViewById(R.id.l_quote_row);
        // Down and up share one downTime and are 800 ms of looper time apart, long enough for a
        // long press; the check that the list is still on top shows the release did not also open
        // the detail.
        long down = SystemClock.uptimeMillis();
        quoteRow.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        host.run(800);
        quoteRow.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        host.run(300);
        assertEquals(MyInsPolicyActivity.class, host.top().getClass());
        // Item 1 of the long-press menu is chosen and confirmed, which opens the album manager for
        // this policy with its home bar hidden.
        shadowOf(latestAlert()).clickOnItem(1);
        latestAlert().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ImageMgrActivity mgr = host.waitFor(ImageMgrActivity.class, 5000);
        assertFalse(mgr.findViewById(R.id.ll_home).isShown());
        ListView albumRows = (ListView) mgr.findViewById(R.id.list_image_mgr);
        // Waits for at least two children and binds through the right button of the second one,
        // the row the assertions below expect to be ALB1.
        host.until("the album", 5000, () -> albumRows.getChildCount() > 1);
        albumRows.getChildAt(1).findViewById(R.id.btn_right_button).performClick();
        host.waitFor(MyInsPolicyActivity.class, 5000);
        // Binding ends back on the list with the success toast.
        host.until("bound", 5000, () -> "关联影像成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The bind to E2 has moved: ALB0 has none left, and ALB1 holds exactly one, to E2.
        assertEquals(0, albums.albums.get("ALB0").getJSONArray("BINDS").length());
        JSONArray binds = albums.albums.get("ALB1").getJSONArray("BINDS");
        assertEquals(1, binds.length());
        assertEquals("E2", binds.getJSONObject(0).getString("bizNo"));
    }

    @Test
    public void albumListsEachPolicyItIsLinkedTo() throws Exception {
        login();
        issue("P1", "E1", "李四", "粤A11111", "2400.00");
        issue("P2", "E2", "王五", "粤B22222", "3100.00");
        issue("P3", "E3", "赵六", "粤C33333", "2800.00");
        issue("P4", "E4", "孙七", "粤D44444", "2600.00");
        AlbumServer albums = server.part(AlbumServer.class);
        // Each entry is an album id followed by the enquiries it is bound to, so the list must
        // show link.length - 1 rows: 3 for ALB3 and 1 for ALB4.
        String[][] links = {{"ALB3", "E1", "E2", "E3"}, {"ALB4", "E4"}};
        for (String[] link : links) {
            JSONArray binds = new JSONArray();
            for (int i = 1; i < link.length; i++) {
                binds.put(new JSONObject().put("BIZTYPE", "CXTB").put("bizTypeNew", "enquiry").put("bizNo", link[i]));
            }
            // Each album also gets a multiInfo bind to MQ1; the asserted counts equal the number
            // of CXTB enquiry binds, so this extra bind adds no row.
            albums.albums.put(link[0], new JSONObject().put("ALBUMID", link[0]).put("IMAGELIST", new JSONArray())
                    .put("BINDS", binds.put(new JSONObject().put("bizTypeNew", "multiInfo").put("bizNo", "MQ1"))));

            // the album → 更多 → 关联的保单
            DocImageActivity album = (DocImageActivity) host.start(new Intent(app, DocImageActivity.class)
                    .putExtra(DocImageActivity.EXTRA_ALBUMD_ID, link[0])
                    .putExtra(DocImageActivity.EXTRA_ACTION_NAME, DocImageActivity.ACTION_STATE_VIEW));
            album.findViewById(R.id.btn_more).performClick();
            // Item 0 of the album's more menu opens the list of linked policies.
            shadowOf(latestAlert()).clickOnItem(0);
            MyInsPolicyActivity list = host.waitFor(MyInsPolicyActivity.class, 5000);
            host.until("the linked policies", 5000, () -> rows(list).getChildCount() == link.length - 1);
            // After the count is first reached, another 300 ms runs and the count is asserted
            // again, so rows arriving late would fail the test.
            host.run(300);
            assertEquals(link.length - 1, rows(list).getChildCount());
            // Both screens are finished and the host stepped before the next pass opens its own
            // album and list.
            list.finish();
            album.finish();
            host.step();
        }
    }

    @Test
    public void noPolicies() throws Exception {
        login();
        MyInsPolicyActivity list = openList();
        // With nothing issued, the no-data tip appears, no rows are added and the more button
        // stays INVISIBLE rather than GONE.
        host.until("the no-data tip", 5000,
                () -> list.findViewById(R.id.search_result_nodata).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(list).getChildCount());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.btn_search_more_ins).getVisibility());
    }

    @Test
    public void quoteGetErrorIsShown() throws Exception {
        login();
        // The next QUOTE/Get answer is a 500 with this message; the detail screen, opened directly
        // by intent for enquiry E9, must show that message in its dialog.
        server.answerNext("QUOTE/Get", StandInServer.error(500, "投保单查询失败"));
        host.start(new Intent(app, InsPolicyDetailActivity.class).putExtra("bizTransactionId", "E9")
                .putExtra("uuid", appCenter.eid).putExtra("type", "busi"));
        host.until("the error", 5000, () -> "投保单查询失败".equals(dialogMessage()));
    }

    /**
     * Starts the list by its action string and returns once the progress bar is no longer VISIBLE,
     * after the first search has finished.
     */
    private MyInsPolicyActivity openList() {
        host.start(new Intent("com.draberia.action.fhbx.MyInsPolicyActivity"));
        MyInsPolicyActivity list = host.waitFor(MyInsPolicyActivity.class, 5000);
        host.until("the search", 5000, () -> list.findViewById(R.id.pb_quote_list_ins).getVisibility() != View.VISIBLE);
        return list;
    }

    /**
     * The container that receives one child per policy row, so its child count is the row count.
     */
    private static ViewGroup rows(MyInsPolicyActivity list) {
        return (ViewGroup) list.findViewById(R.id.l_quote_layout_ins);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first join of the text of every TextView under the view, with no separators; a view
     * that is neither a TextView nor a ViewGroup adds an empty string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        // The instanceof test sits in the loop condition, so a view that is not a group ends the
        // loop before any cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** An issued commercial policy of the agent, with what was sent at quote time in its enquiry. */
    private void issue(String id, String enquiryId, String name, String plate, String premium) throws Exception {
        // The policy and its enquiry go into store.policies and store.enquiries under their own
        // ids; the policy points to its enquiry through bizTransactionId and belongs to the agent
        // through uuid set to appCenter.eid.
        QuoteStore store = server.part(QuoteStore.class);
        // Effect, expiry and creation dates are all the current time in this format.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        store.policies.put(id, new JSONObject().put("id", id).put("uuid", appCenter.eid)
                .put("bizTransactionId", enquiryId).put("policyCode", "PDAA" + id).put("insureType", "02")
                .put("insuredName", name).put("carInstance", new JSONObject().put("carLicense", plate))
                .put("insCompanyId", "PICC").put("effectDate", now).put("expiryDate", now).put("dateCreated", now));
        // One person serves as insured, applicant, beneficiary and vehicle owner.
        JSONObject person = new JSONObject().put("personName", name).put("gender", "1")
                .put("credential", new JSONObject().put("certType", "1").put("certNumber", "440101199001011234"));
        // The lists are wrapped as {row: ...} objects; the two insured items are priced 1500.00
        // and 900.00, while the premium that is shown is the premium argument, not their sum.
        JSONObject quoteInfo = new JSONObject()
                .put("insuredPersonInfoList", new JSONObject().put("row", person))
                .put("applicantInfo", person)
                .put("beneficiariyPersonInfoList", new JSONObject().put("row", person))
                .put("vehicleInfo", new JSONObject().put("plateNumber", plate).put("vin", "LVSHCAMB1CE000001")
                        .put("engineNo", "E000001").put("ownerInfo", person)
                        .put("vehicleModelInfo", new JSONObject().put("brand", "丰田").put("modelName", "卡罗拉")))
                .put("insureConfig", new JSONObject().put("insureItems", new JSONObject().put("row", new JSONArray()
                        .put(new JSONObject().put("code", "VehicleDemageIns").put("name", "机动车损失保险")
                                .put("maxpay", "100000").put("price", "1500.00"))
                        .put(new JSONObject().put("code", "ThirdPartyIns").put("name", "第三者责任保险")
                                .put("maxpay", "500000").put("price", "900.00")))));
        // The enquiry is Finished and carries the same quoteInfo twice, at the top and inside
        // insureResult.insureData.quoteResult, with the premium as both business and total price.
        store.enquiries.put(enquiryId, new JSONObject().put("id", enquiryId).put("companyId", "PICC")
                .put("currentState", "Finished").put("quoteInfo", quoteInfo)
                .put("insureResult", new JSONObject().put("businessInsPropNum", "TDAA" + id)
                        .put("insureData", new JSONObject()
                                .put("quoteResult", new JSONObject().put("bussPrice", premium)
                                        .put("totalPrice", premium).put("quoteInfo", quoteInfo)))));
    }
}
