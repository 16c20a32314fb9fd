/*
 * Robolectric tests drive the network-disk screens against a stubbed server. MainNetdiskActivity
 * hosts three tabs whose Intents the tests start by hand. The shared and personal disks list
 * folders from canned JSON, and UpLoadActivity posts the pictures gathered in the static Bimp.drr
 * list. Each test queues replies, acts on views, dialogs or toasts, and checks the parameters of
 * the recorded requests. Counter takes a snapshot of a method's call count so a test can wait for
 * the next call that an action sets off asynchronously. RoleId in the root listing decides whether
 * the shared disk allows creating, renaming and uploading.
 */
package com.pelsano.activity.gxyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelsano.activity.OaTestSupport;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.ContentActivity;
import com.pelsano.activity.activity.LoginActivity;
import com.pelsano.activity.photo.SelectPhotoActivity;
import com.pelsano.activity.pic.Bimp;
import com.pelsano.activity.wcdj.ViewPagerActivity;
import com.pelsano.server.OaServerStub.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.io.FileOutputStream;

/** The network disk (AppEn "Folder"): shared and personal folders, upload, delete and the download list. */
@RunWith(RobolectricTestRunner.class)
public class DiskJobsTest extends OaTestSupport {

    /**
     * RoleId is filled in by String.format: "1" lets the shared disk create, rename and upload,
     * and "0" refuses all three. The rows sit at positions 0 (folder 5), 1 (picture 6) and 2
     * (document 7).
     */
    private static final String ROOT = "{\"Status\":\"1\",\"RoleId\":\"%s\",\"Data\":["
            + row("5", "合同", "1", "", "folder") + "," + row("6", "a.png", "0", "/up/a.png", "png") + ","
            + row("7", "b.doc", "0", "/up/b.doc", "doc") + "]}";
    /**
     * The contents of folder 5: one text file with id 8.
     */
    private static final String INNER = "{\"Status\":\"1\",\"RoleId\":\"1\",\"Data\":["
            + row("8", "c.txt", "0", "/up/c.txt", "txt") + "]}";

    /**
     * Every row has Pid 0 and the same size and date; isFolder "1" marks a folder, and the icon
     * path is derived from the type.
     */
    private static String row(String id, String name, String isFolder, String path, String type) {
        return "{\"FolderId\":\"" + id + "\",\"Pid\":\"0\",\"FilesName\":\"" + name + "\",\"isFolder\":\"" + isFolder
                + "\",\"FilesPath\":\"" + path + "\",\"FolderSize\":\"1KB\",\"TypeName\":\"" + type
                + "\",\"FilesExtName\":\"/ico/" + type + ".png\",\"CreatDate\":\"2024-05-01\"}";
    }

    @Before
    public void setUp() {
        loggedIn();
    }

    /** MainNetdiskActivity as the home grid starts it (NewIndexUI.toPushActivity, AppEn "Folder"). */
    private MainNetdiskActivity openDisk() {
        Intent grid = gridIntent();
        return start(MainNetdiskActivity.class, grid);
    }

    private SharedNetdiskActivity openShared(String roleId) {
        // The shared tab asks for the root listing as soon as it starts, so the reply must be
        // queued first.
        server.reply("folderlist", String.format(ROOT, roleId));
        MainNetdiskActivity main = openDisk();
        assertEquals("TAB1", main.getTabHost().getCurrentTabTag());
        SharedNetdiskActivity shared = start(SharedNetdiskActivity.class, tabIntent(main, "TAB1"));
        // Waits for the initial listing so that tests begin with the three root rows shown.
        request("folderlist");
        return shared;
    }

    private PersonalNetdiskActivity openPersonal() {
        server.reply("myfolderlist", String.format(ROOT, "0"));
        MainNetdiskActivity main = openDisk();
        // Tapping the second tab button switches the host to TAB2.
        main.findViewById(R.id.tab_layout2).performClick();
        assertEquals("TAB2", main.getTabHost().getCurrentTabTag());
        PersonalNetdiskActivity personal = start(PersonalNetdiskActivity.class, tabIntent(main, "TAB2"));
        request("myfolderlist");
        return personal;
    }

