/*
 * Parcelable record of a cache entry: timestamp, payload bytes, key, extras Bundle, flags,
 * last-use time and label. writeToParcel writes each value as a numbered field inside one header
 * block, and CREATOR rebuilds the object from a parcel.
 */
package app.session;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import parcelutil.RangeMath;

import safeparcel.AbstractSafeParcelable;

public final class CacheRecord extends AbstractSafeParcelable {
    public static final Parcelable.Creator<CacheRecord> CREATOR = new androidx.recyclerview.widget.o0_2(16);
    public final Bundle extras;
    public final int flags;
    public String label;
    public final long lastUsed;
    public final String key;
    public byte[] payload;
    public final long timestamp;

    public CacheRecord(long timestamp, byte[] payload, String key, Bundle extras, int flags, long lastUsed, String label) {
        this.timestamp = timestamp;
        this.payload = payload;
        this.key = key;
        this.extras = extras;
        this.flags = flags;
        this.lastUsed = lastUsed;
        this.label = label;
    }

    @Override // safeparcel.AbstractSafeParcelable
    public final void writeToParcel(Parcel dest, int flags) {
        // The position returned by beginHeader is handed back to finishHeader at the end, so every
        // field must be written between these two calls.
        int headerStart = RangeMath.beginHeader(dest, 20293);
        // Fixed-size values get an explicit field header with the field number and byte size (8
        // for a long, 4 for an int) before the raw value. The RangeMath helpers for bytes, strings
        // and bundles take only the field number. Field numbers 1 to 7 must stay in step with what
        // CREATOR reads.
        RangeMath.writeFieldHeader(dest, 1, 8);
        dest.writeLong(this.timestamp);
        RangeMath.writeBytes(dest, 2, this.payload);
        RangeMath.writeString(dest, 3, this.key);
        RangeMath.writeBundle(dest, 4, this.extras);
        RangeMath.writeFieldHeader(dest, 5, 4);
        dest.writeInt(this.flags);
        RangeMath.writeFieldHeader(dest, 6, 8);
        dest.writeLong(this.lastUsed);
        RangeMath.writeString(dest, 7, this.label);
        RangeMath.finishHeader(dest, headerStart);
    }
}
