/*
 * Mutable holder for one service entry: registration uid and code, description, server URL,
 * product code and name, create time, commany_name, type, logo, category, user count,
 * is_shuffling, type name and a screenshot list. It has getters, setters and a toString. Unlike
 * ServiceInfoBean it implements neither Serializable nor Parcelable.
 */
package com.brinovo.smartgate.entity;

import java.util.List;

public class ServiceDetailBean {

    private String register_uid;
    private String register_code;
    private String description;
    private String server_url;
    private String product_code;
    private String product_name;
    private String create_time;
    private String commany_name;
    /**
     * service_type, service_cate, service_users and is_shuffling are ints that read 0 until set.
     * No setter limits their range.
     */
    private int service_type;
    private String service_logo;
    private int service_cate;
    private int service_users;
    private int is_shuffling;
    private String TypeName;
    /**
     * Held by reference: setScreenshots stores the caller's list and getScreenshots hands back
     * that same object. Edits made through either reference are therefore seen by both, and the
     * field may be null.
     */
    private List<String> screenshots;

    public String getRegister_uid() {
        return register_uid;
    }

    public void setRegister_uid(String register_uid) {
        this.register_uid = register_uid;
    }

    public String getRegister_code() {
        return register_code;
    }

    public void setRegister_code(String register_code) {
        this.register_code = register_code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getServer_url() {
        return server_url;
    }

    public void setServer_url(String server_url) {
        this.server_url = server_url;
    }

    public String getProduct_code() {
        return product_code;
    }

    public void setProduct_code(String product_code) {
        this.product_code = product_code;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getCommany_name() {
        return commany_name;
    }

    public void setCommany_name(String commany_name) {
        this.commany_name = commany_name;
    }

    public int getService_type() {
        return service_type;
    }

    public void setService_type(int service_type) {
        this.service_type = service_type;
    }

    public String getService_logo() {
        return service_logo;
    }

    public void setService_logo(String service_logo) {
        this.service_logo = service_logo;
    }

    public int getService_cate() {
        return service_cate;
    }

    public void setService_cate(int service_cate) {
        this.service_cate = service_cate;
    }

    public int getService_users() {
        return service_users;
    }

    public void setService_users(int service_users) {
        this.service_users = service_users;
    }

    public int getIs_shuffling() {
        return is_shuffling;
    }

    public void setIs_shuffling(int is_shuffling) {
        this.is_shuffling = is_shuffling;
    }

    public String getTypeName() {
        return TypeName;
    }

    public void setTypeName(String typeName) {
        TypeName = typeName;
    }

    public List<String> getScreenshots() {
        return screenshots;
    }

    public void setScreenshots(List<String> screenshots) {
        this.screenshots = screenshots;
    }

    /**
     * Mixes getter calls and direct field reads, which give the same values because the getters
     * only return fields. Null strings and a null screenshots list print as "null". A list prints
     * its elements through List.toString, for example screenshots=[a.png, b.png].
     */
    @Override
    public String toString() {
        return "ServiceDetailBean [register_uid=" + getRegister_uid() + ", register_code=" + getRegister_code()
                + ", description=" + description + ", server_url=" + server_url + ", product_code=" + product_code
                + ", product_name=" + product_name + ", create_time=" + create_time + ", commany_name=" + commany_name
                + ", service_type=" + service_type + ", service_logo=" + service_logo + ", service_cate="
                + service_cate + ", service_users=" + service_users + ", is_shuffling=" + is_shuffling + ", TypeName="
                + TypeName + ", screenshots=" + screenshots + "]";
    }

}
