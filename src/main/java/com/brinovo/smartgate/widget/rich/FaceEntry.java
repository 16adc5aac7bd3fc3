/*
 * Holds one face code's text and the image file name it maps to, and can be passed through a
 * Parcel, writing both strings and reading them back in the same order.
 */
package com.brinovo.smartgate.widget.rich;

import android.os.Parcel;
import android.os.Parcelable;

public class FaceEntry implements Parcelable{
    
    private static final long serialVersionUID = 5369361701069389933L;

    // face code text
    private String text;
    
    // e.g. 1.png
    private String fileName;
    
    public FaceEntry(String text, String fileName) {
        
        this.text = text;
        
        this.fileName = fileName;
    }
    
    public void setFileName(String name) {
        this.fileName = name;
    }
    
    public void setText(String t) {
        this.text = t;
    }
    
    public String getFileName() {
        return fileName;
    }
    
    public String getText() {
        return this.text;
    }
    
    /**
     * Rebuilds an entry from a Parcel; it must read the strings in the order writeToParcel writes
     * them, or text and fileName come back swapped.
     */
    private FaceEntry(Parcel in) {
        this.text = in.readString();
        this.fileName = in.readString();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild entries and arrays of entries from a Parcel.
     */
    public static final Parcelable.Creator<FaceEntry> CREATOR = new Parcelable.Creator<FaceEntry>() {
        public FaceEntry createFromParcel(Parcel in) {
            return new FaceEntry(in);
        }

        public FaceEntry[] newArray(int size) {
            return new FaceEntry[size];
        }
    };
    
    public int describeContents() {
        return 0;
    }
    
    /**
     * The text is written before fileName to match the read order in the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(fileName);
    }
}
