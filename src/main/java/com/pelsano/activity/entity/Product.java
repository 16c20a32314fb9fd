/*
 * Groups a section title, an OrganizationAdapter row type and a list of department entries into
 * one Classify section, with an isSendIm flag that callers read directly from the public fields.
 */
package com.pelsano.activity.entity;

import com.pelsano.activity.adapter.OrganizationAdapter;

import java.util.List;

public class Product {

    public static class  Classify {

        public String title;  //头部. 部门: + 部门名字

        public OrganizationAdapter.ITEM_TYPE viewType; //cell的类型

        public List<OrganizationModel.DeptdataBean> itemList;//数据源

        public boolean isSendIm;

        /**
         * In this form the right-hand isSendIm is the field itself, so the flag keeps its default
         * false; only the four-argument constructor sets it.
         */
        public  Classify(String title , OrganizationAdapter.ITEM_TYPE viewType , List<OrganizationModel.DeptdataBean> itemList){
            this.title = title;
            this.isSendIm = isSendIm;
            this.itemList = itemList;
            this.viewType = viewType;
        }

        public  Classify(String title ,boolean  isSendIm, OrganizationAdapter.ITEM_TYPE viewType , List<OrganizationModel.DeptdataBean> itemList){
            this.title = title;
            this.isSendIm = isSendIm;
            this.itemList = itemList;
            this.viewType = viewType;
        }
    }
}
