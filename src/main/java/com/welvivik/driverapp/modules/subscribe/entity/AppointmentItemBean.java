package com.welvivik.driverapp.modules.subscribe.entity;

import java.util.List;

/**
 * The items a booking can name (queryCommonParamList): type 1 maintenance items, type 2 repair
 * items.
 */
public class AppointmentItemBean {
    private List<ItemBean> list;

    public List<ItemBean> getList() {
        return list;
    }

    public static class ItemBean {
        private String id;
        private String itemName;
        /** Set on the booking form only; the server does not send it. */
        private boolean checked;

        public String getId() {
            return id;
        }

        public String getItemName() {
            return itemName;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
