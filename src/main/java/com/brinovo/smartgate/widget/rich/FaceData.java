/*
 * Carries three string arrays and a list of FaceEntry objects across an Android Parcel.
 * writeToParcel writes the arrays and then the list, and CREATOR rebuilds the object through the
 * private constructor, which reads them back in that same order.
 */
package com.brinovo.smartgate.widget.rich;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FaceData implements Parcelable{
    private static final long serialVersionUID = -2389009299816506029L;
    public String[] original;
    public String[] replacement;
    public String[] unsupport;
    
    public List<FaceEntry> faces;
    
    /**
     * Keeps the given arrays and list by reference, so later changes by the caller show through
     * here.
     */
    public FaceData(String[] original, String[] replacement, String[] unsupport, List<FaceEntry> lists) {
        this.original = original;
        this.replacement = replacement;
        this.unsupport = unsupport;
        this.faces = lists;
    }
    
    private FaceData(Parcel in) {
        this.original = in.createStringArray();
        this.replacement = in.createStringArray();
        this.unsupport = in.createStringArray();
        
        this.faces = new ArrayList<FaceEntry>();
        
        // readList fills the empty list just created, using FaceEntry's class loader to rebuild
        // each entry.
        in.readList(faces, FaceEntry.class.getClassLoader());
    }
    
    public static final Parcelable.Creator<FaceData> CREATOR = new Parcelable.Creator<FaceData>() {
        public FaceData createFromParcel(Parcel in) {
            return new FaceData(in);
        }

        public FaceData[] newArray(int size) {
            return new FaceData[size];
        }
    };
    
    public int describeContents() {
        return 0;
    }
    
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(original);
        dest.writeStringArray(replacement);
        dest.writeStringArray(unsupport);
        
        // Must stay last so the read order in the private constructor still lines up.
        dest.writeList(faces);
    }
}
