package com.dianping.model;

import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveDecoder;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.Unarchiver;

/**
 * The base of the paged result lists the servers send. A list reads its members in decode, from
 * an Unarchiver or from any ArchiveDecoder; the one it does not override hands on to the other,
 * and with neither overridden the members are skipped.
 */
public abstract class ResultList implements Parcelable, Decoding, ArchiveDecodable {

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        decode((ArchiveDecoder) unarchiver);
    }

    @Override
    public void decode(ArchiveDecoder decoder) throws ArchiveException {
        while (decoder.readMemberHash16() > 0) {
            decoder.skipAny();
        }
    }
}
