/*
 * Wraps a single boolean result. It is decoded from the archive member with hash 9615 and passed
 * through a Parcel as an int.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MsgSendResult
  implements Parcelable, Decoding
{
  public static final DecodingFactory<MsgSendResult> DECODER = new DecodingFactory<MsgSendResult>()
  {
    public MsgSendResult[] createArray(int size)
    {
      return new MsgSendResult[size];
    }

    public MsgSendResult createInstance(int type)
    {
      // Only type code 28522 yields an instance; every other code returns null.
      if (type == 28522)
        return new MsgSendResult();
      return null;
    }
  };
  public static final Parcelable.Creator<MsgSendResult> CREATOR;
  public boolean result;

  static
  {
    b.a("574c0a69ce5fcef1d3465416903bf831");
    CREATOR = new Parcelable.Creator<MsgSendResult>()
    {
      public MsgSendResult createFromParcel(Parcel source)
      {
        return new MsgSendResult(source);
      }

      public MsgSendResult[] newArray(int size)
      {
        return new MsgSendResult[size];
      }
    };
  }

  public MsgSendResult()
  {
  }

  private MsgSendResult(Parcel source)
  {
    // Only the exact int 1 gives true; any other value gives false.
    this.result = source.readInt() == 1;
  }

  public int describeContents()
  {
    return 0;
  }

  public void decode(Unarchiver decoder)
    throws ArchiveException
  {
    int hash;
    do
    {
      hash = decoder.readMemberHash16();
      // A hash of zero or below ends decoding. If hash 9615 never appeared, result stays false.
      if (hash <= 0)
        return;
      switch (hash)
      {
      default:
        decoder.skipAnyObject();
        break;
      case 9615:
        this.result = decoder.readBoolean();
      }
    }
    while (true);
  }

  public void writeToParcel(Parcel dest, int flags)
  {
    // Writes 1 for true and 0 for false, matching the check in the Parcel constructor.
    dest.writeInt(this.result ? 1 : 0);
  }
}