    /**
     * The Intent a tab shows. Robolectric's TabHost does not run a TabActivity's embedded activities, so the tests
     * start the tab's Intent themselves.
     */
    private static Intent tabIntent(MainNetdiskActivity main, String tag) {
        TabHost.TabSpec spec = shadowOf(main.getTabHost()).getSpecByTag(tag);
        // A fresh Intent is built from the tab's content Intent, so the Intent the tab host holds
        // is not modified when the activity is started from it.
        return new Intent(((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent());
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.listview);
    }

    private static String rows(Activity a) {
        ListView lv = list(a);
        StringBuilder sb = new StringBuilder();
        // Every adapter row is concatenated with no headers skipped, so an empty list gives an
        // empty string.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            sb.append(texts(lv.getAdapter().getView(i, null, lv)));
        }
        return sb.toString();
    }

    /** Taps a row as the list does, with the row's own view (its tag holds the check box). */
    private static void tapRow(Activity a, int position) {
        ListView lv = list(a);
        View row = lv.getAdapter().getView(position, null, lv);
        // Both the position and the id are the row index.
        lv.performItemClick(row, position, position);
    }

    /** Waits for the next request of the method after the ones counted so far. */
    private Counter count(String method) {
        return new Counter(method);
    }

    private class Counter {
        final String method;
        final int before;

        Counter(String method) {
            this.method = method;
            // The snapshot is taken here, so a Counter must be made before the action that
            // triggers the call; made afterwards, a call that already happened would be counted
            // and next() would wait for one more.
            this.before = countOf(method);
        }

        Request next() {
            // Only a call beyond the snapshot ends the wait; settle then lets the screen process
            // the reply before the last call is returned.
            waitFor(() -> countOf(method) > before);
            settle();
            return server.last(method);
        }
    }

