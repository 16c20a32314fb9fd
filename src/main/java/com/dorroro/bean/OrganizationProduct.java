/*
 * Groups a titled section of PhoneBookBean.DataBean items with the OrganizationNAdapter view type
 * used to show it and a flag for sending to IM.
 */
package com.dorroro.bean;

import com.dorroro.adapter.OrganizationNAdapter;

import java.util.List;

/**
 * Description: 产品类
 */
public class OrganizationProduct {

    public static class Classify {
        public String title;
        public boolean isSendIm;
        public OrganizationNAdapter.ITEM_TYPE viewType;
        public List<PhoneBookBean.DataBean> itemList;

        /**
         * Same as the four-argument constructor, with isSendIm fixed to false.
         */
        public Classify(String title, OrganizationNAdapter.ITEM_TYPE viewType, List<PhoneBookBean.DataBean> itemList) {
            this.title = title;
            this.isSendIm = false;
            // The list is kept by reference, so later changes by the caller show up in this
            // section.
            this.itemList = itemList;
            this.viewType = viewType;
        }

        public Classify(String title, boolean isSendIm, OrganizationNAdapter.ITEM_TYPE viewType, List<PhoneBookBean.DataBean> itemList) {
            this.title = title;
            this.isSendIm = isSendIm;
            this.itemList = itemList;
            this.viewType = viewType;
        }
    }


}
