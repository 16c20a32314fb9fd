/*
 * Checks the shared base layers against a stubbed server and the local database. Setting the
 * server address in UserInfoManager produces the base, request and image URLs. HttpUtil with an
 * HttpCallback sends a call to one of two callbacks, and the test waits for whichever fires. Two
 * table managers are tested: the account table replaces a row when the same account is inserted
 * again, and the app table, filled from the server's list, keeps the user's choices. Rows written
 * by one test stay visible to the later calls within that test.
 */
package com.dorroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.dorroro.bean.AccountBean;
import com.dorroro.bean.CommenBean;
import com.dorroro.bean.MaopAppBean;
import com.dorroro.callback.HttpCallback;
import com.dorroro.db.MaopAccountManager;
import com.dorroro.db.MaopAppBeanManager;
import com.pelsano.activity.OaTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What every screen rests on: the server address, the typed HTTP callback, the local account and app tables. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest extends OaTestSupport {

    @Test
    public void serverAddressIsNormalisedAndEmptyIsIgnored() {
        UserInfoManager m = UserInfoManager.getInstance();
        m.baseUrl("oa.example.com:8080");
        assertEquals("http://oa.example.com:8080/", m.baseUrl());
        assertEquals("http://oa.example.com:8080//api/APP2.0.aspx?", m.requestUrl());
        assertEquals("oa.example.com:8080", m.imageUrl());
        // An empty address is ignored, so the address set just above stays in place.
        m.baseUrl("");
        assertEquals("http://oa.example.com:8080/", m.baseUrl());
    }

    /**
     * Fields stay null until a callback fires; code is an Integer so that null can mean "no
     * failure yet" as opposed to a code of 0.
     */
    static class Outcome {
        CommenBean ok;
        Integer code;
        String error;
    }

    /**
     * Sends a checkUser request with UserId 7 and blocks in waitFor until either onSuccess or
     * onFailure has filled the Outcome.
     */
    private Outcome call(String url) {
        Outcome o = new Outcome();
        RequestParams params = new RequestParams();
        params.put("method", "checkUser");
        params.put("UserId", "7");
        HttpUtil.get(url, params, new HttpCallback<CommenBean>() {
            @Override
            public void onSuccess(CommenBean bean) {
                o.ok = bean;
            }

            @Override
            public void onFailure(int code, String error) {
                o.code = code;
                o.error = error;
            }
        });
        // The request finishes on another thread, so the test polls rather than reading the fields
        // right after get returns.
        waitFor(() -> o.ok != null || o.code != null);
        return o;
    }

    @Test
    public void httpCallbackSplitsSuccessRejectionAndTransportErrors() {
        String url = UserInfoManager.getInstance().requestUrl();
        // Status 1 reaches onSuccess with the parsed bean, and the sent UserId reaches the stub
        // unchanged.
        server.reply("checkUser", "{\"Status\":1,\"Message\":\"ok\"}");
        assertEquals("ok", call(url).ok.Message);
        assertEquals("7", server.last("checkUser").param("UserId"));

        // Status 0 is a refusal: onFailure gets code 0 and the server's Message as the error text.
        server.reply("checkUser", "{\"Status\":0,\"Message\":\"登录已失效\"}");
        Outcome rejected = call(url);
        assertEquals(Integer.valueOf(0), rejected.code);
        assertEquals("登录已失效", rejected.error);

        // A body that is not JSON and a port with nothing listening both end in onFailure with
        // code -1.
        server.reply("checkUser", "<html>not json</html>");
        assertEquals(Integer.valueOf(-1), call(url).code);

        Outcome down = call("http://127.0.0.1:1/api/APP2.0.aspx?");
        assertEquals(Integer.valueOf(-1), down.code);
    }

    @Test
    public void accountTableUpsertsByAccountKey() {
        MaopAccountManager accounts = MaopAccountManager.getInstance();
        // The second insert differs from the first only in company name and JSON, so it replaces
        // that row. Together with the third account this leaves 2 rows, and the newer name is the
        // one kept.
        accounts.insertAccount(new AccountBean("甲公司", "http://a", "E1", "7", "G1", "{}"));
        accounts.insertAccount(new AccountBean("甲公司(新)", "http://a", "E1", "7", "G1", "{\"x\":1}"));
        accounts.insertAccount(new AccountBean("乙公司", "http://b", "E2", "8", "G2", "{}"));
        List<AccountBean> all = accounts.queryAll();
        assertEquals(2, all.size());
        assertTrue(all.stream().anyMatch(a -> "甲公司(新)".equals(a.getCompanyName())));
        // Deleting by the first row's USER_ID leaves only the other account.
        accounts.delete(AccountBean.USER_ID + "=?", new String[]{all.get(0).getUserId()});
        assertEquals(1, accounts.queryAll().size());
    }

    @Test
    public void appTableKeepsChosenAppsPerServerAndDropsRemovedOnes() {
        MaopAppBeanManager apps = MaopAppBeanManager.getInstance();
        apps.insertAppBean(new ArrayList<>(Arrays.asList(app("Mail", "0"), app("News", "1"))));
        MaopAppBean.DataBean mail = apps.queryOne(MaopAppBean.APP_EN + "=?", new String[]{"Mail"});
        mail.IsDefault = "1";
        // The user marks Mail as default. The next server list still carries Mail with IsDefault
        // "0", yet the stored row keeps "1", and News, which is absent from that list, is removed.
        apps.updata(mail);
        // the server's list again, without News: Mail keeps the user's choice, News goes
        apps.insertAppBean(new ArrayList<>(Arrays.asList(app("Mail", "0"))));
        // Rows are filtered by APP_STATUS equal to the current request URL, so only this server's
        // apps are counted.
        List<MaopAppBean.DataBean> stored = apps.query(MaopAppBean.APP_STATUS + "=?",
                new String[]{UserInfoManager.getInstance().requestUrl()});
        assertEquals(1, stored.size());
        assertEquals("1", stored.get(0).IsDefault);
    }

    /**
     * Builds an enabled app whose English and display names are both en.
     */
    private static MaopAppBean.DataBean app(String en, String isDefault) {
        MaopAppBean.DataBean b = new MaopAppBean.DataBean();
        b.AppEn = en;
        b.AppName = en;
        b.IsDefault = isDefault;
        b.IsEnable = "1";
        return b;
    }
}
