/*
 * Reads a city from an archive by matching each member's 16-bit name hash against the ID and Name
 * hashes. toDPObject writes the same two fields back into a "City" DPObject, so a decoded city can
 * be archived again.
 */
package com.dianping.base.entity;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * A city as the servers send it (an archived "City" object with its ID and Name); CityConfig
 * keeps the located and the selected one.
 */
public class City implements Decoding {

    private static final int HASH_ID = DPObject.hash16("ID");
    private static final int HASH_NAME = DPObject.hash16("Name");

    /** The city used while none is known. */
    public static final City DEFAULT = new City(1, "上海");

    /**
     * Builds a City only when the archived object's class hash is that of "City"; any other class
     * hash gets null.
     */
    public static final DecodingFactory<City> DECODER = new DecodingFactory<City>() {
        @Override
        public City[] createArray(int length) {
            return new City[length];
        }

        @Override
        public City createInstance(int classHash) {
            return classHash == DPObject.hash16("City") ? new City() : null;
        }
    };

    private int id;
    private String name;

    public City() {
    }

    public City(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int id() {
        return id;
    }

    public String name() {
        return name;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        int hash;
        // Reads member hashes until one is zero or below, which ends the object. Unknown members
        // are skipped with skipAny so the fields that follow are still read in step.
        while ((hash = unarchiver.readMemberHash16()) > 0) {
            if (hash == HASH_ID) {
                id = unarchiver.readInt();
            } else if (hash == HASH_NAME) {
                name = unarchiver.readString();
            } else {
                unarchiver.skipAny();
            }
        }
    }

    public DPObject toDPObject() {
        return new DPObject("City").edit().putInt("ID", id).putString("Name", name).generate();
    }

    @Override
    public String toString() {
        // DEFAULT prints as its name followed by "(1)".
        return name + "(" + id + ")";
    }
}
