/*
 * Builds a reverse lookup from numeric packet type codes to the names of the constants that define
 * them. The single instance is created eagerly when the class loads, and its constructor scans
 * each listed constants class by reflection. If two classes define the same value, the class
 * scanned later wins, because HashMap.put replaces the earlier name. The map is filled only during
 * construction; afterwards lookup only reads it.
 */
package com.sankuai.xm.proto.base;

import com.sankuai.xm.proto.bridge.BridgeUris;
import com.sankuai.xm.proto.corporation.CorpUris;
import com.sankuai.xm.proto.daemon.DaemonUris;
import com.sankuai.xm.proto.data.DataUris;
import com.sankuai.xm.proto.im.ProtoIMIds;
import com.sankuai.xm.proto.login.LoginUris;
import com.sankuai.xm.proto.monitor.PMonUris;
import com.sankuai.xm.proto.msgbox.MsgboxUris;
import com.sankuai.xm.proto.msgbox.log.MsgBoxLogURIs;
import com.sankuai.xm.proto.pub.ProtoPubIds;
import com.sankuai.xm.proto.push.PushUris;
import com.sankuai.xm.proto.router.RouteUris;
import com.sankuai.xm.proto.transport.TransportUris;
import com.sankuai.xm.proto.uauth.UAuthUris;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class UriResolver {

    private static final UriResolver instance = new UriResolver();

    private final Map<Integer, String> uriNameMap = new HashMap<Integer, String>();

    /**
     * Scan order matters when values collide: the name from the later class overwrites the earlier
     * one.
     */
    private UriResolver() {
        loadFromClass(NewBaseUris.class);
        loadFromClass(ProtoIMIds.class);
        loadFromClass(ProtoPubIds.class);
        loadFromClass(MsgboxUris.class);
        loadFromClass(MsgBoxLogURIs.class);
        loadFromClass(LoginUris.class);
        loadFromClass(RouteUris.class);
        loadFromClass(BridgeUris.class);
        loadFromClass(DaemonUris.class);
        loadFromClass(TransportUris.class);
        loadFromClass(UAuthUris.class);
        loadFromClass(PushUris.class);
        loadFromClass(DataUris.class);
        loadFromClass(CorpUris.class);
        loadFromClass(PMonUris.class);
    }

    /**
     * Only fields that are public, static and final are recorded; any other field is reported with
     * a warning on standard output and skipped.
     */
    private void loadFromClass(Class protoUriClass) {
        for(Field field : protoUriClass.getDeclaredFields()) {
            int modifier = field.getModifiers();
            if(Modifier.isFinal(modifier) && Modifier.isPublic(modifier) && Modifier.isStatic(modifier)) {
                try {
                    // Passing null works because the field is static; getInt reads int fields and
                    // also accepts narrower integer types.
                    int uri = field.getInt(null);
                    uriNameMap.put(uri, field.getName());
                } catch (IllegalAccessException e) {
                    // An inaccessible field is logged and skipped, so the remaining fields are
                    // still loaded.
                    System.out.println(String.format("[WARN] Failed to access field=%s", field.getName()));
                    e.printStackTrace();
                }
            }
            else {
                System.out.println(String.format("[WARN] Field=%s is illegal", field.getName()));
            }
        }
    }

    public static UriResolver getInstance() {
        return instance;
    }

    /**
     * Returns null when no scanned class defines the given code.
     */
    public String lookup(int uri) {
        return uriNameMap.get(uri);
    }

    /**
     * Manual check that prints the names for three codes, or null for any code that is not
     * defined.
     */
    public static void main(String[] args) {
        UriResolver resolver = UriResolver.getInstance();
        System.out.println(resolver.lookup(0xca000e));
        System.out.println(resolver.lookup(0xca0001));
        System.out.println(resolver.lookup(0xca0019));
    }
}
