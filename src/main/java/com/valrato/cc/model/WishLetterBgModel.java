package com.valrato.cc.model;

public class WishLetterBgModel {

    private boolean isSelected;

    private int view_type;
    private int is_vip; //是否需要VIP

    private String view_type_url;
    private String view_typebig_url;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getView_type() {
        return view_type;
    }

    public void setView_type(int view_type) {
        this.view_type = view_type;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public String getView_type_url() {
        return view_type_url;
    }

    public void setView_type_url(String view_type_url) {
        this.view_type_url = view_type_url;
    }

    public String getView_typebig_url() {
        return view_typebig_url;
    }

    public void setView_typebig_url(String view_typebig_url) {
        this.view_typebig_url = view_typebig_url;
    }
}
