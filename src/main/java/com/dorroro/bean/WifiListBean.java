/*
 * Gson maps the server's Data, Message and Status fields onto this response, and it reports
 * success through IBaseResponse. Because data() returns the object itself, HttpCallback passes the
 * whole bean on. After parsing, setKeyWord must run before search, since search matches against
 * the keyWord it fills in.
 */
package com.dorroro.bean;

import com.google.gson.annotations.SerializedName;
import com.dorroro.bean.SignAddressBean.DataBean;
import com.dorroro.callback.IBaseResponse;

import java.util.ArrayList;
import java.util.List;

public class WifiListBean implements IBaseResponse<WifiListBean>{
	@SerializedName("Data")
	public List<DataBean> Data;
	@SerializedName("Message")
	public String Message;
	@SerializedName("Status")
	public int Status;

	@Override
	public int code() {
		return Status;
	}

	@Override
	public String message() {
		return Message;
	}

	@Override
	public boolean isSuccess() {
		// A Status of exactly 1 counts as success; any other value sends HttpCallback to its
		// failure path.
		return code() == 1;
	}

	@Override
	public WifiListBean data() {
		return this;
	}

	/**
	 * Each item's search text is its Address followed by its Remark. A null Data list throws here.
	 */
	public void setKeyWord(){
		for (DataBean dataBean : Data) {
			dataBean.keyWord=dataBean.Address+dataBean.Remark;
		}
	}
	/**
	 * Returns a new list of the items whose keyWord contains keyName, keeping their order. The
	 * match is case-sensitive, a null input gives an empty list, and an item whose keyWord was
	 * never set throws.
	 */
	public static List<DataBean> search(List<DataBean> dataBeans,String keyName){
		List<DataBean> dataBeans1=new ArrayList<>();
		if (dataBeans!=null){
			for (DataBean dataBean : dataBeans) {
				if (dataBean.keyWord.contains(keyName)){
					dataBeans1.add(dataBean);
				}
			}
		}

		return dataBeans1;
	}
}