    private static <T extends View> T find(View root, Class<T> cls) {
        // Depth-first in child order, including the root itself; the first match wins.
        if (cls.isInstance(root)) return cls.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View findText(View root, String text) {
        // Matches the whole text exactly, not a substring.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types a name into the latest folder-name dialog and presses 确定. */
    private static void nameDialog(String name) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新建文件夹", shadowOf(d).getTitle().toString());
        // The dialog's first EditText is the name field.
        find(d.getWindow().getDecorView(), EditText.class).setText(name);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click so that the request or toast it starts is under way
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pressBack(Activity a) {
        // Only a key-down event is sent; the screens act on it without a key-up.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private File picture(String name, int color) throws Exception {
        // A 40 by 30 solid-colour PNG in the cache directory; each test uses its own file name.
        Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void browseSearchOpenFolderAndFilesOfTheSharedDisk() {
        SharedNetdiskActivity shared = openShared("1");
        assertEquals("7", server.last("folderlist").param("userid"));
        // An empty FolderId asks for the root.
        assertEquals("", server.last("folderlist").param("FolderId"));
        assertTrue(rows(shared), rows(shared).contains("合同") && rows(shared).contains("b.doc"));

        Counter search = count("folderlist");
        ((EditText) shared.findViewById(R.id.searchText)).setText("合");
        // Typing alone starts a search, sent as QueryStr.
        assertEquals("合", search.next().param("QueryStr"));

        server.reply("folderlist", INNER);
        Counter into = count("folderlist");
        // Row 0 is the folder 合同, so tapping it opens the folder instead of a viewer.
        tapRow(shared, 0);
        assertEquals("5", into.next().param("FolderId"));
        assertEquals("合同", ((TextView) shared.findViewById(R.id.head_title)).getText().toString());
        assertEquals("c.txt | 2024-05-01 | 1KB | ", rows(shared));

        server.reply("folderlist", String.format(ROOT, "1"));
        Counter up = count("folderlist");
        pressBack(shared);
        // At folder depth, back goes up to the root (an empty FolderId) instead of closing the
        // screen.
        assertEquals("", up.next().param("FolderId"));
        assertEquals("共享云盘", ((TextView) shared.findViewById(R.id.head_title)).getText().toString());

        // Drains Intents already started so that the next nextStarted() returns the one from the
        // tap.
        nextStartedClear();
        tapRow(shared, 1);
        Intent image = nextStarted();
        assertEquals(ViewPagerActivity.class.getName(), image.getComponent().getClassName());
        // A picture row opens the image pager with its FilesPath.
        assertEquals("/up/a.png", image.getStringExtra("urls"));
        tapRow(shared, 2);
        Intent file = nextStarted();
        assertEquals(ContentActivity.class.getName(), file.getComponent().getClassName());
        assertEquals("/up/b.doc", file.getStringExtra("url"));
        // A document row opens ContentActivity with its path and type 0.
        assertEquals(0, file.getIntExtra("type", -1));

        pressBack(shared);
        // At the root, back closes the screen.
        assertTrue(shared.isFinishing());
    }

    private void nextStartedClear() {
        // Keeps taking started Intents until none are left.
        while (nextStarted() != null) {
        }
    }

    @Test
    public void createAndRenameASharedFolder() {
        SharedNetdiskActivity shared = openShared("1");
        server.reply("createfolder", "{\"Status\":\"1\",\"Message\":\"ok\"}");
        shared.findViewById(R.id.newBtn).performClick();
        // Made before OK is pressed, because a successful create reloads the listing.
        Counter reload = count("folderlist");
        nameDialog("报告");
        Request r = request("createfolder");
        assertEquals("报告", r.param("FilesName"));
        assertEquals("", r.param("FolderId"));
        // An empty FolderId with ParentId 0 creates a folder at the root.
        assertEquals("0", r.param("ParentId"));
        assertEquals("folder", r.param("Extension"));
        reload.next();
        assertEquals("新建成功", ShadowToast.getTextOfLatestToast());

        shared.findViewById(R.id.edit_btn).performClick();
        tapRow(shared, 0);
        Counter rename = count("createfolder");
        // In edit mode with one row selected, the second tab button renames that row.
        shared.findViewById(R.id.tab_layout2).performClick();
        nameDialog("合同2024");
        r = rename.next();
        assertEquals("5", r.param("FolderId"));
        assertEquals("合同2024", r.param("FilesName"));

        // a new folder after the rename is created, not a second rename of that item
        Counter created = count("createfolder");
        shared.findViewById(R.id.newBtn).performClick();
        nameDialog("新的");
        // The rename target is not carried into the next create, which still sends an empty
        // FolderId.
        assertEquals("", created.next().param("FolderId"));
    }

    @Test
    public void folderChecksAndTheEditRight() {
        SharedNetdiskActivity shared = openShared("1");
        shared.findViewById(R.id.edit_btn).performClick();
        shared.findViewById(R.id.tab_layout2).performClick();
        // Rename with nothing selected is refused.
        assertEquals("请先选择！", ShadowToast.getTextOfLatestToast());
        tapRow(shared, 0);
        tapRow(shared, 1);
        shared.findViewById(R.id.tab_layout2).performClick();
        // Rename with two rows selected is refused, since only one item can be renamed.
        assertEquals("请选择一项！", ShadowToast.getTextOfLatestToast());

        shared.findViewById(R.id.newBtn).performClick();
        nameDialog("");
        assertEquals("请先输入文件夹名称", ShadowToast.getTextOfLatestToast());
        // Lets any queued work run, so the following null check proves no create request was sent.
        settle();
        assertNull(server.last("createfolder"));

        server.reply("createfolder", "{\"Status\":\"0\",\"Message\":\"exists\"}");
        shared.findViewById(R.id.newBtn).performClick();
        nameDialog("x");
        request("createfolder");
        // Status 0 is reported as a failed create.
        assertEquals("新建失败", ShadowToast.getTextOfLatestToast());

        SharedNetdiskActivity readOnly = openShared("0");
        // Clears earlier dialogs so the null check below sees only dialogs opened on the read-only
        // screen.
        ShadowAlertDialog.reset();
        readOnly.findViewById(R.id.newBtn).performClick();
        assertEquals("您没有权限进行此项操作", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        readOnly.findViewById(R.id.uploadBtn).performClick();
        assertEquals("您没有权限进行此项操作", ShadowToast.getTextOfLatestToast());
        // Each row's menu button opens a dialog listing actions; rename is refused there too
        // without the right.
        list(readOnly).getAdapter().getView(0, null, list(readOnly)).findViewById(R.id.imgBtn).performClick();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重命名").performClick();
        assertEquals("您没有权限进行此项操作", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteSharedItems() {
        SharedNetdiskActivity shared = openShared("1");
        server.reply("filedel", "{\"Status\":\"1\",\"Message\":\"ok\"}");
        shared.findViewById(R.id.edit_btn).performClick();
        // Entering edit mode relabels the edit button as cancel.
        assertEquals("取消", ((TextView) shared.findViewById(R.id.edit_btn)).getText().toString());
        shared.findViewById(R.id.tab_layout3).performClick();
        // Delete with nothing selected is refused.
        assertEquals("请先选择要删除的项！", ShadowToast.getTextOfLatestToast());

        tapRow(shared, 1);
        tapRow(shared, 2);
        // a cancelled delete leaves every row in place
        shared.findViewById(R.id.tab_layout3).performClick();
        // The negative button cancels the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(rows(shared), rows(shared).contains("a.png") && rows(shared).contains("b.doc"));
        shared.findViewById(R.id.tab_layout3).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定是否删除？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The selected ids are joined with commas in row order.
        assertEquals("6,7", request("filedel").param("id"));
        // Only the folder is left after a successful delete.
        assertEquals("合同 | 2024-05-01 | 1KB | ", rows(shared));

        shared.findViewById(R.id.edit_btn).performClick();
        // The edit button is pressed again before the row menu is used to delete the folder.
        list(shared).getAdapter().getView(0, null, list(shared)).findViewById(R.id.imgBtn).performClick();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
        Counter one = count("filedel");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("5", one.next().param("id"));
    }

    @Test
    public void sharedSearchShowsOnlyTheRowsOfTheLastText() {
        SharedNetdiskActivity shared = openShared("1");
        EditText search = (EditText) shared.findViewById(R.id.searchText);
        search.setText("合");
        search.setText("合同"); // typed on before the first reply came
        // Three calls in all: the first listing plus one per text change.
        waitFor(() -> countOf("folderlist") == 3);
        settle();
        // Three rows, the size of one reply, so an earlier search's reply did not add its rows to
        // the last one.
        assertEquals(3, list(shared).getAdapter().getCount());
    }

    @Test
    public void aRefusedPersonalDeleteShowsTheRowsAgain() {
        PersonalNetdiskActivity personal = openPersonal();
        server.reply("myfiledel", "{\"Status\":\"0\",\"Message\":\"no\"}");
        personal.findViewById(R.id.edit_btn).performClick();
        tapRow(personal, 1);
        personal.findViewById(R.id.tab_layout3).performClick();
        // Made before confirming because the personal disk reloads even after a refused delete.
        Counter reload = count("myfolderlist");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        reload.next();
        assertEquals("删除失败", toast());
        // The reload puts the refused row back on screen.
        assertTrue(rows(personal), rows(personal).contains("a.png"));
    }

    @Test
    public void uploadPicturesIntoAFolder() throws Exception {
        SharedNetdiskActivity shared = openShared("1");
        server.reply("folderlist", INNER);
        tapRow(shared, 0);
        request("folderlist");
        nextStartedClear();
        shared.findViewById(R.id.uploadBtn).performClick();
        Intent toUpload = nextStarted();
        assertEquals(UpLoadActivity.class.getName(), toUpload.getComponent().getClassName());
        // The open folder's id goes to the upload screen as FId.
        assertEquals("5", toUpload.getStringExtra("FId"));

        UpLoadActivity upload = start(UpLoadActivity.class, toUpload);
        android.widget.GridView grid = (android.widget.GridView) upload.findViewById(R.id.noScrollgridview);
        // Grid item 0 opens the photo picker.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent toPick = nextStarted();
        assertEquals(SelectPhotoActivity.class.getName(), toPick.getComponent().getClassName());

        SelectPhotoActivity pick = start(SelectPhotoActivity.class, toPick);
        pick.findViewById(R.id.add_photo).performClick();
        Intent system = shadowOf(pick).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, system.getAction());
        // Hands the picker the system chooser's result, a file Uri for a fresh picture.
        shadowOf(pick).receiveResult(system, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("p1.png", 0xff3366cc))));
        pick.findViewById(R.id.finish_btn).performClick();
        assertTrue(pick.isFinishing());
        // Bimp.drr is the static list of picked photo paths that the upload screen sends.
        assertEquals(1, Bimp.drr.size());

        server.reply("uploadmyfile", "{\"Status\":\"1\",\"Message\":\"上传成功\"}");
        upload.findViewById(R.id.btn_ok).performClick();
        // OK is disabled while the upload is in flight.
        assertFalse(upload.findViewById(R.id.btn_ok).isEnabled());
        Request r = request("uploadmyfile");
        assertEquals("POST", r.httpMethod);
        assertEquals("5", r.param("FolderId"));
        assertEquals("7", r.param("userid"));
        // The picture went in a multipart part named Pic1, for which the stub recorded a positive
        // value.
        assertTrue(r.files.get("Pic1") > 0);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // On success the screen reports result code 1, closes and empties Bimp.drr.
        assertEquals(1, shadowOf(upload).getResultCode());
        assertTrue(upload.isFinishing());
        assertTrue(Bimp.drr.isEmpty());
    }

    @Test
    public void aFailedUploadCanBeSentAgainWithEachPhotoInItsOwnPart() throws Exception {
        // The list is filled before the screen starts. The second picture is a larger bitmap so
        // that its part should not match the first.
        Bimp.drr.add(picture("p3.png", 0xff33cc33).getPath());
        Bitmap big = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        File p4 = new File(app.getCacheDir(), "p4.png");
        try (FileOutputStream out = new FileOutputStream(p4)) {
            big.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bimp.drr.add(p4.getPath());
        UpLoadActivity upload = start(UpLoadActivity.class, new Intent().putExtra("FId", "5").putExtra("number", 1));
        TextView ok = (TextView) upload.findViewById(R.id.btn_ok);
        String label = ok.getText().toString();
        ok.performClick(); // no reply set for uploadmyfile: HTTP 404
        request("uploadmyfile");
        // After a failed upload, OK is enabled again with its label restored, so the user can send
        // again.
        assertTrue(ok.isEnabled());
        assertEquals(label, ok.getText().toString());

        server.reply("uploadmyfile", "{\"Status\":\"1\",\"Message\":\"上传成功\"}");
        Counter sent = count("uploadmyfile");
        ok.performClick();
        Request r = sent.next();
        // Pic1 and Pic2 differ, so each photo went in its own part.
        assertFalse(r.files.toString(), r.files.get("Pic1").equals(r.files.get("Pic2")));
    }

    @Test
    public void browseAndSearchThePersonalDisk() {
        PersonalNetdiskActivity personal = openPersonal();
        assertEquals("个人云盘", ((TextView) personal.findViewById(R.id.head_title)).getText().toString());
        assertEquals("7", server.last("myfolderlist").param("userid"));
        assertTrue(rows(personal).contains("a.png"));

        Counter search = count("myfolderlist");
        ((EditText) personal.findViewById(R.id.searchText)).setText("b");
        // The personal disk searches the same way, through myfolderlist.
        assertEquals("b", search.next().param("QueryStr"));

        server.reply("myfolderlist", INNER);
        Counter into = count("myfolderlist");
        tapRow(personal, 0);
        assertEquals("5", into.next().param("FolderId"));
        // Inside folder 5 the single text file is row 0.
        assertEquals("c.txt | 2024-05-01 | 1KB | ", rows(personal));
        nextStartedClear();
        tapRow(personal, 0);
        // Tapping a file opens it by its FilesPath.
        assertEquals("/up/c.txt", nextStarted().getStringExtra("url"));
    }

    @Test
    public void createAndRenameAPersonalFolderWithoutTheEditRight() {
        PersonalNetdiskActivity personal = openPersonal();
        server.reply("createmyfolder", "{\"Status\":\"1\",\"Message\":\"ok\"}");
        personal.findViewById(R.id.newBtn).performClick();
        nameDialog("私人");
        Request r = request("createmyfolder");
        assertEquals("私人", r.param("FilesName"));
        // Created at the root, so ParentId is 0; the personal disk does not check RoleId.
        assertEquals("0", r.param("ParentId"));
        assertEquals("新建成功", ShadowToast.getTextOfLatestToast());

        // Row 2 is the document with id 7, renamed through its row menu.
        list(personal).getAdapter().getView(2, null, list(personal)).findViewById(R.id.imgBtn).performClick();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重命名").performClick();
        Counter rename = count("createmyfolder");
        nameDialog("c.doc");
        r = rename.next();
        assertEquals("7", r.param("FolderId"));
        assertEquals("c.doc", r.param("FilesName"));

        Counter created = count("createmyfolder");
        personal.findViewById(R.id.newBtn).performClick();
        nameDialog("新的");
        // As on the shared disk, a create after a rename sends an empty FolderId.
        assertEquals("", created.next().param("FolderId"));
    }

    @Test
    public void deletePersonalItems() {
        PersonalNetdiskActivity personal = openPersonal();
        server.reply("myfiledel", "{\"Status\":\"1\",\"Message\":\"ok\"}");
        personal.findViewById(R.id.edit_btn).performClick();
        tapRow(personal, 0);
        personal.findViewById(R.id.tab_layout3).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("5", request("myfiledel").param("id"));
        // A successful delete removes the folder row on screen.
        assertFalse(rows(personal).contains("合同"));

        personal.findViewById(R.id.all_btn).performClick(); // select all
        personal.findViewById(R.id.tab_layout3).performClick();
        Counter all = count("myfiledel");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Select-all picks both remaining rows, which are sent as 6,7.
        assertEquals("6,7", all.next().param("id"));
        // With every row deleted the list is empty.
        assertEquals("", rows(personal));
    }

    @Test
    public void anUploadToThePersonalDiskReloadsItAndARefusedOneStays() throws Exception {
        PersonalNetdiskActivity personal = openPersonal();
        nextStartedClear();
        personal.findViewById(R.id.uploadBtn).performClick();
        Intent toUpload = nextStarted();
        // The personal upload button passes number 2 to the upload screen.
        assertEquals(2, toUpload.getIntExtra("number", 0));
        Bimp.drr.add(picture("p2.png", 0xffcc3333).getPath());

        server.reply("uploadmyfile", "{\"Status\":\"0\",\"Message\":\"空间不足\"}");
        UpLoadActivity refused = start(UpLoadActivity.class, toUpload);
        refused.findViewById(R.id.btn_ok).performClick();
        request("uploadmyfile");
        // A refused upload shows the server's message.
        assertEquals("空间不足", ShadowToast.getTextOfLatestToast());
        assertFalse(refused.isFinishing());
        // The refused screen stays open and keeps the photo list for another try.
        assertEquals(1, Bimp.drr.size());

        server.reply("uploadmyfile", "{\"Status\":\"1\",\"Message\":\"上传成功\"}");
        UpLoadActivity upload = start(UpLoadActivity.class, toUpload);
        Counter sent = count("uploadmyfile");
        upload.findViewById(R.id.btn_ok).performClick();
        // Uploads from the personal root send an empty FolderId.
        assertEquals("", sent.next().param("FolderId"));
        assertTrue(upload.isFinishing());
        Counter reload = count("myfolderlist");
        // Delivering the upload screen's result back to the personal disk makes it reload its
        // listing.
        shadowOf(personal).receiveResult(toUpload, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
        reload.next();
    }

    @Test
    public void theDownloadListTabOpens() {
        server.reply("folderlist", String.format(ROOT, "1"));
        MainNetdiskActivity main = openDisk();
        main.findViewById(R.id.tab_layout3).performClick();
        assertEquals("TAB3", main.getTabHost().getCurrentTabTag());
        Intent tab = tabIntent(main, "TAB3");
        // TAB3 holds the download list.
        assertEquals(DownloadNetdiskActivity.class.getName(), tab.getComponent().getClassName());
        Activity download = start(DownloadNetdiskActivity.class, tab);
        assertEquals("下载列表", ((TextView) download.findViewById(R.id.head_title)).getText().toString());
    }

    @Test
    public void aRejectedSessionGoesToLoginAndANetworkFailureIsToldOf() {
        server.reply("folderlist", "{\"Status\":\"0\",\"Message\":\"登录已失效\"}");
        MainNetdiskActivity main = openDisk();
        start(SharedNetdiskActivity.class, tabIntent(main, "TAB1"));
        request("folderlist");
        assertEquals("登录已失效", ShadowToast.getTextOfLatestToast());
        Intent login = null;
        // Several Intents may have been started; the last one is kept and must be the login
        // screen.
        for (Intent i = nextStarted(); i != null; i = nextStarted()) login = i;
        assertNotNull(login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        start(PersonalNetdiskActivity.class, tabIntent(main, "TAB2")); // no reply set for myfolderlist: HTTP 404
        request("myfolderlist");
        // An HTTP failure is reported with a network toast, not the server's message.
        assertEquals("您的网络不给力呀", ShadowToast.getTextOfLatestToast());
    }
}
