/*
 * Parcelable pairing an activity class with a display title, used to pass entries to
 * SubclassingActivity. The class is written with writeSerializable and the title as a string, and
 * the private Parcel constructor reads them back in that same order, so both methods must change
 * together.
 */
package com.aldador.aldadorMap;

import android.os.Parcel;
import android.os.Parcelable;

class SubclassingParcelable implements Parcelable
{
	public  Class<?> cls;
    public String  strTitle;
    
    public static final Creator<SubclassingParcelable> CREATOR = new Creator<SubclassingParcelable>()
    {
        @Override
        public SubclassingParcelable createFromParcel(Parcel source)
        {
            return new SubclassingParcelable(source);
        }

        @Override
        public SubclassingParcelable[] newArray(int size)
        {
            return new SubclassingParcelable[size];
        }
    };
    
    @Override
    public int describeContents()
    {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
    	dest.writeSerializable(cls);        
        dest.writeString(strTitle);
    }
    
    private SubclassingParcelable(Parcel in)
    {
    	cls = (Class<?>) in.readSerializable();
    	strTitle = in.readString();
    }

	public SubclassingParcelable( Class<?> cls, String strTitle){
    	super();
    	this.cls = cls;
    	this.strTitle = strTitle;
 	}
}
