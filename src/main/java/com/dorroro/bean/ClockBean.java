/*
 * Holds clock-in records kept locally in the ClockBean table and converts them for storage and
 * display. parseCursorToBean and getContentValues map ten fields to the table's columns and leave
 * userHeader out. The full constructor stamps a new record with the current time, the
 * UserInfoManager sign key and an upload result of "0". queryClock reads every stored record
 * through ClockBeanDbManger into maps flagged as offline. bitmabToBytes, readByte and readImage
 * convert between image files, the stored image string and bitmaps.
 */
package com.dorroro.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.abs.kit.KitCheck;
import com.abs.kit.KitLog;
import com.dorroro.UserInfoManager;
import com.dorroro.db.ClockBeanDbManger;
import com.pelsano.activity.utils.RegexValidateUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClockBean {

    private String remark;              //备注
    private String Longitude;           //经度
    private String latitude;            //纬度
    private String SignAddr;            //签到地址
    private String imageStr;            //图片
    private String userKey;             //用户标识
    private String signTime;
    private String path;
    private String upResult;            //上传状态（成功失败）
    private String failReason;          //失败原因
    private String userHeader;

    /**
     * Column keys shared by parseCursorToBean and getContentValues; USER_KEY stores userKey under
     * the column named user_id.
     */
    public static String REMARK = "remark";
    public static String LONGITUDE = "longitude";
    public static String LATITUDE = "latitude";
    public static String SIGN_ADDRESS = "SignAddr";
    public static String IMAGE_STR = "imageStr";
    public static String USER_KEY = "user_id";
    public static String SIGN_TIME = "sign_time";
    public static String SIGN_PATH = "sign_path";
    public static String UP_RESULT = "up_result";
    public static String FAIL_REASON = "fail_reason";
    public static String TABLE_CLOCK = "ClockBean";


    public static String getTableName(){
        return TABLE_CLOCK;
    }

    /**
     * Reads only the cursor's current row, which must carry all ten columns; userHeader has no
     * column and stays null.
     */
    public static ClockBean parseCursorToBean(Cursor cursor) {
        ClockBean data = new ClockBean();
        KitLog.e(cursor.getString(cursor.getColumnIndex(USER_KEY))+"===");
        data.setRemark(cursor.getString(cursor.getColumnIndex(REMARK)));

        data.setLongitude(cursor.getString(cursor.getColumnIndex(LONGITUDE)));
        data.setLatitude(cursor.getString(cursor.getColumnIndex(LATITUDE)));
        data.setSignAddr(cursor.getString(cursor.getColumnIndex(SIGN_ADDRESS)));
        data.setUserKey(cursor.getString(cursor.getColumnIndex(USER_KEY)));
        // The image column is read as a blob and rebuilt with the platform default charset; a null
        // value stays null.
        byte[] imageBytes = cursor.getBlob(cursor.getColumnIndex(IMAGE_STR));
        data.setImageStr(imageBytes == null ? null : new String(imageBytes));
        data.setSignTime(cursor.getString(cursor.getColumnIndex(SIGN_TIME)));
        data.setPath(cursor.getString(cursor.getColumnIndex(SIGN_PATH)));
        data.setUpResult(cursor.getString(cursor.getColumnIndex(UP_RESULT)));
        data.setFailReason(cursor.getString(cursor.getColumnIndex(FAIL_REASON)));
        return data;
    }

    /**
     * Writes upResult and failReason along with the record, so the upload state is kept in the
     * table.
     */
    public static ContentValues getContentValues(ClockBean userBean) {
        ContentValues values = new ContentValues();
        values.put(REMARK, userBean.getRemark());
        values.put(LONGITUDE, userBean.getLongitude());
        values.put(LATITUDE, userBean.getLatitude());
        values.put(SIGN_ADDRESS, userBean.getSignAddr());
        values.put(IMAGE_STR, userBean.getImageStr());
        values.put(USER_KEY, userBean.getUserKey());
        values.put(SIGN_TIME, userBean.getSignTime());
        values.put(SIGN_PATH, userBean.getPath());
        values.put(UP_RESULT, userBean.getUpResult());
        values.put(FAIL_REASON, userBean.getFailReason());
        return values;
    }


    public ClockBean() {
    }

    /**
     * signTime is the current epoch time in milliseconds written as decimal digits, and userKey is
     * whatever sign key UserInfoManager holds when the record is created.
     */
    public ClockBean(String remark, String longitude, String latitude, String signAddr, String imageStr,String path,String failReason) {
        this.remark = remark;
        Longitude = longitude;
        this.latitude = latitude;
        SignAddr = signAddr;
        this.imageStr = imageStr;
        this.signTime = System.currentTimeMillis()+"";
        this.userKey=UserInfoManager.getInstance().getSignKey();
        this.path = path;
        this.failReason = failReason;
        this.upResult ="0";
    }

    /**
     * 将图片文件解码后转换成PNG字节数组
     * @return
     */
    public static byte[] bitmabToBytes(String str) {
        // A path that RegexValidateUtil.isNull flags returns an empty array without reading any
        // file.
        if(RegexValidateUtil.isNull(str)){
            return new byte[0];
        }

        byte[] bResult = new byte[0];

        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 decodes at two bytes per pixel instead of four and keeps no alpha, so
        // transparent areas come out opaque.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        //解析图片
        Bitmap bitmap = BitmapFactory.decodeFile(str, options);
        // decodeFile gives null for a missing or undecodable file, and that also yields the empty
        // array.
        if (bitmap == null) {
            return bResult;
        }

        //输出流的初始容量
        int size = bitmap.getWidth() * bitmap.getHeight() * 4;

        //创建一个byte输出流
        ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
        // The stream was sized at four bytes per pixel, e.g. 100 by 50 pixels gives 20000 bytes;
        // it still grows if the PNG output is larger.
        try {
            // PNG is lossless, so the quality argument 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

            bResult = baos.toByteArray();

        } catch (Exception e) {
            // A compression failure returns the empty array, and the finally block still recycles
            // the bitmap and closes the stream.
            return bResult;
        } finally {
            try {
                // The bitmap's pixels are freed here, after toByteArray has already copied the
                // bytes out.
                bitmap.recycle();
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bResult;
    }

    /**
     * An empty or null header is returned unchanged; anything else gets UserInfoManager's image
     * base as a prefix, e.g. base "img/" and "u1.png" give "img/u1.png".
     */
    public String getUserHeader() {
        if(KitCheck.isEmpty(userHeader)){
            return userHeader;
        }
        String openUrl = UserInfoManager.getInstance().imageUrl();
        return  openUrl +userHeader ;
    }

    public void setUserHeader(String userHeader) {
        this.userHeader = userHeader;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * 查询本地保存的打卡数据并加入列表
     */
    public static void queryClock(List<Map<String,String>> data){
        // Appends to the caller's list, which must accept additions; nothing is added when the
        // query returns null or no rows.
        List<ClockBean> clock = ClockBeanDbManger.getInstance().queryAll();
        if(clock != null && clock.size()>0){
            for (ClockBean clockBean : clock){
                Map<String,String > map = new HashMap<>();
                map.put("Address", clockBean.getSignAddr());// 地址，定位信息
                map.put("SignTime", clockBean.getSignTime());
                map.put("Remark", clockBean.getRemark());
                map.put("PicPath",clockBean.getImageStr());
                map.put("Longitude",clockBean.getLongitude());
                map.put("latitude",clockBean.getLatitude());
                // Every map gets "1" here; PicPath holds the stored imageStr, while path holds the
                // separate path field.
                map.put("isOffOnline","1"); //是否为离线打卡
                map.put("path",clockBean.getPath());
                data.add(map);
            }
        }
    }
    /**
     * 从一个ClockBean对象中读取出Byte数据
     * @param sign
     * @return
     */
    public static byte[] readByte(ClockBean sign) {
        byte[] byteImg = null;
        if (sign != null) {
            // Encodes with the platform default charset, matching the decode in parseCursorToBean;
            // a null imageStr on a non-null bean throws NullPointerException.
            byteImg = sign.getImageStr().getBytes();
        }
        return byteImg;
    }

    public static Bitmap readImage(byte[] imgData) {
        // imgData must be non-null; BitmapFactory returns null when the bytes are not a decodable
        // image.
        Bitmap bmp = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
        return bmp;
    }

    public String getSignTime() {
        return signTime;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getSignAddr() {
        return SignAddr;
    }

    public void setSignAddr(String signAddr) {
        SignAddr = signAddr;
    }

    public String getImageStr() {
        return imageStr;
    }

    public void setImageStr(String imageStr) {
        this.imageStr = imageStr;
    }

    public String getUpResult() {
        return upResult;
    }

    public void setUpResult(String upResult) {
        this.upResult = upResult;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    @Override
    public String toString() {
        // The output includes the whole imageStr, so logging it can print a very long string.
        return "ClockBean{" +
                "remark='" + remark + '\'' +
                ", Longitude='" + Longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", SignAddr='" + SignAddr + '\'' +
                ", imageStr='" + imageStr + '\'' +
                ", userKey='" + userKey + '\'' +
                ", signTime='" + signTime + '\'' +
                ", path='" + path + '\'' +
                ", upResult='" + upResult + '\'' +
                ", failReason='" + failReason + '\'' +
                ", userHeader='" + userHeader + '\'' +
                '}';
    }
}
