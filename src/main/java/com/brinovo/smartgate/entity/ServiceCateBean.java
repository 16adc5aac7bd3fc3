/*
 * Plain holder for a category row with an id, a type name and a list order, plus a toString for
 * logging. It is neither Serializable nor Parcelable.
 */
package com.brinovo.smartgate.entity;

public class ServiceCateBean {

    private int SeqId;
    private String TypeName;
    private int listorder;

    public int getSeqId() {
        return SeqId;
    }

    public void setSeqId(int seqId) {
        SeqId = seqId;
    }

    public String getTypeName() {
        return TypeName;
    }

    public void setTypeName(String typeName) {
        TypeName = typeName;
    }

    public int getListorder() {
        return listorder;
    }

    public void setListorder(int listorder) {
        this.listorder = listorder;
    }

    /**
     * The output is labelled "ServiceCate" rather than with the class name.
     */
    @Override
    public String toString() {
        return "ServiceCate [SeqId=" + SeqId + ", TypeName=" + TypeName + ", listorder=" + listorder + "]";
    }

}
